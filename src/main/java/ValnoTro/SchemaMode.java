/*
 * Flags that control how createTable may change an existing table; has tests them, and copy
 * duplicates the value.
 */
package ValnoTro;

/**
 * How createTable may change a table that exists on the target. Bit 1: bring its columns to the
 * result's; with it, 4 drops columns the result lacks, 8 changes a column's data type, 0x10 its
 * name, 0x20 its size.
 */
public class SchemaMode
{
    public int flags;

    public SchemaMode(int flags)
    {
        this.flags = flags;
    }

    public boolean has(int flag)
    {
        // True when any bit of flag is set: has(0x0C) on flags 0x05 is true because of bit 4.
        return (flags & flag) != 0;
    }

    public SchemaMode copy()
    {
        return new SchemaMode(flags);
    }
}
