/*
 * Marks a java.io.File whose path is local; it adds nothing to File's behaviour.
 */
package ValnoTro;

import java.io.File;

/**
 * A file on the local file system, named by a path that normalizeLocalPath has made local.
 */
public class LocalFile extends File
{
  public LocalFile(String path)
  {
    super(path);
  }
}
