/*
 * Tells which product names the driver accepts, and loads their connection property definitions
 * from a tab-separated resource next to the class. Every lookup reads the resource again and
 * returns a fresh PropertyDefinitions cursor that sits before its first row.
 */
package ValnoTro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The products the driver answers for and their connection property definitions, read from
 * property-definitions.tsv beside this class.
 */
public final class ProductRegistry {
	/**
	 * Index 0 is the generic "jdbc" entry; the others may prefix a URL, as in
	 * "oda:jdbc:claudecompliance:...".
	 */
	public static final String[] productAliases = {"jdbc", "oda"};

	/**
	 * Private constructor, because only the static members are used.
	 */
	private ProductRegistry() {
	}

	/**
	 * A new cursor over the definitions of the product, or null for an unknown product.
	 */
	public static PropertyDefinitions getPropertyDefinitions(String product) {
		boolean known = false;
		for (String alias : productAliases) {
			// The match ignores case, so "JDBC" and "Oda" are also accepted; every accepted alias
			// gets the same definitions.
			known |= alias.equalsIgnoreCase(product);
		}
		if (!known) {
			return null;
		}
		List<String[]> rows = new ArrayList<String[]>();
		try (InputStream in = ProductRegistry.class.getResourceAsStream("property-definitions.tsv")) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines starting with # are comments; they and empty lines are skipped.
				if (!line.startsWith("#") && line.length() > 0) {
					// The -1 limit keeps trailing empty fields, so every row keeps its full column
					// count, e.g. "a\tb\t\t" splits into four fields.
					rows.add(line.split("\t", -1));
				}
			}
		} catch (IOException e) {
			// A read failure becomes an unchecked exception, so the caller never gets a partial
			// list.
			throw new IllegalStateException("The property definitions cannot be read.", e);
		}
		return new PropertyDefinitions(rows);
	}
}
