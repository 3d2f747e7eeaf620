package ValnoTro;

/**
 * Makes the statements a provider connection runs.
 */
public interface StatementFactory {
}
