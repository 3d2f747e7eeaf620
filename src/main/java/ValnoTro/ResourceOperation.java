/*
 * Makes one item-level call to the API, chosen by the operation name: a DELETE for the delete
 * operations, or a GET of a metadata endpoint for the get operations. The name decides which id
 * input is read, the URL path and the output columns. The request is sent through
 * ComplianceHelper, and the answer is parsed as lenient JSON. Each listed key is then copied to
 * its output column, and one row is emitted.
 */
package ValnoTro;

/**
 * Deletes a chat, chat file, project, project document or code artifact, or reads the metadata of
 * an artifact version, chat file or generated file; the fields of the API's answer become the
 * procedure's outputs.
 */
public class ResourceOperation implements RowSource {

  /**
   * Executes the operation.
   */
  @Override
  public void execute (ConnectionProperties props, ContextProvider context, SessionFactory request)
  throws FeedException {

    Session session = request.getSession();

    String operation = ConfigUtil.valueOrDefault(session.getInput("operationname"), "");
    // The branches compare against this normalized name, not the raw input.
    String shortName = ConfigUtil.normalize(operation);
    String id;
    String urlPath;
    // DELETE is the default; only the get branches switch the method to GET.
    String method = "DELETE";
    // outColumns and jsonKeys are parallel: column i is filled from key i of the answer.
    String[] outColumns = new String[] {"Id", "Type"};
    String[] jsonKeys = new String[] {"id", "type"};

    if (shortName.equals("deletechat")) {
      id = session.getInput("ClaudeChatId");
      // The id is URL-encoded, so characters such as / or ? in it cannot change the path.
      urlPath = "apps/chats/" + ConfigUtil.urlEncode(id);
    }
    else if (shortName.equals("deletefile")) {
      id = session.getInput("ClaudeFileId");
      urlPath = "apps/chats/files/" + ConfigUtil.urlEncode(id);
    }
    else if (shortName.equals("deleteproject")) {
      // The API refuses a project that still has chats, with a message saying so.
      id = session.getInput("ProjectId");
      urlPath = "apps/projects/" + ConfigUtil.urlEncode(id);
    }
    else if (shortName.equals("deleteprojectdocument")) {
      id = session.getInput("DocumentId");
      urlPath = "apps/projects/documents/" + ConfigUtil.urlEncode(id);
    }
    else if (shortName.equals("deletecodeartifact")) {
      id = session.getInput("ArtifactId");
      urlPath = "apps/code/artifacts/" + ConfigUtil.urlEncode(id);
    }
    else if (shortName.equals("getartifact")) {
      id = session.getInput("ArtifactVersionId");
      urlPath = "apps/artifacts/" + ConfigUtil.urlEncode(id) + "/metadata";
      method = "GET";
      // These two arrays replace the defaults and must stay the same length, because the loop
      // reads jsonKeys at each output column's index.
      outColumns = new String[] {"VersionId", "Id", "ArtifactType", "ClaudeChatId", "CreatedAt", "Md5", "SizeBytes", "Title"};
      jsonKeys = new String[] {"version_id", "id", "artifact_type", "claude_chat_id", "created_at", "md5", "size_bytes", "title"};
    }
    else if (shortName.equals("getchatfile")) {
      id = session.getInput("ClaudeFileId");
      urlPath = "apps/chats/files/" + ConfigUtil.urlEncode(id) + "/metadata";
      method = "GET";
      // The id lists come as the JSON text of their arrays.
      outColumns = new String[] {"Id", "Filename", "MimeType", "SizeBytes", "Md5", "CreatedAt", "MessageIds", "ClaudeChatIds"};
      jsonKeys = new String[] {"id", "filename", "mime_type", "size_bytes", "md5", "created_at", "message_ids", "claude_chat_ids"};
    }
    else if (shortName.equals("getgeneratedfile")) {
      id = session.getInput("ClaudeGenFileId");
      urlPath = "apps/chats/generated-files/" + ConfigUtil.urlEncode(id) + "/metadata";
      method = "GET";
      outColumns = new String[] {"Id", "ClaudeChatId", "CreatedAt", "Filename", "Md5", "MimeType", "SizeBytes"};
      jsonKeys = new String[] {"id", "claude_chat_id", "created_at", "filename", "md5", "mime_type", "size_bytes"};
    }
    else {
      // The error shows the normalized name, not the raw input.
      throw ErrorFactory.createError("Could not execute operation '" + shortName + "'.");
    }

    // The path is appended to the service base URL; for deletechat that is apps/chats/ followed by
    // the encoded id.
    HttpRequest httpRequest = ComplianceHelper.createRequest(props, ComplianceHelper.getServiceUrl(props) + urlPath);
    httpRequest.setMethod(method);
    HttpResponse httpResponse = new HttpResponse(httpRequest);
    ContentHandler buffer = new ContentHandler();
    // The body is collected in memory so its size can be checked before parsing.
    httpResponse.setOutput(buffer);
    // The code below runs only if executeOrThrow returns, so no output is set when it throws.
    ComplianceHelper.executeOrThrow(httpResponse);

    JsonDocument json = new JsonDocument();
    json.setLenient(true);
    // A delete may answer with no body; its Id is then the one deleted.
    json.load(buffer.size() == 0 ? "{}" : ConfigUtil.bytesToString(buffer.getBytes()));
    for (int i = 0; i < outColumns.length; ++i) {
      // A key missing from the answer gives null for its column; a value that is found passes
      // through ConfigUtil.decodeText.
      String value = json.select("/json/" + jsonKeys[i]) ? ConfigUtil.decodeText(json.getValue(), true) : null;
      // For deletes, the first column, Id, falls back to the input id when the answer has none. A
      // deletechat with an empty body still reports the chat id, while Type stays null.
      session.setOutput(outColumns[i], method.equals("DELETE") && i == 0 ? ConfigUtil.valueOrDefault(value, id) : value);
    }
    // Exactly one row is emitted per call, whatever the operation.
    session.emit();
  }
}
