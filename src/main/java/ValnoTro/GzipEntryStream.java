/*
 * A PushbackInputStream lets bytes read past one member's end be handed back for the next header.
 * The Inflater and CRC32 are shared by all members and are reset in readHeader. The flags
 * headerRead, dataEnded and finished track where the stream is: read returns -1 once dataEnded is
 * set, and only finishEntry clears headerRead so a new member can begin. bytesRead counts header,
 * data and trailer bytes alike.
 */
package ValnoTro;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * Reads a gzip stream (RFC 1952) one member, or entry, at a time. readHeader reads a member's
 * header with its stored file name and comment; read inflates the member's data through
 * java.util.zip and stops at its end, where the trailer's CRC and size are checked. finishEntry
 * then moves on to the next member.
 */
public class GzipEntryStream extends InputStream
{
  private static final int FEXTRA = 4;
  private static final int FNAME = 8;
  private static final int FCOMMENT = 16;
  private static final int FHCRC = 2;

  private final PushbackInputStream in;
  /**
   * nowrap mode expects raw deflate data, as gzip members carry it, with no zlib header or
   * checksum.
   */
  private final Inflater inflater = new Inflater(true);
  private final CRC32 crc = new CRC32();
  private final byte[] inputBuffer = new byte[8192];
  private int inputLength = 0;

  private boolean closeUnderlying = true;
  private String encoding = "ISO-8859-1";

  private boolean headerRead = false;
  private boolean dataEnded = false;
  private boolean finished = false;
  private boolean closed = false;

  private String fileName = "";
  private String comment = "";
  private long uncompressedLength = 0;
  private long entrySize = -1;
  private long bytesRead = 0;

  /**
   * The pushback capacity equals inputBuffer's length, so a whole unused refill can always be
   * unread.
   */
  public GzipEntryStream(InputStream source)
  {
    in = new PushbackInputStream(source, inputBuffer.length);
  }

  /**
   * Whether close also closes the source stream. It does unless this is set to false.
   */
  public void setCloseUnderlying(boolean close)
  {
    closeUnderlying = close;
  }

  /**
   * The charset of the stored name and comment; gzip's own is ISO-8859-1.
   */
  public void setEncoding(String enc)
  {
    if (!ConfigUtil.isEmpty(enc))
    {
      encoding = enc;
    }
  }

  /**
   * True once the source has no further member.
   */
  public boolean isFinished()
  {
    return finished;
  }

  /**
   * True while an entry is open or more bytes follow in the source.
   */
  public boolean hasNextEntry()
  {
    if (finished)
    {
      return false;
    }
    if (headerRead)
    {
      return true;
    }
    try
    {
      // Peeks one byte and pushes it back, so the next header read still sees it. An IOException
      // is rethrown unchecked.
      int b = in.read();
      if (b < 0)
      {
        finished = true;
        return false;
      }
      in.unread(b);
      return true;
    }
    catch (IOException e)
    {
      throw new ConfigException(e);
    }
  }

  /**
   * Reads the header of the next member, unless the current one's has been read already.
   */
  public void readHeader() throws IOException
  {
    if (headerRead)
    {
      return;
    }
    // The two magic bytes come first, then compression method 8 (deflate), the only method
    // accepted.
    if (readByte() != 0x1f || readByte() != 0x8b)
    {
      throw new ZipException("Not in GZIP format.");
    }
    if (readByte() != 8)
    {
      throw new ZipException("Unsupported compression method.");
    }
    int flags = readByte();
    // MTIME, XFL and OS.
    skipBytes(6);
    if ((flags & FEXTRA) != 0)
    {
      // XLEN is two bytes, little-endian. Operands evaluate left to right, so the first byte read
      // is the low byte.
      skipBytes(readByte() | (readByte() << 8));
    }
    fileName = (flags & FNAME) != 0 ? readString() : "";
    comment = (flags & FCOMMENT) != 0 ? readString() : "";
    if ((flags & FHCRC) != 0)
    {
      skipBytes(2);
    }
    // Per-member state is reset here, which is what lets one inflater and one checksum serve each
    // member in turn.
    inflater.reset();
    crc.reset();
    uncompressedLength = 0;
    entrySize = -1;
    headerRead = true;
    dataEnded = false;
  }

  public String getFileName()
  {
    return fileName;
  }

  public String getComment()
  {
    return comment;
  }

  /**
   * The entry's size as its trailer gives it, or -1 until its data has been read to the end.
   */
  public long getEntrySize()
  {
    return entrySize;
  }

  /**
   * The number of bytes inflated so far from the current entry.
   */
  public long getUncompressedLength()
  {
    return uncompressedLength;
  }

  /**
   * The number of compressed bytes taken from the source so far.
   */
  public long getBytesRead()
  {
    return bytesRead;
  }

  public int read() throws IOException
  {
    byte[] one = new byte[1];
    return read(one, 0, 1) < 0 ? -1 : (one[0] & 0xff);
  }

  /**
   * Reads the current entry's data; -1 at the end of the entry.
   */
  public int read(byte[] b, int off, int len) throws IOException
  {
    if (!headerRead)
    {
      readHeader();
    }
    if (dataEnded)
    {
      return -1;
    }
    if (len == 0)
    {
      return 0;
    }
    try
    {
      int n;
      // inflate returns 0 in three cases: it needs input, it has finished the member, or it wants
      // a dictionary. The loop tells these apart and refills inputBuffer only in the first case.
      while ((n = inflater.inflate(b, off, len)) == 0)
      {
        if (inflater.finished())
        {
          readTrailer();
          return -1;
        }
        if (inflater.needsDictionary())
        {
          throw new ZipException("Corrupt GZIP entry.");
        }
        inputLength = in.read(inputBuffer, 0, inputBuffer.length);
        if (inputLength < 0)
        {
          // A source that ends inside a member's deflate data is an error, not a clean end.
          throw new EOFException("Unexpected end of GZIP input.");
        }
        bytesRead += inputLength;
        inflater.setInput(inputBuffer, 0, inputLength);
      }
      crc.update(b, off, n);
      uncompressedLength += n;
      // When this call takes in the last data, the trailer is checked now and the bytes are still
      // returned. The next call then gets -1 through dataEnded.
      if (inflater.finished())
      {
        readTrailer();
      }
      return n;
    }
    catch (DataFormatException e)
    {
      throw new ZipException(e.getMessage());
    }
  }

  /**
   * Reads what is left of the current entry and its trailer, and moves to the next member.
   */
  public void finishEntry() throws IOException
  {
    if (!headerRead)
    {
      return;
    }
    byte[] discard = new byte[inputBuffer.length];
    // Drains the member through read, so the CRC and size checks still run over data the caller
    // skipped.
    while (read(discard, 0, discard.length) >= 0)
    {
    }
    headerRead = false;
  }

  /**
   * Finishes the current entry. When no further member follows, the rest of the source (padding
   * or trailing bytes, which gzip ignores) is read and discarded and the stream is finished.
   */
  public void skipRemaining() throws IOException
  {
    finishEntry();
    int b1 = in.read();
    if (b1 < 0)
    {
      finished = true;
      return;
    }
    int b2 = in.read();
    // A following member's magic bytes are pushed back, b1 last so it is read first, and the
    // stream stays unfinished.
    if (b1 == 0x1f && b2 == 0x8b)
    {
      in.unread(b2);
      in.unread(b1);
      return;
    }
    // Otherwise everything left is counted and dropped. b2 is -1 when only one byte remained.
    bytesRead += b2 < 0 ? 1 : 2;
    int n;
    while ((n = in.read(inputBuffer, 0, inputBuffer.length)) >= 0)
    {
      bytesRead += n;
    }
    finished = true;
  }

  public void close() throws IOException
  {
    if (closed)
    {
      return;
    }
    closed = true;
    inflater.end();
    if (closeUnderlying)
    {
      in.close();
    }
  }

  private void readTrailer() throws IOException
  {
    // Input that the inflater took past the end of the deflate data goes back to the source.
    int remaining = inflater.getRemaining();
    if (remaining > 0)
    {
      // The inflater's unused tail sits at the end of the last refill. With inputLength 8192 and
      // 100 remaining, bytes 8092 to 8191 go back to the source and bytesRead drops by 100.
      in.unread(inputBuffer, inputLength - remaining, remaining);
      bytesRead -= remaining;
    }
    long storedCrc = readInt();
    long storedSize = readInt();
    if (storedCrc != crc.getValue())
    {
      throw new ZipException("Corrupt GZIP trailer (CRC).");
    }
    // The trailer stores the length modulo 2^32, so only the low 32 bits are compared: a member of
    // 5368709120 bytes stores 1073741824.
    if (storedSize != (uncompressedLength & 0xffffffffL))
    {
      throw new ZipException("Corrupt GZIP trailer (size).");
    }
    entrySize = storedSize;
    dataEnded = true;
  }

  private int readByte() throws IOException
  {
    int b = in.read();
    if (b < 0)
    {
      throw new EOFException("Unexpected end of GZIP input.");
    }
    bytesRead++;
    return b;
  }

  private long readInt() throws IOException
  {
    // The value is little-endian and unsigned: bytes 01 02 03 04 give 0x04030201. The long cast on
    // the top byte keeps values of 2^31 and above positive, matching CRC32.getValue.
    return (readByte() | (readByte() << 8) | (readByte() << 16) | ((long)readByte() << 24));
  }

  private void skipBytes(int count) throws IOException
  {
    for (int i = 0; i < count; i++)
    {
      readByte();
    }
  }

  private String readString() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int b;
    while ((b = readByte()) != 0)
    {
      bytes.write(b);
    }
    return bytes.toString(encoding);
  }
}
