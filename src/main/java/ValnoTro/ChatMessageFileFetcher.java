package ValnoTro;

/** Lists the files, generated files or artifacts of one chat message as rows. */
public class ChatMessageFileFetcher implements RowSource {

  @Override
  public void execute(ConnectionProperties props, ContextProvider ctx, SessionFactory request) throws FeedException {
    Session session = request.getSession();
    // A missing operation name becomes "" and ends in the error branch below.
    String opName = ConfigUtil.normalize(ConfigUtil.valueOrDefault(session.getInput("operationname"), ""));

    String fixedMessageId = session.getInput("ChatMessageId");
    String fixedChatId = session.getInput("ClaudeChatId");

    String arrayField;
    String[] outColumns;
    String[] jsonKeys;
    if (opName.equals("getchatmessagefiles")) {
      arrayField = "files";
      // outColumns and jsonKeys are parallel. Column i is filled from key i, so both arrays must
      // have the same length.
      outColumns = new String[] {"Id", "CreatedAt", "Filename", "Md5", "MimeType", "SizeBytes"};
      jsonKeys = new String[] {"id", "created_at", "filename", "md5", "mime_type", "size_bytes"};
    }
    else if (opName.equals("getchatmessagegeneratedfiles")) {
      arrayField = "generated_files";
      outColumns = new String[] {"Id", "Filename", "Md5", "MimeType", "SizeBytes"};
      jsonKeys = new String[] {"id", "filename", "md5", "mime_type", "size_bytes"};
    }
    else if (opName.equals("getchatmessageartifacts")) {
      arrayField = "artifacts";
      outColumns = new String[] {"Id", "VersionId", "Title", "ArtifactType"};
      jsonKeys = new String[] {"id", "version_id", "title", "artifact_type"};
    }
    else {
      throw ErrorFactory.createError(
          "Could not execute operation '" + opName + "'.");
    }

    // Fetch the messages of the chat.
    HttpRequest req = ComplianceHelper.createRequest(props,
        ComplianceHelper.getServiceUrl(props) + "apps/chats/" + ConfigUtil.urlEncode(fixedChatId) + "/messages");
    HttpResponse response = new HttpResponse(req);
    ContentHandler buffer = new ContentHandler();
    response.setOutput(buffer);

    ComplianceHelper.executeOrThrow(response);

    String content = ConfigUtil.bytesToString(buffer.getBytes());

    boolean found = findMessageRow(session, content, fixedChatId, fixedMessageId,
        arrayField, outColumns, jsonKeys);
    // This also fires when the response has no chat_messages array at all.
    if (!found) {
      throw ErrorFactory.create(262146, ErrorSource.HTTP,
          "No message with id '{0}' was found in chat '{1}'.",
          new Object[] {fixedMessageId, fixedChatId});
    }
  }

  /**
   * Walk the response, find the {@code chat_messages[]} entry whose {@code id} matches, and
   * emit one staged row per element of {@code arrayField}.
   *
   * @return true once the matching message has been handled (even if it had no files),
   *         false if no message in the response carries that id.
   */
  private static boolean findMessageRow(Session session, String content, String chatId, String messageId,
      String arrayField, String[] outColumns, String[] jsonKeys) throws FeedException {
    try {
      JsonDocument json = new JsonDocument();
      json.setLenient(true);
      json.load(content);

      if (!json.select("/json/chat_messages")) {
        return false;
      }

      int messages = json.getChildCount();
      // JsonDocument array indexes are 1-based.
      for (int mi = 1; mi <= messages; ++mi) {
        String messagePath = "/json/chat_messages/[" + mi + "]";

        // Messages without an id are skipped.
        if (json.select(messagePath + "/id")) {
          String id = ConfigUtil.decodeText(json.getValue(), true);
          if (ConfigUtil.equalsIgnoreCase(id, messageId)) {
            if (!json.select(messagePath + "/" + arrayField)) {
              // Message found but carries no such section — nothing to stage.
              return true;
            }

            // getChildCount() applies to the node selected last, so it must follow the select of the
            // array.
            int fileCount = json.getChildCount();
            for (int j = 1; j <= fileCount; ++j) {
              String filePath = messagePath + "/" + arrayField + "/[" + j + "]";
              // Both ids are set before each row so that every staged row carries them.
              session.setOutput("ClaudeChatId", chatId);
              session.setOutput("ChatMessageId", messageId);
              for (int i = 0; i < outColumns.length; ++i) {
                session.setOutput(outColumns[i], readField(json, filePath + "/" + jsonKeys[i]));
              }
              session.emit();
            }

            // The first matching message ends the search; later entries with the same id are
            // ignored.
            return true;
          }
        }
      }

      return false;
    }
    catch (Exception e) {
      // Any exception in the block, including one from the session, is reported as this parse
      // error.
      throw ErrorFactory.create(327685, ErrorSource.DATA_SOURCE,
          "Could not parse the chat-messages response: {0}", new Object[] {ConfigUtil.getErrorMessage(e)});
    }
  }

  private static String readField(JsonDocument json, String path) {
    if (!json.select(path)) {
      // A missing key gives an empty string rather than null.
      return "";
    }
    return ConfigUtil.decodeText(json.getValue(), true);
  }
}
