/*
 * Declares an iterable source of items, with a fetch-size hint and an explicit close.
 */
package ValnoTro;

/**
 * The items (rows) a script produces, read in order.
 */
public interface ItemFeed extends Iterable<ItemAccessor>
{
    void setFetchSize(int size) throws FeedException;

    void close() throws FeedException;
}
