/*
 * Runs SELECT statements over the driver's views through DriverManager and checks both the rows
 * and the HTTP request URIs the driver sends. A recording proxy on its own port adds each URI to
 * the shared requests list. It forwards the request, with its x-api-key header, to the API server
 * from stub.ComplianceApiStub and copies back the status and body. query clears the list before
 * connecting, so afterwards requests holds the URIs of that one statement only. The tests cover
 * filters, ordering and limits sent as query parameters, conditions evaluated on the rows, cursor
 * and token paging, and how the organisation is chosen.
 */
package ValnoTro;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SELECT over the views through DriverManager against the stand-in API, which a recording proxy
 * fronts so that the requests the driver sends can be checked.
 */
class SelectViewsTest {
    static HttpServer api;
    static HttpServer proxy;
    /**
     * Filled by the proxy handler in the order requests arrive, and read by the tests once a
     * statement's rows are consumed.
     */
    static final List<String> requests = new ArrayList<String>();

    @BeforeAll
    static void start() throws Exception {
        api = stub.ComplianceApiStub.start(0);
        String target = "http://127.0.0.1:" + api.getAddress().getPort();
        HttpClient client = HttpClient.newHttpClient();
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            try {
                // Only the path, the query and the x-api-key header are forwarded. String.valueOf
                // turns a missing header into the text null instead of failing.
                HttpResponse<byte[]> answer = client.send(HttpRequest.newBuilder(URI.create(target + exchange.getRequestURI()))
                        .header("x-api-key", String.valueOf(exchange.getRequestHeaders().getFirst("x-api-key"))).build(),
                        HttpResponse.BodyHandlers.ofByteArray());
                // The status and the exact body length are passed back unchanged, so the driver
                // sees what the API answered.
                exchange.sendResponseHeaders(answer.statusCode(), answer.body().length);
                exchange.getResponseBody().write(answer.body());
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so an interrupt is wrapped in one.
                throw new java.io.IOException(e);
            }
            exchange.close();
        });
        proxy.start();
    }

    @AfterAll
    static void stop() {
        proxy.stop(0);
        api.stop(0);
    }

    static Connection connect(String more) throws SQLException {
        return DriverManager.getConnection("jdbc:claudecompliance:APIKey=test-key;URL=http://127.0.0.1:" + proxy.getAddress().getPort() + more);
    }

    /**
     * Reads from the current row to the end, so rows a caller has already stepped past are left
     * out.
     */
    static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> out = new ArrayList<String>();
        while (rs.next()) out.add(rs.getString(name));
        return out;
    }

    static List<String> query(String more, String sql) throws SQLException {
        return query(more, sql, "Id");
    }

    static List<String> query(String more, String sql, String name) throws SQLException {
        // Clearing first leaves requests with only this statement's URIs, and closing the
        // connection and result set together ends the statement once its rows are read.
        requests.clear();
        try (Connection c = connect(more); ResultSet rs = c.createStatement().executeQuery(sql)) {
            return column(rs, name);
        }
    }

    @Test
    void activitiesPushFiltersAndOrderAndPageByCursorToTheEnd() throws Exception {
        List<String> all = query(";PageSize=10", "SELECT * FROM Activities");
        // With PageSize 10, the 48 rows take five requests: four full pages and a last one of
        // eight.
        assertEquals(48, all.size());
        assertEquals(5, requests.size());
        // The second request carries the tenth row's Id as after_id, so the last Id seen serves as
        // the cursor.
        assertTrue(requests.get(1).contains("after_id=" + all.get(9)), requests.get(1));
        assertEquals("activity_01048x", all.get(0));

        try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement(
                "SELECT Id, Type, CreatedAt FROM Activities WHERE CreatedAt >= ? AND Type IN ('claude_chat_created', 'claude_file_uploaded') ORDER BY CreatedAt DESC LIMIT 3")) {
            // A date-only value is sent as midnight UTC with six fractional digits, as the encoded
            // created_at.gte below shows.
            ps.setString(1, "2025-01-10");
            requests.clear();
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("activity_01047z", rs.getString(1));
            // CreatedAt is returned as a Timestamp, which equals one made from the same instant.
            assertEquals(Timestamp.from(java.time.Instant.parse("2025-02-14T11:00:00Z")), rs.getObject("CreatedAt"));
            // column continues after the row already read, giving the remaining two of the three
            // rows.
            assertEquals(List.of("activity_01043k", "activity_01042x"), column(rs, "Id"));
            // The range, the IN list as repeated activity_types[] entries, the descending order
            // and the LIMIT all go into one request.
            assertEquals("/v1/compliance/activities?created_at.gte=2025-01-10T00%3A00%3A00.000000Z"
                    + "&activity_types[]=claude_chat_created&activity_types[]=claude_file_uploaded&order=desc&limit=3", requests.get(0));
        }

        assertEquals(List.of("activity_01018x", "activity_01017z"), query("", "SELECT * FROM Activities WHERE ActorId = 'user_01bob' AND CreatedAt < '2025-01-12'"));
        // An ActorId equality goes to the API as actor_ids[].
        assertTrue(requests.get(0).contains("actor_ids[]=user_01bob"), requests.get(0));
        // AfterId passed as a column works as the cursor: after the 41st row come the last seven
        // of the 48.
        assertEquals(all.subList(41, 48), query("", "SELECT * FROM Activities WHERE AfterId = '" + all.get(40) + "'"));
    }

    @Test
    void typedViewsAndConditionsTheApiCannotTakeAreEvaluatedOnTheRows() throws Exception {
        assertEquals(List.of("activity_01041z"), query("", "SELECT * FROM AccountDeleted"));
        // A typed view adds its own activity type to the request.
        assertTrue(requests.get(0).contains("activity_types[]=account_deleted"), requests.get(0));
        assertEquals(List.of("activity_01023z"), query("", "SELECT Id FROM ClaudeFileViewed WHERE ActorType = 'anthropic_actor' LIMIT 5"));
        // Because ActorType is checked on the rows, LIMIT 5 is not sent, and the request ends with
        // limit=5000 instead.
        assertTrue(requests.get(0).endsWith("limit=5000"), requests.get(0));
        assertEquals(List.of("compliance_api_accessed", "claude_chat_viewed"),
                query("", "SELECT DISTINCT Type FROM Activities WHERE Type IN ('claude_chat_viewed', 'compliance_api_accessed') LIMIT 2", "Type"));
        assertEquals(List.of("activity_01018x", "activity_01023z"),
                query("", "SELECT Id FROM ClaudeFileViewed WHERE ActorType = 'anthropic_actor' OR ActorUserId = 'user_01bob' ORDER BY Id"));
        // A second ANDed comparison on the same API list parameter is evaluated on the rows.
        assertEquals(List.of("activity_010397"), query("",
                "SELECT * FROM Activities WHERE Type IN ('account_deleted', 'org_user_deleted') AND Type IN ('org_user_deleted', 'sso_login_failed')"));
        assertEquals("The column 'NoSuchColumn' is not a column of Chats.",
                assertThrows(SQLException.class, () -> query("", "SELECT Id FROM Chats WHERE NoSuchColumn = 'x'")).getMessage());
    }

    @Test
    void organisationViewsResolveTheOrganisationAndPageByToken() throws Exception {
        String acme = "4f6a1c2e-8b3d-4e5f-9a7b-1c2d3e4f5a6b";
        String globex = "9b8c7d6e-5f4a-4b3c-8d2e-1f0a9b8c7d6e";
        assertEquals(List.of(acme, globex), query(";PageSize=1", "SELECT * FROM Organizations", "Uuid"));
        // With PageSize 1, two organisations take two requests, the second following the first
        // page's token.
        assertEquals(2, requests.size());
        assertEquals(List.of("user_01alice", "user_01bob", "user_01carol"), query(";PageSize=2", "SELECT * FROM OrganizationUsers"));
        // With no organisation given, the first request fetches a single organisation to use.
        assertEquals("/v1/compliance/organizations?limit=1", requests.get(0));
        // The organisation comes from the WHERE, then the property, then the first organisation.
        assertEquals(List.of("user_01alice", "user_01bob", "user_01carol"),
                query(";OrganizationUUID=" + globex, "SELECT * FROM OrganizationUsers WHERE OrganizationUuid = '" + acme + "'"));
        // The WHERE value wins over the OrganizationUUID property, and only the users request is
        // sent, with a limit of 1000 when PageSize is not set.
        assertEquals(List.of("/v1/compliance/organizations/" + acme + "/users?limit=1000"), requests);
        assertEquals(List.of(globex, globex), query(";OrganizationUUID=" + globex, "SELECT * FROM OrganizationUsers", "OrganizationUuid"));
        // With only the property set, its value fills OrganizationUuid on every row, and one
        // request is enough.
        assertEquals(1, requests.size());
        assertEquals(List.of("data_retention_days", "sso_required"), query(";OrganizationUUID=" + globex, "SELECT * FROM OrganizationSettings", "Name"));
        assertEquals(List.of("apikey_01globexdlp", "apikey_01globexbi"), query("", "SELECT * FROM OrganizationAPIKeys WHERE OrganizationUuid = '" + globex + "'"));
        try (Connection c = connect(";OrganizationUUID=" + globex); ResultSet rs = c.createStatement().executeQuery("SELECT Id, IsActive FROM OrganizationAPIKeys")) {
            // IsActive is reported as BOOLEAN in the metadata and returned as a Boolean object.
            assertEquals(java.sql.Types.BOOLEAN, rs.getMetaData().getColumnType(2));
            assertTrue(rs.next());
            assertEquals(Boolean.TRUE, rs.getObject("IsActive"));
            // column continues after the first key, which was already read.
            assertEquals(List.of("apikey_01globexbi"), column(rs, "Id"));
        }
        assertEquals(List.of("role_01acmeadmin", "role_01acmemember"), query("", "SELECT * FROM ComplianceRoles"));
        assertEquals(List.of("role_01acmeadmin"), query("", "SELECT * FROM ComplianceRoles WHERE OrganizationUuid = '" + acme + "' AND Id = 'role_01acmeadmin'"));
        // OrganizationUuid together with Id turns the query into a fetch of one role by path.
        assertEquals("/v1/compliance/organizations/" + acme + "/roles/role_01acmeadmin", requests.get(0));
        assertEquals(List.of("group_01eng"), query("", "SELECT * FROM ComplianceGroups WHERE Id = 'group_01eng'"));
        assertEquals(List.of("group_01eng", "group_01engleads"), query("", "SELECT * FROM ComplianceGroups WHERE Name LIKE 'Eng%'"));
        // A LIKE pattern with a single trailing % is sent as name_prefix.
        assertTrue(requests.get(0).contains("name_prefix=Eng"), requests.get(0));
        assertEquals(List.of("group_01engleads"), query("", "SELECT * FROM ComplianceGroups WHERE Name LIKE '%Leads'"));
        // A leading % cannot be sent as a prefix, so no name_prefix goes out and the pattern is
        // matched on the rows.
        assertFalse(requests.get(0).contains("name_prefix"), requests.get(0));
    }

    @Test
    void chatsProjectsAndArtifacts() throws Exception {
        assertEquals(List.of("claude_chat_01b", "claude_chat_01a"), query("",
                "SELECT * FROM Chats WHERE UserId IN ('user_01alice', 'user_01bob') AND CreatedAt >= '2025-01-01' ORDER BY UpdatedAt DESC"));
        // An IN on UserId is sent as repeated user_ids[] entries.
        assertTrue(requests.get(0).contains("user_ids[]=user_01alice&user_ids[]=user_01bob"), requests.get(0));
        // ANDed with UserId, ProjectId and the CreatedAt range go to the API.
        assertEquals(List.of("claude_chat_01a"), query("",
                "SELECT * FROM Chats WHERE UserId = 'user_01alice' AND ProjectId = 'claude_proj_01alpha' AND CreatedAt >= '2025-01-01'"));
        assertTrue(requests.get(0).contains("created_at.gte=") && requests.get(0).contains("project_ids[]=claude_proj_01alpha"), requests.get(0));
        assertEquals(List.of("claude_chat_01a", "claude_chat_01b"), query("", "SELECT * FROM Chats WHERE UpdatedAt < '2025-01-13' ORDER BY UpdatedAt"));
        // An UpdatedAt upper bound is sent as updated_at.lt.
        assertTrue(requests.get(0).contains("updated_at.lt="), requests.get(0));
        assertEquals(List.of("claude_proj_01beta"), query("", "SELECT * FROM Projects WHERE Id = 'claude_proj_01beta'"));
        // Id equality on Projects fetches the single project by path rather than filtering a list.
        assertTrue(requests.get(0).endsWith("apps/projects/claude_proj_01beta"), requests.get(0));
        assertEquals(List.of("chat_msg_01a1", "chat_msg_01a2", "chat_msg_01a3", "chat_msg_01a4"),
                query(";PageSize=3", "SELECT * FROM ChatMessages WHERE ClaudeChatId = 'claude_chat_01a'"));
        // Four messages with PageSize 3 take exactly two requests.
        assertEquals(2, requests.size());
        assertEquals(List.of("cart_01quiz"), query(";PageSize=1", "SELECT * FROM CodeArtifacts WHERE ReadMode = 'owner'"));
        // OFFSET 1 skips the first match in CreatedAt DESC order, and LIMIT 3 keeps the next
        // three, gathered over pages of one row.
        assertEquals(List.of("cav_01dash1", "cav_01quiz1", "cav_01timer2"),
                query(";PageSize=1", "SELECT * FROM CodeArtifactVersions WHERE CreatedAt > '2024-12-21' ORDER BY CreatedAt DESC LIMIT 3 OFFSET 1", "VersionId"));
    }
}
