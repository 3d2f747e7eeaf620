/*
 * Shared base for the archive components. It holds the archive path and I/O settings, plus a state
 * code that blocks changing the archive file while data is being written. writeEntry copies one
 * entry's bytes to a given stream, to the component itself as a DataSink, or to a file. Along the
 * way it updates bytesProcessed and, except on the DataSink path, fires Progress after each block.
 * Events reach the host only when the constructor's parent was a ComponentHost. handleError runs
 * the subclass's cleanup before rethrowing.
 */
package ValnoTro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the archive components: the archive source (a file name; ZipArchiveFile also reads
 * archiveStream, which no caller sets), the busy state, path helpers, writing an entry out, and
 * the BeginFile, EndFile and Progress events fired to the ComponentHost.
 */
public abstract class ArchiveComponent
{
  protected ComponentHost host = null;

  protected String archiveFile = "";
  protected InputStream archiveStream = null;
  /**
   * Whether a caller-supplied archiveStream is closed once it has been read.
   */
  protected boolean closeArchiveStream = false;

  /**
   * 0 idle, 1 an entry done, 2 writing an entry's data, 3 inside an entry.
   */
  protected int state = 0;
  /**
   * writeEntry checks this after each read; once it is set, the block just read is dropped and the
   * copy stops.
   */
  protected boolean aborted = false;

  protected long bytesProcessed = 0;
  /**
   * When this is 0, the Progress percentage is reported as 0.
   */
  protected long totalBytes = 0;

  protected int bufferSize = 16384;
  protected String encoding = "ISO-8859-1";
  protected String entryFilter = "";
  protected String pathSeparator = File.separator;

  private boolean writeToProgressEvent = false;

  /**
   * A parent that is a ComponentHost receives the events.
   */
  protected ArchiveComponent(Object parent)
  {
    if (parent instanceof ComponentHost)
    {
      host = (ComponentHost)parent;
    }
  }

  protected boolean isBusy()
  {
    // States 2 and 3 count as busy, so the archive file can change only in states 0 and 1.
    return state >= 2;
  }

  protected void raiseError(int code, String message) throws ConfigException
  {
    throw new ConfigException(code, message);
  }

  public void setArchiveFile(String filePath) throws ConfigException
  {
    if (isBusy())
    {
      // raiseError always throws, so the path below is not stored.
      raiseError(125, "Component is busy.");
    }
    archiveFile = normalizeLocalPath(filePath);
  }

  public boolean getWriteToProgressEvent()
  {
    return writeToProgressEvent;
  }

  /**
   * When set, extracted data goes to the Progress event instead of a file.
   */
  public void setWriteToProgressEvent(boolean write)
  {
    writeToProgressEvent = write;
  }

  /**
   * The subclass answers the properties it knows; any other name ends here.
   */
  protected String resolveConfig(ConfigProperty property) throws ConfigException
  {
    throw new ConfigException(202, "Unknown config property name \"" + property.getName() + "\".");
  }

  /**
   * Paths inside an archive use '/'.
   */
  protected String normalizeArchivePath(String path)
  {
    return path.replace('\\', '/');
  }

  /**
   * Either separator becomes the local one.
   */
  protected String normalizeLocalPath(String path)
  {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  /**
   * The last part of a path, after its last '/' or '\'.
   */
  protected String getFileName(String path)
  {
    // With neither separator present, lastIndexOf gives -1 and the whole path is returned. A
    // trailing separator gives an empty name, which writeEntry treats as no file.
    return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
  }

  protected void fireBeginFile(int index, boolean[] cancel)
  {
    if (host != null)
    {
      host.onBeginFile(index, cancel);
    }
  }

  protected void fireEndFile(int index)
  {
    if (host != null)
    {
      host.onEndFile(index);
    }
  }

  /**
   * Progress with no data: count is the number of data bytes it reports, 0 from every caller.
   */
  protected void fireProgress(int count)
  {
    fireData(SharedConstants.EMPTY_BYTES, count, archiveFile, bytesProcessed);
  }

  protected void fireData(byte[] data, int count, String fileName, long processed)
  {
    if (host != null)
    {
      // The percentage is processed*100/totalBytes, capped at 100. For example, 50 of 200 bytes
      // gives 25.
      host.onProgress(fileName, data, count, processed, totalBytes > 0 ? (int)Math.min(100, processed * 100 / totalBytes) : 0);
    }
  }

  /**
   * Drops what the subclass holds open, then throws e as a ConfigException.
   */
  protected void handleError(Exception e) throws ConfigException
  {
    try
    {
      // A ConfigException from cleanup is dropped, so the error thrown is always the original one.
      cleanup();
    }
    catch (ConfigException ignore) { }
    throw e instanceof ConfigException ? (ConfigException)e : new ConfigException(e);
  }

  protected abstract void cleanup();

  /**
   * Writes the data of one entry, read from in, to target when one is given, to the Progress
   * event when WriteToProgressEvent is set (through the component's DataSink), or else to the
   * file targetPath (appended to when append is set). blockSize 0 means bufferSize. Returns false,
   * writing nothing, when targetPath names no file. While writing, the state is 2.
   */
  protected boolean writeEntry(String targetPath, String entryName, InputStream in, long size, int blockSize, boolean append, OutputStream target) throws IOException
  {
    // A given target takes priority. The event path also needs WriteToProgressEvent to be set and
    // the component to implement DataSink.
    boolean toEvent = target == null && writeToProgressEvent && (this instanceof DataSink);
    if (target == null && !toEvent && getFileName(targetPath).length() == 0)
    {
      return false;
    }
    // On the event path out is null. Only a file stream opened here is closed at the end; a
    // caller's target is never closed.
    OutputStream out = (target != null || toEvent) ? target : new FileOutputStream(targetPath, append);
    // The previous state is restored in finally, so an entry that was in state 3 returns to 3 even
    // when writing fails.
    int previous = state;
    state = 2;
    try
    {
      byte[] buf = new byte[blockSize > 0 ? blockSize : bufferSize];
      int len;
      // A read returning 0 also ends the loop, not only -1.
      while ((len = in.read(buf, 0, buf.length)) > 0)
      {
        if (aborted)
        {
          break;
        }
        // For a GzipEntryStream, the stream's own count replaces the running total; otherwise each
        // block's length is added.
        bytesProcessed = (in instanceof GzipEntryStream) ? ((GzipEntryStream)in).getBytesRead() : bytesProcessed + len;
        if (toEvent)
        {
          ((DataSink)this).write(buf, 0, len);
        }
        else
        {
          out.write(buf, 0, len);
          // Only the stream and file paths fire Progress here.
          fireProgress(0);
        }
      }
    }
    finally
    {
      state = previous;
      if (target == null && out != null)
      {
        out.close();
      }
    }
    return true;
  }
}
