/*
 * Tests feed components without a network. It covers a file cache in write, read-write and merge
 * modes, and item copies that keep their own values. It also covers console and JSONP column
 * writers, which format items according to the context's options, and a function and a formatter
 * loaded by name. Each test builds a FeedContext over the default TypeRegistry and an empty
 * DataItem. Writers send their output into a byte buffer so it can be compared as text.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FeedPiecesTest {

  /**
   * Arguments alternate name and value, so an even count is expected; repeating a name adds a
   * second value, as json:tags shows.
   */
  private static DataItem item(String... namesAndValues) throws FeedException {
    DataItem item = new DataItem();
    for (int i = 0; i < namesAndValues.length; i += 2) item.setValue(namesAndValues[i], namesAndValues[i + 1]);
    return item;
  }

  private static Vector feed(DataItem... items) {
    Vector feed = new Vector();
    for (DataItem i : items) feed.add(i);
    return feed;
  }

  /**
   * The cache reads its feed from source and keeps a copy in file; matchByLink lets items without
   * a guid be matched by rss:link.
   */
  private static FeedCache cache(String source, String file, int cacheMode, int writeMode) throws FeedException {
    FeedCache cache = new FeedCache(source, "http://127.0.0.1/feed");
    cache.fileName = file;
    cache.cacheMode = cacheMode;
    cache.writeMode = writeMode;
    cache.matchByLink = true;
    return cache;
  }

  @Test
  void feedCacheWritesReadsAndMerges(@TempDir Path dir) throws Exception {
    FeedContext context = new FeedContext(TypeRegistry.getDefault(), new DataItem(), null);
    String source = dir.resolve("source").toString();
    String file = dir.resolve("cache").toString();
    DataItem channel = item("rss:title", "News");
    // The first element is the channel item, and writing stamps rsb:cached_date on it.
    FeedCache.writeFeedCache(context, feed(channel, item("rss:guid", "1", "rss:title", "a"),
        item("rss:guid", "2", "rss:title", "b"), item("rss:link", "l3", "json:tags", "x", "json:tags", "y")), source);
    assertNotNull(channel.getValue("rsb:cached_date"));

    // CACHE_WRITE copies all four elements, channel included, into the file.
    FeedCache write = cache(source, file, FeedCache.CACHE_NONE, FeedCache.CACHE_WRITE);
    write.process(context);
    assertEquals(4, write.getItemCount());
    assertEquals("News", write.getItem(0).getValue("rss:title"));

    // Read-write mode reads only the cache file: its source does not exist.
    FeedCache read = cache(dir.resolve("none").toString(), file, FeedCache.CACHE_READ, FeedCache.CACHE_READ_WRITE);
    read.process(context);
    assertEquals(4, read.getItemCount());
    assertEquals("b", read.getItem(2).getValue("rss:title"));
    // The index is 1-based: the second json:tags value, "y", is at index 2.
    assertEquals("y", read.getItem(3).getValueAt("json:tags", 2));

    // Merge returns the items the cache does not know (by guid, by link) and records them.
    FeedCache.writeFeedCache(context, feed(new DataItem(), item("rss:guid", "1")), file);
    FeedCache merge = cache(source, file, FeedCache.CACHE_READ, FeedCache.CACHE_MERGE);
    merge.process(context);
    // Guid 1 is known, so merge returns the channel, guid 2 and link l3.
    assertEquals(3, merge.getItemCount());
    assertEquals("2", merge.getItem(1).getValue("rss:guid"));
    assertEquals("l3", merge.getItem(2).getValue("rss:link"));
    FeedCache again = cache(source, file, FeedCache.CACHE_READ, FeedCache.CACHE_MERGE);
    again.process(context);
    // The previous merge recorded guid 2 and l3, so only the channel comes back.
    assertEquals(1, again.getItemCount());
    // Items with no guid or link are not recorded, so a known item behind them sits past the
    // cache's end and is found searching back.
    String unrecorded = dir.resolve("unrecorded").toString();
    FeedCache.writeFeedCache(context, feed(new DataItem(), item("rss:title", "x"), item("rss:title", "y"), item("rss:guid", "1")), unrecorded);
    FeedCache.writeFeedCache(context, feed(new DataItem(), item("rss:guid", "1")), file);
    FeedCache behind = cache(unrecorded, file, FeedCache.CACHE_READ, FeedCache.CACHE_MERGE);
    behind.process(context);
    // The channel and the two items with only a title come back, and the known guid 1 is dropped.
    assertEquals(3, behind.getItemCount());

    // A null file name is refused with code rsb:cache.
    FeedException noName = assertThrows(FeedException.class, () -> FeedCache.writeFeedCache(context, feed(channel), null));
    assertEquals("rsb:cache", noName.getCode());
  }

  @Test
  void itemCopiesKeepTheirOwnValuesAndNames() throws Exception {
    DataItem vector = new DataItem("row", false, false);
    vector.setValue("json:a", "1");
    vector.setValue("json:b", "2");
    // The "json:*" pattern copies every name that starts with json:.
    DataItem subset = vector.extractSubset("json:*", false);
    assertEquals("1", subset.getValue("json:a"));
    assertEquals("2", subset.getValue("json:b"));

    DataItem source = item("rss:title", "a");
    source.addValue("v");
    // The copy gets its own value list, so adding to it leaves the source with one value.
    DataItem.copyItem(source, false).addValue("w");
    assertEquals(1, source.getValues().size());

    // The true flag builds a hash-backed adapter, which refuses to copy from a vector-backed item.
    RssItemAdapter hashTarget = new RssItemAdapter(new DataItem(), true);
    FeedException mixed = assertThrows(FeedException.class, () -> hashTarget.copyFrom(new RssItemAdapter(vector)));
    assertEquals("You can only copy from similar items.", mixed.getMessage());
  }

  @Test
  void consoleWriterListsFieldsOrPrintsATable() throws Exception {
    FeedContext context = new FeedContext(TypeRegistry.getDefault(), new DataItem(), null);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    context.output = out;
    DataItem first = item("rss:title", "Hello", "json:id", "7", "json:tags", "a,b", "json:tags", "c");
    ConsoleWriter list = new ConsoleWriter();
    list.init(context);
    list.writeItem(context, first);
    // Without compact, each item gets a numbered banner and its fields sorted by name, each padded
    // to 21 characters. Values are joined with ',', and a comma inside a value prints as '/'.
    assertEquals("\n\n  ##### Item 1#####\n\njson:id              : 7\njson:tags            : a/b,c"
        + "\nrss:title            : Hello\n", out.toString("UTF-8"));

    out.reset();
    // compact prints a table: field prefixes are dropped, each cell is right-aligned in 10
    // characters, and width 4 cuts "A rather long name" to "A ra" plus " ...". rss:title gets no
    // column here, and a missing name prints blanks.
    context.options.compact = true;
    context.options.width = "4";
    ConsoleWriter table = new ConsoleWriter();
    table.init(context);
    table.writeItem(context, item("rss:title", "Hello", "json:id", "7", "json:name", "A rather long name"));
    table.writeItem(context, item("json:id", "8"));
    assertEquals("        id      name\n         7  A ra ...\n         8          \n", out.toString("UTF-8"));

    // With only rss fields, every field becomes a column, one without a name too.
    out.reset();
    ConsoleWriter rssOnly = new ConsoleWriter();
    rssOnly.init(context);
    rssOnly.writeItem(context, item("rss:title", "Hi", "", "x"));
    // The unnamed field's value "x" comes first, ahead of title.
    assertEquals("               title\n         x        Hi\n", out.toString("UTF-8"));
  }

  @Test
  void jsonColumnWriterWritesJsonpAndRefusesABadCallback() throws Exception {
    FeedContext context = new FeedContext(TypeRegistry.getDefault(), new DataItem(), null);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    context.output = out;
    // Only json:id is written, as one array per item; its quote is escaped, and an item without it
    // gives "".
    context.options.callback = "app.cb";
    context.options.columns = "json:id";
    context.options.columnSettings = new Hashtable();
    context.options.columnSettings.put("json:id", new ColumnConfig.Setting("Id"));
    context.options.columnSettings.put("json:name", new ColumnConfig.Setting(""));
    JsonColumnWriter writer = new JsonColumnWriter();
    writer.init(context);
    writer.writeItem(context, item("json:id", "a\"b", "json:name", "x"));
    writer.writeItem(context, item("json:name", "y"));
    assertEquals("app.cb({\"data\":[[\"a\\\"b\"],[\"\"]", out.toString("UTF-8"));
    // A callback makes the writer set Content-Type to application/javascript.
    assertEquals("application/javascript", context.getHeaders().getProperty("Content-Type"));

    out.reset();
    context.options.callback = null;
    JsonColumnWriter plain = new JsonColumnWriter();
    plain.init(context);
    plain.writeItem(context, item("json:id", "1"));
    assertEquals("({\"data\":[[\"1\"]", out.toString("UTF-8"));

    context.options.callback = "alert(1)//";
    // A callback that is more than a dotted name is refused at init, with code rsb:jsonp_callback.
    FeedException bad = assertThrows(FeedException.class, () -> new JsonColumnWriter().init(context));
    assertEquals("rsb:jsonp_callback", bad.getCode());
  }

  @Test
  void atn2AndCharCodeLoadByName() throws Exception {
    FeedContext context = new FeedContext(TypeRegistry.getDefault(), new DataItem(), null);
    ComponentLoader loader = new ComponentLoader();
    // The function's evaluate method takes a String[]; its instance is built separately, from the
    // method's declaring class.
    Method atn2 = loader.loadFunction("ATN2", "evaluate", new String[1], context);
    Object function = ComponentLoader.newInstanceOf(atn2.getDeclaringClass());
    // Results follow atan2 quadrants: (1,1) gives pi/4 and (-1,-1) gives -3pi/4.
    assertEquals("0.7853981633974483", atn2.invoke(function, (Object) new String[] { "1", "1" }));
    assertEquals("-2.356194490192345", atn2.invoke(function, (Object) new String[] { "-1", "-1" }));
    String[][] bad = { { "1" }, { "x", "1" } };
    String[] messages = { "ATN2: Two parameters are required.", "ATN2: The value 'x' is not a valid number." };
    for (int i = 0; i < bad.length; i++) {
      Object[] args = { bad[i] };
      // Errors thrown inside evaluate arrive wrapped in InvocationTargetException, and its cause
      // carries the ATN2 message.
      InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> atn2.invoke(function, args));
      assertEquals(messages[i], e.getCause().getMessage());
    }

    ValueFormatter charCode = loader.loadFormatter("CharCode", context);
    // CharCode gives the code of the first character, so "A" becomes 65; no argument or an empty
    // string gives "0".
    assertEquals("65", charCode.format(new String[] { "Abc" }));
    assertEquals("0", charCode.format(new String[0]));
    assertEquals("0", charCode.format(new String[] { "" }));
    // An unknown formatter name throws FeedException.
    assertThrows(FeedException.class, () -> loader.loadFormatter("nosuch", context));
  }
}
