/*
 * Gives driver subclasses one check that a property name belongs to a supplied set, throwing
 * SQLException otherwise.
 */
package ValnoTro;

import java.sql.SQLException;
import java.util.Set;

/**
 * Base of the JDBC driver: checks connection property names against the driver's valid set.
 */
public abstract class JdbcDriverBase {

	/**
	 * Refuses a normalized property name that the driver does not know.
	 */
	protected void validatePropertyName(Set<String> validNames, String name) throws SQLException {
		// The check is an exact Set.contains, so the caller must normalize the name beforehand.
		if (!validNames.contains(name)) {
			throw new SQLException("The connection property '" + name + "' is not a valid connection property.");
		}
	}
}
