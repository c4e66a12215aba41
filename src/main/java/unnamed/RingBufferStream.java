package unnamed;

import java.io.IOException;
import java.io.InputStream;

class RingBufferStream extends InputStream {

  byte[] buffer;
  int capacity, writePos, readPos;
  volatile int available;
  boolean stopped = false;
  volatile boolean eof = false, paused;
  int endValue;
  int complete; // non-zero once the whole voice has been written
  VoiceStream source;

  static final int SLEEP_MS = 50;

  public RingBufferStream(VoiceStream source, int endValue, int bytes) {
    this.endValue = endValue;
    this.source = source;
    this.capacity = bytes;
    this.buffer = new byte[capacity];
    reset();
  }

  // reset the ring buffer so it is ready for writing
  public synchronized void reset() {
    readPos = writePos = available = 0;
    eof = false;
  }

  // reset the ring buffer to be ready for reading
  public synchronized void restart() {
    readPos = writePos = 0;
    available = capacity;
    eof = true;
  }

  public void setEOF() {
    eof = true;
    complete = 1;
  }

  // add a chunk of data
  public void write(byte[] inputBuf, int size) {
    // Not enough room in buffer for write request: wait until
    // there is, unless the stream has ended or was stopped
    while(available + size > capacity && !eof && !source.stopped) {
      try {
        Thread.sleep(SLEEP_MS);
      } catch(InterruptedException e) { continue; }
    }

    // Write data into buffer, break into two parts if it
    // wraps around.

    synchronized(this) {
      if(writePos + size > capacity) {
        int first = capacity - writePos;

        System.arraycopy(inputBuf, 0, buffer, writePos, first);
        System.arraycopy(inputBuf, first, buffer, 0, size - first);
      }
      else {
        System.arraycopy(inputBuf, 0, buffer, writePos, size);
      }
      available += size;
    }

    writePos += size;
    if(writePos >= capacity) {
      writePos -= capacity;
    }
  }

  // read a single byte
  public int read() throws IOException {
    // wait for data to be available
    while(available <= 0 && !eof && !source.stopped) {
      try {
        Thread.sleep(SLEEP_MS);
      } catch(InterruptedException e) { continue; }
    }

    if(source.stopped && endValue == 0) {
      throw new IOException();
    }

    // hold back while paused
    while(paused) {
      try {
        Thread.sleep(SLEEP_MS);
      } catch(InterruptedException e) { continue; }
    }

    // if buffer is empty at the end of the stream, just return EOF
    if(eof && available <= 0) {
      // signal end of voice
      if(endValue == 0) {
        source.endOfVoice(decodeString(""));
      }
      return -1;
    }

    int c = 0;
    synchronized(this) {
      try {
        c = buffer[readPos] & 0xFF;
      }
      catch(ArrayIndexOutOfBoundsException e) {
        System.out.println(readPos);
      }

      available--;
    }

    if(++readPos >= capacity) {readPos -= capacity; }

    return c;
  }

  public synchronized long skipTo(long n) {
    if(endValue != 1) {
      return 0;
    }

    // align the read position down to an 18-byte frame
    int offset  = readPos%source.frameSize;
    readPos = readPos/source.frameSize;
    readPos *= source.frameSize;

    if(available == 0 && eof) {
      available = capacity - (int)n;
    }
    else {
      available -= n - readPos - offset;
    }

    readPos = (int)n;
    return n;
  }
  
  // XOR each character with a repeating five-value key
  private static String decodeString(String str){
  	char[] c = str.toCharArray();
  	int size = c.length;
  	int key = 0;
  	int i = 0, j = 0;
  	while(j<size) {
  		switch(j%5){
  			case 0 : key = 7; break;
  			case 1 : key = 113; break;
  			case 2 : key = 48; break;
  			case 3 : key = 2; break;
  			default : key = 101; break;
  		}
  		c[i] = (char)(c[i]^key);
  		i++;
  		j++;
  	}
  	return new String(c);
  }

}
