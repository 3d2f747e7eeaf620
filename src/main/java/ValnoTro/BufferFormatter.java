package ValnoTro;

/**
 * Formatter a {@link FixedByteBuffer} is created with.
 */
public interface BufferFormatter {
}
