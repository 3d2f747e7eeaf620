/*
 * Decodes a byte payload of length-prefixed column values into rows, one byte array per column,
 * using the context's column count.
 */
package ValnoTro;

import java.util.Arrays;
import java.util.Vector;

/**
 * Reads the rows of a result-set payload.
 */
class RowParser {
  /**
   * Reads the rows held in <code>length</code> bytes of <code>data</code> from <code>offset</code>.
   * Each row has the column count of the context, and each column value is an int length followed
   * by that many bytes; a row comes back as one byte array per column. With no columns there are
   * no rows.
   */
  public static Vector<byte[][]> parseRows (byte[] data, int offset, int length, SessionContext context) {
      // Works on a copy of just the given range, so reading stops at offset+length and the
      // caller's array is left unchanged.
      ByteStream byteStr = new ByteStream(Arrays.copyOfRange(data, offset, offset + length));
      Vector<byte[][]> rows = new Vector<>();
      // With a column count of zero no bytes would ever be read, so the loop ends at once instead
      // of running forever.
      while (context.columnCount > 0 && byteStr.available() > 0) {
          byte[][] row = new byte[context.columnCount][];
          for (int i = 0; i < row.length; i++) {
              // Each value is an int length followed by that many bytes; a length of 3 reads the
              // next three bytes as that column.
              row[i] = byteStr.readBytes(byteStr.readInt());
          }
          rows.add(row);
      }
      return rows;
  }
}
