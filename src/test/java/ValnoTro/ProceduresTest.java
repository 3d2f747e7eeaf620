/*
 * Runs EXEC and EXECUTE procedure calls through DriverManager against an HTTP API server that
 * stub.ComplianceApiStub starts once for the class. connect builds a URL pointing at that server's
 * port and appends extra connection properties. exec returns a result set already on its first
 * row, and error returns the message of the SQLException a query throws. The tests cover reading,
 * deleting, where a download goes and writing schema files under a temporary Location.
 */
package ValnoTro;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The stored procedures (EXEC) through DriverManager against the stand-in API.
 */
class ProceduresTest {
    static HttpServer api;
    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        // Port 0 lets the system choose a free port, and connect reads the chosen one back from
        // the server address.
        api = stub.ComplianceApiStub.start(0);
    }

    @AfterAll
    static void stop() {
        api.stop(0);
    }

    /**
     * A non-empty more must begin with a semicolon, because it is appended directly after the
     * port.
     */
    static Connection connect(String more) throws SQLException {
        return DriverManager.getConnection("jdbc:claudecompliance:APIKey=test-key;URL=http://127.0.0.1:" + api.getAddress().getPort() + more);
    }

    static ResultSet exec(Connection c, String sql) throws SQLException {
        ResultSet rs = c.createStatement().executeQuery(sql);
        // Fails the test when the procedure returns no rows, so callers can read columns straight
        // away.
        assertTrue(rs.next());
        return rs;
    }

    static String error(Connection c, String sql) {
        // Returns only the message, so tests can compare or search the driver's error text.
        return assertThrows(SQLException.class, () -> c.createStatement().executeQuery(sql)).getMessage();
    }

    @Test
    void read() throws Exception {
        try (Connection c = connect("")) {
            ResultSet rs = exec(c, "EXEC GetChatMessageFiles ClaudeChatId = 'claude_chat_01a', ChatMessageId = 'chat_msg_01a1'");
            assertEquals("claude_file_01report", rs.getString("Id"));
            // SizeBytes comes back as a Long object, so comparing it with 44L passes only for that
            // type.
            assertEquals(44L, rs.getObject("SizeBytes"));
            assertFalse(rs.next());
            // Procedures also accept ? markers bound through a prepared statement, and EXECUTE
            // works like EXEC.
            PreparedStatement ps = c.prepareStatement("EXECUTE GetChatMessageArtifacts ClaudeChatId = ?, ChatMessageId = ?");
            ps.setString(1, "claude_chat_01a");
            ps.setString(2, "chat_msg_01a2");
            rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("claude_artifact_version_01a1", rs.getString("VersionId"));
            // MessageIds is returned as JSON array text rather than as separate rows.
            assertEquals("[\"chat_msg_01a3\",\"chat_msg_01b1\"]", exec(c, "EXEC GetChatFile ClaudeFileId = 'claude_file_01notes'").getString("MessageIds"));
            assertEquals("Artifact version 'nope' was not found.", error(c, "EXEC GetArtifact ArtifactVersionId = 'nope'"));
            // Leaving out a required input fails with a message that names both the procedure and
            // the missing input.
            assertEquals("The procedure GetChatMessageFiles requires the input ChatMessageId.", error(c, "EXEC GetChatMessageFiles ClaudeChatId = 'claude_chat_01a'"));
        }
    }

    @Test
    void delete() throws Exception {
        try (Connection c = connect("")) {
            // The first project is refused because chats are still attached. The second is
            // deleted, and the result echoes its Id with a deleted type.
            assertTrue(error(c, "EXEC DeleteProject ProjectId = 'claude_proj_01alpha'").contains("still has 2 attached chat(s)"));
            ResultSet rs = exec(c, "EXEC DeleteProject ProjectId = 'claude_proj_01beta'");
            assertEquals("claude_proj_01beta", rs.getString("Id"));
            assertEquals("claude_project_deleted", rs.getString("Type"));
        }
    }

    /** FileName wins over FileStream, which wins over the output column. */
    @Test
    void downloadDestination() throws Exception {
        String file = dir.resolve("notes.txt").toString();
        try (Connection c = connect("")) {
            PreparedStatement ps = c.prepareStatement("EXEC DownloadFile ClaudeFileId = 'claude_file_01notes', FileStream = ?, FileName = ?");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // setObject accepts an OutputStream as the FileStream input.
            ps.setObject(1, stream);
            ps.setString(2, file);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertTrue(rs.getBoolean("Success"));
            assertNull(rs.getString("FileData"));
            // With FileName set, the stream stays empty and FileData is null, so the file is the
            // only destination.
            assertEquals(0, stream.size());
            String text = Files.readString(Path.of(file));
            assertTrue(text.startsWith("Action: Bob"));
            // Clearing FileName sends the same bytes to the stream instead, and FileData still
            // stays null.
            ps.setString(2, null);
            rs = ps.executeQuery();
            assertTrue(rs.next());
            assertNull(rs.getString("FileData"));
            assertEquals(text, stream.toString("UTF-8"));
            // With neither destination given, the file comes back Base64-encoded in FileData.
            String data = exec(c, "EXEC DownloadFile ClaudeFileId = 'claude_file_01notes'").getString("FileData");
            assertEquals(text, new String(Base64.getDecoder().decode(data), "UTF-8"));
            assertTrue(exec(c, "EXEC DownloadProjectDocument DocumentId = 'claude_proj_doc_01policy'").getString("Content").startsWith("Risk policy v3"));
        }
        try (Connection c = connect(";ProviderPermissions=diskio=false")) {
            // Setting diskio=false in ProviderPermissions makes a FileName write fail with a
            // permission error.
            assertTrue(error(c, "EXEC DownloadFile ClaudeFileId = 'claude_file_01notes', FileName = '" + file + "'").contains("diskio permission is denied"));
        }
    }

    @Test
    void schema() throws Exception {
        // Location points at the temporary directory, so generated schema files land there and
        // become queryable views.
        try (Connection c = connect(";Location=" + dir)) {
            // An extension other than .rsd is refused, while a FileName with no extension is
            // accepted further down.
            assertTrue(error(c, "EXEC CreateActivitySchema ActivityType = 'account_deleted', FileName = 'view.txt'").contains("must name a .rsd schema file"));
            // The schema is built from returned activities, so a type with none yields an error.
            assertTrue(error(c, "EXEC CreateActivitySchema ActivityType = 'no_such_type'").contains("No activities were returned"));
            // ClaudeChatCreated is a view of the driver's, ClaudeChatCreated_1 one of Location's.
            assertEquals("ClaudeChatCreated_1", exec(c, "EXEC CreateActivitySchema ActivityType = 'claude_chat_created'").getString("TableName"));
            // An explicit FileName is used as given, so this account_deleted schema takes the name
            // ClaudeChatCreated_1 in Location.
            ResultSet rs = exec(c, "EXEC CreateActivitySchema ActivityType = 'account_deleted', FileName = '" + dir.resolve("ClaudeChatCreated_1") + "'");
            assertEquals("ClaudeChatCreated_1", rs.getString("TableName"));
            // Generated names take the next free numeric suffix, and ClaudeChatCreated_1 now
            // exists, so this one becomes _2.
            assertEquals("ClaudeChatCreated_2", exec(c, "EXEC CreateActivitySchema ActivityType = 'claude_chat_created'").getString("TableName"));
            rs = exec(c, "SELECT Id, ActorIssuer FROM ClaudeChatCreated_1");
            assertEquals("https://idp.globex.example", rs.getString("ActorIssuer"));
            // The sample's claude_project_id is null; the column is there all the same.
            exec(c, "EXEC CreateActivitySchema ActivityType = 'claude_chat_created', FileName = '" + dir.resolve("ChatsCreated") + "'");
            assertEquals("claude_proj_01gamma", exec(c, "SELECT ClaudeProjectId FROM ChatsCreated WHERE Id = 'activity_01042x'").getString("ClaudeProjectId"));
            // A copy of Chats in Location runs as itself, not as Chats.
            exec(c, "EXEC CreateSchema TableName = 'Chats', FileName = '" + dir.resolve("MyChats.rsd") + "'");
            // The edit changes the path the copy reads from, so a project Id in the result shows
            // the Location file is the one used.
            Files.writeString(dir.resolve("MyChats.rsd"), Files.readString(dir.resolve("MyChats.rsd")).replace("other:get=\"apps/chats\"", "other:get=\"apps/projects\""));
            assertEquals("claude_proj_01alpha", exec(c, "SELECT Id FROM MyChats LIMIT 1").getString("Id"));
            // WriteToFile false returns the script Base64-encoded in FileData instead of writing
            // it, and the script matches the file made earlier byte for byte.
            String script = new String(Base64.getDecoder().decode(exec(c, "EXEC CreateSchema TableName = 'ClaudeChatCreated_1', WriteToFile = 'false'").getString("FileData")), "UTF-8");
            assertEquals(Files.readString(dir.resolve("ClaudeChatCreated_1.rsd")), script);
            // CreateSchema on a built-in view without FileName is refused, and the message asks
            // for one.
            assertTrue(error(c, "EXEC CreateSchema TableName = 'Chats'").contains("give FileName"));
        }
    }
}
