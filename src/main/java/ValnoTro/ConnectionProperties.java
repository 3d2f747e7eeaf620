package ValnoTro;

/**
 * The connection properties an operation reads, by any spelling of their names.
 */
public interface ConnectionProperties {
	String getProperty(String name);
}
