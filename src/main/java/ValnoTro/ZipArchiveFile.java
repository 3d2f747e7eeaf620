/*
 * Reads gzip entries from a caller-supplied stream, from a file path or from in-memory bytes, and
 * writes each entry to a file under a base directory. In mode 0, prepare opens a GzipEntryStream,
 * reads the next entry's header and derives the internal and output names; extract then writes
 * that entry, fires begin, progress and end events, and clears the prepared flag so the next call
 * moves on to the next entry. In mode 1, extract skips entry handling and copies the source bytes
 * into one output file through StreamUtil.copy. The fields below carry state between prepare,
 * extract and the property setters.
 */
package ValnoTro;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ZipArchiveFile extends ArchiveComponent implements DataSink
{
  
  /**
   * Index of the current entry. It is passed to the begin and end events and used in fallback
   * output names, and it is reset to 0 only when a new stream is opened.
   */
  private int entryCount = 0;
  /**
   * Despite the name, this flag means the current entry has been prepared. prepare sets it, and
   * extract or setArchiveFile clear it.
   */
  private boolean streamOpened = false;
  private GzipEntryStream zipStream = null;

  protected String baseDirectory = "";

  /**
   * 0 means gzip entry extraction, and 1 means a straight copy of the source to the output file.
   * setMode ignores any other value.
   */
  private int mode = 0;

  private InputStream inputStream = null;
  private byte[] dataBytes = null;
  private byte[] defaultBytes = SharedConstants.EMPTY_BYTES;

  private boolean suggestCompressed = false;
  private String fileComment = "";
  private String internalPath = "";
  private String outputFileName = "";
  private long decompressedSize = 0;


  public ZipArchiveFile(Object rssbus, Object parent)
  {
    super(parent);
 
    if (rssbus instanceof ComponentHost)
    {
      this.host = (ComponentHost)rssbus;
    }
  }
  /**
   * The slice is copied so the data event receives an array of exactly count bytes, together with
   * the archive name and the current processed count.
   */
  public void write(byte[] bytes, int offset, int count)
  {
    fireData(Arrays.copyOfRange(bytes, offset, offset + count), count, this.archiveFile, this.bytesProcessed);
  }

  public void setInternalPath(String c) throws ConfigException
  {
    if (isBusy())
    {
      raiseError(125, "Component is busy.");
    }
    internalPath = normalizeArchivePath(c);
  }
  public String getOutputFileName()
  {
    return outputFileName;
  }
  public void setOutputFileName(String c) throws ConfigException
  {
    // Unlike the other setters, this one rejects a change only in state 2, not whenever isBusy
    // reports true.
    if (state == 2)
    {
      raiseError(125, "Component is busy.");
    }
    outputFileName = normalizeLocalPath(c);
  }

  /**
   * While an entry is prepared and a stream exists, this reports the stream's uncompressed length.
   * Otherwise it reports the size of the output file on disk, without the base directory, or -1 if
   * that file does not exist.
   */
  public long getFileSize()
  {
    if (streamOpened && zipStream != null)
    {
      return zipStream.getUncompressedLength();
    }
    else
    {
      File f = new LocalFile(getOutputFileName());

      if (f.exists())
        return f.length();
    }
    return -1;
  }
  
  public void setMode(int i)
  {
    if (i == 0 || i == 1)
      mode = i;
  }

  /**
   * Sources are tried in order: the archive stream, then a non-empty archive path, then the
   * in-memory bytes. With none of these, zipStream stays null. An existing stream is reused, so
   * successive entries are read from the same stream.
   */
  private void openStream()
  {
    if (zipStream == null)
    {
      try
      {
        if (archiveStream != null)
        {
          zipStream = new GzipEntryStream(archiveStream);
          zipStream.setCloseUnderlying(closeArchiveStream);
        }
        else if (archiveFile.length() > 0)
        {
          zipStream = new GzipEntryStream(new FileInputStream(archiveFile));
        }
        else if ((dataBytes != null) && (dataBytes.length > 0))
        {
          zipStream = new GzipEntryStream(new ByteArrayInputStream(dataBytes));
        }
      }
      catch(IOException e)
      {
        try
        {
          if (zipStream != null) zipStream.close();
        }
        catch(IOException ie) { }
        throw new ConfigException(e);
      }

      // This reset sits inside the null check, so the entry count restarts only when a new stream
      // is created.
      entryCount = 0;
      streamOpened = false;
    }
  }

  /**
   * A failure to open the stream is swallowed, so to callers an unreadable archive looks the same
   * as one with no more entries.
   */
  public boolean hasNextEntry()
  {
    try
    {
      openStream();
    }
    catch (ConfigException ex) { }

    return zipStream != null && !zipStream.isFinished() ? zipStream.hasNextEntry() : false;
  }

  /**
   * A get returns the current value. A set falls through and returns "". FileDecompressedSize is
   * read-only; a set for it goes to super.resolveConfig.
   */
  protected String resolveConfig(ConfigProperty property) throws ConfigException
  {
    if (property.matches("writetoprogressevent"))
    {
      if (property.isGetter())
      {
        return(""  + getWriteToProgressEvent());
      }
      setWriteToProgressEvent(property.getBooleanValue());
    }
    else if (property.matches("FileComment"))
    {
      if (property.isGetter())
      {
        return fileComment;
      }
      fileComment = property.getValue();
    }
    else if (property.matches("FileDecompressedSize") && property.isGetter())
    {
      return getFileSize() + "";
    }
    else if (property.matches("SuggestCompressedName"))
    {
      if (property.isGetter())
      {
        return "" + suggestCompressed;
      }
      suggestCompressed = property.getBooleanValue();
    }
    else
    {
      // Properties not handled here, including a set of FileDecompressedSize, are delegated to the
      // base class.
      return super.resolveConfig(property);
    }
    return "";
  }

  public void setArchiveFile(String filePath) throws ConfigException
  {
    super.setArchiveFile(filePath);
    // A new file name discards in-memory data and any open or prepared stream. zipStream is
    // cleared even if close throws.
    dataBytes = null;
    streamOpened = false;
    if (zipStream != null)
    {
      try
      {
        zipStream.close();
      }
      catch(IOException e)
      {
        throw new ConfigException(e);
      }
      finally
      {
        zipStream = null;
      }
    }
  }

  /**
   * A separator is appended only when the argument is non-empty and does not already end in '/' or
   * '\', so "out" becomes "out" plus pathSeparator, while "" stays "".
   */
  public void setBaseDirectory(String c) 	throws ConfigException
  {
    baseDirectory = normalizeLocalPath(c);
    if (!c.equals("") && !endsWithSeparator(c))
    {
      baseDirectory = baseDirectory + pathSeparator;
    }
  }

  protected boolean endsWithSeparator(String aPath)
  {
    if (aPath.length() == 0)
    {
      return(false);
    }
    char last = aPath.charAt(aPath.length() - 1);
    return((last == 0x2f) || (last == 0x5c));
  }

  /**
   * Extracts the next entry in the archive.
   *
   *  @throws ConfigException when a an error occurs.
   */
  public void extract() throws ConfigException
  {
    // Clearing the abort flag first means an abort from a previous run does not cut this one
    // short.
    aborted = false;
    if (isBusy())
    {
      raiseError(125, "Component is busy.");
    }

    if ((archiveStream == null) && (archiveFile.equals("") && ((dataBytes == null) || (dataBytes.length <= 0))))
    {
      raiseError(119, "A valid archive stream or filename must be specified.");
    }

    // Mode 1 never touches the entry stream; it copies the whole source and returns.
    if (mode == 1)
    {
      decompressArchive();
      return;
    }


    // Create a stream-based gzip Decompressor
    try
    {
      bytesProcessed = 0;
      totalBytes = (new LocalFile(archiveFile)).length();
      openStream();

      // If the caller already ran prepare to inspect the names, this returns early and the same
      // entry is extracted.
      prepare();

      state = 3;

      boolean cancel[] = new boolean[]{false};
      fireBeginFile(entryCount, cancel);

      // A listener can set cancel[0] in the begin event. The entry's data is then read and
      // discarded instead of written, so the stream still ends up positioned past this entry.
      if (cancel[0])
      {
        processStream(zipStream, 0);
      }
      else
      {
        // Make sure user dirs exist:
        if (!baseDirectory.equals(""))
        {
          (new LocalFile(baseDirectory)).mkdirs();
        }
        // When writeEntry returns false, the entry's bytes are drained through processStream so
        // that reading can continue at the next entry.
        if (!writeEntry(baseDirectory.length() > 0 ? baseDirectory + outputFileName : outputFileName, internalPath, zipStream, zipStream.getEntrySize(), 0, false, null))
        {
          processStream(zipStream, 0);
        }
      }
      // After an abort, the entry is not finished and no end event fires, so entryCount is not
      // incremented.
      if (!aborted)
      {
        zipStream.finishEntry();
        // Consume the rest of the file (w/o writing to sink):
        zipStream.skipRemaining();

        // The end event gets the index of the entry just finished, and the count then moves on to
        // the next entry.
        fireEndFile(entryCount++);
        fireProgress(0);
      }
      state = 1;
      // Clearing the flag makes the next prepare read a new header instead of returning early.
      streamOpened = false;
    }
    catch (Exception e)
    {
      // On any failure the stream is closed and the error is passed to handleError. The finally
      // block sets state to 0 on every path, success included.
      try
      {
        if (zipStream != null)
        {
          zipStream.close();  // cleanup resources.
        }
      }
      catch(Exception ignore) { }
      handleError(e);
    }
    finally
    {
      state = 0;
    }
  }

  /**
   * Reads until read returns 0 or less, or until aborted is set. The cast means the stream passed
   * in must be a GzipEntryStream, since the processed count comes from its byte counter.
   */
  private void processStream(InputStream in, int t) throws IOException, ConfigException
  {
    // Consumes the input stream, reporting progress as it goes.
    byte[] buf = new byte[bufferSize];
    int len;
    while ((len = in.read(buf, 0, buf.length)) > 0)
    {
      if (aborted == true)
      {
        return;
      }
      else
      {
        bytesProcessed = ((GzipEntryStream)in).getBytesRead();

        fireProgress(0);
      }
    }
  }

  public void prepare() throws ConfigException
  {
    if (isBusy())
      raiseError(125, "Component is busy.");

    if ((archiveStream == null) && (archiveFile.equals("") && ((dataBytes == null) || (dataBytes.length <= 0))))
      raiseError(119, "A valid archive filename must be specified.");

    try
    {
      // Runs once per entry. streamOpened stays true until extract completes it or a new archive
      // file is set.
      if (streamOpened)	
      {
        return;
      }
      // In mode 1 the names come from the archive path, and the match is case-sensitive: "data.Z"
      // gives "data", "log.bin" gives "log.bin.uncompressed", and in-memory data gives
      // "temp.uncompressed". With no file and no data, the method returns without marking the
      // entry prepared.
      if (mode == 1)
      {
        String unZipFilePath = "";
        if (archiveFile.equals(""))
        {
          if (dataBytes != null && dataBytes.length > 0)
          {
            unZipFilePath = "temp.uncompressed";
          }
          else
            return;
        }
        else
        {
          String fileName = getFileName(archiveFile);
          if (fileName.endsWith(".Z"))
            unZipFilePath = fileName.substring(0, fileName.lastIndexOf(".Z"));
          else
            unZipFilePath = fileName + ".uncompressed";
        }
        internalPath = unZipFilePath;
        outputFileName = unZipFilePath;
        streamOpened = true;
        return;
      }

      openStream();
      if (hasNextEntry())
      {
        zipStream.setEncoding(encoding);
        if (ConfigUtil.isEmpty(entryFilter))
        {
          // The header is read here only when no entry filter is set.
          zipStream.readHeader();
        }
        fileComment = zipStream.getComment();
        internalPath = zipStream.getFileName();
        // When the entry stores no name and SuggestCompressedName is true, the internal path is
        // derived from the output or archive name instead.
        if (ConfigUtil.isEmpty(internalPath) && (suggestCompressed))
        {
          internalPath = buildZippedName();
        }
        // This runs after internalPath is set, because buildUnzippedName prefers that value.
        outputFileName = buildUnzippedName();
        decompressedSize = zipStream.getEntrySize();
      }
      streamOpened = true;
    }
    catch (IOException e)
    {
      try
      {
        if (zipStream != null) zipStream.close();
      }
      catch(IOException ie) { }
      zipStream = null;
      throw new ConfigException(e);
    }
  }

  /**
   * Prefers the current output name. Otherwise it strips a ".gz" suffix, matched in any case, from
   * an archive path longer than 4 characters, so "logs/app.gz" gives "logs/app". It falls back to
   * the archive path plus ".zipped", and passes the result through getFileName.
   */
  private String buildZippedName()
  {
    String newFileName = archiveFile + ".zipped";
    if (!outputFileName.equals(""))
    {
      newFileName = outputFileName;
    }
    else if (archiveFile.length() > 4 && archiveFile.toLowerCase().endsWith(".gz"))
    {
      newFileName = archiveFile.substring(0, archiveFile.length() - 3);
    }
    return getFileName(newFileName);
  }

  /**
   * Prefers the internal path. Otherwise it strips ".gz" and, for entries after the first, adds
   * the entry index, so "app.gz" at index 2 gives "app.2". It falls back to archive, index and
   * ".unzipped", for example "x.bin.0.unzipped".
   */
  private String buildUnzippedName()
  {
    String newFileName = archiveFile + "." + entryCount + ".unzipped";
    if (!internalPath.equals(""))
    {
      newFileName = internalPath;
    }
    else if (archiveFile.length() > 4 && archiveFile.toLowerCase().endsWith(".gz"))
    {
      newFileName = archiveFile.substring(0, archiveFile.length() - 3) + (entryCount > 0 ? "." + entryCount : "");
    }
    return getFileName(newFileName);
  }

  private void decompressArchive() throws ConfigException
  {
    if (isBusy())
    {
      raiseError(125, "Component is busy.");
    }

    if (archiveFile.equals("") && ((dataBytes == null) || (dataBytes.length <= 0)))
    {
      raiseError(119, "A valid archive filename must be specified.");
    }

    // prepare is what sets outputFileName in mode 1, so it runs here unless state is 1.
    if (state != 1)
    {
      prepare();
    }

    InputStream source = null;
    OutputStream dest = null;
    // A caller-supplied stream is closed only when closeArchiveStream allows it. Streams opened
    // here are always closed.
    boolean closeSource = true;
    try
    {
      if (archiveStream != null)
      {
        source = archiveStream;
        closeSource = closeArchiveStream;
      }

      else if (!(archiveFile.equals("")))
      {
        source = new FileInputStream(archiveFile);
      }
      else
      {
        source = new ByteArrayInputStream(dataBytes);
      }
      // The output file is created as baseDirectory plus outputFileName, and only after the source
      // has been chosen.
      dest = new FileOutputStream(baseDirectory + outputFileName);
    }
    catch (IOException e)
    {
      // Any open failure, including creating the output file, is reported as the archive not being
      // found. A source opened here is closed first.
      try
      {
        if (closeSource && source != null)
        {
          source.close();
        }
      }
      catch (IOException ignore) { }
      throw new ConfigException(119, "Archive file " + archiveFile + " was not found.");
    }
    try
    {
      try
      {
        // available() only estimates the total size used for progress; if it throws, the total is
        // treated as 0.
        totalBytes = source.available();
      }
      catch(Exception avex)
      {
        totalBytes = 0;
      }
      StreamUtil.copy(source, dest, host, totalBytes);
    }
    catch (IOException e)
    {
      throw new ConfigException(e);
    }
    finally
    {
      try
      {
        if (closeSource && source != null)
        {
          source.close();
        }
        if (dest != null)
        {
          dest.close();
        }
      }
      catch (IOException ignore) { }
    }
  }

  /**
   * zipStream is cleared even when close throws, so a later openStream always creates a fresh
   * stream; the close failure is rethrown wrapped in a ConfigException.
   */
  protected void cleanup()
  {
    if (zipStream != null)
    {
      try
      {
        zipStream.close();
      }
      catch(Exception e)
      {
        throw new ConfigException(e);
      }
      finally
      {
        zipStream = null;
      }
    }
  }

}
