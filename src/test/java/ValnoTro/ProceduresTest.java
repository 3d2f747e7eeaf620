package ValnoTro;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The stored procedures through DriverManager against the stand-in API.
 */
class ProceduresTest {
    static HttpServer api;

    @BeforeAll
    static void start() {
        api = stub.ComplianceApiStub.start(0);
    }

    @AfterAll
    static void stop() {
        api.stop(0);
    }

    static Connection connect(String more) throws SQLException {
        return DriverManager.getConnection("jdbc:claudecompliance:APIKey=test-key;URL=http://127.0.0.1:" + api.getAddress().getPort() + more);
    }

    @Test
    void readProcedures() throws Exception {
        try (Connection c = connect("")) {
            ResultSet rs = c.createStatement().executeQuery("EXEC GetChatMessageFiles ClaudeChatId = 'claude_chat_01a', ChatMessageId = 'chat_msg_01a1'");
            assertTrue(rs.next());
            assertEquals("claude_file_01report", rs.getString("Id"));
            assertEquals("claude_chat_01a", rs.getString("ClaudeChatId"));
            assertEquals(44L, rs.getLong("SizeBytes"));
            assertFalse(rs.next());
            PreparedStatement ps = c.prepareStatement("EXECUTE GetChatMessageArtifacts ClaudeChatId = ?, ChatMessageId = ?");
            ps.setString(1, "claude_chat_01a");
            ps.setString(2, "chat_msg_01a2");
            rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("claude_artifact_version_01a1", rs.getString("VersionId"));
            SQLException missing = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("EXEC GetChatMessageFiles ClaudeChatId = 'claude_chat_01a'"));
            assertTrue(missing.getMessage().contains("ChatMessageId"), missing.getMessage());
        }
    }
}
