package ValnoTro;

/**
 * Something that receives output.
 */
public interface Sink {
}
