package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import sun.audio.AudioPlayer;

class VoiceStream implements Runnable {
   /** Flag for view debug message. */
   public final boolean debugEnabled = false;
   /** Reference to VPlayer. */
   VPlayer player;
   /** Thread handler for this class. */
   Thread thread;
   /** Thread handler for stream audio read. */
   StreamReader reader;
   /**
    * Thread handler for stream audio play.
    */
   PlayThread playThread;

   /** Ring Buffer to hold the entire audio data from temporary file. */
   RingBufferStream fileBuffer;
   /** Ring Buffer to hold current play-frame stream. */
   RingBufferStream streamBuffer;

   /** Constant value of frame size. */
   final int frameSize = 18;
   /** Audio channel count. */
   public final int channelCount = 1;
   /** Ring Buffer allocation size. */
   private final int bufferSize = frameSize * channelCount * 440;

   /** URL of file source to be opened. */
   private URL url;
   /** Streaming connection instance. */
   private URLConnection connection;
   int startPosition;
   long startOffset;
   long skippedBytes;
   /** URL string to come from caller. */
   private String urlString;
   /** Stream handler from the URL instance. */
   InputStream inputStream;

   /** To control play/response goes to normal end of play. */
   boolean ended;
   /** To control play/response, internal flag of buffering state. */
   boolean buffering;
   /** To control play/response, internal play bound flag. */
   volatile boolean running;
   /** To control play/response, start thread guard. */
   volatile boolean started;
   /** To control play/response, flag indicates thread disabled. */
   volatile boolean aborted;
   /** To control play/response, indicate stop request. */
   volatile boolean stopped;
   /** To control play/response, voice play flag. */
   boolean playing;
   /** To control play/response, set by STOP and cleared by PLAYBACK. */
   volatile boolean halted;

   /** Prefix for reported error messages. */
   String reportPrefix = xorDecode("");

/*===========================================================================*/

   /**
    * Constructor that obtains service parameters from caller.
    * Sets up the connection and buffers, then starts a
    * data reader thread.
    * @param parentPlayer reference to VPlayer
    * @param startPos start position
    * @param urlString streaming connection URL string
    * @throws MalformedURLException
    * @throws IOException
    */
   public VoiceStream(VPlayer parentPlayer, int startPos, String urlString)
   throws MalformedURLException, IOException {
      // Obtain reference to the applet and initialize variables.
      player = parentPlayer;
      startPosition = startPos;
      this.urlString = urlString;
      running = true;
      playing = false;
      reader = null;
      playThread = null;
      fileBuffer = null;
      streamBuffer = null;
      url = null;
      connection = null;
      inputStream = null;
      // Create URL from string.
      try {
         player.setStatus(player.loadingMessage);
         url = new URL(this.urlString);
      } catch (MalformedURLException ex) {
         player.report(reportPrefix+'.'+ex.getLocalizedMessage());
         System.err.println(xorDecode(""));
         throw ex;
      }
      try {
         connection = url.openConnection();
         inputStream = connection.getInputStream();
         player.setReady();
         player.contentLength = connection.getContentLength();
         player.frameCount = player.contentLength / frameSize;
         // A voice of unknown length (-1) gets the buffer of the longest one.
         if (player.frameCount > VPlayer.defaultSize * player.frameRate || player.contentLength < 0) {
            player.frameCount = VPlayer.defaultSize * player.frameRate;
            player.contentLength = player.frameCount * frameSize;
         }
         player.durationSeconds = player.frameCount * player.secondsPerFrame;
         player.seconds = (int) player.durationSeconds % 60;
         player.minutes = (int)(player.durationSeconds / 60) % 60;
         if (player.durationSeconds >= 3600)
            player.hours   = (int)(player.durationSeconds / 3600);
         player.updateTime();
         player.frameRatio = (double) player.sliderLength / player.frameCount;
         fileBuffer = new RingBufferStream(this, 1, player.contentLength);
         fileBuffer.reset();
      } catch (IOException ex) {
         player.report(reportPrefix+'.'+ex.getLocalizedMessage());
         System.err.println(xorDecode("")+ex.getLocalizedMessage());
         throw ex;
      }
      // Create and start a thread to asynchronously read the audio stream.
      thread = new Thread(this);
      thread.setName(xorDecode(""));
      thread.start();
   }

   /** Starts play once, then handles abort requests while running. */
   public void run() {
      while (running) {
         try {
            Thread.sleep(10);
         } catch (Exception ex) {}
         // OPEN drops this voice by clearing running, also during the sleep.
         if (!started && running) {
            started = true;
            if (!playing)
               startPlay();
         }
         if (aborted) {
            if (playThread != null)
               playThread.aborted();
            aborted = false;
            stopPlay();
         }
      }
   }

   /** Starting voice play. */
   public synchronized void startPlay() {
      playing = true;
      if (playThread != null) {
         try {
            playThread.aborted();
            if (playThread.input != null) {
               playThread.input.close();
               playThread.input = null;
            }
            if (playThread.output != null) {
               playThread.output.close();
               playThread.output = null;
            }
         } catch (Exception ex) {}
         playThread = null;
      }
      if (streamBuffer != null) {
         try {
            streamBuffer.close();
            streamBuffer = null;
         } catch (IOException ex) {}
      }
      stopped = false;
      try {
         streamBuffer = new RingBufferStream(this, 0, bufferSize);
         streamBuffer.reset();
         ended = false;
         if (reader == null) {
            reader = new StreamReader(xorDecode(""), this, inputStream, fileBuffer);
            reader.start();
         } else if (reader.isAlive()) {
            // Wait until the reader has passed the start position.
            while (startPosition >= (int) reader.position && !stopped) {
               try {
                  player.setStatus(player.bufferingMessage);
                  buffering = true;
                  Thread.sleep(10);
               } catch (InterruptedException ex) {}
            }
         }
         if (stopped) {
            playing = false;
            return;
         }
         startOffset = startPosition * player.frameCount / player.sliderLength;
         skippedBytes = fileBuffer.skipTo(startOffset * frameSize);
         if (playThread == null) {
            playThread = new PlayThread(xorDecode(""), this, fileBuffer, streamBuffer);
            playThread.start();
         }
         buffering = false;
         // Wait until the play buffer is filled, reaches EOF or play is stopped.
         while (streamBuffer.available < bufferSize && !stopped) {
            try {
               if (streamBuffer.eof)
                  break;
               Thread.sleep(10);
            } catch (InterruptedException ex) {}
         }
         playing = false;
         if (stopped)
            return;
         player.setStatus(player.playingMessage);
         AudioPlayer.player.start(streamBuffer);
      } catch (Exception ex) {
         playing = false;
         player.report(reportPrefix+'.'+ex.getLocalizedMessage());
      }
   }

   public synchronized void stopPlay() {
      stopped = true;
      if (streamBuffer != null) {
         try {
            AudioPlayer.player.stop(streamBuffer);
         } catch (Exception ex) {
            System.out.println(xorDecode(""));
         }
      }
      if (playThread != null) {
         if (playThread.isAlive())
            playThread.aborted();
         try {
            if (playThread.input != null) {
               playThread.input.close();
               playThread.input = null;
            }
            if (playThread.output != null) {
               playThread.output.close();
               playThread.output = null;
            }
         } catch (Exception ex) {}
         playThread = null;
      }
      if (streamBuffer != null) {
         try {
            streamBuffer.close();
            streamBuffer = null;
         } catch (IOException ex) {}
      }
      System.gc();
      player.setPlayEnabled(true);
      player.repaint();
   }

   /**
    * Notify play-thread has done its job.
    * Called by play-thread.
    * @param msg end message
    */
   public synchronized void endOfVoice(String msg) {
      if (!ended && streamBuffer != null && streamBuffer.available == 0) {
         ended = true;
         if (playThread != null)
            playThread.aborted();
         player.STOP();
         player.resetControls();
      }
   }

   /**
    * Set voice play pause/suspended state
    */
   public void setPause() {
      if (reader != null) {
         if (reader.isAlive())
            reader.suspended(true);
         fileBuffer.paused = true;
      }
      streamBuffer.paused = true;
   }

   /**
    * Cancel voice play pause/suspended.
    */
   public void cancelPause() {
      if (reader != null) {
         if (reader.isAlive())
            reader.suspended(false);
         fileBuffer.paused = false;
      }
      streamBuffer.paused = false;
   }

   public void setStartPos(int pos) {
      startPosition = pos;
   }

   /** Progress trace hook; does nothing. */
   public void traceProcessList(String msg) {
   }

   private static String xorDecode(String input) {
      char[] data = input.toCharArray();
      int n = data.length;
      for (int index = 0; index < n; index += 1) {
         switch (index % 5) {
            case 0:
               data[index] ^= 2;
               break;
            case 1:
               data[index] ^= 69;
               break;
            case 2:
               data[index] ^= 124;
               break;
            case 3:
               data[index] ^= 8;
               break;
            default:
               data[index] ^= 98;
               break;
         }
      }
      return new String(data);
   }
}
