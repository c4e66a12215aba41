// Stand-in for the JDK 1.1 sound player (sun.audio.AudioPlayer), which today's
// JDKs no longer ship. It pulls raw 8 kHz 8-bit mu-law mono from each stream it
// is given, on a thread of its own, and plays it on a javax.sound.sampled line
// where one can be opened, else keeps the device's pace of 8000 bytes a second
// itself. When the system property audio.out names a file, every byte pulled is
// appended there as well.
package sun.audio;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer {
    public static final AudioPlayer player = new AudioPlayer();

    private static final int BYTES_PER_SECOND = 8000;

    private final Set<InputStream> streams = ConcurrentHashMap.newKeySet();

    public void start(InputStream stream) {
        streams.add(stream);
        Thread thread = new Thread(() -> play(stream), "AudioPlayer");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop(InputStream stream) {
        streams.remove(stream);
    }

    private void play(InputStream stream) {
        SourceDataLine line = null;
        try {
            AudioFormat format = new AudioFormat(AudioFormat.Encoding.ULAW,
                BYTES_PER_SECOND, 8, 1, 1, BYTES_PER_SECOND, false);
            line = AudioSystem.getSourceDataLine(format);
            line.open(format);
            line.start();
        } catch (Exception noLine) {
            line = null;
        }
        String file = System.getProperty("audio.out");
        byte[] chunk = new byte[BYTES_PER_SECOND / 100];
        long due = System.nanoTime();
        try (OutputStream out = file == null ? null : new FileOutputStream(file, true)) {
            while (streams.contains(stream)) {
                int count = stream.read(chunk);
                if (count < 0 || !streams.contains(stream))
                    break;
                if (out != null)
                    out.write(chunk, 0, count);
                if (line != null) {
                    line.write(chunk, 0, count);
                } else {
                    // the device plays each byte in 1/8000 s, starting anew after a gap
                    due = Math.max(due, System.nanoTime()) + count * 1_000_000_000L / BYTES_PER_SECOND;
                    long wait = due - System.nanoTime();
                    if (wait > 0)
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
            }
        } catch (Exception endOfStream) {
        } finally {
            if (line != null) {
                if (streams.contains(stream))
                    line.drain();
                line.close();
            }
            streams.remove(stream);
        }
    }
}
