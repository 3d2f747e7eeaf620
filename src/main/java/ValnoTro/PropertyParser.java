/*
 * Static helpers that turn a connection string into name-value pairs, and build the request, table
 * spec and column set that a connection needs. parse walks the string left to right, taking one
 * Name=Value segment per semicolon and handling quoted values by hand. The other helpers read
 * ConnectionProperties or the session's schema.
 */
package ValnoTro;

import java.util.Hashtable;

/**
 * Parses connection strings.
 */
public final class PropertyParser {

	private PropertyParser() {
	}

	/**
	 * Parses "Name=Value;Name2='a;b'" into a table of names and values. A value may be quoted with
	 * ' or ", and a doubled quote inside stands for one; a later name replaces an earlier one.
	 */
	public static Hashtable<String, String> parse(String connectionString) throws FeedException {
		Hashtable<String, String> out = new Hashtable<String, String>();
		// A null string is treated as empty and yields an empty table.
		String s = connectionString == null ? "" : connectionString;
		int i = 0;
		while (i < s.length()) {
			int eq = s.indexOf('=', i);
			int semi = s.indexOf(';', i);
			// A segment with no '=' before its semicolon, or before the end of the string, has no
			// value. Blank segments, as in "a=1;;b=2", are skipped, but "a=1;junk" fails.
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				String rest = (semi < 0 ? s.substring(i) : s.substring(i, semi)).trim();
				if (rest.length() > 0) {
					throw new FeedException("rsb:connection", "The connection string has no value for '" + rest + "'.");
				}
				i = semi < 0 ? s.length() : semi + 1;
				continue;
			}
			String name = s.substring(i, eq).trim();
			int j = eq + 1;
			// Leading spaces of a value are skipped, whether or not it is quoted.
			while (j < s.length() && s.charAt(j) == ' ') {
				j++;
			}
			StringBuilder value = new StringBuilder();
			if (j < s.length() && (s.charAt(j) == '\'' || s.charAt(j) == '"')) {
				char quote = s.charAt(j++);
				while (true) {
					if (j >= s.length()) {
						throw new FeedException("rsb:connection", "The value of '" + name + "' has no closing quote.");
					}
					char c = s.charAt(j++);
					if (c == quote) {
						// A doubled quote stands for one quote character: Pwd='it''s' gives it's.
						if (j < s.length() && s.charAt(j) == quote) {
							value.append(quote);
							j++;
							continue;
						}
						break;
					}
					value.append(c);
				}
				// Text between the closing quote and the next semicolon is dropped, so Name='a'
				// b;X=1 gives Name the value a.
				int next = s.indexOf(';', j);
				i = next < 0 ? s.length() : next + 1;
			} else {
				int next = s.indexOf(';', j);
				// An unquoted value runs to the next semicolon, so it cannot contain one, and its
				// trailing spaces are kept.
				value.append(next < 0 ? s.substring(j) : s.substring(j, next));
				i = next < 0 ? s.length() : next + 1;
			}
			// put replaces an earlier value for the same name; Hashtable keys compare exactly, so
			// names that differ only in case stay separate.
			out.put(name, value.toString());
		}
		return out;
	}
	/**
	 * A request that waits the connection's Timeout (seconds; 0 waits without limit).
	 */
	public static HttpRequest createHttpRequest(ConnectionProperties props) throws FeedException {
		return new HttpRequest(ConfigUtil.parseInt(props.getProperty("Timeout"), 0));
	}

	/**
	 * The table spec (rsb:info) of the table's script. A missing script is an error when required,
	 * else null.
	 */
	public static XmlNodeSpec parseSpec(ConnectionProperties props, String table, boolean required) throws FeedException {
		try {
			// Loads the table's .rsd script through FeedSchema and returns the spec it holds.
			return FeedSchema.load(props, table, ".rsd").getSpec();
		} catch (FeedException e) {
			// When required is false, every FeedException from loading becomes a null result, not
			// only a missing script.
			if (required) {
				throw e;
			}
			return null;
		}
	}

	/**
	 * The columns and parameters of the table whose script the session runs.
	 */
	public static NodeSet parseNodes(Session session, String table) throws FeedException {
		FeedSchema schema = session.getSchema();
		// Stops the caller from reading the columns of a different table's script than the one the
		// session runs.
		if (!ConfigUtil.equalsIgnoreCase(schema.getSpec().getName(), table)) {
			throw new FeedException("rsb:script", "The session runs the script of " + schema.getSpec().getName() + ", not of " + table + ".");
		}
		return schema.getColumns();
	}
}
