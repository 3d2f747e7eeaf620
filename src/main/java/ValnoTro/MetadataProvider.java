package ValnoTro;

/**
 * The metadata a provider connection exposes.
 */
public interface MetadataProvider {
}
