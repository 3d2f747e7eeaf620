/*
 * Receives output bytes as slices of an array: count bytes starting at offset.
 */
package ValnoTro;

/**
 * Takes output bytes in place of a file.
 */
public interface DataSink
{
  void write(byte[] bytes, int offset, int count);
}
