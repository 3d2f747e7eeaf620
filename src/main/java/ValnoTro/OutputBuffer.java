package ValnoTro;

import java.io.ByteArrayOutputStream;

/**
 * Bytes waiting to be sent.
 */
class OutputBuffer extends ByteArrayOutputStream
{
  /**
   * Drops all bytes held.
   */
  public void clear()
  {
    reset();
  }
}
