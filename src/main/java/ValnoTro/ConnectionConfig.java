package ValnoTro;

/**
 * The config type that CloudStorageConnection names for its BaseConnection. Nothing is called on
 * it: the connection is handed its config as a plain Object.
 */
public class ConnectionConfig {
}
