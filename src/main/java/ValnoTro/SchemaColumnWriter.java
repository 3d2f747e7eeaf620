package ValnoTro;

/**
 * Receives the column definitions of a schema.
 */
public interface SchemaColumnWriter extends SchemaSink
{
   /**
    * Add column information.
    *
    * @param ordinal            The column ordinal.
    * @param name               The column name.
    * @param caption            The column caption.
    * @param dataType           The data type code.
    * @param size               The column size.
    * @param sqlDataType        The SQL data type.
    * @param precision          The column precision.
    * @param scale              The column scale.
    * @param radix              The radix value.
    * @param nullable           If the column can be null.
    * @param formatHint         The format hint.
    * @param flags              The column flags.
    */
   void addColumn(int ordinal, String name, String caption, int dataType, int size, String sqlDataType, int precision, int scale, int radix, int nullable, int formatHint, boolean[] flags);
}
