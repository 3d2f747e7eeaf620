/*
 * Opens local files by path, accepting only the CREATE mode. write is built on openOutput and
 * always closes the stream it opened.
 */
package ValnoTro;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opens the local files that procedures write their output to.
 */
public final class FileStreams {

  /** The file mode that creates the file, replacing one that is there. */
  public static final int CREATE = 2;

  private FileStreams() {
  }

  /**
   * Opens a local file for writing.
   *
   * @param session the session of the operation that writes the file
   * @param path the file's path
   * @param mode 2 (CREATE), the one mode taken: the file is created, or replaced when it is there
   * @param append true to write after the content of a file that is there instead of replacing it
   */
  public static OutputStream openOutput (Session session, String path, int mode, boolean append)
  throws FeedException {
    // Any mode but CREATE fails before the file is touched.
    if (mode != CREATE) {
      throw new FeedException("rsb:file", "The file mode " + mode + " is not supported.");
    }
    try {
      // With append false an existing file is truncated; with true, writes go after its current
      // end.
      return new FileOutputStream(path, append);
    }
    catch (IOException ex) {
      // A missing directory or a path that cannot be opened for writing shows up here as an
      // IOException.
      throw ErrorFactory.create("The file {0} could not be opened for writing: {1}",
        new Object[]{path, ConfigUtil.getErrorMessage(ex)});
    }
  }

  /**
   * Writes text as UTF-8 to a local file opened as openOutput opens it.
   */
  public static void write (Session session, String text, String path, int mode, boolean append)
  throws FeedException {
    // try-with-resources closes the stream even when the write fails.
    try (OutputStream out = openOutput(session, path, mode, append)) {
      out.write(ConfigUtil.toBytes(text));
    }
    catch (IOException ex) {
      throw ErrorUtils.wrap(ex);
    }
  }
}
