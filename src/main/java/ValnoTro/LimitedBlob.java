/*
 * Wraps a java.sql.Blob so that it reports a length of at most limit bytes. getBytes counts the
 * bytes requested across calls and stops at the limit. Both stream methods wrap the inner stream
 * in LimitedInputStream with the same limit. The search and write methods throw, and truncate only
 * moves the limit.
 */
package ValnoTro;

public class LimitedBlob implements java.sql.Blob {

  private int limit;
  private int consumed;
  private java.sql.Blob blob;

  public LimitedBlob(java.sql.Blob blob, int limit) {
    this.blob = blob;
    this.limit = limit;
    consumed = 0;
  }

  @Override
  public long length() throws java.sql.SQLException {
    return blob.length() > limit ? limit : blob.length();
  }

  @Override
  public byte[] getBytes(long pos, int length) throws java.sql.SQLException {
    byte[] result;
    // consumed adds up requested lengths and ignores pos. With limit 10, reading 6 and then 6
    // returns 6 bytes and then 4, and every later read asks the wrapped blob for 0 bytes.
    if (consumed + length <= limit) {
      result = blob.getBytes(pos, length);
      consumed += length;
    }
    else {
      int myLength = Math.max(0, limit - consumed);
      result = blob.getBytes(pos, myLength);
      consumed = limit;
    }
    return result;
  }

  @Override
  public java.io.InputStream getBinaryStream() throws java.sql.SQLException {
    // The cast needs the wrapped blob's stream to be a ByteArrayInputStream; any other stream type
    // raises ClassCastException here.
    return new LimitedInputStream((java.io.ByteArrayInputStream) blob.getBinaryStream(),
        limit);
  }

  @Override
  public long position(byte[] pattern, long start) throws java.sql.SQLException {
    throw SqlExceptions.create("position() is not supported.");
  }

  @Override
  public long position(java.sql.Blob pattern, long start)
      throws java.sql.SQLException {
    throw SqlExceptions.create("position() is not supported.");
  }

  @Override
  public int setBytes(long pos, byte[] bytes) throws java.sql.SQLException {
    throw SqlExceptions.create("setBytes() is not supported.");
  }

  @Override
  public int setBytes(long pos, byte[] bytes, int offset, int len)
      throws java.sql.SQLException {
    throw SqlExceptions.create("setBytes() is not supported.");
  }

  @Override
  public java.io.OutputStream setBinaryStream(long pos)
      throws java.sql.SQLException {
    throw SqlExceptions.create("setBinaryStream() is not supported.");
  }

  @Override
  public void truncate(long length) throws java.sql.SQLException {
    // Only the cap this wrapper applies changes; the wrapped blob is left as it is, consumed is
    // not reset, and the long is narrowed to int.
    limit = (int) length;
  }

  @Override
  public void free() throws java.sql.SQLException {
    // Do nothing.
  }

  @Override
  public java.io.InputStream getBinaryStream(long pos, long length)
      throws java.sql.SQLException {
    return new LimitedInputStream((java.io.ByteArrayInputStream) blob.getBinaryStream(pos,
        length), limit);
  }

}
