// Stands in for the Claude Compliance API (the HTTP/JSON service under /v1/compliance/) for tests
// and local runs. It serves the routes the driver calls from the data in compliance-data.json
// (classpath /stub/compliance-data.json), fresh on every start, and does the real work on it:
// x-api-key check, filters, cursor and token paging, single objects, content downloads and deletes.
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ComplianceApiStub {

    /** The only API key the stand-in accepts in the x-api-key header. */
    public static final String API_KEY = "test-key";

    static final String BASE_PATH = "/v1/compliance/";
    /** Page size when a request gives no limit. */
    static final int DEFAULT_LIMIT = 20;

    /**
     * Method and path of every route, relative to BASE_PATH; {name} matches one path segment. The
     * first route whose path and method match serves the request, so documents/{id} stands before
     * {project_id}/attachments.
     */
    static final String[] ROUTES = {
        "GET activities",
        "GET organizations",
        "GET organizations/{org_uuid}/users",
        "GET organizations/{org_uuid}/settings",
        "GET organizations/{org_uuid}/roles",
        "GET organizations/{org_uuid}/roles/{id}",
        "GET organizations/{org_uuid}/roles/{role_id}/permissions",
        "GET groups",
        "GET groups/{group_id}",
        "GET groups/{group_id}/members",
        "GET apps/chats",
        "DELETE apps/chats/{claude_chat_id}",
        "GET apps/chats/{claude_chat_id}/messages",
        "DELETE apps/chats/files/{claude_file_id}",
        "GET apps/chats/files/{claude_file_id}/content",
        "GET apps/chats/files/{claude_file_id}/metadata",
        "GET apps/chats/generated-files/{claude_gen_file_id}/content",
        "GET apps/chats/generated-files/{claude_gen_file_id}/metadata",
        "GET apps/artifacts/{artifact_version_id}/content",
        "GET apps/artifacts/{artifact_version_id}/metadata",
        "GET apps/projects",
        "GET apps/projects/documents/{id}",
        "DELETE apps/projects/documents/{id}",
        "GET apps/projects/documents/{id}/metadata",
        "GET apps/projects/{id}",
        "DELETE apps/projects/{id}",
        "GET apps/projects/{project_id}/attachments",
        "GET apps/projects/{project_id}/collaborators",
        "GET apps/code/artifacts",
        "DELETE apps/code/artifacts/{artifact_id}",
        "GET apps/code/artifacts/{artifact_id}/versions/{version_id}",
    };

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Range bounds: an ISO date, optionally with time, fraction and offset (Z, +00:00 or +0000). */
    private static final DateTimeFormatter BOUND = new DateTimeFormatterBuilder()
        .append(DateTimeFormatter.ISO_LOCAL_DATE)
        .optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
        .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
        .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
        .toFormatter();

    private final ObjectNode data;

    private ComplianceApiStub(ObjectNode data) {
        this.data = data;
    }

    /** Binds 127.0.0.1 (port 0 takes a free port), loads a fresh copy of the data and starts serving. */
    public static HttpServer start(int port) {
        // Each start reads the resource afresh and every change is made only in memory. A delete
        // done through the stub therefore lasts only while this server runs and is undone on the
        // next start, unlike the real service, where a delete is lasting.
        try (InputStream in = ComplianceApiStub.class.getResourceAsStream("/stub/compliance-data.json")) {
            if (in == null) {
                throw new IOException("classpath resource /stub/compliance-data.json not found");
            }
            ComplianceApiStub stub = new ComplianceApiStub((ObjectNode) MAPPER.readTree(in));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", stub::handle);
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("Compliance API stub on http://127.0.0.1:" + server.getAddress().getPort()
            + " (set URL to it; x-api-key: " + API_KEY + "); stop with Ctrl+C");
    }

    // ------------------------------------------------------------------
    // HTTP plumbing
    // ------------------------------------------------------------------

    /** An API error, answered in the envelope {"type":"error","error":{"type":...,"message":...}}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String type;

        ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    private static ApiError notFound(String what, String id) {
        return new ApiError(404, "not_found_error", what + " '" + id + "' was not found.");
    }

    private static ApiError invalid(String message) {
        return new ApiError(400, "invalid_request_error", message);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String contentType = "application/json";
        byte[] body;
        try {
            Object reply;
            // One request at a time, so a DELETE never races a list over the same data.
            synchronized (this) {
                reply = dispatch(ex);
            }
            if (reply instanceof Raw) {
                contentType = ((Raw) reply).contentType;
                body = ((Raw) reply).bytes;
            } else {
                body = MAPPER.writeValueAsBytes(reply);
            }
        } catch (ApiError e) {
            status = e.status;
            body = errorBody(e.type, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = errorBody("api_error", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    private static byte[] errorBody(String type, String message) throws IOException {
        ObjectNode root = MAPPER.createObjectNode();
        root.put("type", "error");
        root.putObject("error").put("type", type).put("message", message);
        return MAPPER.writeValueAsBytes(root);
    }

    /** A body sent as it is (file and artifact content). */
    static final class Raw {
        final String contentType;
        final byte[] bytes;

        Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private Object dispatch(HttpExchange ex) {
        // Only the one fixed key API_KEY is accepted here, whereas the real service checks the key
        // sent against keys it has issued. Any other value, or a missing header, gets a 401 from
        // the stub.
        if (!API_KEY.equals(ex.getRequestHeaders().getFirst("x-api-key"))) {
            throw new ApiError(401, "authentication_error", "invalid x-api-key");
        }
        String rawPath = ex.getRequestURI().getRawPath();
        if (!rawPath.startsWith(BASE_PATH)) {
            throw new ApiError(404, "not_found_error", "Not found: " + rawPath);
        }
        List<String> segments = new ArrayList<String>();
        for (String s : rawPath.substring(BASE_PATH.length()).split("/")) {
            if (!s.isEmpty()) {
                segments.add(decode(s));
            }
        }
        Query q = new Query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();

        boolean pathKnown = false;
        for (String route : ROUTES) {
            int space = route.indexOf(' ');
            List<String> p = match(route.substring(space + 1), segments);
            if (p == null) {
                continue;
            }
            pathKnown = true;
            if (route.substring(0, space).equals(method)) {
                return serve(route, p, q);
            }
        }
        if (pathKnown) {
            throw new ApiError(405, "invalid_request_error", "Method " + method + " is not allowed on " + rawPath);
        }
        throw new ApiError(404, "not_found_error", "Not found: " + rawPath);
    }

    /** The values of the placeholders when the path fits the pattern, else null. */
    private static List<String> match(String pattern, List<String> segments) {
        String[] parts = pattern.split("/");
        if (parts.length != segments.size()) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith("{")) {
                values.add(segments.get(i));
            } else if (!parts[i].equals(segments.get(i))) {
                return null;
            }
        }
        return values;
    }

    private Object serve(String route, List<String> p, Query q) {
        switch (route) {
            case "GET activities": return activities(q);
            case "GET organizations": return tokenPage(list("organizations"), q, 1000);
            case "GET organizations/{org_uuid}/users": return users(p.get(0), q);
            case "GET organizations/{org_uuid}/settings": return settings(p.get(0));
            case "GET organizations/{org_uuid}/roles": return roles(p.get(0), q);
            case "GET organizations/{org_uuid}/roles/{id}": return role(p.get(0), p.get(1));
            case "GET organizations/{org_uuid}/roles/{role_id}/permissions": return permissions(p.get(0), p.get(1), q);
            case "GET groups": return groups(q);
            case "GET groups/{group_id}": return without(group(p.get(0)), "members");
            case "GET groups/{group_id}/members": return tokenPage(elements(group(p.get(0)).get("members")), q, 1000);
            case "GET apps/chats": return chats(q);
            case "DELETE apps/chats/{claude_chat_id}": return deleteChat(p.get(0));
            case "GET apps/chats/{claude_chat_id}/messages": return messages(p.get(0), q);
            case "DELETE apps/chats/files/{claude_file_id}": return deleteFile(p.get(0));
            case "GET apps/chats/files/{claude_file_id}/content": return content(byId("files", "id", p.get(0), "Chat file"));
            case "GET apps/chats/files/{claude_file_id}/metadata": return chatFile(p.get(0));
            case "GET apps/chats/generated-files/{claude_gen_file_id}/content":
                return content(byId("generated_files", "id", p.get(0), "Generated file"));
            case "GET apps/chats/generated-files/{claude_gen_file_id}/metadata":
                return fileMetadata(byId("generated_files", "id", p.get(0), "Generated file"));
            case "GET apps/artifacts/{artifact_version_id}/content":
                return new Raw("text/plain; charset=utf-8", bytes(byId("artifacts", "version_id", p.get(0), "Artifact version")));
            case "GET apps/artifacts/{artifact_version_id}/metadata":
                return fileMetadata(byId("artifacts", "version_id", p.get(0), "Artifact version"));
            case "GET apps/projects": return projects(q);
            case "GET apps/projects/documents/{id}": return projectDocumentContent(p.get(0));
            case "DELETE apps/projects/documents/{id}": return deleteProjectDocument(p.get(0));
            case "GET apps/projects/documents/{id}/metadata": return projectDocumentMetadata(p.get(0));
            case "GET apps/projects/{id}": return project(p.get(0));
            case "DELETE apps/projects/{id}": return deleteProject(p.get(0));
            case "GET apps/projects/{project_id}/attachments": return attachments(p.get(0), q);
            case "GET apps/projects/{project_id}/collaborators":
                return tokenPage(elements(byId("projects", "id", p.get(0), "Project").get("collaborators")), q, 100);
            case "GET apps/code/artifacts": return codeArtifacts(q);
            case "DELETE apps/code/artifacts/{artifact_id}": return deleteCodeArtifact(p.get(0));
            case "GET apps/code/artifacts/{artifact_id}/versions/{version_id}": return codeArtifactContent(p.get(0), p.get(1));
            default: throw new IllegalStateException("route without a handler: " + route);
        }
    }

    // ------------------------------------------------------------------
    // Organisations, users, settings, roles, groups
    // ------------------------------------------------------------------

    private ObjectNode organization(String uuid) {
        return byId("organizations", "uuid", uuid, "Organization");
    }

    private ObjectNode users(String orgUuid, Query q) {
        organization(orgUuid);
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode user : list("users")) {
            if (orgUuid.equals(text(user, "organization_uuid"))) {
                rows.add(without(user, "organization_uuid"));
            }
        }
        return tokenPage(rows, q, 1000);
    }

    private ObjectNode settings(String orgUuid) {
        organization(orgUuid);
        ObjectNode found = find(list("settings"), "organization_uuid", orgUuid);
        ObjectNode out = MAPPER.createObjectNode();
        out.put("organization_id", orgUuid);
        out.set("settings", found == null ? MAPPER.createArrayNode() : found.get("settings"));
        out.set("api_keys", found == null ? MAPPER.createArrayNode() : found.get("api_keys"));
        return out;
    }

    private List<ObjectNode> orgRoles(String orgUuid) {
        organization(orgUuid);
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode role : list("roles")) {
            if (orgUuid.equals(text(role, "organization_uuid"))) {
                rows.add(role);
            }
        }
        return rows;
    }

    private ObjectNode roles(String orgUuid, Query q) {
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode role : orgRoles(orgUuid)) {
            rows.add(without(role, "organization_uuid", "permissions"));
        }
        return tokenPage(rows, q, 1000);
    }

    private ObjectNode orgRole(String orgUuid, String roleId) {
        ObjectNode role = find(orgRoles(orgUuid), "id", roleId);
        if (role == null) {
            throw notFound("Role", roleId);
        }
        return role;
    }

    private ObjectNode role(String orgUuid, String roleId) {
        return without(orgRole(orgUuid, roleId), "organization_uuid", "permissions");
    }

    private ObjectNode permissions(String orgUuid, String roleId, Query q) {
        return tokenPage(elements(orgRole(orgUuid, roleId).get("permissions")), q, 1000);
    }

    private ObjectNode group(String id) {
        return byId("groups", "id", id, "Group");
    }

    private ObjectNode groups(Query q) {
        String prefix = q.one("name_prefix");
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode group : list("groups")) {
            String name = text(group, "name");
            if (prefix == null || (name != null && name.toLowerCase().startsWith(prefix.toLowerCase()))) {
                rows.add(without(group, "members"));
            }
        }
        return tokenPage(rows, q, 1000);
    }

    // ------------------------------------------------------------------
    // Activities
    // ------------------------------------------------------------------

    private ObjectNode activities(Query q) {
        List<String> types = q.all("activity_types[]");
        List<String> orgs = q.all("organization_ids[]");
        // user_ids[] is an alias of actor_ids[]; both lists are merged.
        List<String> actors = new ArrayList<String>(q.all("actor_ids[]"));
        actors.addAll(q.all("user_ids[]"));
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode a : dateFiltered(list("activities"), q)) {
            JsonNode actor = a.path("actor");
            if ((types.isEmpty() || types.contains(text(a, "type")))
                && inOrganizations(a, orgs)
                && (actors.isEmpty() || anyIn(actors, text(actor, "user_id"), text(actor, "api_key_id"),
                        text(actor, "admin_api_key_id"), text(actor, "service_account_id")))) {
                rows.add(a);
            }
        }
        Comparator<JsonNode> cmp = ordered(q, "desc");
        rows.sort(cmp);
        return cursorPage(rows, list("activities"), cmp, q, 5000, "data");
    }

    // ------------------------------------------------------------------
    // Chats, messages, files, generated files, artifacts
    // ------------------------------------------------------------------

    private ObjectNode chats(Query q) {
        List<String> orgs = q.all("organization_ids[]");
        List<String> users = q.all("user_ids[]");
        List<String> projects = q.all("project_ids[]");
        String orderBy = q.one("order_by", "created_at");
        if (!orderBy.equals("created_at") && !orderBy.equals("updated_at")) {
            throw invalid("order_by: must be 'created_at' or 'updated_at'");
        }
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode chat : dateFiltered(list("chats"), q)) {
            if (inOrganizations(chat, orgs)
                && (users.isEmpty() || users.contains(text(chat.path("user"), "id")))
                && (projects.isEmpty() || projects.contains(text(chat, "project_id")))) {
                rows.add(chat);
            }
        }
        Comparator<JsonNode> cmp = byTime(orderBy);
        rows.sort(cmp);
        ObjectNode page = cursorPage(rows, list("chats"), cmp, q, 1000, "data");
        for (JsonNode chat : page.get("data")) {
            ((ObjectNode) chat).remove("chat_messages");
        }
        return page;
    }

    private ObjectNode chat(String id) {
        return byId("chats", "id", id, "Chat");
    }

    private ObjectNode messages(String chatId, Query q) {
        ObjectNode chat = chat(chatId);
        int resultMax = maxChars(q, "tool_result_max_chars");
        int inputMax = maxChars(q, "tool_use_input_max_chars");
        List<ObjectNode> all = elements(chat.get("chat_messages"));
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        // updated_at bounds apply to the chat, created_at bounds to its messages.
        if (inRange(chat, "updated_at", q)) {
            rows.addAll(all);
            rows.removeIf(m -> !inRange(m, "created_at", q));
        }
        Comparator<JsonNode> cmp = ordered(q, "asc");
        rows.sort(cmp);
        ObjectNode page = cursorPage(rows, all, cmp, q, 1000, "chat_messages");
        for (JsonNode m : page.get("chat_messages")) {
            renderMessage((ObjectNode) m, resultMax, inputMax);
        }
        ObjectNode out = MAPPER.createObjectNode();
        out.put("id", chatId);
        out.set("updated_at", chat.get("updated_at"));
        out.set("deleted_at", chat.get("deleted_at"));
        out.setAll(page);
        return out;
    }

    private static int maxChars(Query q, String name) {
        String raw = q.one(name);
        if (raw == null) {
            return -1;
        }
        try {
            int value = Integer.parseInt(raw);
            if (value >= -1) {
                return value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw invalid(name + ": must be -1 or a non-negative integer");
    }

    /** Replaces the id lists of a message copy by the objects they name and cuts tool text to the limits. */
    private void renderMessage(ObjectNode m, int resultMax, int inputMax) {
        for (String kind : new String[] {"files", "generated_files"}) {
            ArrayNode files = MAPPER.createArrayNode();
            for (JsonNode id : m.path(kind)) {
                ObjectNode file = find(list(kind), "id", id.asText());
                if (file != null) {
                    files.add(fields(fileMetadata(file), "id", "created_at", "filename", "md5", "mime_type", "size_bytes"));
                }
            }
            m.set(kind, files);
        }
        ArrayNode artifacts = MAPPER.createArrayNode();
        for (JsonNode id : m.path("artifacts")) {
            ObjectNode artifact = find(list("artifacts"), "version_id", id.asText());
            if (artifact != null) {
                artifacts.add(fields(artifact, "id", "version_id", "title", "artifact_type", "created_at"));
            }
        }
        m.set("artifacts", artifacts);
        for (JsonNode block : m.path("content")) {
            if ("tool_result".equals(text(block, "type")) && resultMax >= 0) {
                for (JsonNode item : block.path("content")) {
                    String t = text(item, "text");
                    if (t != null && t.length() > resultMax) {
                        ((ObjectNode) item).put("text", t.substring(0, resultMax));
                    }
                }
            } else if ("tool_use".equals(text(block, "type")) && inputMax >= 0) {
                String input = block.path("input").toString();
                if (input.length() > inputMax) {
                    ((ObjectNode) block).put("input", input.substring(0, inputMax));
                }
            }
        }
    }

    /** Metadata of a file, artifact version or project attachment: its fields without the content, md5 and size. */
    private ObjectNode fileMetadata(ObjectNode item) {
        ObjectNode out = without(item, "content", "content_base64");
        byte[] bytes = bytes(item);
        out.put("md5", md5(bytes));
        out.put("size_bytes", bytes.length);
        return out;
    }

    private ObjectNode chatFile(String id) {
        ObjectNode out = fileMetadata(byId("files", "id", id, "Chat file"));
        ArrayNode messageIds = out.putArray("message_ids");
        ArrayNode chatIds = out.putArray("claude_chat_ids");
        for (ObjectNode chat : list("chats")) {
            for (JsonNode m : chat.path("chat_messages")) {
                if (contains(m.path("files"), id)) {
                    messageIds.add(text(m, "id"));
                    if (!contains(chatIds, text(chat, "id"))) {
                        chatIds.add(text(chat, "id"));
                    }
                }
            }
        }
        return out;
    }

    private Raw content(ObjectNode item) {
        String type = text(item, "mime_type");
        return new Raw(type == null ? "application/octet-stream" : type, bytes(item));
    }

    private ObjectNode deleteChat(String id) {
        ObjectNode chat = chat(id);
        remove(array("chats"), chat);
        // The chat's own files go with it; a file another chat still references stays.
        for (JsonNode m : chat.path("chat_messages")) {
            for (JsonNode fileId : m.path("files")) {
                if (!referenced(fileId.asText())) {
                    remove(array("files"), find(list("files"), "id", fileId.asText()));
                }
            }
        }
        list("generated_files").removeIf(f -> id.equals(text(f, "claude_chat_id")));
        list("artifacts").removeIf(a -> id.equals(text(a, "claude_chat_id")));
        return deleted(id, "claude_chat_deleted");
    }

    private boolean referenced(String fileId) {
        for (ObjectNode chat : list("chats")) {
            for (JsonNode m : chat.path("chat_messages")) {
                if (contains(m.path("files"), fileId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ObjectNode deleteFile(String id) {
        remove(array("files"), byId("files", "id", id, "Chat file"));
        for (ObjectNode chat : list("chats")) {
            for (JsonNode m : chat.path("chat_messages")) {
                Iterator<JsonNode> it = m.path("files").iterator();
                while (it.hasNext()) {
                    if (id.equals(it.next().asText())) {
                        it.remove();
                    }
                }
            }
        }
        return deleted(id, "claude_file_deleted");
    }

    // ------------------------------------------------------------------
    // Projects, attachments, documents
    // ------------------------------------------------------------------

    private ObjectNode projects(Query q) {
        List<String> orgs = q.all("organization_ids[]");
        List<String> users = q.all("user_ids[]");
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode project : dateFiltered(list("projects"), q)) {
            if (inOrganizations(project, orgs) && (users.isEmpty() || users.contains(text(project.path("user"), "id")))) {
                // The list leaves out what only the single-project route gives.
                rows.add(without(project, "attachments", "collaborators", "description", "instructions"));
            }
        }
        return tokenPage(rows, q, 100);
    }

    private ObjectNode project(String id) {
        ObjectNode project = byId("projects", "id", id, "Project");
        ObjectNode out = without(project, "attachments", "collaborators");
        out.put("attachments_count", project.path("attachments").size());
        out.put("chats_count", projectChats(id));
        return out;
    }

    private int projectChats(String projectId) {
        int count = 0;
        for (ObjectNode chat : list("chats")) {
            if (projectId.equals(text(chat, "project_id"))) {
                count++;
            }
        }
        return count;
    }

    private ObjectNode deleteProject(String id) {
        ObjectNode project = byId("projects", "id", id, "Project");
        int chats = projectChats(id);
        if (chats > 0) {
            throw new ApiError(409, "invalid_request_error",
                "Project '" + id + "' still has " + chats + " attached chat(s); delete them first.");
        }
        remove(array("projects"), project);
        return deleted(id, "claude_project_deleted");
    }

    private ObjectNode attachments(String projectId, Query q) {
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode a : elements(byId("projects", "id", projectId, "Project").get("attachments"))) {
            ObjectNode row = fields(fileMetadata(a), "id", "type", "filename", "mime_type", "created_at", "updated_at", "md5", "size_bytes");
            // md5 and size are recorded for binary project files only.
            if (!"project_file".equals(text(a, "type"))) {
                row.putNull("md5");
                row.putNull("size_bytes");
            }
            rows.add(row);
        }
        return tokenPage(rows, q, 100);
    }

    /** The project_doc attachment with this id, and the project holding it at index 0. */
    private ObjectNode[] document(String id) {
        for (ObjectNode project : list("projects")) {
            for (ObjectNode a : elements(project.get("attachments"))) {
                if (id.equals(text(a, "id")) && "project_doc".equals(text(a, "type"))) {
                    return new ObjectNode[] {project, a};
                }
            }
        }
        throw notFound("Project document", id);
    }

    private ObjectNode projectDocumentContent(String id) {
        ObjectNode out = MAPPER.createObjectNode();
        out.put("content", Base64.getEncoder().encodeToString(bytes(document(id)[1])));
        return out;
    }

    private ObjectNode projectDocumentMetadata(String id) {
        ObjectNode[] found = document(id);
        ObjectNode out = MAPPER.createObjectNode();
        out.put("id", id);
        out.put("claude_project_id", text(found[0], "id"));
        out.setAll(fields(fileMetadata(found[1]), "created_at", "filename", "mime_type", "user", "md5", "size_bytes"));
        return out;
    }

    private ObjectNode deleteProjectDocument(String id) {
        ObjectNode[] found = document(id);
        remove((ArrayNode) found[0].get("attachments"), found[1]);
        return deleted(id, "claude_project_document_deleted");
    }

    // ------------------------------------------------------------------
    // Code artifacts
    // ------------------------------------------------------------------

    private ObjectNode codeArtifacts(Query q) {
        List<String> orgs = q.all("organization_ids[]");
        List<String> owners = q.all("user_ids[]");
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (ObjectNode artifact : dateFiltered(list("code_artifacts"), q)) {
            if ((orgs.isEmpty() || orgs.contains(text(artifact, "organization_uuid")))
                && (owners.isEmpty() || owners.contains(text(artifact, "owner_user_id")))) {
                ObjectNode row = artifact.deepCopy();
                for (JsonNode version : row.path("versions")) {
                    ((ObjectNode) version).remove("content");
                }
                rows.add(row);
            }
        }
        return tokenPage(rows, q, 100);
    }

    private Raw codeArtifactContent(String artifactId, String versionId) {
        ObjectNode artifact = byId("code_artifacts", "id", artifactId, "Code artifact");
        ObjectNode version = find(elements(artifact.get("versions")), "id", versionId);
        if (version == null) {
            throw notFound("Code artifact version", versionId);
        }
        return new Raw("text/html; charset=utf-8", bytes(version));
    }

    private ObjectNode deleteCodeArtifact(String id) {
        remove(array("code_artifacts"), byId("code_artifacts", "id", id, "Code artifact"));
        return deleted(id, "code_artifact_deleted");
    }

    // ------------------------------------------------------------------
    // Paging
    // ------------------------------------------------------------------

    private static int limit(Query q, int maxLimit) {
        String raw = q.one("limit");
        if (raw == null) {
            return Math.min(DEFAULT_LIMIT, maxLimit);
        }
        try {
            int limit = Integer.parseInt(raw);
            if (limit >= 1 && limit <= maxLimit) {
                return limit;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw invalid("limit: must be an integer from 1 to " + maxLimit);
    }

    /**
     * Cursor paging over rows already filtered and sorted by cmp. after_id / before_id name any item
     * of all (so a cursor stays valid when a filter hides it) and keep the rows after or before it.
     */
    private static ObjectNode cursorPage(List<ObjectNode> rows, List<ObjectNode> all, Comparator<JsonNode> cmp,
                                         Query q, int maxLimit, String field) {
        int limit = limit(q, maxLimit);
        String afterId = q.one("after_id");
        String beforeId = q.one("before_id");
        List<ObjectNode> window = new ArrayList<ObjectNode>(rows);
        if (afterId != null) {
            ObjectNode after = cursor(all, afterId, "after_id");
            window.removeIf(r -> cmp.compare(r, after) <= 0);
        }
        if (beforeId != null) {
            ObjectNode before = cursor(all, beforeId, "before_id");
            window.removeIf(r -> cmp.compare(r, before) >= 0);
        }
        // Paging backwards (before_id alone) takes the rows right before the cursor.
        boolean backwards = beforeId != null && afterId == null;
        int from = backwards ? Math.max(0, window.size() - limit) : 0;
        List<ObjectNode> page = window.subList(from, Math.min(window.size(), from + limit));
        ObjectNode out = MAPPER.createObjectNode();
        ArrayNode data = out.putArray(field);
        for (ObjectNode row : page) {
            data.add(row.deepCopy());
        }
        out.put("has_more", window.size() > limit);
        out.put("first_id", page.isEmpty() ? null : text(page.get(0), "id"));
        out.put("last_id", page.isEmpty() ? null : text(page.get(page.size() - 1), "id"));
        return out;
    }

    private static ObjectNode cursor(List<ObjectNode> all, String id, String param) {
        ObjectNode found = find(all, "id", id);
        if (found == null) {
            throw invalid(param + ": no item with id '" + id + "'");
        }
        return found;
    }

    /** Token paging: page is an opaque token for the offset of the next page. */
    private static ObjectNode tokenPage(List<ObjectNode> rows, Query q, int maxLimit) {
        int limit = limit(q, maxLimit);
        int offset = 0;
        String token = q.one("page");
        if (token != null) {
            try {
                String decoded = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
                if (!decoded.startsWith("offset:")) {
                    throw new IllegalArgumentException(decoded);
                }
                offset = Integer.parseInt(decoded.substring(7));
            } catch (IllegalArgumentException e) {
                throw invalid("page: invalid page token");
            }
        }
        ObjectNode out = MAPPER.createObjectNode();
        ArrayNode data = out.putArray("data");
        for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
            data.add(rows.get(i).deepCopy());
        }
        boolean more = offset + limit < rows.size();
        out.put("has_more", more);
        out.put("next_page", more ? Base64.getUrlEncoder().withoutPadding()
            .encodeToString(("offset:" + (offset + limit)).getBytes(StandardCharsets.UTF_8)) : null);
        return out;
    }

    // ------------------------------------------------------------------
    // Filters
    // ------------------------------------------------------------------

    private static final String[] RANGE_OPS = {"gt", "gte", "lt", "lte"};

    /** Rows whose created_at and updated_at satisfy every created_at.* / updated_at.* bound given. */
    private static List<ObjectNode> dateFiltered(List<ObjectNode> rows, Query q) {
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        for (ObjectNode row : rows) {
            if (inRange(row, "created_at", q) && inRange(row, "updated_at", q)) {
                out.add(row);
            }
        }
        return out;
    }

    private static boolean inRange(JsonNode row, String field, Query q) {
        for (String op : RANGE_OPS) {
            String bound = q.one(field + "." + op);
            if (bound == null) {
                continue;
            }
            Instant limit = parseBound(field + "." + op, bound);
            String value = text(row, field);
            if (value == null) {
                return false;
            }
            int c = Instant.parse(value).compareTo(limit);
            boolean ok = op.equals("gt") ? c > 0 : op.equals("gte") ? c >= 0 : op.equals("lt") ? c < 0 : c <= 0;
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static Instant parseBound(String name, String value) {
        try {
            // A '+' sent unencoded arrives as a space.
            TemporalAccessor t = BOUND.parse(value.trim().replace(' ', '+'));
            LocalTime time = t.query(TemporalQueries.localTime());
            ZoneOffset offset = t.query(TemporalQueries.offset());
            return t.query(TemporalQueries.localDate())
                .atTime(time == null ? LocalTime.MIDNIGHT : time)
                .toInstant(offset == null ? ZoneOffset.UTC : offset);
        } catch (DateTimeParseException e) {
            throw invalid(name + ": not an ISO 8601 date-time: " + value);
        }
    }

    private static boolean inOrganizations(JsonNode row, List<String> orgs) {
        return orgs.isEmpty() || anyIn(orgs, text(row, "organization_id"), text(row, "organization_uuid"));
    }

    private static boolean anyIn(List<String> wanted, String... values) {
        for (String v : values) {
            if (v != null && wanted.contains(v)) {
                return true;
            }
        }
        return false;
    }

    /** Oldest first by the given timestamp, then by id. */
    private static Comparator<JsonNode> byTime(String field) {
        Comparator<JsonNode> time = Comparator.comparing(n -> {
            String v = text(n, field);
            return v == null ? Instant.MIN : Instant.parse(v);
        });
        return time.thenComparing(n -> String.valueOf(text(n, "id")));
    }

    /** By created_at in the request's order (asc or desc), else in the given default order. */
    private static Comparator<JsonNode> ordered(Query q, String fallback) {
        String order = q.one("order", fallback);
        if (order.equals("desc")) {
            return byTime("created_at").reversed();
        } else if (!order.equals("asc")) {
            throw invalid("order: must be 'asc' or 'desc'");
        }
        return byTime("created_at");
    }

    // ------------------------------------------------------------------
    // Data helpers
    // ------------------------------------------------------------------

    private ArrayNode array(String name) {
        return (ArrayNode) data.get(name);
    }

    /** The live items of a top-level collection; removeIf on the result changes the data. */
    private LiveList list(String name) {
        return new LiveList(array(name));
    }

    /** A list view of an ArrayNode whose removals reach the node. */
    static final class LiveList extends java.util.AbstractList<ObjectNode> {
        private final ArrayNode node;

        LiveList(ArrayNode node) {
            this.node = node;
        }

        @Override
        public ObjectNode get(int index) {
            return (ObjectNode) node.get(index);
        }

        @Override
        public int size() {
            return node.size();
        }

        @Override
        public ObjectNode remove(int index) {
            return (ObjectNode) node.remove(index);
        }
    }

    private static List<ObjectNode> elements(JsonNode array) {
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        if (array != null) {
            for (JsonNode n : array) {
                out.add((ObjectNode) n);
            }
        }
        return out;
    }

    private ObjectNode byId(String collection, String field, String id, String what) {
        ObjectNode found = find(list(collection), field, id);
        if (found == null) {
            throw notFound(what, id);
        }
        return found;
    }

    private static ObjectNode find(List<ObjectNode> items, String field, String value) {
        for (ObjectNode item : items) {
            if (value.equals(text(item, field))) {
                return item;
            }
        }
        return null;
    }

    private static void remove(ArrayNode items, ObjectNode item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                items.remove(i);
                return;
            }
        }
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode n : array) {
            if (value.equals(n.asText())) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonNode node, String field) {
        JsonNode v = node == null ? null : node.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static ObjectNode without(ObjectNode node, String... names) {
        ObjectNode copy = node.deepCopy();
        copy.remove(java.util.Arrays.asList(names));
        return copy;
    }

    private static ObjectNode fields(ObjectNode node, String... names) {
        ObjectNode out = MAPPER.createObjectNode();
        for (String name : names) {
            out.set(name, node.has(name) ? node.get(name).deepCopy() : MAPPER.nullNode());
        }
        return out;
    }

    private static ObjectNode deleted(String id, String type) {
        ObjectNode out = MAPPER.createObjectNode();
        out.put("id", id);
        out.put("type", type);
        return out;
    }

    /** Content of an item: content_base64 decoded, else the UTF-8 bytes of content. */
    private static byte[] bytes(JsonNode item) {
        String b64 = text(item, "content_base64");
        if (b64 != null) {
            return Base64.getDecoder().decode(b64);
        }
        String text = text(item, "content");
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Query parameters; repeated names (activity_types[]=a&activity_types[]=b) keep every value. */
    static final class Query {
        private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

        Query(String raw) {
            if (raw == null) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
            }
        }

        String one(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(values.size() - 1);
        }

        String one(String name, String fallback) {
            String value = one(name);
            return value == null ? fallback : value;
        }

        List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }
    }
}
