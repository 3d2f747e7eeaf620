/*
 * Immutable carrier of a query's row limit and offset, set once at construction and read back
 * through two getters.
 */
package ValnoTro;

/**
 * The LIMIT and OFFSET of a query; -1 when it gives none.
 */
public class Paging {
    private final int limit;
    private final int offset;

    public Paging(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }
}
