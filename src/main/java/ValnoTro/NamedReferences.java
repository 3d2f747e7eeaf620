/*
 * Holds, in final fields, a database name, an optional schema name and primary and secondary lists
 * of TableReference. clone builds a new holder whose lists come from each list's own clone, with a
 * null list staying null; the names are shared.
 */
package ValnoTro;

public class NamedReferences implements Copyable
{
   private final ParameterList<TableReference>   secondaryRefs;
   private final ParameterList<TableReference>   primaryRefs;
   private final String           databaseName;
   private final String           schemaName;
   
   public NamedReferences(String databaseName, ParameterList<TableReference> primaryRefs)
   {
      // The short form leaves both the schema name and the secondary references null.
      this(databaseName, null, primaryRefs, null);
   }
   
   public NamedReferences(String databaseName, String schemaName, ParameterList<TableReference> primaryRefs, ParameterList<TableReference> secondaryRefs)
   {
      this.databaseName  = databaseName;
      this.schemaName    = schemaName;
      this.primaryRefs   = primaryRefs;
      this.secondaryRefs = secondaryRefs;
   }
   
   public ParameterList<TableReference> getSecondaryRefs()
   {
      return secondaryRefs;
   }
   
   public ParameterList<TableReference> getPrimaryRefs()
   {
      return primaryRefs;
   }
   
   public String getSchemaName()
   {
      return schemaName;
   }
   
   public String getDatabaseName()
   {
      return databaseName;
   }
   
   @Override
   public Object clone()
   {
      return new NamedReferences(databaseName, schemaName, (primaryRefs == null ? null : (ParameterList<TableReference>)primaryRefs.clone()), (secondaryRefs == null ? null : (ParameterList<TableReference>)secondaryRefs.clone()));
   }
}
