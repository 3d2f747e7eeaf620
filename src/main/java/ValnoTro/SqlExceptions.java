/*
 * A non-instantiable factory that wraps a message in a plain SQLException with no SQL state or
 * error code.
 */
package ValnoTro;

import java.sql.SQLException;

/**
 * SQL errors raised by the driver's JDBC objects.
 */
final class SqlExceptions {

  private SqlExceptions() {
  }

  static SQLException create(String message) {
    return new SQLException(message);
  }
}
