package ValnoTro;

/**
 * Holds a {@code boolean} flag.
 */
public final class FlagHolder {
    /** The stored flag value. */
    public boolean enabled;
}
