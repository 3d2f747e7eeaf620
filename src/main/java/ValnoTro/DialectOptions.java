/*
 * Case-insensitive set of supported statement kinds: names are lowercased when stored and again on
 * each lookup.
 */
package ValnoTro;

import java.util.HashSet;
import java.util.Set;

/**
 * The statement kinds a data source supports ("truncate", ...), compared without case.
 */
public class DialectOptions {
  /**
   * A read-only source: no statement kind beyond queries and procedure calls.
   */
  public static final DialectOptions DEFAULT = new DialectOptions();

  private final Set<String> features = new HashSet<String>();

  public DialectOptions(String... features) {
    for (String feature : features) {
      // Every feature name must be non-null.
      this.features.add(feature.toLowerCase());
    }
  }

  public boolean supports(String feature) {
    // supports("TRUNCATE") matches a set built with "truncate"; null is never supported.
    return feature != null && features.contains(feature.toLowerCase());
  }
}
