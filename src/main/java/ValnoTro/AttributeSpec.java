/*
 * Holds the parts of a parsed attribute name. matches compares a name with it either exactly or as
 * a '*' pattern, after normalizing both sides.
 */
package ValnoTro;

/**
 * A parsed attribute name: "name", "name#2" (the second value, 1-based), "name#" (the value
 * count, index -1) or a pattern with '*' such as "dc:*" or "*:*".
 */
public class AttributeSpec
{
    public String  fullName = null;
    public String  name     = null;
    public boolean pattern  = false;
    public boolean indexed  = false;
    public int     index    = 0;

    /**
     * True when the pattern matches the (normalized) name. '*' stands for any run of characters.
     */
    public boolean matches( String other )
    {
        if( !pattern )
            return ConfigUtil.normalize( name ).equals( ConfigUtil.normalize( other ) );
        // Dots are escaped so that they match literally. For pattern dc:* the regex is dc:.*, and
        // String.matches needs the whole normalized name to match it.
        String regex = ConfigUtil.normalize( name ).replace( ".", "\\." ).replace( "*", ".*" );
        // "*:*" also matches names without a prefix.
        if( regex.equals( ".*:.*" ) )
            return true;
        return ConfigUtil.normalize( other ).matches( regex );
    }
}
