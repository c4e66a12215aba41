package unnamed;

import java.io.IOException;

class PlayThread extends Thread {
   /** Reference to Voice-Stream handler. */
   private VoiceStream voiceStream;
   /** File buffer holding the downloaded voice frames. */
   RingBufferStream input;
   /** Play buffer receiving the mu-law sound. */
   RingBufferStream output;
   /** Control thread termination. */
   private volatile boolean abortRequested;

/*===========================================================================*/

   /**
    * Constructor also server for the run-thread.
    * @param name thread name
    * @param voiceStream the instance of <code>VoiceStream</code> class
    * @param src the file buffer to read frames from
    * @param dest the play buffer to write the sound to
    */
   public PlayThread(
      String name, VoiceStream voiceStream, RingBufferStream src,
      RingBufferStream dest
   ) {
      super(name);
      this.voiceStream = voiceStream;
      input = src;
      output = dest;
      abortRequested = false;
   }

   /** Decode frame after frame from the file buffer into the play buffer. */
   public void run() {
      AudioFrameDecoder decoder = new AudioFrameDecoder();
      byte frame[] = new byte[voiceStream.frameSize];
      byte samples[] = new byte[AudioFrameDecoder.blockSize * 2];
      byte sound[] = new byte[AudioFrameDecoder.blockSize];
      long frameNumber = voiceStream.startOffset;
      VPlayer player = voiceStream.player;
      // stopPlay nulls the fields while this thread may still be running
      RingBufferStream src = input, dest = output;
      try {
         while (!stopping()) {
            int filled = 0;
            while (filled < frame.length) {
               int read = src.read(frame, filled, frame.length - filled);
               if (read == -1)
                  break;
               filled += read;
            }
            // Mark the end of the voice once the file buffer runs out.
            if (filled < frame.length) {
               dest.setEOF();
               break;
            }
            if (stopping())
               break;
            decoder.decodeFrame(frame, samples);
            for (int i = 0; i < sound.length; i++)
               sound[i] = toMuLaw((short) ((samples[2 * i] & 0xFF) | (samples[2 * i + 1] << 8)));
            dest.write(sound, sound.length);
            frameNumber++;
            // A stop's moveKnob(0) must stay the last word.
            synchronized (player) {
               if (stopping())
                  break;
               if (!voiceStream.halted) {
                  player.moveKnob((int) (frameNumber * player.frameRatio));
                  player.updateTimer();
               }
            }
         }
      } catch (IOException ex) {}
   }

   /**
    * Encode a 16-bit sample as 8-bit mu-law (G.711).
    * @param sample linear sample
    * @return mu-law byte
    */
   static byte toMuLaw(int sample) {
      int sign = sample < 0 ? 0x80 : 0;
      int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
      int exponent = 7;
      while (exponent > 0 && (magnitude & (0x80 << exponent)) == 0)
         exponent--;
      int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
      return (byte) ~(sign | (exponent << 4) | mantissa);
   }

   /**
    * A seek or stop sets stopped (under the player's lock) before it aborts
    * this thread. STOP sets halted before it moves the knob to the start, and
    * the knob stays there; a STOP before the play starts is undone by
    * startPlay's reset of stopped, so halted alone does not end this thread.
    * @return true once this thread is to end
    */
   private boolean stopping() {
      return abortRequested || voiceStream.stopped;
   }

   /** Terminate current play thread from running. */
   public void aborted() {
      abortRequested = true;
   }
}
