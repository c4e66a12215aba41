package unnamed;

import java.io.InputStream;

class StreamReader extends Thread {
   /** Reference to Voice-Stream handler. */
   private VoiceStream voiceStream;
   /** Reference to Url-stream handler that has been defined as source. */
   private InputStream source;
   /** Maximum reads from one array-stream allocation. */
   private final int chunkSize = 4080;
   /** Last position that moving on array-stream. */
   double position = 0;
   /** Defines as receiver of the stream, to read the data at. */
   private RingBufferStream buffer;
   /** Control thread execution. */
   private volatile boolean suspended;
   /** Control thread termination. */
   private volatile boolean abortRequested;
   /** Limit of bytes read from the source. */
   private int bufferLimit;

/*===========================================================================*/

   /**
    * Constructor also server for the run-thread.
    * @param name thread name
    * @param voiceStream the instance of <code>VoiceStream</code> class
    * @param src the streaming source
    * @param dest the <code>RingBufferStream</code> instance
    */
   public StreamReader(
      String name, VoiceStream voiceStream, InputStream src,
      RingBufferStream dest
   ) {
      // Set name of Object Thread.
      super(name);
      // Defines the declared parameters in the constructor.
      this.voiceStream = voiceStream;
      source = src;
      buffer = dest;
      // Initialize field variables.
      suspended = false;
      abortRequested = false;
      bufferLimit = voiceStream.frameSize * voiceStream.channelCount * voiceStream.player.frameRate * VPlayer.defaultSize;
   }

   /** Read the whole audio frames from streaming source to file-buffer. */
   public void run() {
      // Prepare memory slot to hold the bit-voice data.
      byte data[] = new byte[chunkSize];
      double currentBlock = position;
      try {
         int filled = 0;
         // Fill the first chunk, unless the source ends first.
         while (filled < chunkSize) {
            int read = source.read(data, filled, chunkSize - filled);
            if (read == -1)
               break;
            filled += read;
         }
         int count = filled;
         int total = count;
         while (filled > 0 && !abortRequested) {
            position += (double) count * voiceStream.player.sliderLength / voiceStream.player.contentLength;
            if (position - currentBlock > 1.0) {
               voiceStream.player.setIndicator((int) position);
               currentBlock += 1;
            }
            buffer.write(data, count);
            filled = 0;
            while (filled < chunkSize) {
               int read = source.read(data, filled, chunkSize - filled);
               if (read == -1)
                  break;
               filled += read;
               // Stop reading once the limit is reached.
               if (total + read >= bufferLimit) {
                  buffer.write(data, bufferLimit - total + filled - read);
                  position += (double) read * voiceStream.player.sliderLength / voiceStream.player.contentLength;
                  voiceStream.player.setIndicator((int) position);
                  read = -1;
                  filled = -1;
               }
               total += read;
               // Wait while suspended, unless aborted.
               while (suspended && !abortRequested) {
                  try {
                     Thread.sleep(10);
                  } catch (InterruptedException ex) {}
               }
               if (read == -1)
                  break;
            }
            count = filled;
         }
      } catch (Exception ex) {
         voiceStream.player.report(voiceStream.reportPrefix+'.'+ex.getLocalizedMessage());
      } finally {
         // Mark buffer has reached EOF (end of file).
         buffer.setEOF();
         abortRequested = false;
      }
   }

   /**
    * To set this stream-reader state, as suspended or not.
    * @param on if true, the stream-reader will suspend
    */
   public void suspended(boolean on) {
      suspended = on;
   }

   /** Terminate current stream-reader thread from running. */
   public void aborted() {
      abortRequested = true;
   }
}
