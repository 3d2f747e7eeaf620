/*
 * Class loader that loads extension jars and keeps one shared, cached loader for each normalised
 * parent directory. forPath creates the loader on the first request for a directory, or reuses the
 * cached one, and then adds the requested jar's URL to it. Loaders are created inside a privileged
 * action.
 */
package ValnoTro;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class ExtensionClassLoader extends URLClassLoader
{

  private static Hashtable loaders = new Hashtable();
  public ExtensionClassLoader(URL urls[], ClassLoader ctx)
  {
    super(urls, ctx);
  }
  
  public static ExtensionClassLoader forPath(String path) throws Exception
  {
    String baseName = ConfigUtil.normalizePath(ConfigUtil.getParentPath(path));
    // Synchronising on the map makes the check-then-create step atomic, so two callers cannot
    // create two loaders for the same directory.
    synchronized(loaders)
    {
      ExtensionClassLoader loader;
      URL url = (new File(path)).toURL();
      if (loaders.containsKey(baseName))
      {
        loader = (ExtensionClassLoader)loaders.get(baseName);
      }
      else
      {
        loader = createLoader(new URL[] {
          url
        }, Thread.currentThread().getContextClassLoader());
        loaders.put(baseName, loader);
      }
      // For a new loader this URL was already passed to the constructor. The overridden addURL
      // skips duplicates, so it is not added twice.
      loader.addURL(url);
      return loader;
    }
  }

  public void addURL(URL url)
  {
    List urls = Arrays.asList(getURLs());
    if(!urls.contains(url))
      super.addURL(url);
  }


  public static ExtensionClassLoader createLoader(URL urls[], ClassLoader classloader)
  {
    return (ExtensionClassLoader)AccessController.doPrivileged(new PrivilegedAction() {

      public ExtensionClassLoader newLoader()
      {
        return new IsolatedClassLoader(urls, classloader);
      }

      public Object run()
      {
        return newLoader();
      }

    }
);
  }

}
