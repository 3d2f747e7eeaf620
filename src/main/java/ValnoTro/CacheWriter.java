/*
 * Serializes a feed as one JSON object through a Jackson generator. The generator is created on
 * the first call of writeItem, writeError or finish, and writes the channel before any item. Items
 * go into an open items array; writeError closes that array and adds an error object, and finish
 * closes whatever is still open. channel and output must be set before the first call, and finish
 * must be called once, last.
 */
package ValnoTro;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

/**
 * Writes a feed to a cache file that FileFeedReader reads back, as JSON: the channel's values,
 * each item's values, and the error that ended the feed, if any. For example
 * {"channel":{"rss:title":["News"]},"items":[{"rss:guid":["1"]}],"error":{"code":"..","message":".."}}.
 */
public class CacheWriter {

    /** The channel item, written ahead of the items. */
    public DataItem channel = null;

    /** The stream written to; finish flushes it and leaves it open. */
    public OutputStream output = null;

    /** The generator, created on the first write. */
    private JsonGenerator generator = null;

    /**
     * Writes an item.
     * 
     * @param context
     *            the context
     * @param item
     *            the item
     * @throws IOException
     *             if the stream cannot be written
     */
    public void writeItem(FeedContext context, DataItem item) throws IOException {
        // On the first call this writes the channel and opens the items array before the item.
        start();
        writeValues(item);
    }

    /**
     * Records the error after the items written so far.
     * 
     * @param context
     *            the context
     * @param error
     *            the error
     * @throws FeedException
     *             if the stream cannot be written
     */
    public void writeError(FeedContext context, FeedException error) throws FeedException {
        try {
            start();
            // Closes the items array, so the error object follows all items and finish finds no
            // open array.
            generator.writeEndArray();
            generator.writeObjectFieldStart("error");
            generator.writeStringField("code", error.getCode());
            generator.writeStringField("message", error.getMessage());
            generator.writeEndObject();
        } catch (IOException e) {
            throw new FeedException("rsb:cache", "Failed to cache the feed due to the following error. " + ConfigUtil.getErrorMessage(e));
        }
    }

    /**
     * Ends the feed and flushes the stream.
     * 
     * @param context
     *            the context
     * @throws FeedException
     *             if the stream cannot be written
     */
    public void finish(FeedContext context) throws FeedException {
        try {
            start();
            // The items array is still open unless writeError closed it.
            if (generator.getOutputContext().inArray()) {
                generator.writeEndArray();
            }
            generator.writeEndObject();
            // Closing pushes the generator's buffered text out to output.
            generator.close();
        } catch (IOException e) {
            throw new FeedException("rsb:cache", "Failed to cache the feed due to the following error. " + ConfigUtil.getErrorMessage(e));
        }
    }

    private void start() throws IOException {
        // The header is written once; later calls return at once.
        if (generator != null) {
            return;
        }

        generator = new JsonFactory().createGenerator(output);
        // Keeps generator.close from closing output, which stays with the caller.
        generator.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
        generator.writeStartObject();
        generator.writeFieldName("channel");
        writeValues(channel);
        generator.writeArrayFieldStart("items");
    }

    private void writeValues(DataItem item) throws IOException {
        generator.writeStartObject();
        // Each name matchNames returns becomes a field holding an array of its values, in the
        // order findValues gives them; every value must be a String.
        Vector names = item.matchNames(null, false);

        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            Vector values = item.findValues(name, false);
            generator.writeArrayFieldStart(name);

            for (int j = 0; j < values.size(); j++) {
                generator.writeString((String) values.elementAt(j));
            }

            generator.writeEndArray();
        }

        generator.writeEndObject();
    }
}
