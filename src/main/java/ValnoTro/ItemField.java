/*
 * Holds a field's name and its prefix-derived type as public mutable fields, with no validation.
 */
package ValnoTro;

/**
 * A field of an item: its name, and its type, the prefix of the item name ("rss" for
 * "rss:title"), null for a name without one.
 */
public class ItemField {
  public String name;
  public String type;

  public ItemField(String name, String type) {
    this.name = name;
    this.type = type;
  }
}
