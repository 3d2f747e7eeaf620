/*
 * Runs queries against views whose slice column is filled from another view, or whose IN list is
 * split into several requests, and checks both the rows returned and the HTTP requests the driver
 * made. The class has no server of its own: its setup and teardown call SelectViewsTest, and it
 * reads that class's static query helper and recorded requests list, so both classes share one
 * server and one request log. The request counts asserted after each query (6, then 2) show that
 * the log holds only the requests of the latest query.
 */
package ValnoTro;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static ValnoTro.SelectViewsTest.query;
import static ValnoTro.SelectViewsTest.requests;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Views that draw the values of their slice column from another view, or take them in batches,
 * through DriverManager against the stand-in API (behind SelectViewsTest's recording proxy).
 */
class SlicedViewsTest {
    /**
     * An organisation uuid, used only in a WHERE clause on OrganizationUuid to read the roles of
     * that organisation.
     */
    static final String GLOBEX = "9b8c7d6e-5f4a-4b3c-8d2e-1f0a9b8c7d6e";

    @BeforeAll
    static void start() throws Exception {
        SelectViewsTest.start();
    }

    @AfterAll
    static void stop() {
        SelectViewsTest.stop();
    }

    @Test
    void chatMessagesComeFromEveryChatOrFromTheGivenOnes() throws Exception {
        // The third argument names the column collected from each row. Without a WHERE clause the
        // slice values come from the chat list, which is the first request made, before any
        // message is read.
        List<String> chats = query("", "SELECT * FROM ChatMessages", "ClaudeChatId");
        assertEquals(12, chats.size());
        assertEquals(6, requests.size());
        assertTrue(requests.get(0).startsWith("/v1/compliance/apps/chats?"), requests.get(0));
        assertEquals("claude_chat_01c", chats.get(6));
        // Naming the chats in an IN list skips the chat listing: the two named chats take only two
        // requests.
        assertEquals(List.of("chat_msg_01b1", "chat_msg_01b2", "chat_msg_01c1", "chat_msg_01c2"),
                query("", "SELECT * FROM ChatMessages WHERE ClaudeChatId IN ('claude_chat_01b', 'claude_chat_01c')"));
        assertEquals(2, requests.size());
    }

    @Test
    void groupMembersAndRolePermissionsPerGroupAndRole() throws Exception {
        // One row per member, grouped by group id in the order the groups are listed.
        assertEquals(List.of("group_01eng", "group_01eng", "group_01engleads", "group_01legal", "group_01legal"),
                query("", "SELECT * FROM ComplianceGroupMembers", "GroupId"));
        assertEquals(List.of("role_01acmeadmin", "role_01acmeadmin", "role_01acmeadmin", "role_01acmemember", "role_01acmemember"),
                query("", "SELECT * FROM ComplianceRolesPermissions", "RoleId"));
        // The roles are read in the organisation the query names.
        assertEquals(List.of("role_01globexadmin", "role_01globexadmin", "role_01globexviewer", "role_01globexviewer"),
                query("", "SELECT * FROM ComplianceRolesPermissions WHERE OrganizationUuid = '" + GLOBEX + "'", "RoleId"));
        // A filter on RoleId keeps only that role's permissions, here one per project resource.
        assertEquals(List.of("claude_proj_01alpha", "claude_proj_01beta"),
                query("", "SELECT * FROM ComplianceRolesPermissions WHERE RoleId = 'role_01acmemember'", "ResourceId"));
    }

    @Test
    void projectViewsWalkTheirSourcesDown() throws Exception {
        assertEquals(List.of("claude_proj_01alpha", "claude_proj_01alpha", "claude_proj_01alpha", "claude_proj_01beta", "claude_proj_01beta",
                "claude_proj_01gamma", "claude_proj_01gamma"), query("", "SELECT * FROM ProjectCollaborators", "ProjectId"));
        // Projects, then the attachments of each, then the metadata of each: the files' are 404.
        assertEquals(List.of("claude_proj_doc_01policy", "claude_proj_doc_01handbook", "claude_proj_doc_01protocol"),
                query("", "SELECT * FROM ProjectDocumentMetadata"));
        // Nine requests for this one query, because the metadata view is reached through the
        // projects and then their attachments.
        assertEquals(9, requests.size());
    }

    @Test
    void longInListsGoInBatches() throws Exception {
        // Twelve ids take two requests here, while the 450 ids for CodeArtifacts below take three.
        // No single batch size fits both (12 ids in two requests needs a size from 6 to 11, 450 in
        // three needs 150 to 224), so the batch size differs between the two views.
        assertEquals(List.of("claude_chat_01a", "claude_chat_01d"), query("",
                "SELECT * FROM Chats WHERE UserId IN ('u1', 'u2', 'u3', 'u4', 'u5', 'u6', 'u7', 'u8', 'u9', 'u10', 'user_01dave', 'user_01alice') ORDER BY Id"));
        assertEquals(2, requests.size());
        assertTrue(requests.get(1).contains("user_ids[]=user_01dave&user_ids[]=user_01alice&"), requests.get(1));
        List<String> ids = new ArrayList<String>();
        // 449 ids that own nothing plus one that owns the only expected row, 450 in all.
        for (int i = 0; i < 449; i++) ids.add("'u" + i + "'");
        ids.add("'user_01bob'");
        assertEquals(List.of("cart_01quiz"), query("", "SELECT * FROM CodeArtifacts WHERE OwnerUserId IN (" + String.join(", ", ids) + ")"));
        assertEquals(3, requests.size());
    }
}
