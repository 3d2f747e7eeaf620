package ValnoTro;

public class KafkaConnection
  extends AbstractProvider
{

  /**
   * Constructor.
   */
  public KafkaConnection (ProviderConfig props) {
    super(props);
  }

  @Override
  public String getProviderName () {
    return "ApacheKafka";
  }

  /**
   * Returns true if the URL refers to the Kafka driver.
   */
  public static boolean isApacheKafkaUrl (String url) {
    // Null or empty URLs return false before any substring test.
    return (!ConfigUtil.isEmpty(url) &&
            (ConfigUtil.contains(url, "kafka")
              || ConfigUtil.contains(url, "cdata.jdbc.apachekafka.ApacheKafkaDriver")));
  }

  /**
   * Called when a connection is established; enables ALTER statements afterwards.
   */
  @Override
  protected void onConnectionOpen (boolean reload) throws Exception {
    // The base connect runs first; ALTER support is switched on after it, on every connect.
    super.onConnectionOpen(reload);

    enableAlterStatements();
  }

  /**
   * Enables ALTER statements.
   */
  private void enableAlterStatements () {
    // The changes are made on the object copyCapabilities returns, then stored back into
    // capabilities.
    capabilities = copyCapabilities();
    capabilities.supportsAlter = true;
    String[] keywords = capabilities.keywords;
    // keywords must be non-null. ALTER goes last, after the existing keywords, in an array one
    // longer.
    String[] newWords = new String[keywords.length + 1];
    System.arraycopy(keywords, 0, newWords, 0, keywords.length);
    // Add the new keyword
    newWords[newWords.length - 1] = "ALTER";
    capabilities.keywords = newWords;
    
    capabilities.restrictAlter = false;
    capabilities.supportsColumnAlter = true;
  }

  /**
   * A statement carrying column definitions is rebuilt as a query over the table's columns,
   * leaving out Offset, Timestamp and Partition, followed by the defined columns.
   */
  @Override
  public String buildQuery (SqlStatement statement)
  throws Exception {
    if (statement instanceof DdlStatement) {
      if (((DdlStatement)statement).getDefinition() instanceof ColumnDefinitionList) {
        ColumnDefinitionList definitions =
          (ColumnDefinitionList)((DdlStatement)statement).getDefinition();

        TableReference table = statement.getTable();
        // The table's existing columns are fetched so they can be carried into the rebuilt query.
        ColumnNode[] columns = getColumns(table.getCatalog(), table.getSchema(), table.getName(), (String) null);

        SelectQuery newStatement =
          new SelectQuery(null);
        newStatement.setFirstTable(table);

        ParameterList list = new ParameterList<>();
        for (ColumnNode col : columns) {
          // Offset, Timestamp and Partition are skipped case-insensitively. Example: existing
          // Offset, Key, Value plus defined Extra gives Key, Value, Extra.
          if (!ConfigUtil.equalsIgnoreCase(col.getName(), "Offset") &&
              !ConfigUtil.equalsIgnoreCase(col.getName(), "Timestamp") &&
              !ConfigUtil.equalsIgnoreCase(col.getName(), "Partition")) {
            list.add(ColumnDefinitions.fromColumn(col));
          }
        }
        
        // Defined columns always follow the kept existing ones, in their given order.
        for (ColumnReference ref : definitions.getColumns()) {
          list.add(ref);
        }
        newStatement.setItems(list);

        // The base class receives the rebuilt query, not the original DDL statement.
        return super.buildQuery(newStatement);
      }
    }

    return super.buildQuery(statement);
  }

  /**
   * Disables column data type/size/drop/name alteration before creating the table.
   */
  @Override
  public TableResult createTable (CommandResult results, TableReference table,
                                           SchemaMode mode)
  throws Exception {
    // All flag changes go to mode2, the result of mode.copy(), never to mode.
    SchemaMode mode2 = mode.copy();

    if (mode2.has(1)) {
      // Cannot alter data type, size, drop, and name.
      mode2.flags &= ~8;
      // Clears 0x08, 0x20, 0x04 and 0x10 together (mask ~0x3C); all other bits are kept.
      mode2.flags &= ~0x20;

      mode2.flags &= ~4;
      mode2.flags &= ~0x10;

      // The notice is issued only when bit 1 is set, which is the same case in which the bits are
      // cleared.
      report(2, MessageCodes.SCHEMA_CHANGE.withSource(getProviderName()),
          "The column data type/size/drop/name alteration are disabled.", new Object[0]);
    }

    return super.createTable(results, table, mode2);
  }
}
