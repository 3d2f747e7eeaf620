package ValnoTro;

/**
 * The interface FeedWriter.
 */
interface FeedWriter {

    /**
     * Writes the feed to the given context.
     * 
     * @param context
     *            the context
     * @param useCache
     *            the cache flag
     * @throws FeedException
     *             if the feed cannot be written
     */
    public void writeFeed(FeedContext context, boolean useCache) throws FeedException;
}
