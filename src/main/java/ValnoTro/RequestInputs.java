/*
 * Holds a request's context provider and parameter columns, both fixed at construction; defaults
 * is public, mutable and null until set.
 */
package ValnoTro;

/**
 * A container for request input parameters.
 */
public final class RequestInputs
{
   public final ContextProvider iterator;
   public final ColumnNode[] params;
   public ColumnNode[] defaults;

   public RequestInputs(ContextProvider iterator, ColumnNode[] params)
   {
      this.iterator = iterator;
      this.params   = params;
   }
}
