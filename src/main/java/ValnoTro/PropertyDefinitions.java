/*
 * Forward-only cursor over property definition rows: call next first, then read the current row
 * with getColumn or appliesToDriver.
 */
package ValnoTro;

import java.util.List;

/**
 * A cursor over connection property definitions. Columns: 0 name, 1 type, 2 applies to the
 * driver, 3 default, 4 comma-separated choices, 5 description, 6 required.
 */
public class PropertyDefinitions {
	private final List<String[]> rows;
	private int position = -1;

	public PropertyDefinitions(List<String[]> rows) {
		this.rows = rows;
	}

	public boolean next() {
		// The position stops at rows.size(), so calling next after the end keeps returning false.
		if (position < rows.size()) {
			position++;
		}
		return position < rows.size();
	}

	public String getColumn(int index) {
		return rows.get(position)[index];
	}

	public boolean appliesToDriver() {
		// Only the text "true", in any letter case, counts as applying to the driver.
		return "true".equalsIgnoreCase(getColumn(2));
	}
}
