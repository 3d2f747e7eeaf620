/*
 * Serializes bytes and big-endian ints into an in-memory array, or parses them back in the same
 * order from a given array. The no-argument form has nothing to read.
 */
package ValnoTro;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Writes bytes, big-endian ints and byte arrays into a growing array, or reads them in the same
 * order from a given array.
 */
class ByteStream {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteBuffer in;

    /**
     * An empty input, so a stream built for writing has no bytes to read.
     */
    public ByteStream() {
        in = ByteBuffer.allocate(0);
    }

    public ByteStream(byte[] bytes) {
        in = ByteBuffer.wrap(bytes);
    }

    public void writeByte(int value) {
        // Only the low 8 bits of value are written.
        out.write(value);
    }

    public void writeInt(int value) {
        // ByteBuffer's default big-endian order puts the high byte first, matching readInt.
        out.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
    }

    public void writeBytes(byte[] bytes) {
        out.writeBytes(bytes);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /**
     * Number of bytes left to read.
     */
    public int available() {
        return in.remaining();
    }

    public byte readByte() {
        // Reading past the end throws BufferUnderflowException, as do readInt and readBytes.
        return in.get();
    }

    public int readInt() {
        return in.getInt();
    }

    public byte[] readBytes(int length) {
        byte[] bytes = new byte[length];
        in.get(bytes);
        return bytes;
    }

    /**
     * Reads all the bytes left.
     */
    public byte[] readBytes() {
        return readBytes(in.remaining());
    }
}
