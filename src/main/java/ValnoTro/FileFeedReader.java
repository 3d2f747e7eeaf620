/*
 * Parses the whole file into a Jackson tree before anything reaches the context, so a file that
 * cannot be read or parsed delivers nothing at all. After that, the channel is applied first, then
 * the items in array order, and the recorded error last. readValues is the step shared by the
 * channel and the items: it turns a JSON object of arrays into named value lists.
 */
package ValnoTro;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Vector;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads a feed from a file that CacheWriter wrote: the channel's values go to the context's feed,
 * each item to the context's sink, and a recorded error is thrown once the items are read.
 */
public class FileFeedReader {

    /** The file, by path or file: URL. */
    private String url = null;

    /**
     * Instantiates a new file feed reader.
     * 
     * @param url
     *            the path of the file, or its file: URL
     */
    public FileFeedReader(String url) {
        this.url = url;
    }

    /**
     * Reads the feed into the context. A file is read the same way whether or not useCache is
     * set.
     * 
     * @param context
     *            the context
     * @param useCache
     *            the cache flag
     * @throws FeedException
     *             if the file cannot be read, or it records an error
     */
    public void readFeed(FeedContext context, boolean useCache) throws FeedException {
        JsonNode feed = null;

        // getPath runs inside the try, so a malformed file: URL is reported like a read failure.
        // URI.create and Paths.get reject such a URL with IllegalArgumentException.
        try (InputStream in = Files.newInputStream(getPath())) {
            feed = new ObjectMapper().readTree(in);
        } catch (IOException | IllegalArgumentException e) {
            throw new FeedException("rsb:cache", "Failed to read the feed '" + url + "' due to the following error. " + ConfigUtil.getErrorMessage(e));
        }

        if (context.getFeed() != null) {
            readValues(feed.path("channel"), context.getFeed());
        }

        // path() gives a missing node when there is no items array, and iterating that yields
        // nothing, so such a file adds no items.
        for (JsonNode node : feed.path("items")) {
            DataItem item = new DataItem();
            readValues(node, item);
            context.getSink().addItem(context, item);
        }

        JsonNode error = feed.get("error");

        if (error != null) {
            // Items already handed to the sink stay delivered. A missing code or message reads as
            // an empty string.
            throw new FeedException(error.path("code").asText(), error.path("message").asText());
        }
    }

    private Path getPath() {
        if (url.startsWith("file:")) {
            return Paths.get(URI.create(url));
        }

        return Paths.get(url);
    }

    private void readValues(JsonNode node, DataItem item) {
        for (Map.Entry<String, JsonNode> field : node.properties()) {
            Vector values = new Vector();

            for (JsonNode value : field.getValue()) {
                // Each field is read as an array. A JSON null element stays null and anything else
                // becomes its text, so title: ["a", null] gives the values a and null.
                values.add(value.isNull() ? null : value.asText());
            }

            item.setValuesFor(field.getKey(), values);
        }
    }
}
