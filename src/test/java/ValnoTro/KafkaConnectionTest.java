/*
 * Checks how KafkaConnection builds an ALTER query and how createTable handles a source that does
 * not match an existing topic table. Both tables are made directly in an in-memory H2 database.
 * Offset is left out of generated column lists. Against an existing table, createTable only adds
 * columns and reports the change as a warning.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import org.junit.jupiter.api.Test;

class KafkaConnectionTest {

    @Test
    void addsColumnsOnlyAndRebuildsTheColumnListWithoutSystemColumns() throws Exception {
        KafkaConnection kafka = new KafkaConnection(new ProviderConfig("org.h2.Driver", null, "jdbc:h2:mem:", null));
        kafka.open();
        try (Statement st = kafka.connection.createStatement()) {
            st.execute("CREATE TABLE \"Topic\" (\"Offset\" INT, \"Key\" VARCHAR(10), \"Value\" VARCHAR(10))");
            st.execute("CREATE TABLE \"Source\" (\"Key\" VARCHAR(20), \"Value\" VARCHAR(10), \"Extra\" INT)");
        }
        TableReference topic = new TableReference(null, null, "Topic", null);

        ParameterList<ColumnReference> defined = new ParameterList<ColumnReference>();
        defined.add(new ColumnReference("Extra"));
        // Offset is missing between SELECT and FROM, while Key and Value stay and the defined
        // Extra is appended.
        assertEquals("SELECT \"Key\", \"Value\", \"Extra\" FROM \"Topic\"",
                kafka.buildQuery(new DdlStatement("ALTER", topic, new ColumnDefinitionList(defined))));

        // The source's Key is longer and it has no Offset: resizing and dropping are off for Kafka.
        CommandResult source = kafka.runQuery(new QueryRequest(new TableReference(null, null, "Source", null), null, null, null), null, 0);
        SchemaMode mode = new SchemaMode(1 | 4 | 8 | 0x10 | 0x20);
        // The table already exists, so nothing is created and only the schema change applies.
        assertFalse(kafka.createTable(source, topic, mode).isCreated());
        // 1|4|8|0x10|0x20 is 0x3D, so this checks that createTable left the mode's flags exactly
        // as passed.
        assertEquals(0x3D, mode.flags);
        ColumnNode[] columns = kafka.getColumns(null, null, "Topic", null);
        // Extra, present only in the source, is added after the existing columns, and Offset,
        // absent from the source, stays.
        assertEquals("Offset,Key,Value,Extra", columns[0].getName() + "," + columns[1].getName() + "," + columns[2].getName() + "," + columns[3].getName());
        // Key keeps size 10 even though the source's Key holds 20.
        assertEquals("10", columns[1].getProperty("COLUMN_SIZE"));
        // The change surfaces as a connection warning with this SQL state rather than as an
        // exception.
        assertEquals("ApacheKafka:schema_change", kafka.getWarnings().getSQLState());
        kafka.close();
    }
}
