/*
 * Caps reads from an in-memory stream at a byte budget, which each successful read counts down.
 */
package ValnoTro;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Reads at most limit bytes of a stream; after that it reports the end.
 */
class LimitedInputStream extends InputStream {
  private final ByteArrayInputStream in;
  private int remaining;

  public LimitedInputStream(ByteArrayInputStream in, int limit) {
    this.in = in;
    this.remaining = limit;
  }

  @Override
  public int read() {
    if (remaining <= 0) return -1;
    int b = in.read();
    if (b >= 0) remaining--;
    return b;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) {
    // A zero-length request returns 0 even at the cap, as InputStream requires; any other request
    // at the cap reports end of stream.
    if (remaining <= 0) return length == 0 ? 0 : -1;
    // Asking for at most the remaining bytes keeps the count from going below zero.
    int n = in.read(buffer, offset, Math.min(length, remaining));
    if (n > 0) remaining -= n;
    return n;
  }
}
