/*
 * Runs the driver through DriverManager against ComplianceApiStub to test the system tables,
 * TRUNCATE, DatabaseMetaData, the system procedures and DriverFacade. start() brings up one server
 * for the whole class and writes a view script into a temporary folder that every connection uses
 * as Location, so tables and indexes from that folder can be checked next to the built-in views.
 * query() opens a new connection with the accepted key for each call, and rows() joins the named
 * columns of each row with spaces so results compare as plain lists.
 */
package ValnoTro;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The system tables, TRUNCATE, the JDBC metadata and DriverFacade, through the driver against the
 * stand-in API.
 */
class SystemTablesTest {
    static HttpServer api;
    static String url;
    @TempDir
    static Path location;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 takes any free port, which is then read back from the server's address for the
        // URL.
        api = stub.ComplianceApiStub.start(0);
        url = "URL=http://127.0.0.1:" + api.getAddress().getPort();
        // A view with one key column, Code, of type long. It must be on disk before the first
        // connection so that sys_tables, sys_indexes and the metadata tests find it.
        Files.writeString(location.resolve("MyView.rsd"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
                + "<rsb:info title=\"MyView\" description=\"Mine.\"><attr name=\"Code\" xs:type=\"long\" key=\"true\" /></rsb:info></rsb:script>");
    }

    @AfterAll
    static void stop() {
        api.stop(0);
    }

    static Connection connect(String key) throws SQLException {
        // The connection properties follow the driver prefix as name=value pairs separated by
        // semicolons; only the key varies, so a wrong key can be tested.
        return DriverManager.getConnection("jdbc:claudecompliance:APIKey=" + key + ";" + url + ";Location=" + location);
    }

    static List<String> rows(ResultSet rs, String... names) throws SQLException {
        List<String> out = new ArrayList<String>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            // An empty value adds nothing after its separating space, which is why some expected
            // rows end in a space. A null from getString is appended as the text "null".
            for (String name : names) row.append(row.length() == 0 ? "" : " ").append(rs.getString(name));
            out.add(row.toString());
        }
        return out;
    }

    static List<String> query(String sql, String... names) throws SQLException {
        try (Connection c = connect("test-key")) {
            return rows(c.createStatement().executeQuery(sql), names);
        }
    }

    @Test
    void sysConnectTestsTheKey() throws Exception {
        // No columns are named and the expected list is empty, so the query returns no rows at
        // all.
        assertEquals(List.of(), query("SELECT * FROM sys_connect"));
        try (Connection c = connect("wrong-key")) {
            // getConnection succeeds with the wrong key; the failure comes only when sys_connect
            // is queried, and the API's error message is passed through.
            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM sys_connect"));
            assertTrue(e.getMessage().contains("invalid x-api-key"), e.getMessage());
        }
    }

    @Test
    void sysTablesListsTheViewsAndLocation() throws Exception {
        List<String> all = query("SELECT * FROM sys_tables", "TableName");
        // 49 names in all, counting MyView from the Location folder.
        assertEquals(49, all.size());
        assertTrue(all.contains("Chats") && all.contains("MyView"));
        // The type is VIEW, and the description is taken from the script's info element.
        assertEquals(List.of("MyView VIEW Mine."), query("SELECT * FROM sys_tables WHERE TableName = 'MyView'", "TableName", "TableType", "Description"));
    }

    @Test
    void sysIndexesListsKeyColumns() throws Exception {
        // Only key columns are listed, each reported as both primary and unique.
        assertEquals(List.of("ArtifactId true true string", "VersionId true true string"),
                query("SELECT * FROM sys_indexes WHERE TableName = 'CodeArtifactVersions'", "ColumnName", "IsPrimary", "IsUnique", "Type"));
        List<String> all = query("SELECT * FROM sys_indexes", "TableName", "ColumnName");
        // Chats Name is not a key, so it is not listed.
        assertTrue(all.contains("MyView Code") && all.contains("Chats Id") && !all.contains("Chats Name"), all.toString());
        // An unknown table name is an error rather than an empty result.
        assertThrows(SQLException.class, () -> query("SELECT * FROM sys_indexes WHERE TableName = 'Nope'"));
    }

    @Test
    void truncateIsRefused() throws Exception {
        try (Connection c = connect("test-key")) {
            SQLException e = assertThrows(SQLException.class, () -> c.createStatement().execute("TRUNCATE TABLE Chats"));
            assertTrue(e.getMessage().contains("[TRUNCATE] is not supported"), e.getMessage());
        }
    }

    @Test
    void metadataTablesColumnsKeysAndProcedures() throws Exception {
        try (Connection c = connect("test-key")) {
            DatabaseMetaData md = c.getMetaData();
            // The name pattern uses LIKE wildcards, and the matches come back sorted by name;
            // every table is of type VIEW, so asking only for TABLE gives nothing.
            assertEquals(List.of("ChatMessages VIEW", "Chats VIEW"), rows(md.getTables(null, null, "Chat%", null), "TABLE_NAME", "TABLE_TYPE"));
            assertEquals(List.of(), rows(md.getTables(null, null, "%", new String[] { "TABLE" }), "TABLE_NAME"));
            // type; nullability from isnullable: true, false, absent
            assertEquals(List.of("CreatedAt " + Types.TIMESTAMP + " 2 ", "UpdatedAt " + Types.TIMESTAMP + " 2 ", "DeletedAt " + Types.TIMESTAMP + " 1 YES"),
                    rows(md.getColumns(null, null, "Chats", "%edAt"), "COLUMN_NAME", "DATA_TYPE", "NULLABLE", "IS_NULLABLE"));
            assertEquals(List.of("GrantedAt " + Types.TIMESTAMP + " 0 NO"),
                    rows(md.getColumns(null, null, "ProjectCollaborators", "GrantedAt"), "COLUMN_NAME", "DATA_TYPE", "NULLABLE", "IS_NULLABLE"));
            // A long column is reported as BIGINT, and ORDINAL_POSITION starts at 1.
            assertEquals(List.of("Code " + Types.BIGINT + " 2 1"), rows(md.getColumns(null, null, "MyView", null), "COLUMN_NAME", "DATA_TYPE", "NULLABLE", "ORDINAL_POSITION"));
            // KEY_SEQ numbers the key columns from 1 in key order.
            assertEquals(List.of("CodeArtifactVersions ArtifactId 1", "CodeArtifactVersions VersionId 2"),
                    rows(md.getPrimaryKeys(null, null, "CodeArtifactVersions"), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));
            List<String> all = rows(md.getProcedures(null, null, "%"), "PROCEDURE_NAME", "PROCEDURE_TYPE");
            // DeleteChat is reported as returning a result, and the SYS_ procedures are left out
            // of the list even though EXEC can run them.
            assertTrue(all.contains("DeleteChat " + DatabaseMetaData.procedureReturnsResult) && !all.toString().contains("SYS_"), all.toString());
            // The input parameter is required (0 and NO); the result columns are of unknown
            // nullability, so their IS_NULLABLE is empty.
            assertEquals(List.of("ClaudeChatId " + DatabaseMetaData.procedureColumnIn + " " + Types.VARCHAR + " 0 NO 1",
                    "Id " + DatabaseMetaData.procedureColumnResult + " " + Types.VARCHAR + " 2  1", "Type " + DatabaseMetaData.procedureColumnResult + " " + Types.VARCHAR + " 2  2"),
                    rows(md.getProcedureColumns(null, null, "DeleteChat", null), "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "NULLABLE", "IS_NULLABLE", "ORDINAL_POSITION"));
        }
    }

    @Test
    void systemProcedures() throws Exception {
        // The cache procedure returns no rows, with or without filter arguments; an unknown
        // CacheType is rejected and named in the error.
        assertEquals(List.of(), query("EXEC SYS_CLEARMETADATACACHE"));
        assertEquals(List.of(), query("EXEC SYS_CLEARMETADATACACHE CacheType = 'Tables', Name = 'Chats'"));
        SQLException e = assertThrows(SQLException.class, () -> query("EXEC SYS_CLEARMETADATACACHE CacheType = 'Bogus'"));
        assertTrue(e.getMessage().contains("Bogus"), e.getMessage());
        Path file = location.resolve("license.lic");
        // Both license procedures fail with the refusal message, and neither leaves a file at the
        // given location (checked at the end).
        e = assertThrows(SQLException.class, () -> query("EXEC SYS_ACTIVATELICENSE ProductKey = 'x', FileLocation = '" + file + "'"));
        assertTrue(e.getMessage().contains("license was refused"), e.getMessage());
        e = assertThrows(SQLException.class, () -> query("EXEC SYS_INSTALLTRIALLICENSE Name = 'n', Email = 'e@x', FileLocation = '" + file + "'"));
        assertTrue(e.getMessage().contains("license was refused"), e.getMessage());
        assertFalse(Files.exists(file));
    }

    @Test
    void driverFacadeRunsSqlFromAConnectionString() throws Exception {
        // The facade takes the connection properties without the driver prefix and without
        // Location.
        DriverFacade facade = new DriverFacade("APIKey=test-key;" + url);
        facade.execute("SELECT Uuid, Name FROM Organizations");
        // The metadata values are the column names, in SELECT order.
        assertEquals("Uuid", facade.getMetadata().getValues()[0]);
        ResultRow row = facade.fetchRow();
        assertNotNull(row.getValues()[0]);
        // After one fetchRow, fetchRows(100) must return every remaining row for this to hold,
        // which assumes that fewer than 100 organisations remain.
        assertEquals(facade.getRowCount(), 1 + facade.fetchRows(100).length);
        facade.close();
    }
}
