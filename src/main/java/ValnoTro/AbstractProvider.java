package ValnoTro;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Vector;

/**
 * A cache target reached through its own JDBC driver. Subclasses name the target and adapt
 * what differs from plain JDBC.
 */
public abstract class AbstractProvider
{
    protected final ProviderConfig config;
    protected Connection connection;
    protected ProviderCapabilities capabilities = new ProviderCapabilities();

    public AbstractProvider(ProviderConfig config)
    {
        this.config = config;
    }

    /**
     * Loads the target's driver and opens a connection with it. Opening again closes the old
     * connection and reloads.
     */
    public void open() throws Exception
    {
        boolean reload = connection != null;
        close();
        JdbcDriver driver = createConnection(config.getUrl(), config.getDriverPath(), config.getProperties());
        connection = driver.connect(config.getUrl(), config.getProperties());
        onConnectionOpen(reload);
    }

    public void close() throws SQLException
    {
        if (connection != null)
        {
            connection.close();
            connection = null;
        }
    }

    /**
     * The driver of the target: the configured class, from the configured jar if there is one.
     */
    protected JdbcDriver createConnection(String connectUrl, String driverPath, HashMap<String, String> props) throws Exception
    {
        return JdbcDriver.load(getDriverClassName(), driverPath);
    }

    public String getDriverClassName()
    {
        return config.getDriverClassName();
    }

    /**
     * A provider that has no name of its own is known by its driver class.
     */
    public String getProviderName()
    {
        return getDriverClassName();
    }

    /**
     * Runs once the connection is open.
     */
    protected void onConnectionOpen(boolean reload) throws Exception
    {
    }

    protected ProviderCapabilities copyCapabilities()
    {
        return capabilities.copy();
    }

    /**
     * The target's data types. Each provider lists its own.
     */
    protected Vector getTypeInfo2() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("The provider " + getProviderName() + " does not list its data types.");
    }
}
