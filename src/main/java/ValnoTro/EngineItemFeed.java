/*
 * Exposes the rows of a FeedEngine, built once in the constructor from the schema, reader and
 * supplied accessor, through Java iteration. Every iterator reads from the same engine and so
 * shares one position, and checked FeedExceptions are rethrown wrapped in RuntimeException because
 * Iterator methods cannot declare them.
 */
package ValnoTro;

import java.util.Iterator;

public class EngineItemFeed implements ItemFeed
{
   private FeedEngine   engine = null;

   public EngineItemFeed(FeedSchema schema, FeedReader reader, ItemAccessor supplied) throws FeedException
   {
      engine = FeedEngine.create(schema, reader, supplied, null, null, false);
   }

   @Override
   public void setFetchSize(int size) throws FeedException
   {
      engine.setFetchSize(size);
   }

   /**
    * Closes the feed.
    */
   @Override
   public void close() throws FeedException
   {
      // Null means the feed is closed without an error.
      engine.close(null);
   }

   @Override
   public Iterator<ItemAccessor> iterator()
   {
      return this.new ResultIterator();
   }


   /**
    * An iterator over the items of the engine. Remove is not supported.
    */
   class ResultIterator implements Iterator
   {
      @Override
      public boolean hasNext()
      {
         try
         {
            return engine.hasNext(-1);
         }
         catch(FeedException ue)
         {
            throw new RuntimeException(ue);
         }
      }

      public ItemAccessor nextRow()
      {
         try
         {
            return engine.next();
         }
         catch(FeedException ue)
         {
            throw new RuntimeException(ue);
         }
      }

      @Override
      public void remove()
      {
         // Removal always fails with a RuntimeException.
         throw new RuntimeException("Remove is not supported.");
      }

      @Override
      public Object next()
      {
         // Delegates to nextRow, returning the ItemAccessor as Object for the raw Iterator.
         return nextRow();
      }
   }
}
