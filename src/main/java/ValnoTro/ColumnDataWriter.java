package ValnoTro;

/**
 * Interface implemented to write the column data.
 */
public interface ColumnDataWriter
{
   /**
    * Write a name-value pair of binary data for the column.
    *
    * @param tableName     The name of the table to which the attribute belongs.
    * @param columnName    The name of the column to which the attribute belongs.
    * @param name          The attribute name.
    * @param data          The attribute data.
    */
   void writeBlob(String tableName, String columnName, String name, byte[] data);

   /**
    * Write a name-value pair of text for the column.
    *
    * @param tableName     The name of the table to which the attribute belongs.
    * @param columnName    The name of the column to which the attribute belongs.
    * @param name          The attribute name.
    * @param value         The attribute value.
    */
   void writeText(String tableName, String columnName, String name, String value);

   /**
    * Write a series of flags for the columns.
    *
    * @param tableName     The name of the table to which the attribute belongs.
    * @param columnNames   The columns names.
    * @param name          The mask name.
    * @param data          The boolean values for each column.
    */
   void writeFlags(String tableName, String[] columnNames, String name, boolean[] data);

   /**
    * Write a link for the column.
    *
    * @param systemRef    The destination system identifier.
    * @param contentType  The content type.
    */
   void writeLink(String systemRef, String contentType);
}
