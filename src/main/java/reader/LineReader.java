package reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

class LineReader implements Closeable {
  /** The byte value of '\r' newline character. */
  private static final byte CR = '\r';

  /** The byte value of "\n" newline character. */
  private static final byte LF = '\n';

  private final InputStream inputStream;

  private final Charset charset;

  private byte[] buffer;

  /** Next buffered character. */
  private int pos;

  /** End of valid bytes in 'buffer'. */
  private int end;

  /**
   * Constructs a new {@code LineReader} with a default capacity.
   *
   * @param inputStream The input stream to read input from.
   * @param charset The encoding with which the input will be decoded. Only the supported charset is
   *     accepted.
   * @throws NullPointerException if {@code inputStream} or {@code charset} is {@code null}.
   */
  public LineReader(InputStream inputStream, Charset charset) {
    this(inputStream, 8192, charset);
  }

  /**
   * Constructs a new {@code LineReader} with the specified capacity.
   *
   * @param inputStream The input stream to read input from.
   * @param capacity The capacity of the buffer.
   * @param charset The encoding with which the input will be decoded. Only the supported charset is
   *     accepted.
   * @throws NullPointerException if {@code inputStream} or {@code charset} is {@code null}.
   * @throws IllegalArgumentException if {@code capacity} is negative or {@code charset} is not
   *     supported.
   */
  public LineReader(InputStream inputStream, int capacity, Charset charset) {

    if (inputStream == null || charset == null) {
      throw new NullPointerException();
    }
    if (capacity < 0) {
      throw new IllegalArgumentException("capacity <= 0");
    }
    if (!charset.equals(java.nio.charset.StandardCharsets.US_ASCII)) {
      throw new IllegalArgumentException("Unsupported encoding");
    }

    this.inputStream = inputStream;
    this.charset = charset;
    this.buffer = new byte[capacity];
  }

  /**
   * Reads the next line.
   *
   * <p>A line ends with {@code "\n"} or {@code "\r\n"}, this end of line marker is not included in
   * the result.
   *
   * @return the next line from the input.
   * @throws IOException for underlying {@code InputStream} errors.
   */
  public String readLine() throws IOException {
    synchronized (this.inputStream) {
      if (this.buffer == null) {
        throw new IOException("LineReader is closed");
      }

      // Read more data if we are at the end of the buffered data.
      // Though it's an error to read after an exception, we will let {@code fillBuffer()} throw
      // again if that happens; thus we need to handle end == -1 as well as end == pos.
      if (this.pos >= this.end) {
        fillBuffer();
      }
      // Try to find LF in the buffered data and return the line if successful.
      for (int i = this.pos; i != this.end; ++i) {
        if (this.buffer[i] == LF) {
          int lineEnd = (i != this.pos && this.buffer[i - 1] == CR) ? i - 1 : i;
          String res = new String(this.buffer, this.pos, lineEnd - this.pos, this.charset.name());
          this.pos = i + 1;
          return res;
        }
      }

      // Let's anticipate up to 80 characters on top of those already read.
      ByteArrayOutputStream out =
          new ByteArrayOutputStream(this.end - this.pos + 80) {
            @Override
            public String toString() {
              int length = (this.count > 0 && this.buf[this.count - 1] == CR) ? this.count - 1 : this.count;
              try {
                return new String(this.buf, 0, length, charset.name());
              } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e); // Since we control the charset this will never happen.
              }
            }
          };

      while (true) {
        out.write(this.buffer, this.pos, this.end - this.pos);
        // Mark unterminated line in case fillBuffer throws EOFException or IOException.
        this.end = -1;
        fillBuffer();
        // Try to find LF in the buffered data and return the line if successful.
        for (int i = this.pos; i != this.end; ++i) {
          if (this.buffer[i] == LF) {
            if (i != this.pos) {
              out.write(this.buffer, this.pos, i - this.pos);
            }
            this.pos = i + 1;
            return out.toString();
          }
        }
      }
    }
  }

  public boolean isEndOfInput() {
    return end == -1;
  }

  private void fillBuffer() throws IOException {
    int result = this.inputStream.read(this.buffer, 0, this.buffer.length);
    if (result == -1) {
      throw new EOFException();
    }
    this.pos = 0;
    this.end = result;
  }

  /**
   * Closes the reader by closing the underlying {@code InputStream} and marking this reader as
   * closed.
   *
   * @throws IOException for errors when closing the underlying {@code InputStream}.
   */
  @Override
  public void close() throws IOException {
    synchronized (this.inputStream) {
      if (this.buffer != null) {
        this.buffer = null;
        this.inputStream.close();
      }
    }
  }
}
