package ValnoTro;

/**
 * Database name plus two reference lists. The schema name and the secondary list may be null.
 */
public class NamedReferences implements Copyable
{
   private final ReferenceList<Reference>   secondaryRefs;
   private final ReferenceList<Reference>   primaryRefs;
   private final String           databaseName;
   private final String           schemaName;
   
   public NamedReferences(String databaseName, ReferenceList<Reference> primaryRefs)
   {
      // Leaves the schema name and the secondary list null.
      this(databaseName, null, primaryRefs, null);
   }
   
   public NamedReferences(String databaseName, String schemaName, ReferenceList<Reference> primaryRefs, ReferenceList<Reference> secondaryRefs)
   {
      this.databaseName  = databaseName;
      this.schemaName    = schemaName;
      this.primaryRefs   = primaryRefs;
      this.secondaryRefs = secondaryRefs;
   }
   
   public ReferenceList<Reference> getSecondaryRefs()
   {
      return secondaryRefs;
   }
   
   public ReferenceList<Reference> getPrimaryRefs()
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
      // Each list is cloned, so the copy's lists are separate objects. A null list stays null in
      // the copy.
      return new NamedReferences(databaseName, schemaName, (primaryRefs == null ? null : (ReferenceList)primaryRefs.clone()), (secondaryRefs == null ? null : (ReferenceList)secondaryRefs.clone()));
   }
}
