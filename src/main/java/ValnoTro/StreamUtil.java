/*
 * A single copy loop that moves bytes between streams while reporting progress to an optional
 * host.
 */
package ValnoTro;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying for the archive components.
 */
public final class StreamUtil
{
  private StreamUtil()
  {
  }

  /**
   * Copies in to out until the end of in, firing Progress to host (when there is one) after each
   * buffer. total is the expected length; 0 when it is unknown.
   */
  public static void copy(InputStream in, OutputStream out, ComponentHost host, long total) throws IOException
  {
    byte[] buf = new byte[8192];
    long copied = 0;
    int len;
    // Loops until read signals the end of the stream; neither stream is flushed or closed here, so
    // the caller owns both.
    while ((len = in.read(buf, 0, buf.length)) > 0)
    {
      out.write(buf, 0, len);
      copied += len;
      if (host != null)
      {
        // The percentage is capped at 100 and is 0 when total is unknown: 4096 of 8192 bytes gives
        // 50, and 12288 copied of 8192 expected still gives 100.
        host.onProgress("", SharedConstants.EMPTY_BYTES, 0, copied, total > 0 ? (int)Math.min(100, copied * 100 / total) : 0);
      }
    }
  }
}
