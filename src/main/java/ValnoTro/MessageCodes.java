/*
 * Notice codes as an enum; withSource joins a source name and the code's lowercase name with a
 * colon.
 */
package ValnoTro;

/**
 * Codes of the notices a provider reports.
 */
public enum MessageCodes
{
    SCHEMA_CHANGE;

    /**
     * The code as reported for a data source, such as "ApacheKafka:schema_change".
     */
    public String withSource(String source)
    {
        return source + ":" + name().toLowerCase();
    }
}
