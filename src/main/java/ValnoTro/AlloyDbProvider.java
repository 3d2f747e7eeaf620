/*
 * Supplies the driver class for the AlloyDB provider and recognizes AlloyDB connection URLs.
 * loadDriver ignores its URL, path and property arguments and loads the same class name that
 * getDriverClassName returns.
 */
package ValnoTro;

import java.util.HashMap;

public class AlloyDbProvider extends AbstractProvider
{
    public AlloyDbProvider(ProviderConfig config)
    {
        super(config);
    }

    @Override
    protected JdbcDriver loadDriver( String connectUrl, String driverPath, HashMap<String, String> props) throws Exception
    {
        return JdbcDriver.load("cdata.jdbc.alloydb.AlloyDBDriver");
    }

    @Override
    public String getDriverClassName()
    {
        return "cdata.jdbc.alloydb.AlloyDBDriver";
    }

    public static boolean isAlloyDbUrl(String connectUrl)
    {
        if( ConfigUtil.isEmpty(connectUrl))
            return false;
        return ConfigUtil.containsIgnoreCase(connectUrl, "alloydb")
                || ConfigUtil.containsIgnoreCase(connectUrl, "cdata.jdbc.alloydb.AlloyDBDriver");
    }
}
