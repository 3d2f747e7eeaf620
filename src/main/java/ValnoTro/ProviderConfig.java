/*
 * Holds the settings needed to load a cache target's driver and open its URL; every field is set
 * once, in the constructor.
 */
package ValnoTro;

import java.util.HashMap;

/**
 * Where a cache target is: its driver class, the jar that holds it (empty for a driver on the
 * class path), its JDBC URL and the properties its driver is given.
 */
public class ProviderConfig
{
    private final String driverClassName;
    private final String driverPath;
    private final String url;
    private final HashMap<String, String> properties;

    public ProviderConfig(String driverClassName, String driverPath, String url, HashMap<String, String> properties)
    {
        this.driverClassName = driverClassName;
        this.driverPath = driverPath;
        this.url = url;
        // A null map is replaced by an empty one, so getProperties never returns null. A map that
        // is given is kept by reference, so later changes to it show here.
        this.properties = properties == null ? new HashMap<String, String>() : properties;
    }

    public String getDriverClassName()
    {
        return driverClassName;
    }

    public String getDriverPath()
    {
        return driverPath;
    }

    public String getUrl()
    {
        return url;
    }

    public HashMap<String, String> getProperties()
    {
        // Returns the stored map itself, so a caller that adds entries changes this config.
        return properties;
    }
}
