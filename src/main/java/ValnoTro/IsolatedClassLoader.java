/*
 * Class loader whose only behaviour is an overridden loadClass with a package-access check and
 * per-name locking.
 */
package ValnoTro;

import java.net.URL;

final class IsolatedClassLoader extends ExtensionClassLoader {
	IsolatedClassLoader(URL[] anURLArray, ClassLoader aParent) {
		super(anURLArray, aParent);
	}

	// Loads from this loader's own URLs before delegating to the parent.
	@Override
	public final Class<?> loadClass(String aName, boolean aResolve) throws ClassNotFoundException {
		SecurityManager sm = System.getSecurityManager();

		if (sm != null) {
			// Names without a dot are in the default package and skip the check.
			int i = aName.lastIndexOf('.');

			if (i != -1) {
				sm.checkPackageAccess(aName.substring(0, i));
			}
		}

		// Locking per name keeps two threads from defining the same class twice.
		synchronized (getClassLoadingLock(aName)) {
			Class<?> c = findLoadedClass(aName);
			if (c == null) {
				try {
					c = findClass(aName);
				} catch (ClassNotFoundException e) {
					;
				}
			}

			if (c == null) {
				c = super.loadClass(aName, aResolve);
			}

			return c;
		}
	}
}
