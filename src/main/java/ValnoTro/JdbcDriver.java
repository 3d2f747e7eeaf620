/*
 * Loads a java.sql.Driver by class name, from the context class loader or from a jar through
 * ExtensionClassLoader. The driver is created with its no-argument constructor, and connect then
 * opens connections on that one instance with string properties. load must run first, since only
 * it creates a JdbcDriver.
 */
package ValnoTro;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * The JDBC driver of a cache target, loaded by class name.
 */
public class JdbcDriver
{
    private final Driver driver;

    private JdbcDriver(Driver driver)
    {
        this.driver = driver;
    }

    /**
     * Loads the driver class through the context class loader.
     */
    public static JdbcDriver load(String className) throws Exception
    {
        // Passing null as the path makes the two-argument load use the context class loader.
        return load(className, null);
    }

    /**
     * Loads the driver class from the jar at driverPath, the jar's classes before the parent's
     * (see IsolatedClassLoader). Without a path the context class loader loads it.
     */
    public static JdbcDriver load(String className, String driverPath) throws Exception
    {
        ClassLoader loader = ConfigUtil.isEmpty(driverPath)
                ? Thread.currentThread().getContextClassLoader()
                : ExtensionClassLoader.forPath(driverPath);
        // Initializing the class runs its static initializer; the cast below fails with
        // ClassCastException if the class is not a Driver.
        Class<?> type = Class.forName(className, true, loader);
        return new JdbcDriver((Driver)type.getDeclaredConstructor().newInstance());
    }

    /**
     * Opens a connection to the target. A driver that does not take the URL is an error.
     */
    public Connection connect(String url, Map<String, String> props) throws SQLException
    {
        Properties info = new Properties();
        // A null map simply gives the driver no properties.
        if (props != null)
            info.putAll(props);
        Connection connection = driver.connect(url, info);
        // Driver.connect returns null, rather than throwing, for a URL it does not handle, so that
        // null is turned into an error here.
        if (connection == null)
            throw new SQLException("The driver " + driver.getClass().getName() + " does not accept the URL " + url + ".");
        return connection;
    }
}
