/*
 * Maps a kind and a name to a TypeEntry for the class registered under them. The shared default
 * instance is filled once, when the class loads, and the Hashtable behind it synchronizes each
 * single put and get.
 */
package ValnoTro;

import java.util.Hashtable;

/**
 * The classes of operations, formatters and scripts by name and kind (1 operation, 2 value
 * formatter, 3 item formatter, 4 feed formatter, 5 compiled script). Names are matched in lower
 * case.
 */
public class TypeRegistry
{
    /**
     * Must stay above the static block, because static initializers run in text order; otherwise
     * DEFAULT would still be null when register is called.
     */
    private static final TypeRegistry DEFAULT = new TypeRegistry();

    static
    {
        DEFAULT.register( "claudecomplianceadoProviderOperationCaller", 1, ProviderOperationCaller.class );
        DEFAULT.register( "coreListIndexes", 1, ListIndexesOperation.class );
        DEFAULT.register( "coreListTables", 1, ListTablesOperation.class );
        DEFAULT.register( "coreCreateSchema", 1, CreateSchemaOperation.class );
        DEFAULT.register( "coreClearMetadataCache", 1, ClearMetadataCacheOperation.class );
        DEFAULT.register( "coreInstallLicense", 1, InstallLicenseOperation.class );
        // The script functions and value formatters.
        DEFAULT.register( "atn2", 1, Atan2Function.class );
        DEFAULT.register( "charcode", 2, CharCodeFunction.class );
    }

    private final Hashtable types = new Hashtable();

    /**
     * The registry of the driver's own types.
     */
    public static TypeRegistry getDefault()
    {
        return DEFAULT;
    }

    public void register( String name, int kind, Class type )
    {
        // The key joins kind and lowercased name, so "coreListTables" of kind 1 is stored as
        // "1:corelisttables". One name can sit under several kinds, and registering the same pair
        // again replaces the entry.
        types.put( kind + ":" + name.toLowerCase(), new TypeEntry( type ) );
    }

    public TypeEntry find( String name, int kind )
    {
        // A null name returns null, so callers need not check the name first.
        return name == null ? null : (TypeEntry) types.get( kind + ":" + name.toLowerCase() );
    }
}
