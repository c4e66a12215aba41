package unnamed;

import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

public class AudioFrameDecoderTest {
    /** With the hidden tables empty, any frame decodes to silence, frame after frame. */
    @Test public void decodesEighteenBytesIntoTwoHundredFortySamples() {
        AudioFrameDecoder decoder = new AudioFrameDecoder();
        Random random = new Random(1);
        byte[] frame = new byte[18];
        for (int n = 0; n < 500; n++) {
            random.nextBytes(frame);
            byte[] pcm = new byte[480];
            pcm[0] = 1;
            decoder.decodeFrame(frame, pcm);
            assertArrayEquals(new byte[480], pcm);
        }
    }
}
