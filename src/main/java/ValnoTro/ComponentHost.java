/*
 * Callback contract for archive extraction: onBeginFile can skip an entry through its one-element
 * cancel array, and onProgress reports bytes and a percentage.
 */
package ValnoTro;

/**
 * Receives an archive component's events. A component made with a ComponentHost as its rssbus
 * argument (or its parent) fires its events to it.
 */
public interface ComponentHost
{
  /**
   * Fired before an entry is extracted. Setting cancel[0] skips writing the entry.
   */
  void onBeginFile(int index, boolean[] cancel);

  /**
   * Matches the onBeginFile call for the same entry index.
   */
  void onEndFile(int index);

  /**
   * data holds count bytes of output when WriteToProgressEvent is set; otherwise count is 0.
   * percentDone is bytesProcessed against the archive's size, 0 when the size is unknown.
   */
  void onProgress(String fileName, byte[] data, int count, long bytesProcessed, int percentDone);
}
