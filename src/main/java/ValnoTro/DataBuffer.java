/*
 * Growable byte buffer that appends whole arrays and can be emptied and reused.
 */
package ValnoTro;

import java.io.ByteArrayOutputStream;

/**
 * Bytes held for a channel, waiting to be sent, or gathered one array after another.
 */
class DataBuffer
    extends ByteArrayOutputStream
{
  public void append(byte[] data)
  {
    // Appends every byte of the array; a null array throws.
    writeBytes(data);
  }

  /**
   * Drops all bytes held.
   */
  public void clear()
  {
    // reset keeps the allocated capacity, so refilling does not reallocate.
    reset();
  }
}
