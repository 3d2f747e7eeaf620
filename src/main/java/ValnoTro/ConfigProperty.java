/*
 * Parses one setting string at its first '=' into a trimmed name and a raw value; with no '=' the
 * setting is a read of that name.
 */
package ValnoTro;

/**
 * One config setting handed to a component's resolveConfig: "Name" reads the property,
 * "Name=Value" sets it.
 */
public class ConfigProperty
{
    private final String name;
    private final String value;
    private final boolean getter;

    public ConfigProperty(String setting)
    {
        int eq = setting.indexOf('=');
        getter = eq < 0;
        // The split is at the first '=', so "A=b=c" names A with the value "b=c". The name is
        // trimmed, but the value keeps its spaces.
        name = (getter ? setting : setting.substring(0, eq)).trim();
        // A read has an empty value, never null.
        value = getter ? "" : setting.substring(eq + 1);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * "true" in any case is true; anything else is false.
     */
    public boolean getBooleanValue()
    {
        // Surrounding spaces are ignored, so " TRUE " is true.
        return ConfigUtil.parseBoolean(value, false);
    }

    /**
     * Names compare without regard to case.
     */
    public boolean matches(String propertyName)
    {
        return name.equalsIgnoreCase(propertyName);
    }

    public boolean isGetter()
    {
        return getter;
    }
}
