/*
 * Groups the Setting type; the private constructor keeps the holder itself from being created.
 */
package ValnoTro;

/**
 * The configuration of the output columns.
 */
public final class ColumnConfig {
  private ColumnConfig() {
  }

  /**
   * One configured column: value is its label, empty for none.
   */
  public static class Setting {
    public String value;

    public Setting(String value) {
      this.value = value;
    }
  }
}
