/*
 * Downloads content over HTTP for five named operations and hands it to the session as a file on
 * disk, a caller-supplied stream, or output fields. execute normalizes the operation name, builds
 * a URL path from the matching id inputs and creates the request; writeFile then picks the
 * destination and runs the request. For project documents the body is JSON whose content field is
 * decoded by extractContent before it is written. Each successful path sets Success to true and
 * emits one row, and the finally block closes the response and any file left open.
 */
package ValnoTro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDownloadOperation implements RowSource {

  /**
   * Executes the operation.
   */
  @Override
  public void execute (ConnectionProperties props, ContextProvider context, SessionFactory request)
  throws FeedException {

    Session session = request.getSession();

    // A missing operationname is replaced by an empty string before normalizing, so the
    // comparisons below never see null.
    String operation = ConfigUtil.valueOrDefault(session.getInput("operationname"), "");
    String shortName = ConfigUtil.normalize(operation);
    String urlPath;
    boolean wrappedContent = false;
    boolean jsonResponse = false;

    // Each branch fixes the URL path and two flags: wrappedContent means the body is JSON to be
    // unwrapped before writing, and jsonResponse means in-memory output goes to Content as text
    // instead of FileData as base64.
    if (shortName.equals("downloadfile")) {
      urlPath =
        "apps/chats/files/" +
          ConfigUtil.urlEncode(session.getInput("ClaudeFileId")) +
          "/content";
    }
    else if (shortName.equals("downloadgeneratedfile")) {
      urlPath =
        "apps/chats/generated-files/" +
          ConfigUtil.urlEncode(session.getInput("ClaudeGenFileId")) +
          "/content";
    }
    else if (shortName.equals("downloadprojectdocument")) {
      urlPath =
        "apps/projects/documents/" +
          ConfigUtil.urlEncode(session.getInput("DocumentId"));
      // Only project documents set wrappedContent, and their path has no /content suffix.
      wrappedContent = true;
      jsonResponse = true;
    }
    else if (shortName.equals("downloadartifact")) {
      urlPath =
        "apps/artifacts/" +
          ConfigUtil.urlEncode(session.getInput("ArtifactVersionId")) +
          "/content";
      // Artifact bytes are not unwrapped, but when neither a file nor a stream is given they are
      // returned as text.
      jsonResponse = true;
    }
    else if (shortName.equals("downloadcodeartifact")) {
      // This path needs both ArtifactId and VersionId, each URL-encoded on its own.
      urlPath =
        "apps/code/artifacts/" +
          ConfigUtil.urlEncode(session.getInput("ArtifactId")) +
          "/versions/" +
          ConfigUtil.urlEncode(session.getInput("VersionId"));
    }
    else {
      // The message shows the normalized name, not the raw input.
      throw ErrorFactory.createError("Could not execute operation '" + shortName + "'.");
    }

    // No separator is inserted between the two parts, so the service URL must end in one for the
    // result to be a well-formed URL.
    String url = ComplianceHelper.getServiceUrl(props) + urlPath;
    HttpRequest httpRequest = ComplianceHelper.createRequest(props, url);

    writeFile(session, props, httpRequest, operation, wrappedContent, jsonResponse);
  }

  /**
   * Downloads the response into the named file, the given stream, or an output field.
   */
  private static void writeFile (Session session, ConnectionProperties props,
                                 HttpRequest httpRequest, String operation,
                                 boolean wrappedContent, boolean jsonResponse)
  throws FeedException {

    // Destination order: FileName wins over the FileStream object, which wins over in-memory
    // output fields.
    String fileName = session.getInput("FileName");
    OutputStream outStream = (OutputStream)(session.getInputObject("stream:FileStream"));
    OutputStream fout = null;
    HttpResponse httpResponse = null;

    try {
      if (!ConfigUtil.isEmpty(fileName)) {
        // The diskio permission for this operation is checked before any request is sent, and only
        // when a file will be written.
        props.checkPermission("diskio", operation);
      }
      if (wrappedContent) {
        // The JSON body is buffered fully in memory because the content field has to be parsed out
        // before anything is written.
        ByteArrayOutputStream jsonStream = new ByteArrayOutputStream();
        httpRequest.setOutputStream(jsonStream);
        httpResponse = new HttpResponse(httpRequest);
        ComplianceHelper.executeOrThrow(httpResponse);

        byte[] content = extractContent(jsonStream.toByteArray());

        if (!ConfigUtil.isEmpty(fileName)) {
          fout = FileStreams.openOutput(session, fileName, FileStreams.CREATE,
            false);
          fout.write(content);
          // Closed here so a write or flush error surfaces as FeedException; fout is then nulled
          // so the finally block does not close it again.
          closeStream(fout);
          fout = null;
        }
        else if (outStream != null) {
          // The caller's stream is written to but not closed; closing it is left to the caller.
          outStream.write(content);
        }
        else {
          session.setOutput("Content", ConfigUtil.bytesToString(content));
        }
      }
      else if (!ConfigUtil.isEmpty(fileName)) {
        // The file is opened before the request runs so the body streams straight to disk instead
        // of through memory.
        fout = FileStreams.openOutput(session, fileName, FileStreams.CREATE, false);
        httpRequest.setOutputStream(fout);
        httpResponse = new HttpResponse(httpRequest);
        ComplianceHelper.executeOrThrow(httpResponse);
        closeStream(fout);
        fout = null;
      }
      else if (outStream != null) {
        httpRequest.setOutputStream(outStream);
        httpResponse = new HttpResponse(httpRequest);
        ComplianceHelper.executeOrThrow(httpResponse);
      }
      else {
        ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        httpResponse = new HttpResponse(httpRequest);
        httpRequest.setOutputStream(memStream);
        ComplianceHelper.executeOrThrow(httpResponse);
        // Content gets text for JSON responses; FileData gets base64 so binary bytes can travel as
        // a string.
        if (jsonResponse) {
          session.setOutput("Content", ConfigUtil.bytesToString(memStream.toByteArray()));
        }
        else {
          session.setOutput("FileData", ConfigUtil.base64Encode(memStream.toByteArray()));
        }
      }

      session.setOutput("Success", "true");
      session.emit();
    }
    catch (IOException ex) {
      // I/O failures from file or stream writes are rethrown wrapped in the feed exception type.
      throw ErrorUtils.wrap(ex);
    }
    finally {
      if (httpResponse != null) {
        httpResponse.close();
      }
      if (fout != null) {
        // Only reached when an error left the file open; close failures are swallowed so they do
        // not replace the exception already propagating.
        try { fout.close(); } catch (Exception ex) { }
      }
    }
  }

  /**
   * Parses a JSON response containing a "content" field and returns it as raw bytes.
   */
  private static byte[] extractContent (byte[] json)
  throws FeedException {
    try {
      JsonDocument parser = new JsonDocument();
      parser.setLenient(true);
      parser.load(ConfigUtil.bytesToString(json));
      // A missing content field is reported as a data-source error with the same code as a parse
      // failure.
      if (!parser.select("/json/content")) {
        throw ErrorFactory.create(327685,
          ErrorSource.DATA_SOURCE,
          "The project document response did not contain a content field.",
          new Object[0]);
      }
      // The field value is text-decoded first, then base64-decoded into the raw bytes that get
      // written out.
      return ConfigUtil.base64Decode(ConfigUtil.decodeText(parser.getValue(), true));
    }
    catch (FeedException ex) {
      // Rethrown as is, so the missing-field error is not rewrapped by the generic handler below.
      throw ex;
    }
    catch (Exception ex) {
      throw ErrorFactory.create(327685,
        ErrorSource.DATA_SOURCE,
        "Could not parse the project document content response: {0}",
        new Object[]{ConfigUtil.getErrorMessage(ex)});
    }
  }

  /**
   * Closes an output stream.
   */
  private static void closeStream (OutputStream fout)
  throws FeedException {
    try {
      // Any close failure is wrapped so callers only see the feed exception type.
      fout.close();
    }
    catch (Exception ex) {
      throw ErrorUtils.wrap(ex);
    }
  }
}
