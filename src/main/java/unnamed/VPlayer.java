/*
 * An applet that draws a small audio player (play, pause and stop buttons, a seek bar, a status
 * line, an elapsed/total timer and a link) into an off-screen image and drives a VoiceStream that
 * does the streaming. init works out the media location from applet parameters or a member of the
 * browser window, sizes the buffer and builds the SeekBar; start launches a thread whose run loop
 * refreshes the status text every half second from the streamer's state. Mouse handlers record
 * hover and press state per button and call PLAYBACK, PAUSE and STOP on release, and OPEN swaps
 * the media URL after tearing down the current streamer. The flags isPlaying, paused,
 * stopRequested and disabled, together with the streamer's own stopped, aborted and halted fields,
 * carry state between the UI and the streamer. Most branches also require the static guard to be
 * zero.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.javascript.JSObject;

public class VPlayer extends Applet
implements Runnable, MouseListener, MouseMotionListener {
    public final boolean seekable = true;
    static int defaultSize = 30;
    private final String[] labels =
    { decode(""), decode(""), null };
    /**
     * Forced to true in init, then checked by init and PLAYBACK before any parameter reading or
     * playback.
     */
    private boolean mayPlay = true;
    private boolean canPlay = true; // cleared when no media URL is given
    final boolean debug = false;
    /**
     * Identity of the status thread; run keeps looping only while this field still refers to the
     * current thread, so clearing it in stop ends the loop after the next sleep.
     */
    volatile Thread thread;
    /**
     * Stays null if JSObject.getWindow throws; every later use of it sits in a try block whose
     * catch ignores the failure.
     */
    JSObject window;
    VoiceStream streamer = null; // created on playback
    private int width;
    private int height;
    public String mediaUrl;
    public String baseUrl;
    public String fileName;
    /**
     * Button geometry: three buttons of buttonWidth by buttonHeight at x 5, 40 and 75, all at y
     * buttonY; the hit tests in the mouse handlers compare against these values.
     */
    private int buttonWidth = 30;
    private int buttonHeight = 20;
    private int firstButtonX = 5;
    /**
     * Vertices of the play triangle, which lies inside the first button (x 5 to 35, y 5 to 25).
     */
    private int[] triangleX = { 17, 17, 27 };
    private int[] triangleY = { 10, 20, 15 };
    private Polygon triangle = new Polygon(triangleX, triangleY, triangleX.length);
    private int secondButtonX = 40;
    private int thirdButtonX = 75;
    private int buttonY = 5;
    /**
     * Set while the mouse is held down on a button; cleared on release or when a drag leaves the
     * button, and drawn as a sunken frame.
     */
    private boolean pressedPlay;
    private boolean pressedPause;
    private boolean pressedStop;
    /**
     * Latched after a complete click on play or pause; drawControls paints the button as filled
     * and sunken while these are set.
     */
    private boolean playPressed;
    private boolean pausePressed;
    private boolean loading;
    /**
     * Set only during drags over an enabled button; they decide whether leaving the button
     * downwards cancels the press.
     */
    private boolean playHovered;
    private boolean pauseHovered;
    private boolean stopHovered;
    /**
     * Decide whether each icon is drawn black or gray, and whether presses on play, pause and stop
     * are accepted.
     */
    private boolean playEnabled;
    private boolean pauseEnabled;
    private boolean stopEnabled;
    public boolean isPlaying;
    public boolean paused;
    public boolean stopRequested;
    public boolean dragging;
    SeekBar seekBar = null; // created in init()
    /**
     * Left edge of the slider in applet coordinates; SeekBar positions are absolute x values, so
     * sliderX is subtracted to get the offset passed to VoiceStream and used for timing.
     */
    int sliderX = 115;
    int sliderY = 10;
    int sliderHeight = 15;
    int sliderLength; // length of slider line in pixels
    int position; // geometric position of knob concerning slider line
    URL linkUrl;
    /**
     * Sits where drawControls writes the link text, so hovering that text shows a hand cursor and
     * a press opens linkUrl.
     */
    Rectangle linkArea;
    boolean overLink;  // Indicates whether mouse is over the link
    private int timeA;
    private int timeB;
    private int timeC;
    private int timeD;
    private int timeE;
    private int timeF;
    final int frameDelay = 18;
    final double secondsPerFrame = 0.030303030303030304; // = 1 / 33
    final int frameRate = 33; // 1 / 0.03030...
    int timerEnabled; // when non-zero, the timer follows the dragged knob
    /**
     * Total length in frames, copied from frameCount by updateTime; updateTimer scales knob
     * offsets against it.
     */
    int totalLength;
    int totalMinutes;
    int totalSeconds;
    int totalHours;
    int contentLength; // bytes of the voice
    double frameRatio; // pixels of the seek bar per frame
    int minutes = 0;
    int seconds = 0;
    int hours = 0;
    /**
     * Seconds corresponding to the knob position, computed by updateTimer and reset to zero on
     * rewind or stop.
     */
    double elapsed = 0;

    long startTime;
    long endTime;
    double lastSeconds;
    /**
     * Once this reaches 3600, the timer text includes hours and is drawn further left.
     */
    double durationSeconds;
    int frameCount;
    /**
     * True between setLoading and setReady; while set, seek input, mouse hover on the slider and
     * PAUSE are ignored, and run leaves the status alone.
     */
    boolean disabled;
    String status = "";
    String timerText = "";
    /**
     * Off-screen image into which all drawing goes; paint only copies it to the screen, and it is
     * sized once in init.
     */
    Image buffer;
    Graphics bufferGraphics;
    
    /**
     * Decoded once at construction and passed to report or setStatus as the player changes state.
     */
    String readyMessage      = decode("");
    String errorMessage      = decode("");
    String loadingMessage    = decode("");
    String pauseMessage      = decode("");
    String endMessage        = decode("");
    String haltMessage       = decode("");
    String stoppedMessage    = decode("");
    String bufferingMessage  = decode("");
    String playingMessage    = decode("");

	/**
	 * Copied into a local at the top of several methods; their branches take the normal path only
	 * when it is zero.
	 */
	public static int guard;
	
    public VPlayer() {
        streamer = null;
        seekBar = null;
    }

    /**
     * Resolves mediaUrl, then prepares the buffer, listeners, link and SeekBar; the drawing and
     * mouse code depends on the buffer, seekBar and linkArea created here.
     */
    public void init() {

	    int v = guard;

	try {
            // getWindow can fail outside a browser page; the exception is ignored and window stays
            // null.
            window = JSObject.getWindow(this);

	} catch (Exception e) { }

	try {
            String host = getDocumentBase().getHost();

	        System.out.println(host);

	        mayPlay = true;
	        if (v ==0) {
	            if (!mayPlay) {
	                showStatus(decode(""));
	            }                
	        } else {
	            showStatus(decode(""));
	        }
	        
	} catch (Exception e) { }

        if (v ==0) {

	        if (mayPlay) {
	            baseUrl = getParameter(decode(""));
	            
	            fileName = getParameter(decode(""));
	            
	            mediaUrl = getParameter(decode(""));
	            
	            // Resolution order: with no base, an explicit media parameter wins, then the file
	            // name alone, then the window member; with a base, base plus file name is used
	            // only when no media parameter is given.
	            if (baseUrl == null) {
	                if (mediaUrl != null) {
	                    setBackground(Color.lightGray);
	                } else if(fileName == null) {
	                    try {
	                        // Any exception here, including a null window, leaves mediaUrl null
	                        // and falls into the branch below that turns playback off.
	                        mediaUrl = window.getMember(decode("")).toString();
	                    } catch (Exception e) { }
	                    if (mediaUrl != null) {
	                        setBackground(Color.lightGray);
	                    } else {
	                        // Without a media location canPlay is cleared, which keeps play from
	                        // being enabled below and blocks seeking in mousePressed and
	                        // mouseReleased.
	                        report(errorMessage);
	                        canPlay = false;
	                        playEnabled = false;
	                        isPlaying = false;
	                        setBackground(Color.lightGray);
	                    }
	                } else {
	                    mediaUrl = fileName;
	                    setBackground(Color.lightGray);
	                }
	            } else {
	                if (mediaUrl == null) {
	                    if (fileName != null) {
	                        // Plain string concatenation, so baseUrl has to end with whatever
	                        // separator the file name needs.
	                        mediaUrl = new StringBuffer().append(baseUrl).append(fileName).toString();
	                    }
	                    setBackground(Color.lightGray);
	                } else {
	                    setBackground(Color.lightGray);
	                }
	            }

	            // All later drawing coordinates derive from the width and height captured here.
	            Dimension size = getSize();
	            width = size.width;
	            height = size.height;
	            buffer = createImage(width, height);
	            bufferGraphics = buffer.getGraphics();
	            bufferGraphics.setColor(Color.lightGray);
	            bufferGraphics.fillRect(0, 0, width, height);
	            addMouseListener(this);
	            addMouseMotionListener(this);

	            try {
	                // A malformed link leaves linkUrl null; the exception is ignored.
	                linkUrl = new URL(decode(""));

	            } catch (MalformedURLException e1) { }

	            if (v ==0) {
	                if (canPlay) {
	                    playEnabled = true;
	                }
	                // The slider starts at x 115 and leaves 13 pixels on the right; a
	                // 400-pixel-wide applet gets a 272-pixel slider.
	                sliderLength = width - 128;
	                seekBar = new SeekBar(this, sliderX, 15, sliderLength);
	            }

	            // Last 170 pixels of the 11-pixel strip at y 47, matching where drawControls
	            // writes the link text at width - 170.
	            linkArea = new Rectangle(width - 170, 47, 170, 11);

	            if (v ==0) {
	                // With guard zero init ends here, so the ready report below runs only on the
	                // other path.
	                return;
	            }
	        }

            report(readyMessage);
        }
    }

    /**
     * A new thread is created only when none is recorded, so repeated start calls from the browser
     * never start a second loop.
     */
    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.setName(decode(""));
            thread.start();
        }
    }

    /**
     * STOP halts the streamer first; clearing thread afterwards lets run exit once its current
     * sleep ends.
     */
    public void stop() {
        if (thread != null) {
            STOP();
            thread = null;
        }
    }

    public void destroy() {}

    /**
     * Polls every 500 ms instead of waiting for notification, and touches only the status text,
     * only while a streamer exists, loading is over and playback is on.
     */
    public void run() {
        while (thread == Thread.currentThread()) {
            try {
                Thread.sleep(500);
            } catch (Exception interrupted) { }
            if (streamer != null && !disabled && isPlaying) {
                if (paused) {
                    setStatus(haltMessage);
                } else if (streamer.streamBuffer != null) {
                    // A non-zero complete flag on the streamer's buffer selects endMessage;
                    // otherwise pauseMessage is shown. With no buffer yet the status is left
                    // unchanged.
                    if (streamer.streamBuffer.complete != 0) {
                        setStatus(endMessage);
                    } else {
                        setStatus(pauseMessage);
                    }
                }
            }
        }
    }

    public String getAppletInfo() {
        return decode("");
    }

    /**
     * Follows the Applet convention of one row per parameter holding name, type and description.
     */
    public String[][] getParameterInfo() {
        String info[][] = {
            { decode(""), decode(""), decode("") },
            { decode(""), decode(""), decode("")  }
        };
        return info;
    }

    /**
     * Wraps the message between a decoded prefix and suffix and evaluates the result as script in
     * the page; any failure, including a null window, is ignored.
     */
    public void report(String message) {
        try {
            window.eval(new StringBuffer().append(decode("")).append(message).append(decode("")).toString());

        } catch (Exception e) { }
    }

    /**
     * Maps the knob's pixel offset to a frame index and then to seconds at 33 frames per second.
     * The offset times totalLength is divided by sliderLength in integer arithmetic before the
     * conversion, so sliderLength must be non-zero. Example: sliderLength 272, totalLength 9900
     * and knob at x 251 give 136 * 9900 / 272 = 4950 frames, which is 150 seconds.
     */
    void updateTimer() {
	
        position = seekBar.getPos();
        elapsed = (double) ((position - sliderX) * totalLength / sliderLength) *
                  secondsPerFrame;
        // Seconds and minutes wrap at 60 and hours are unbounded; 150 seconds becomes 0 hours, 2
        // minutes and 30 seconds.
        seconds = (int) elapsed % 60;
        minutes = (int) (elapsed / 60) % 60;
        hours = (int) elapsed / 3600;
        setTimer(hours, minutes, seconds, totalHours, totalMinutes, totalSeconds);
    }

    /**
     * Builds the played-over-total text; the hours fields appear only when durationSeconds is at
     * least 3600 and guard is zero, and otherwise only minutes and seconds are written.
     */
    public void setTimer(int hoursPlayed, int minutesPlayed, int secondsPlayed, int hoursTotal, int minutesTotal, int secondsTotal) {
	int flag = guard;
        String playedHours = hoursPlayed < 10 && flag !=0 ? "" : "";
        String playedMinutes = minutesPlayed < 10 && flag !=0 ? "" : "";
        String playedSeconds = secondsPlayed < 10 && flag !=0 ? "" : "";
        String totalHours = hoursTotal < 10 && flag !=0 ? "" : "";
        String totalMinutes = minutesTotal < 10 && flag !=0 ? "" : "";
        String totalSeconds = secondsTotal < 10 && flag !=0 ? "" : "";

        // Clamps the played seconds when the minutes equal the total minutes. Example: with a 2:30
        // total, a computed 2:31 is shown as 2:30.
        if (flag ==0 && (minutesPlayed == minutesTotal && secondsPlayed > secondsTotal)) {
            secondsPlayed = secondsTotal;
        }   
        if (flag == 0 && durationSeconds >= 3600)
            setTimerText(new StringBuffer().append(playedHours).append(hoursPlayed).append("").append(playedMinutes).append(minutesPlayed).append("")
            .append(playedSeconds).append(secondsPlayed).append(decode("")).append(totalHours).append(hoursTotal).append("")
            .append(totalMinutes).append(minutesTotal).append("").append(totalSeconds).append(secondsTotal).toString());
        else
            setTimerText(new StringBuffer().append(playedMinutes).append(minutesPlayed).append("").append(playedSeconds).append(secondsPlayed).append(decode(""))
            .append(totalMinutes).append(minutesTotal).append("").append(totalSeconds).append(secondsTotal).toString());

    }

    /**
     * Whatever hours, minutes and seconds hold at this moment become the totals and frameCount
     * becomes the length; the timer is then enabled and recomputed from the knob.
     */
    void updateTime() {
        totalHours = hours;
        totalMinutes = minutes;
        totalSeconds = seconds;
        totalLength = frameCount;
        timerEnabled = 1;
        updateTimer();
    }

    /**
     * Synchronized on the applet, like setIndicator and startPlayback, so knob moves never
     * interleave with a seek restart.
     */
    synchronized void moveKnob(int i) {
	seekBar.moveKnob(i);
        repaint();
    }

    /**
     * Moves the seek bar's indicator, which is separate from the draggable knob.
     */
    synchronized void setIndicator(int i) {
        seekBar.moveIndicator(i);
        repaint();
    }

    /**
     * Entered while a stream is being created; PLAYBACK and startPlayback call it just before
     * constructing the VoiceStream.
     */
    void setLoading() {
        disabled = true;
        pauseEnabled = false;
        stopEnabled = false;
        repaint();
    }

    void setReady() {
        disabled = false;
        pauseEnabled = true;
        stopEnabled = true;
        repaint();
    }

    /**
     * Returns the buttons to idle: play enabled, pause and stop disabled. The indicator goes back
     * to zero unless the streamer reports that it ended, and clearing the first button erases any
     * pressed or hover frame.
     */
    void resetControls() {
        playPressed = false;
        isPlaying = false;
        playEnabled = true;
        pauseEnabled = false;
        stopEnabled = false;
        if (streamer != null) {
            if (!streamer.ended) {
                setIndicator(0);
            }
        }
        bufferGraphics.setColor(Color.lightGray);
        bufferGraphics.clearRect(firstButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
        repaint();
    }

    /**
     * Handles a seek while playing. It is called on slider press and again on release: with guard
     * zero, the first call finds stopRequested false, flags the streamer stopped and aborted and
     * returns; the release call passes that check and restarts at the knob's new offset. With no
     * streamer it only creates one.
     */
    private synchronized void startPlayback() {
	int flag = guard;

        if (flag == 0 && streamer == null) {
            position = seekBar.getPos();
            setLoading();
            try {
                // A failed construction is ignored and leaves streamer null, so the next call
                // tries again.
                streamer = new VoiceStream(this, position - sliderX, mediaUrl);
            } catch (Exception e1) {
            }
            return;
        }
        if (flag == 0 && isPlaying) {
            // A paused stream is unpaused before it is stopped or repositioned.
            if (flag == 0 && paused) {
                streamer.cancelPause();
                paused = false;
            } 
        }
        if (flag == 0 && !stopRequested) {
            streamer.aborted = true;
            streamer.stopped = true;
            stopRequested = true;
            return;
        }
        isPlaying = true;
        paused = false;
        stopRequested = false;
        position = seekBar.getPos();
        streamer.setStartPos(position - sliderX);
        streamer.stopped = false;
        streamer.aborted = false;
        if (flag == 0 && !streamer.playing) streamer.started = false;
    }

    /**
     * Entry point for the play button. With no streamer it creates one at the knob offset; with an
     * existing one it resumes or restarts the reader and moves the stream to the knob.
     */
    public void PLAYBACK() {
	
	int flag = guard;

	System.out.println(decode(""));

	if (flag == 0 && streamer == null) { 


            if (flag == 0 && mayPlay && canPlay) {

                position = seekBar.getPos();

                // A knob parked at the right end rewinds to the start, so play after the end
                // starts over; with sliderLength 272 the end is x 387.
                if (flag == 0 && position == sliderX + sliderLength) {
                    elapsed = 0;
                    position = sliderX;
                }

                isPlaying = true;
                paused = false;
                stopRequested = false;

                // Without a media URL a decoded script is evaluated in the page, and the stream is
                // still constructed afterwards.
                if (flag == 0 && mediaUrl == null) {
                    try {
                        window.eval(decode(""));
                        
                    } catch (Exception e) { }
                }

                setLoading();

                try {
                    streamer = new VoiceStream(this, position - sliderX, mediaUrl);
                } catch (Exception exp) {
                    // Undoes the state set above: controls back to idle, flags to stopped and
                    // streamer cleared so the next press starts fresh. STOP does nothing here
                    // because streamer is still null.
                    System.err.println(exp.getLocalizedMessage());
                    setReady();
                    STOP();
                    resetControls();
                    isPlaying = false;
                    paused = false;
                    stopRequested = true;
                    streamer = null;
                    setStatus("");
                }
                return;
            }
            return;
        }
        // Existing-streamer path: the same flags are reset, and the reader and start position are
        // reused instead of building a new stream.
        isPlaying = true;
        paused = false;
        stopRequested = false;
        streamer.halted = false;
        position = seekBar.getPos();

        if (flag == 0 && position == sliderX + sliderLength) {
            elapsed = 0;
            position = sliderX;
        }

        // A reader that is still alive was suspended by STOP and is resumed; a finished reader
        // means the file buffer is restarted instead.
        if (flag == 0 && streamer.reader != null) {
            if (flag == 0 && streamer.reader.isAlive()) {
                streamer.reader.suspended(false);
            } else {
                streamer.fileBuffer.restart();
            }
        }

        streamer.setStartPos(position - sliderX);
        streamer.stopped = false;
        streamer.aborted = false;

        if (flag == 0 && !streamer.playing)
            streamer.started = false;

        pauseEnabled = true;

        stopEnabled = true;
        repaint();
    }

    /**
     * Switches to another media file. It returns early for null or when the argument equals the
     * current mediaUrl, ignoring case; the raw argument is compared before any prefix is added. An
     * empty argument reuses the configured fileName.
     */
    public void OPEN(String s) {
	int flag = guard;

        if (mediaUrl != null) {
            if (mediaUrl.equalsIgnoreCase(s))
                return;
        }
        if (s == null) {
            return;
        }

        if (flag == 0 && baseUrl != null) {
            if (s.equals("")) {
                mediaUrl = new StringBuffer().append(baseUrl).append(fileName).toString();
            } else {
                mediaUrl = new StringBuffer().append(baseUrl).append(s).toString();
            }
        } else {
            // Without a base the applet's code base is used as the prefix, through the URL's
            // string form.
            URL url = getCodeBase();

            if (flag == 0 && s.equals("")) {
                mediaUrl = new StringBuffer().append(url).append(fileName).toString();
            } else {
                mediaUrl = new StringBuffer().append(url).append(s).toString();
            }
        }

        // The streamer is halted before its file buffer is closed and its reader aborted below.
        STOP();

        if (flag == 0 && streamer != null) {
            // Only a stream that reached its end has its knob and indicator put back to zero here.
            if (flag == 0 && streamer.ended) {
                elapsed = 0;
                position = sliderX;
                moveKnob(0);
                setIndicator(0);
            }
            try {
                if (flag == 0 && streamer.fileBuffer != null) {
                    streamer.fileBuffer.close();
                    streamer.fileBuffer = null;
                }
            } catch (IOException e1) {
            }
            if (streamer.reader != null)
                streamer.reader.aborted();
            streamer.reader = null;
            resetControls();
            streamer.running = false;
            streamer = null;
            // Only requests garbage collection of the dropped streamer; the JVM may ignore it.
            System.gc();
        }
        // Re-enables seeking and playing, even if init turned them off for lack of a media
        // location.
        canPlay = true;
        repaint();
    }

    /**
     * Toggles pause on the streamer; ignored with no streamer or while a stream is loading.
     */
    public void PAUSE() {

        if (streamer != null && !disabled) {
            if (!paused) {

                paused = true;
                streamer.setPause();

            } else if (paused) {

                streamer.cancelPause();
                paused = false;

            }
        }
    }

    /**
     * Halts playback but keeps the streamer, so a later PLAYBACK can resume its reader. The knob
     * and elapsed time go back to zero, and play is disabled; in this class it is enabled again by
     * init, resetControls or setPlayEnabled.
     */
    public void STOP() {

        if (streamer != null) {

	        System.out.println(decode(""));
	
	        streamer.halted = true;
	        // Clearing disabled lets seek input work again even if the stop came while a stream
	        // was loading.
	        if (disabled) {
	            disabled = false;
	        }
	        if (isPlaying && paused) {
	            streamer.cancelPause();
	        }
	        isPlaying = false;
	        paused = false;
	        stopRequested = true;
	        elapsed = 0;
	        position = sliderX;
	        moveKnob(0);
	        // The reader is suspended, not aborted, which is what lets PLAYBACK call
	        // suspended(false) on it later.
	        if (streamer.reader != null && streamer.reader.isAlive()) {
	            streamer.reader.suspended(true);
	        }
	        playEnabled = false;
	        streamer.stopped = true;
	        streamer.aborted = true;
	        setStatus(stoppedMessage);
	        repaint();
	    }
    }

    /**
     * Replaces the default update, which clears the component before painting; the buffered image
     * covers the whole area, so painting straight over it avoids flicker.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Controls and slider are redrawn into the buffer first, then the finished image is copied in
     * one call.
     */
    public void paint(Graphics g) {
        drawControls();
        drawSlider();
        g.drawImage(buffer, 0, 0, this);
    }

    String getStatus() {
        return status;
    }

    /**
     * Repaints only when the text changes, which keeps run's half-second calls from causing steady
     * repaints.
     */
    void setStatus(String s) {
        if (!s.equals(getStatus())) {
            status = s;
            repaint();
        }
    }

    /**
     * No repaint here; the new text appears at the next paint.
     */
    void setTimerText(String s) {
        timerText = s;
    }

    void setPlayEnabled(boolean flag) {
        playEnabled = flag;
    }

    /**
     * Draws button frames, the panel borders, the status and link strips, and the three icons into
     * the buffer; pressed buttons get sunken frames, and latched buttons are also filled.
     */
    private void drawControls() {
	int flag = guard;

        if (flag == 0 && pressedPlay) {
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.draw3DRect(firstButtonX, buttonY, buttonWidth, buttonHeight, false);
        }

        if (flag == 0 && pressedPause) {
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.draw3DRect(secondButtonX, buttonY, buttonWidth, buttonHeight, false);
        }
        if (flag == 0 && pressedStop) {
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.draw3DRect(thirdButtonX, buttonY, buttonWidth, buttonHeight, false);
        }
        if (!pressedPlay && playPressed) {
            bufferGraphics.setColor(new Color(215, 215, 215));
            bufferGraphics.fillRect(firstButtonX, buttonY, buttonWidth, buttonHeight);
            bufferGraphics.draw3DRect(firstButtonX, buttonY, buttonWidth, buttonHeight, false);
        }

        if (!pressedPause && pausePressed) {

            // The pause button stays latched only while paused; otherwise the latch is cleared and
            // a raised frame is drawn.
            if (paused) {
                bufferGraphics.setColor(new Color(215, 215, 215));
                bufferGraphics.fillRect(secondButtonX, buttonY, buttonWidth, buttonHeight);
                bufferGraphics.draw3DRect(secondButtonX, buttonY, buttonWidth, buttonHeight, false);
            } else {
                pausePressed = false;
                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.draw3DRect(secondButtonX, buttonY, buttonWidth, buttonHeight, true);
            }
        }

        bufferGraphics.setColor(Color.lightGray);
        bufferGraphics.draw3DRect(0, 0, width - 1, height - 1, true);
        // Layout: outer border, the button panel down to height - 32, the status strip at y 32 and
        // the link strip at y 47, both 11 pixels high.
        bufferGraphics.draw3DRect(2, 2, width - 5, height - 34, true);
        bufferGraphics.setColor(Color.lightGray.brighter());
        bufferGraphics.draw3DRect(2, 32, width - 5, 11, false);
        bufferGraphics.setColor(Color.lightGray.brighter());
        bufferGraphics.draw3DRect(2, 47, width - 5, 11, false);
        bufferGraphics.setColor(Color.lightGray);
        bufferGraphics.fillRect(2, 33, width - 5, 10);
        Font font = new Font(decode(""), Font.PLAIN, 10);
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(Color.black);
        bufferGraphics.drawString(status, 5, 41);
        // The longer text with hours is drawn 30 pixels further left so it still fits.
        if (durationSeconds < (double) 3600) {
            bufferGraphics.drawString(timerText, width - 70, 41);
        } else {
            bufferGraphics.drawString(timerText, width - 100, 41);
        }
        bufferGraphics.setColor(Color.blue);
        bufferGraphics.drawString(decode(""), width - 170, 56);

        if (flag == 0 && playEnabled) {
            bufferGraphics.setColor(Color.black);
            bufferGraphics.fillPolygon(triangle);
        }

        // When play is disabled but playback is on, neither branch runs and the triangle keeps its
        // previous color.
        if (!playEnabled && !isPlaying) {
            bufferGraphics.setColor(Color.gray);
            bufferGraphics.fillPolygon(triangle);
        }

        // The pause icon is a 10-pixel square with a 4-pixel light gap at x 53 to 57, leaving two
        // 3-pixel bars; while paused and disabled it is not redrawn.
        if (pauseEnabled) {
            bufferGraphics.setColor(Color.black);
            bufferGraphics.fillRect(50, 10, 10, 10);
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.fillRect(53, 10, 4, 10);
        } else if (!paused) {
            bufferGraphics.setColor(Color.gray);
            bufferGraphics.fillRect(50, 10, 10, 10);
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.fillRect(53, 10, 4, 10);
        }

        if (stopEnabled) {
            bufferGraphics.setColor(Color.black);
            bufferGraphics.fillRect(85, 10, 10, 10);
        } else {
            bufferGraphics.setColor(Color.gray);
            bufferGraphics.fillRect(85, 10, 10, 10);
        }
     }

    /**
     * Clears x 109 to sliderLength + 123 before SeekBar paints, so the old knob never lingers.
     */
    private void drawSlider() {
        bufferGraphics.setColor(Color.lightGray);
        bufferGraphics.fillRect(109, 5, sliderLength + 14, 20);
        seekBar.paint(bufferGraphics);
    }

    public void mouseEntered(MouseEvent event) {
        repaint();
    }

    public void mouseExited(MouseEvent event) {
        repaint();
    }

    public void mouseClicked(MouseEvent event) {
        repaint();
    }

    /**
     * Hover feedback: inside an enabled button a raised frame is drawn, and outside it the frame
     * is cleared. The cursor also changes over the link area.
     */
    public void mouseMoved(MouseEvent event) {
	
	int flag = guard;

        int mouseX = event.getX();
        int mouseY = event.getY();

        if (flag == 0 && mouseX > sliderX
        	&& mouseX < sliderX + sliderLength + 3
        	&& mouseY > sliderY - 5
        	&& mouseY < sliderY + sliderHeight) {

	        if (!disabled) {
	            seekBar.reportMouseMove(mouseX, mouseY);
	            repaint();
	        }
        }

        if (flag == 0 && mouseX > firstButtonX &&
            mouseX < firstButtonX + buttonWidth &&
            mouseY > buttonY &&
        	mouseY < buttonY + buttonHeight &&
            playEnabled) {
        	
	        bufferGraphics.setColor(Color.lightGray);
	        bufferGraphics.draw3DRect(firstButtonX, buttonY, buttonWidth, buttonHeight, true);
	        repaint();
        }

        // A pointer exactly on a button edge matches neither this test nor the inside test above,
        // so the frame is left as it was.
        if (mouseX < firstButtonX || mouseX > firstButtonX + buttonWidth ||
            mouseY < buttonY || mouseY > buttonY + buttonHeight) {

	        bufferGraphics.clearRect(firstButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
	        repaint();
        }

        if (flag == 0 && mouseX > secondButtonX &&
            mouseX < secondButtonX + buttonWidth &&
            mouseY > buttonY &&
            mouseY < buttonY + buttonHeight &&
            pauseEnabled) {

	        bufferGraphics.setColor(Color.lightGray);
	        bufferGraphics.draw3DRect(secondButtonX, buttonY, buttonWidth, buttonHeight, true);
	        repaint();
        }

        if (mouseX < secondButtonX || mouseX > secondButtonX + buttonWidth ||
            mouseY < buttonY || mouseY > buttonY + buttonHeight) {

                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.clearRect(secondButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
                repaint();
        }

        if (flag == 0 && mouseX > thirdButtonX
            && mouseX < thirdButtonX + buttonWidth
            && mouseY > buttonY
            && mouseY < buttonY + buttonHeight
            && stopEnabled) {
            
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.draw3DRect(thirdButtonX, buttonY, buttonWidth, buttonHeight, true);
            repaint();
        }

        if (mouseX < thirdButtonX || mouseX > thirdButtonX + buttonWidth ||
            mouseY < buttonY || mouseY > buttonY + buttonHeight) {
            
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.clearRect(thirdButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
            repaint();
        }

        overLink = linkArea.contains(mouseX, mouseY);

        // walks up to the enclosing frame; the cursor itself is set on the applet
        Component container ;
        container = getParent();

        while (container != null && !(container instanceof Frame)) {
            container = container.getParent();
        }
        if (overLink) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Drags move the knob; the accepted slider band starts 3 pixels left of sliderX. The timer
     * follows only after updateTime has enabled it, and leaving a pressed button cancels the
     * press.
     */
    public void mouseDragged(MouseEvent event) {
        int mouseX = event.getX();
        int mouseY = event.getY();
        
        if (!disabled && mouseX > sliderX - 3 &&
            mouseX < sliderX + sliderLength + 3 &&
            mouseY > sliderY - 5 &&
            mouseY < sliderY + sliderHeight) {
            	
            seekBar.reportMouseDrag(mouseX, mouseY);
	        dragging = true;
	        if (timerEnabled != 0) {
	            updateTimer();
	        }
        	repaint();
        }

        if ((mouseX > firstButtonX) && 
            (mouseX < firstButtonX + buttonWidth) && 
            (mouseY > buttonY) && 
            (mouseY < buttonY + buttonHeight) && playEnabled) {
            
        	playHovered = true;
        	repaint();
        }
        // Operator precedence makes only the bottom test depend on playHovered: leaving by the
        // left, right or top always cancels, and leaving downwards cancels only after a hover was
        // recorded.
        if ((mouseX < firstButtonX) || 
            (mouseX > firstButtonX + buttonWidth) || 
            (mouseY < buttonY) || 
            (mouseY > buttonY + buttonHeight && playHovered)) {
        	
            playHovered = false;
            pressedPlay = false;
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.clearRect(firstButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
        	repaint();
        }
        if ((mouseX > secondButtonX) &&
            (mouseX < secondButtonX + buttonWidth) &&
            (mouseY > buttonY) &&
            (mouseY < buttonY + buttonHeight) &&
            pauseEnabled) {
            
        	pauseHovered = true;
            repaint();
        }
        if ((mouseX < secondButtonX) ||
            (mouseX > secondButtonX + buttonWidth) ||
            (mouseY < buttonY) ||
            (mouseY > buttonY + buttonHeight && pauseHovered)) {
                this.pauseHovered = false;
                this.pressedPause = false;
                this.bufferGraphics.setColor(Color.lightGray);
                this.bufferGraphics.clearRect(secondButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
                repaint();
            }

        if ((mouseX > thirdButtonX) && 
            (mouseX < thirdButtonX + buttonWidth) && 
            (mouseY > buttonY) &&
            (mouseY < buttonY + buttonHeight) &&
            stopEnabled)  {
            	
	            stopHovered = true;
	            repaint();
        }

        if ((mouseX < thirdButtonX) ||
            (mouseX > thirdButtonX + buttonWidth) || 
            (mouseY < buttonY) || 
            (mouseY > buttonY + buttonHeight && this.stopHovered)) {
        	stopHovered = false;
        	pressedStop = false;   
        	bufferGraphics.setColor(Color.lightGray);

            bufferGraphics.clearRect(thirdButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
        	repaint();
        }
    }

    /**
     * A press on the slider grabs the knob; if playing, startPlayback stops the stream here so the
     * release can restart it at the new position. Play can be pressed only when not playing.
     */
    public void mousePressed(MouseEvent event) {
        int mouseX = event.getX();
        int mouseY = event.getY();

        if (!disabled && mouseX > sliderX - 4 && 
            mouseX < sliderX + sliderLength &&
            mouseY > sliderY - 5 &&
            mouseY < sliderY + sliderHeight &&
            canPlay) {
            	
	        seekBar.reportMouseDown(mouseX, mouseY);
	        if (isPlaying) startPlayback();
	        repaint();
	    }        

	        if (mouseX > firstButtonX &&
		        mouseX < firstButtonX + buttonWidth &&
		        mouseY > buttonY &&
		        mouseY < buttonY + buttonHeight &&
		        playEnabled && !isPlaying) {
		        
		        pressedPlay = true;
		        repaint();
		    }

        if (mouseX > secondButtonX &&
            mouseX < secondButtonX + buttonWidth &&
            mouseY > buttonY &&
            mouseY < buttonY + buttonHeight &&
            pauseEnabled) {
            pressedPause = true;
            repaint();
        }

        if (mouseX > thirdButtonX &&
            mouseX < thirdButtonX + buttonWidth &&
            mouseY > buttonY &&
            mouseY < buttonY + buttonHeight &&
            stopEnabled) {
            pressedStop = true;
            repaint();
        }

        if (overLink) {
           // Opens linkUrl in a decoded target window or frame through the browser's applet
           // context.
           getAppletContext().showDocument(linkUrl, decode(""));

        }
    }

    /**
     * Release completes any action started in mousePressed: a slider release, or any release while
     * dragging, finishes the seek; a button acts only if it was pressed and the release lands on
     * the same button.
     */
    public void mouseReleased(MouseEvent event) {
	
	    int v = guard;

        int mouseX = event.getX();
        int mouseY = event.getY();

        if ((v == 0 && canPlay &&
                mouseX > sliderX - 4 &&
                mouseX < sliderX + sliderLength + 3 &&
                mouseY > sliderY - 5 &&
                mouseY < sliderY + sliderHeight &&
                !disabled) || dragging) {

            seekBar.reportMouseUp(mouseX, mouseY);
            dragging = false;
            if (timerEnabled != 0) {
	            updateTimer();
	        }
            // Second half of the press/release pair in startPlayback; it restarts the stream at
            // the knob.
            if (isPlaying) {
	            startPlayback();
	        }
	        repaint();
        }

        if (v == 0 && mouseX > firstButtonX &&
                mouseX < firstButtonX + buttonWidth &&
                mouseY > buttonY &&
                mouseY < buttonY + buttonHeight) {
            if (v == 0 && pressedPlay) {
                pressedPlay = false;
                playPressed = true;
                this.PLAYBACK();
                repaint();
            }
        }

        if (v == 0 && mouseX > secondButtonX &&
                mouseX < secondButtonX + buttonWidth &&
                mouseY > buttonY &&
                mouseY < buttonY + buttonHeight) {
            if (v == 0 && pressedPause) {
                pressedPause = false;
                pausePressed = true;
                // Releasing pause while paused resumes and erases the sunken frame; otherwise
                // PAUSE pauses and the frame stays drawn.
                if (v == 0 && paused) {
                    PAUSE();
                    bufferGraphics.setColor(Color.lightGray);

                    bufferGraphics.clearRect(secondButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
                } else
                    PAUSE();
                repaint();
            }
        }

        // These early returns form the stop-button hit test; execution continues only for a
        // release inside the stop button after it was pressed.
        if (v == 0 && mouseX <= thirdButtonX)
            return;
        if (v != 0 || mouseX >= thirdButtonX + buttonWidth)
            return;
        if (v != 0 || mouseY <= buttonY)
            return;
        if (v != 0 || mouseY >= buttonY + buttonHeight)
            return;
        if (v != 0 || !pressedStop)
            return;
        pressedStop = false;


        // A pending pause latch and its frame are cleared so the pause button does not look sunken
        // after the stop.
        if (v == 0 && paused) {
            pausePressed = false;
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.clearRect(secondButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
        	repaint();
        }
        playPressed = false;
        this.STOP();

        bufferGraphics.setColor(Color.lightGray);
        bufferGraphics.clearRect(firstButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
        bufferGraphics.clearRect(thirdButtonX, buttonY, buttonWidth + 1, buttonHeight + 1);
        // After a stop only play remains usable, once something enables it again.
        pauseEnabled = false;
        stopEnabled = false;
        repaint();
    }
    
    /**
     * Each character is XORed with one of five fixed key values chosen by its index modulo 5.
     * Length is preserved, and applying the function twice returns the input.
     */
    private static String decode(String s)
    {
        char chars[] = s.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            char key;
            switch (index % 5) {
	            case 0:
	                key = 26;
	                break;
	
	            case 1:
	                key = 119;
	                break;
	
	            case 2:
	                key = 78;
	                break;
	
	            case 3:
	                key = 36;
	                break;
	
	            default:
	                key = 75;
	                break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars);
    }
}
