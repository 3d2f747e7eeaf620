package ValnoTro;

/**
 * The data types a provider connection exposes.
 */
public interface TypeCatalog {
}
