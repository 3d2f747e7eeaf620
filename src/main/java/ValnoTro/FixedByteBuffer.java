/*
 * Appends byte ranges into an array whose size is fixed at construction, and tracks the write
 * position.
 */
package ValnoTro;

public class FixedByteBuffer {

    private byte[] buffer;
    private int index;
    private BufferFormatter formatter;

    public FixedByteBuffer(int bufferSize, BufferFormatter formatter) {
        buffer = new byte[bufferSize];
        index = 0;
        this.formatter = formatter;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getPosition() {
        return index;
    }

    public int getCapacity() {
        return buffer.length;
    }

    public void write(byte[] data, int offset, int length) throws Exception {
        // A write that would overflow throws before copying anything; e.g. capacity 8, position 6,
        // length 3 gives 9 > 8.
        if (getPosition() + length > getCapacity()) {
            throw new Exception("Buffer size is not enough.");
        }

        System.arraycopy(data, offset, buffer, index, length);
        index += length;
    }
}
