package ValnoTro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The Class FeedCache.
 */
public class FeedCache implements FeedItemSink {

    /** The cachemode cache_read. */
    public static int CACHE_READ = 1;

    /** The cachemode cache_write. */
    public static int CACHE_WRITE = 1;

    /** The cachemode cache_read_write. */
    public static int CACHE_READ_WRITE = 2;

    /** The cachemode cache_write_merge. */
    public static int CACHE_WRITE_MERGE = 3;

    /** The cachemode cache_merge. */
    public static int CACHE_MERGE = 0;

    /** The cachemode cache_none. */
    public static int CACHE_NONE = 0;

    /** The last modified date. */
    public String lastModified = null;

    /** The filename. */
    public String fileName = null;

    /** The cache mode. */
    public int cacheMode = CACHE_NONE;

    /** Whether or not to match by link*/
    public boolean matchByLink = false;

    /** The feed items. */
    private Vector items = new Vector();

    /** The write mode. */
    public int writeMode = CACHE_WRITE;

    /** The channel item. */
    public DataItem channel = null;

    /** The previous items. */
    private Vector previousItems = new Vector();

    /** The source. */
    private FeedWriter source = null;

    /** The count. */
    public int count = 0;

    /** The cache path. */
    private String cachePath = "";

    /** if true, the query parameters of the DataItem are added to the original url before caching. */
    public boolean includeQuery = false;

    /**
     * Write a set of data items to a cache file.
     * 
     * @param context
     *            the feed context object
     * @param items
     *            a set of data items
     * @param cacheFile
     *            the name of the file to be cached
     * @throws FeedException
     *             if the feed cannot be cached
     */
    public static void writeFeedCache(FeedContext context, Vector items, String cacheFile) throws FeedException {
        // An empty or null list writes nothing and leaves any existing cache file untouched. This
        // check runs before the file name check, so a null name with no items is not an error.
        if ((items == null) || (items.size() == 0)) {
            return;
        }

        if (cacheFile == null) {
            throw new FeedException("rsb:cache", "A file name should be specified to use feed caching.");
        }

        // Element 0 is always the channel, and only elements 1 and up are written as items. A list
        // holding just the channel produces a file with channel data only.
        DataItem channel = (DataItem) items.elementAt(0);
        String cachedOn = (new java.util.Date()).toGMTString();
        OutputStream out = null;
        CacheWriter cw = null;

        // The cached date is set on the caller's own channel item, so it stays visible on that
        // item after this call.
        try {
            // write channel information
            channel.setAttribute("rsb:cached_date", cachedOn + "");

            out = new FileOutputStream(cacheFile);

            cw = new CacheWriter();
            cw.channel = channel;
            cw.output = out;

            // write the feed items
            for (int i = 1; i < items.size(); i++) {
                DataItem item = (DataItem) items.elementAt(i);
                cw.writeItem(null, item);
            }
        } catch (IOException e) {
            throw new FeedException("rsb:cache", "Failed to cache the feed due to the following error. " + ConfigUtil.getErrorMessage(e));
        } catch (FeedException e) {
            // A FeedException while writing is recorded into the cache file through the writer
            // instead of being rethrown, so the caller sees success.
            if (cw != null) {
                cw.writeError(null, e);
            }
        } finally {
            // The writer is finished before the stream closes because it writes into that stream.
            // A failure to close is ignored.
            if (cw != null) {
                cw.finish(null);
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Instantiates a new feed cache.
     * 
     * @param feedSource
     *            the feed source
     * @param cachePath
     *            the cache path
     * @throws FeedException
     *             if the feed source cannot be resolved
     */
    public FeedCache(String feedSource, String cachePath) throws FeedException {
        this.cachePath = cachePath;
        this.source = FeedUtils.resolveSource(feedSource, cachePath);
    }

    /**
     * Instantiates a new feed cache.
     * 
     * @param context
     *            the context
     * @param feedSource
     *            the feed source
     * @param cachePath
     *            the cache path
     * @throws FeedException
     *             if the feed source cannot be resolved
     */
    public FeedCache(FeedContext context, String feedSource, String cachePath) throws FeedException {
        this.cachePath = cachePath;
        this.source = FeedUtils.resolveSourceInContext(context, feedSource, cachePath);
    }

    /**
     * Compare items.
     * 
     * @param item1
     *            the item1
     * @param item2
     *            the item2
     * @param matchByLink
     *            whether to match by the link or not
     * @return true, if it is the same item
     */
    private boolean isSameItem(DataItem item1, DataItem item2, boolean matchByLink) {
        // When both items have a guid, the guid alone decides. Links are compared only when a guid
        // is missing and matchByLink is set. Items with neither never match, so they always count
        // as new.
        String guid1 = item1.getFirstValue("rss:guid", false);
        String guid2 = item2.getFirstValue("rss:guid", false);
        String link1 = item1.getFirstValue("rss:link", false);
        String link2 = item2.getFirstValue("rss:link", false);

        if (guid1 != null && guid2 != null) {
            return guid1.equals(guid2);
        }

        if (link1 != null && link2 != null && matchByLink) {
            return link1.equals(link2);
        }

        return false;
    }

    /**
     * Adds the feed item.
     * 
     * @param context
     *            the context
     * @param feedItem
     *            the feed item
     * @throws FeedException
     *             if there is an error adding the feed item
     */
    @Override
    public void addItem(FeedContext context, DataItem feedItem) throws FeedException {
        feedItem = DataItem.copyItem(feedItem, false);
        // Items are appended in arrival order. updateCache later puts the channel at index 0 ahead
        // of them.
        items.addElement(feedItem);
    }

    /**
     * Returns the current feed items.
     * 
     * @return the feed items
     */
    public Vector getItems() {
        // Returns the live vector, so changes to it change this cache's contents.
        return items;
    }

    /**
     * Process.
     * 
     * @param context
     *            the context
     * @throws FeedException
     *             if the feed cannot be processed
     */
    public void process(FeedContext context) throws FeedException {
        updateCache(context, new DataItem());
    }

    /**
     * Update cache.
     * 
     * @param context
     *            the context
     * @param feed
     *            the feed
     * @throws FeedException
     *             if the cache cannot be updated
     */
    public void updateCache(FeedContext context, DataItem feed) throws FeedException {
        Vector newCache = null;

        // Modes compare by value. CACHE_MERGE equals CACHE_NONE (0) and CACHE_WRITE equals
        // CACHE_READ (1), so each pair takes the same branch. The default writeMode of 1 fetches
        // from the source.
        if (writeMode == CACHE_MERGE || writeMode == CACHE_WRITE || writeMode == CACHE_WRITE_MERGE) {

            // Every push below has a matching pop in the finally block. Params are pushed and
            // popped under the same includeQuery test so the stacks stay balanced.
            context.pushNavigation(new DataItem());

            context.pushFeed(feed);

            try {
                // Without includeQuery the source runs with an empty parameter set instead of the
                // caller's.
                if (includeQuery == false) {
                    context.pushParams(new DataItem());
                }

                context.pushSink(this);
                this.source.writeFeed(context, false);

                // write_merge falls back to the cached file when no items were read
                if (writeMode == CACHE_WRITE_MERGE) {
                    // When the source yields nothing, the cached file fills items and its channel
                    // stays at index 0. The new feed item is not inserted on this path.
                    if (items.size() <= 0) {
                        readCachedFile(context);
                    } else {
                        items.insertElementAt(feed, 0);
                    }
                } else {
                    items.insertElementAt(feed, 0);
                }
            } finally {
                context.popNavigation();
                context.popSink();
                context.popFeed();

                if (includeQuery == false) {
                    context.popParams();
                }
            }
        } else if (writeMode == CACHE_READ_WRITE) {
            // Read-write mode never contacts the source; it only loads the cached file.
            readCachedFile(context);
        }

        // In merge mode previousItems holds the fresh fetch and newCache holds the cached file.
        // items is rebuilt to hold the fresh channel plus only the items not found in the cache.
        if (this.writeMode == CACHE_MERGE) {
            previousItems = items;
            items = new Vector();

            readCachedFile(context);

            newCache = items;
            items = new Vector();

            // cache the channel
            items.insertElementAt(previousItems.elementAt(0), 0);

            // cache the last setting
            DataItem pd = new DataItem();
            pd.setAttribute("rss:treatas", "");

            // An empty newCache means no cache file was read, so there is no old channel to drop.
            if (newCache.size() > 0) {
                newCache.remove(0);
            }

            // replace the older channel information with the new one
            newCache.insertElementAt(pd, 0);

            for (int i = 1; i < previousItems.size(); i++) {
                boolean exists = false;
                DataItem fetchedItem = (DataItem) previousItems.elementAt(i);

                // The search starts at the same position in the cache and runs forward, then goes
                // backward toward index 1. Index 0, the placeholder channel, is never compared.
                for (int j = i; j < newCache.size(); j++) {
                    DataItem cachedItem = (DataItem) newCache.elementAt(j);

                    if (isSameItem(fetchedItem, cachedItem, this.matchByLink)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    for (int j = Math.min(i - 1, newCache.size() - 1); j >= 1; j--) {
                        DataItem cachedItem = (DataItem) newCache.elementAt(j);

                        if (isSameItem(fetchedItem, cachedItem, this.matchByLink)) {
                            exists = true;
                            break;
                        }

                    }
                }

                // An unseen item is returned in items. It is recorded in the cache only by its
                // guid and, with matchByLink, its link, which is all isSameItem needs next time.
                // An item with neither is returned but never recorded, so it shows up as new on
                // every merge.
                if (!exists) {
                    items.add(fetchedItem);
                    DataItem id = new DataItem();
                    boolean add = false;

                    if (fetchedItem.getValue("rss:guid") != null) {
                        id.putAttribute("rss:guid", fetchedItem.getValue("rss:guid"));
                        add = true;
                    }

                    if (fetchedItem.getValue("rss:link") != null && this.matchByLink) {
                        id.putAttribute("rss:link", fetchedItem.getValue("rss:link"));
                        add = true;
                    }

                    if (add) {
                        newCache.add(id);
                    }
                }
            }
        }

        // Nothing is written without a file name. Write modes save everything fetched; merge mode
        // saves the identifier-only cache, not items.
        if (this.fileName != null) {
            if (writeMode == CACHE_WRITE || writeMode == CACHE_WRITE_MERGE) {
                writeFeedCache(context, items, this.fileName);
            } else if (this.writeMode == CACHE_MERGE) {
                writeFeedCache(context, newCache, this.fileName);
            }
        }
    }

    /**
     * Append query.
     * 
     * @param url
     *            the url
     * @param item
     *            the data item
     * @return the string
     */
    private String appendQuery(String url, DataItem item) {
        // The query is always joined with '?', and an empty query returns url unchanged. For
        // example, url "feed" with params building "a=1" gives "feed?a=1".
        String result = url;
        String query = FeedUtils.buildQueryString(item);
        if (query.equals("") == false) {
            result = result + "?" + query;
        }

        return result;
    }

    /**
     * Gets the feed item.
     * 
     * @param rowIndex
     *            the row index
     * @return the feed item
     */
    public DataItem getItem(int rowIndex) {
        // An out-of-range index returns null instead of throwing. After updateCache, index 0 is
        // the channel.
        try {
            return (DataItem) items.elementAt(rowIndex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gets the count of the feeds.
     * 
     * @return the count of the feeds
     */
    public int getItemCount() {
        // The count includes the channel at index 0.
        return items.size();
    }

    /**
     * Read cached file.
     * 
     * @param context
     *            the context
     * @throws FeedException
     *             if the cached file cannot be read
     */
    private void readCachedFile(FeedContext context) throws FeedException {
        // The URL is registered on every call, even when the cache mode skips reading below.
        if (includeQuery) {
            String orgUrl = appendQuery(cachePath, context.getParams());
            FeedUtils.registerUrl(orgUrl);
        } else {
            FeedUtils.registerUrl(cachePath);
        }

        // Only cacheMode 1 reads the file. The default CACHE_NONE (0) skips it, and CACHE_WRITE,
        // also 1, reads it too.
        if (cacheMode == CACHE_READ) {
            if (this.fileName == null) {
                throw new FeedException("rsb:cache", "A file name should be specified to use feed caching.");
            }

            File file = new File(this.fileName);

            // An empty name or a missing file reads nothing and leaves lastModified as it was.
            if (this.fileName.length() > 0 && file.exists()) {
                lastModified = (new java.util.Date(file.lastModified())).toGMTString();

                try {
                    // The current navigation is pushed again so the reader sees the same
                    // navigation state. Each push is popped in the finally block.
                    DataItem previousNavigation = context.getNavigation();
                    DataItem oldFeed = new DataItem();
                    context.pushFeed(oldFeed);
                    context.pushNavigation(previousNavigation);
                    context.pushSink(this);
                    String url = this.fileName;

                    if (url.indexOf("://") == -1) {
                        url = file.toURI().toString();
                    }

                    FileFeedReader reader = new FileFeedReader(url);
                    reader.readFeed(context, false);

                    // Read items were appended through addItem while this was the sink. oldFeed,
                    // pushed as the feed during the read, goes in front of them at index 0.
                    items.add(0, oldFeed);
                } finally {
                    context.popFeed();
                    context.popSink();
                    context.popNavigation();
                }
            }
        }
    }
}
