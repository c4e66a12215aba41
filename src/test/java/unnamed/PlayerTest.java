/*
 * Runs VPlayer on an AppletPage with its sound appended to a temporary file, so the file's length,
 * 240 mu-law bytes per 18-byte voice frame, measures how much was played. Voice files are random
 * bytes written per test and opened as file URIs or through a one-shot local HTTP server. Tests
 * call the player's script methods or hand it mouse events on the AWT thread, then poll with
 * waitFor until the streamer, reader or play loop reaches the state expected. Private flags are
 * read by reflection, and standard output is captured to see what the page was asked to show.
 */
package unnamed;

import static org.junit.Assert.*;

import browser.AppletPage;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The player's jobs, run through the page stand-in as a browser ran them. */
public class PlayerTest {
    /**
     * A voice of n frames played whole adds n * 240 bytes to the output file, so 40 frames give
     * 9600.
     */
    static final int FRAME = 240; // mu-law bytes a frame gives the sound device

    /**
     * The rule makes a fresh folder for each test and deletes it afterwards, so voice and output
     * files never mix across tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    File audioOut;
    AppletPage page;
    VPlayer player;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final PrintStream stdout = System.out;

    /**
     * The audio thread appends every byte it pulls to the file named by audio.out, which makes
     * played() a count of delivered sound.
     */
    @Before public void sendSoundToAFile() throws Exception {
        audioOut = folder.newFile("out.ul");
        System.setProperty("audio.out", audioOut.getPath());
        System.setOut(new PrintStream(printed, true));
    }

    /**
     * STOP runs before the frame is disposed; page is null when a test failed before opening one,
     * and then there is nothing to stop.
     */
    @After public void closePage() {
        System.setOut(stdout);
        if (page != null) {
            player.STOP();
            page.frame.dispose();
        }
    }

    /**
     * Only frame counts are checked, so random content is enough; seeding with the frame count
     * makes each file repeatable.
     */
    String voice(String name, int frames) throws Exception {
        byte[] data = new byte[frames * 18];
        new Random(frames).nextBytes(data);
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), data);
        return file.toURI().toString();
    }

    /**
     * startApplet runs init and then start, so the player has read its parameter before the test
     * goes on.
     */
    void open(String url) throws Exception {
        page = new AppletPage("=" + url);
        page.startApplet();
        player = page.applet;
    }

    long played() {
        return audioOut.length();
    }

    /**
     * Polls every 5 ms and fails once 15 seconds pass without the condition holding.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(5))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    /**
     * A field that does not exist fails the test instead of reading as false.
     */
    boolean flag(String name) {
        try {
            java.lang.reflect.Field field = VPlayer.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the sound in flight reach the device, then checks that no more does. */
    long assertSilent() throws InterruptedException {
        // At 8000 bytes a second, 300 ms of flowing sound would add 2400 bytes, ten frames, so
        // equal lengths show the sound has stopped.
        Thread.sleep(100);
        long silent = played();
        Thread.sleep(300);
        assertEquals(silent, played());
        return silent;
    }

    /**
     * A null streamer, as after OPEN, never counts as finished.
     */
    boolean ended() {
        return player.streamer != null && player.streamer.ended && !player.isPlaying;
    }

    /** The reader has put the whole voice, up to the limit, into the file buffer. */
    boolean downloaded() {
        // The reader's thread state is polled, since it terminates once the voice is in the file
        // buffer.
        return player.streamer != null && player.streamer.reader != null
            && player.streamer.reader.getState() == Thread.State.TERMINATED;
    }

    /** Hands the player a mouse event on the AWT event thread, as a real one arrives. */
    void mouse(BiConsumer<VPlayer, MouseEvent> handler, int x, int y) throws Exception {
        // invokeAndWait returns only after the handler has run on the event thread, so the next
        // assertion sees its effect.
        EventQueue.invokeAndWait(() -> handler.accept(player, new MouseEvent(player, 0, 0, 0, x, y, 1, false)));
    }

    void click(int x, int y) throws Exception {
        mouse(VPlayer::mousePressed, x, y);
        mouse(VPlayer::mouseReleased, x, y);
    }

    /**
     * Zero is the start of the seek bar and sliderLength, 272, is its end.
     */
    int knob() {
        return player.seekBar.getPos() - player.sliderX;
    }

    @Test public void startDrawsThePlayerFromItsParameter() throws Exception {
        String url = voice("a.dat", 10);
        open(url);
        assertEquals(url, player.mediaUrl);
        assertNotNull(player.window);
        assertTrue(player.thread.isAlive());
        assertEquals(272, player.sliderLength);
        // Painting into the player's buffer lets the test read the drawn buttons back as pixels.
        EventQueue.invokeAndWait(() -> player.paint(player.getGraphics()));
        BufferedImage drawn = (BufferedImage) player.buffer;
        assertEquals(0xFF000000, drawn.getRGB(20, 15)); // play enabled
        assertEquals(0xFF808080, drawn.getRGB(90, 15)); // stop greyed
        Thread first = player.thread;
        player.stop(); // the browser leaves the page and comes back
        player.start();
        // The first thread must end within two seconds, and start must have made a new live one.
        first.join(2000);
        assertFalse(first.isAlive());
        assertTrue(player.thread.isAlive());
    }

    @Test public void startWithNoParameterWaitsForOpen() throws Exception {
        File voice = new File(folder.getRoot(), "a.dat");
        voice("a.dat", 20);
        page = new AppletPage();
        page.startApplet();
        player = page.applet;
        assertNull(player.window);
        assertFalse(flag("playEnabled"));
        // Without a media parameter, play makes no streamer.
        player.PLAYBACK();
        assertNull(player.streamer);
        // The code base is the current folder, so the name is the voice file's path relative to
        // it; 20 frames then give 4800 bytes.
        player.OPEN(new File("").getAbsoluteFile().toPath().relativize(voice.toPath()).toString());
        player.PLAYBACK();
        waitFor(this::ended);
        assertEquals(20 * FRAME, played());
    }

    @Test public void playDeliversEveryFrameAndResetsForTheNextPlay() throws Exception {
        open(voice("a.dat", 50));
        player.PLAYBACK();
        int farthest = 0;
        // The knob is sampled while playing; passing 200 of 272 shows it moved with the frames.
        while (!ended()) {
            farthest = Math.max(farthest, knob());
            Thread.sleep(5);
        }
        assertEquals(50 * FRAME, played());
        assertTrue(farthest > 200);
        // 50 frames at 33 a second count as one whole second.
        assertEquals(50, player.totalLength);
        assertEquals(1, player.totalSeconds);
        // After the end the indicator rests at the slider's far end while the knob is back at 0.
        assertEquals(player.sliderX + player.sliderLength, player.seekBar.indicatorPos);
        assertEquals(0, knob());
        // The play button works only once the old stream buffer is released, and a second play
        // must bring the total to 24000 bytes.
        waitFor(() -> player.streamer.streamBuffer == null);
        assertTrue(flag("playEnabled"));
        click(20, 15); // the play button
        waitFor(() -> played() == 2 * 50 * FRAME && ended());
    }

    /** Serves the file over HTTP/1.0 with no length, a piece at a time as a network hands it. */
    String serve(String name, int frames) throws Exception {
        byte[] data = Files.readAllBytes(new File(new java.net.URI(voice(name, frames))).toPath());
        // Port 0 picks a free loopback port; the server accepts exactly one connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket listening = server; Socket socket = listening.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Skips the request headers up to the blank line; with no Content-Length the body
                // ends only when the socket closes.
                while (!request.readLine().isEmpty()) { }
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                // 17100 bytes in 1000-byte pieces 5 ms apart take about 90 ms to arrive, so
                // download and play overlap.
                for (int i = 0; i < data.length; i += 1000, Thread.sleep(5))
                    out.write(data, i, Math.min(1000, data.length - i));
            } catch (Exception e) { }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/" + name;
    }

    @Test public void voiceOfUnknownLengthIsDownloadedWhole() throws Exception {
        open(serve("a.dat", 950));
        player.PLAYBACK();
        waitFor(this::downloaded);
        // frameCount holds the 30-second cap of 30 * 33 = 990 although only 950 frames arrive, yet
        // all 17100 bytes reach the file buffer.
        assertEquals(30 * 33, player.frameCount);
        assertEquals(950 * 18, player.streamer.fileBuffer.writePos);
        waitFor(() -> played() > 10 * FRAME);
    }

    @Test public void pauseHoldsTheSoundAndResumeGoesOnFromThere() throws Exception {
        open(voice("a.dat", 40));
        player.PLAYBACK();
        waitFor(() -> played() > 10 * FRAME);
        // PAUSE toggles: the first call holds the sound, the second resumes it, and all 9600 bytes
        // still arrive.
        player.PAUSE();
        assertSilent();
        player.PAUSE();
        waitFor(this::ended);
        assertEquals(40 * FRAME, played());
    }

    @Test public void stopButtonSilencesAndPlayStartsOverFromTheBeginning() throws Exception {
        open(voice("a.dat", 40));
        player.PLAYBACK();
        player.STOP(); // before the play loop has made its reader
        // Even this early a STOP must keep play silent; early keeps what got out before it.
        long early = assertSilent();
        player.PLAYBACK();
        waitFor(() -> played() > early + 10 * FRAME);
        click(90, 15); // the stop button
        // The knob is back at 0 and pause and stop are greyed at once, while play is enabled only
        // later, so that is awaited.
        assertEquals(0, knob());
        assertFalse(flag("pauseEnabled") || flag("stopEnabled"));
        waitFor(() -> flag("playEnabled"));
        long stopped = assertSilent();
        assertEquals(0, knob());
        player.PLAYBACK();
        waitFor(this::ended);
        // Play after a stop starts from frame 0 and delivers all 40 frames on top of what was
        // played before.
        assertEquals(0, player.streamer.startOffset);
        assertEquals(stopped + 40 * FRAME, played());
    }

    @Test public void seekBeforePlayingStartsAtTheFrameUnderTheKnob() throws Exception {
        open(voice("a.dat", 40));
        // 136 of 272 pixels is halfway, frame 20 of 40, so only the last 20 frames, 4800 bytes,
        // are played.
        click(player.sliderX + 136, 12);
        assertEquals(136, knob());
        player.PLAYBACK();
        waitFor(this::ended);
        assertEquals(20, player.streamer.startOffset);
        assertEquals(20 * FRAME, played());
    }

    @Test public void seekWhilePlayingGoesOnFromTheDraggedKnob() throws Exception {
        open(voice("a.dat", 66));
        player.PLAYBACK();
        waitFor(() -> played() > 5 * FRAME);
        mouse(VPlayer::mousePressed, player.sliderX + 100, 12);
        Thread.sleep(100);
        // 204 of 272 pixels is three quarters of 66 frames, 49.5, giving frame 49; after release
        // the remaining 17 frames add 4080 bytes.
        mouse(VPlayer::mouseDragged, player.sliderX + 204, 12);
        assertEquals(204, knob());
        assertEquals(1, player.seconds); // frame 49 of 66, at 33 frames a second
        long before = played();
        mouse(VPlayer::mouseReleased, player.sliderX + 204, 12);
        waitFor(this::ended);
        assertEquals(49, player.streamer.startOffset);
        assertEquals(before + (66 - 49) * FRAME, played());
    }

    @Test public void openDropsTheVoiceAndResolvesTheName() throws Exception {
        voice("a.dat", 66);
        String b = voice("b.dat", 20);
        // The parameter is the folder itself, so OPEN resolves bare names against it.
        open(folder.getRoot().toURI().toString());
        player.OPEN("a.dat");
        player.PLAYBACK();
        waitFor(() -> played() > 5 * FRAME);
        // OPEN while playing drops the streamer, silences the sound and puts the knob back to 0.
        player.OPEN("b.dat");
        assertNull(player.streamer);
        assertEquals(b, player.mediaUrl);
        long dropped = assertSilent();
        assertEquals(0, knob());
        player.PLAYBACK();
        waitFor(this::ended);
        assertEquals(dropped + 20 * FRAME, played());
        // Opening another voice right after PLAYBACK, before a reader exists, must drop that
        // streamer too.
        player.OPEN("a.dat");
        player.PLAYBACK();
        player.OPEN("b.dat"); // before the play loop has made its reader
        assertNull(player.streamer);

        // With no base URL, OPEN resolves the name against the code base.
        player.baseUrl = null;
        player.OPEN("c.dat");
        assertEquals(player.getCodeBase() + "c.dat", player.mediaUrl);
    }

    @Test public void voiceLongerThanThirtySecondsIsCut() throws Exception {
        open(voice("a.dat", 1200));
        player.PLAYBACK();
        waitFor(this::downloaded);
        // 1200 frames are cut to 990, the 30-second limit at 33 frames a second.
        assertEquals(30 * 33, player.frameCount);
        assertEquals(30, player.totalSeconds);
        assertEquals(player.sliderX + player.sliderLength, player.seekBar.indicatorPos);
    }

    @Test public void linkShowsTheHandAndAsksThePageToOpenIt() throws Exception {
        open(voice("a.dat", 10));
        // (300, 52) lies on the link and (300, 20) off it; pressing the link makes the page print
        // its showDocument line.
        mouse(VPlayer::mouseMoved, 300, 52);
        assertEquals(java.awt.Cursor.HAND_CURSOR, player.getCursor().getType());
        mouse(VPlayer::mousePressed, 300, 52);
        assertTrue(printed.toString().contains("showDocument"));
        mouse(VPlayer::mouseMoved, 300, 20);
        assertEquals(java.awt.Cursor.DEFAULT_CURSOR, player.getCursor().getType());
    }

    @Test public void unreachableMediaIsReportedToThePage() throws Exception {
        open(new File(folder.getRoot(), "missing.dat").toURI().toString());
        player.PLAYBACK();
        // The failure shows as a printed line naming the file, and the player is left idle with
        // play enabled.
        assertTrue(printed.toString(), printed.toString().contains("missing.dat"));
        assertNull(player.streamer);
        assertFalse(player.isPlaying);
        assertTrue(flag("playEnabled"));
    }

    @Test public void appletDescribesItselfWithTheHiddenStrings() throws Exception {
        open(voice("a.dat", 10));
        assertEquals("", player.getAppletInfo());
        assertArrayEquals(new String[][] { { "", "", "" }, { "", "", "" } }, player.getParameterInfo());
    }
}
