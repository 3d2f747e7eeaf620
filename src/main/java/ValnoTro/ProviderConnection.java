/*
 * Contract for a provider connection: metadata, types, statements, feature checks, quoting, and
 * fetching a data item by query.
 */
package ValnoTro;

public interface ProviderConnection {
  
  MetadataProvider getMetadata();
  TypeCatalog getTypes();
  StatementFactory getStatements();
  
  String getName();
  
  boolean isOpen();
  
  boolean supports(String name);
  
  String quote(String text);
  
  DataItem fetch(String query, FeedContext context);
  
}
