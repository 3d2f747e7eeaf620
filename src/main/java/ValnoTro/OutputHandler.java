/*
 * Interface for rendering feed items: a handler is initialised once per context and then given
 * each item in turn.
 */
package ValnoTro;

/**
 * Renders the items of a feed to the context's output: init once, then writeItem for each item.
 */
public interface OutputHandler {
  void init(FeedContext context) throws FeedException;

  void writeItem(FeedContext context, DataItem item) throws FeedException;
}
