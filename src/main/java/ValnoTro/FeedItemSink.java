package ValnoTro;

/**
 * Takes the items a feed source reads (FeedContext.pushSink makes one the current sink).
 */
public interface FeedItemSink {

    /**
     * Adds an item of the feed.
     * 
     * @param context
     *            the context
     * @param item
     *            the item
     * @throws FeedException
     *             if the item cannot be taken
     */
    public void addItem(FeedContext context, DataItem item) throws FeedException;
}
