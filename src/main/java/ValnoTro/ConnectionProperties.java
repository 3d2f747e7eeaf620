/*
 * Reads connection properties by name, and gives every implementation a default permission check
 * built on the ProviderPermissions property.
 */
package ValnoTro;

/**
 * The connection properties an operation reads, by any spelling of their names.
 */
public interface ConnectionProperties {
	String getProperty(String name);

	/**
	 * Refuses an operation the connection does not permit. ProviderPermissions lists permissions
	 * as name=true|false, separated by ',' or ';' (for example "diskio=false"); a permission it
	 * does not set to false is granted.
	 *
	 * @param permission the permission the operation needs, such as diskio or createschema
	 * @param operation the operation, named in the error
	 */
	default void checkPermission(String permission, String operation) throws FeedException {
		// Semicolons are turned into commas so both separators split alike. An unset property
		// gives null, which replace keeps and split turns into no entries, so everything is
		// granted.
		String[] entries = ConfigUtil.split(ConfigUtil.replace(getProperty("ProviderPermissions"), ";", ","), ",");
		for (int i = 0; i < entries.length; i++) {
			// An entry needs a non-empty name before '='. "DiskIO = false" denies diskio, since
			// names are trimmed and compared without case, while "diskio=no" or a bare "diskio"
			// grant it, because only an explicit false denies.
			int eq = entries[i].indexOf('=');
			if (eq > 0 && ConfigUtil.equalsIgnoreCase(entries[i].substring(0, eq).trim(), permission)
					&& !ConfigUtil.parseBoolean(entries[i].substring(eq + 1), true)) {
				throw ErrorFactory.create("The {0} permission is denied by the ProviderPermissions connection property, so {1} cannot run.", new Object[] {permission, operation});
			}
		}
	}
}
