/*
 * A plain holder with public, mutable fields and no logic. Whoever reads the type rows fills it,
 * and until then its fields keep their defaults of null, 0 and false.
 */
package ValnoTro;

/**
 * A data type of a cache target, as a row of DatabaseMetaData.getTypeInfo gives it, with the
 * format that creates a column of it ({0}, {1}: its create parameters). baseType is the JDBC
 * type a provider's own type code stands for (0 when dataType is one).
 */
public class TypeInfo
{
    public String typeName;
    public int dataType;
    public int baseType;
    public int precision;
    public String createFormat;
    public String createParams;
    public String localTypeName;
    public boolean caseSensitive;
    public boolean searchable;
    public String defaultPrecision;
    public String defaultScale;
}
