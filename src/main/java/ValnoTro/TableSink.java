/*
 * Sink for table-shaped output: column definitions with precision, scale and sort direction,
 * status, column and key info, parameters, binary, raw and text values, and index descriptions.
 * Only method signatures are declared here.
 */
package ValnoTro;

public interface TableSink extends Sink {
  void defineColumn(String name, String baseName, String label, String aliasName, String categoryName, int precision, String sortDir, String[] uniqueValues, String valueCount, int scale);

  void setStatus(int keyColumn, String valueColumn);

  void addColumnInfo(int index, String name, String key, String column, String value, String type, int kind, String args, long temp, String start, boolean[] end);

  void addKeyInfo(int index, String[] args, String keyName, String filter, String key, String column);

  void setParam(String item, int index);

  void addBinary(int index, String args, String filter, String name, String column, String value, long temp, byte[] key);

  void addIndex(String filter, String args, String name, String column, boolean[] temp, String[] index, boolean[] args2, int[] args3, String[] args4);

  void addRaw(int index, byte[] temp, int args, String name);

  void addText(int index, String column, String start);
}
