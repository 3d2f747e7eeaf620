package ValnoTro;

/**
 * Base of the event callback interfaces.
 */
public interface BaseHandler {
}
