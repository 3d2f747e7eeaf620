/*
 * Builds a GET request URI for a table from its other:get template. It turns WHERE filters into
 * path values or query-string parameters, and decides which filters and orderings the request can
 * carry. addWhereFilter rejects the filters the request cannot express by adding them to
 * unsupportedFilters, and passes the rest on. addFilterParam then queues name/value pairs in
 * queryParams, records values in resolvedFilters, or stores a ResolvedFilter in the inherited
 * filters map. buildQuery adds a default order parameter, expands the template with buildUrl and
 * appends every queued pair, storing the result in requestUri. Chats and activities tables get
 * their own handling for timestamp ranges, user scoping and sort order.
 */
package ValnoTro;

import java.util.ArrayList;
import java.util.Hashtable;

public class QueryStringBuilder extends BaseQueryBuilder
{
    /**
     * Name/value pairs appended to the URI after the path is built, in insertion order. A name may
     * repeat, as it does for array filters.
     */
    private final ArrayList<String[]>               queryParams     = new ArrayList<String[]>();
    /**
     * Filter values keyed by normalized column name for filters sent as query parameters or handed
     * to the base class, so getFilterValue can still find them. A later put for the same column
     * replaces the earlier value.
     */
    private final Hashtable<String, String>         resolvedFilters = new Hashtable<String, String>();

    public QueryStringBuilder( SourceInfo source, NodeSet nodeSet )
    {
        super(source, nodeSet );
    }

    @Override
    protected void buildQuery() throws FeedException
    {
        // With no other:get template there is nothing to request, and requestUri is left as it
        // was.
        String uri = table.getProperty("other:get");
        if( ConfigUtil.isEmpty(uri))
        {
            return;
        }

        // Queues an order_by or order pair in queryParams so it is appended with the others below.
        addDefaultOrder();
        // When the template needs {org_uuid} and neither an organizationuuid nor an org_uuid
        // filter supplies it, the placeholder is replaced by the AUTO_RESOLVE_ORG_UUID marker.
        if( ConfigUtil.contains(uri, "{org_uuid}", true)
                && !filters.containsKey("organizationuuid")
                && !filters.containsKey("org_uuid"))
        {
            uri = ConfigUtil.replace(uri, "{org_uuid}", "AUTO_RESOLVE_ORG_UUID");
        }
        // A comma-separated template is split into separate paths before being passed to buildUrl
        // with the filters and options.
        String[] paths = ConfigUtil.split(uri, ",");

        uri = buildUrl(filters, paths, true, true, true, true, options);

        for( int i = 0; i < queryParams.size(); i++ )
        {
            String[] qp = queryParams.get(i);
            // The separator is recomputed on each pass, so the first pair gets ? unless buildUrl
            // already produced a query string, and later pairs get &. Only the value is
            // URL-encoded, not the name; for example /activities with (order, desc) becomes
            // /activities?order=desc.
            String queryParamSeparator =  uri.indexOf('?') < 0? "?":"&";
            uri += queryParamSeparator + qp[0] + "=" + ConfigUtil.urlEncode(qp[1]);
        }

        requestUri = uri;
    }

    /**
     * Reports whether any column whose other:paramtype is URI_PATH has a non-empty filter value,
     * looked up in both filters and resolvedFilters.
     */
    public boolean hasUriPathParam() throws FeedException
    {
        for( int i = 0; i < columns.getColumnCount(); i++ )
        {
            ColumnNode column = columns.getColumn(i);
            if (ConfigUtil.equalsIgnoreCase(column.getProperty("other:paramtype"), "URI_PATH")
                    && !ConfigUtil.isEmpty(getFilterValue(column.getName())))
                return true;
        }
        return false;
    }

    /**
     * Every path-parameter column must have a filter value, and at least one of their placeholders
     * must appear in the template. A placeholder is named by other:internalname, or else by the
     * column name. Returns false at the first path column without a value, and false when there
     * are no path columns at all.
     */
    public boolean hasTemplatedPathParams()
    {
        String uri = table.getProperty("other:get");
        if (ConfigUtil.isEmpty(uri)) return false;
        boolean hasPath = false;
        boolean anyPlaceholderMatched = false;
        for( ColumnNode column : columns.getColumns() )
        {
            if (!column.isPathParameter()) continue;
            hasPath = true;
            String paramName = column.getProperty("other:internalname");
            if (ConfigUtil.isEmpty(paramName)) paramName = column.getName();
            if (ConfigUtil.isEmpty(getFilterValue(column.getName()))) return false;
            if (ConfigUtil.contains(uri, "{" + paramName + "}", false))
                anyPlaceholderMatched = true;
        }
        return hasPath && anyPlaceholderMatched;
    }

    /**
     * The checks run in order. Each rejection records the parent condition as an unsupported WHERE
     * clause and returns false, which leaves that filter out of the request.
     */
    @Override
    public boolean addWhereFilter(Operator operator, FilterNode left, FilterNode right, boolean bounded, Condition parent) throws FeedException {
        // On Chats, a ProjectId filter is only sent when a UserId filter is also present.
        if (isProjectFilter(left))
        {
            unsupportedFilters.add(new UnsupportedFilter(parent, ClauseType.Where));
            return false;
        }

        String dateFilter = left.column.getProperty("other:datefilter");
        // A date-filter column is only sent for an unbounded >, >=, < or <= comparison. On Chats,
        // its other:datefilter must also equal the column chosen by getTimestampColumn. For
        // example, take datefilter updated_at when the WHERE clause also has a CreatedAt range and
        // there is no ordering: created_at is chosen, so this filter is rejected.
        if (!ConfigUtil.isEmpty(dateFilter) && (bounded || getDateOperatorSuffix(operator) == null
                || (isChatsResource() && !ConfigUtil.equalsIgnoreCase(dateFilter, getTimestampColumn()))))
        {
            unsupportedFilters.add(new UnsupportedFilter(parent, ClauseType.Where));
            return false;
        }

        String prefixFilter = left.column.getProperty("other:prefixfilter");
        // Prefix-filter columns accept only an unbounded LIKE whose pattern is a plain prefix; any
        // other use is rejected.
        if (!ConfigUtil.isEmpty(prefixFilter))
        {
            if (!bounded && operator == Operator.LIKE && isPrefixPattern(right.value))
            {
                addFilterParam(operator, left, right);
                return true;
            }

            unsupportedFilters.add(new UnsupportedFilter(parent, ClauseType.Where));
            return false;
        }

        // For an array-filter slice column, an IN list longer than the batch size is not sent, and
        // the rejection is recorded against the ColumnScalar's parent. For example, a batch size
        // of 2 and IN ('a','b','c') gives 3 > 2, so the filter is rejected.
        int sliceBatchSize = getSliceBatchSize(left.column.getName());
        if (operator == Operator.IN && sliceBatchSize > 0
                && ConfigUtil.parseBoolean(left.column.getProperty("other:arrayfilter"), false)
                && right.getValues() != null
                && right.getValues().size() > sliceBatchSize
                && parent instanceof ColumnScalar)
        {
            unsupportedFilters.add(new UnsupportedFilter(((ColumnScalar) parent).getParent(), ClauseType.Where));
            return false;
        }

        return super.addWhereFilter(operator, left, right, bounded, parent);
    }

    /**
     * Returns 0, which turns off the slice check, when there is no table or the column is not
     * listed in the semicolon-separated other:sliceColumn. It also returns 0 when
     * other:sliceBatchSize parses to the default 0.
     */
    private int getSliceBatchSize(String columnName) throws FeedException {
        if (table == null)
            return 0;

        String[] sliceColumns = ConfigUtil.split(table.getProperty("other:sliceColumn"), ";");
        if (!ConfigUtil.containsItem(sliceColumns, columnName, true))
            return 0;

        return ConfigUtil.parseInt(table.getProperty("other:sliceBatchSize"), 0);
    }

    /**
     * Only a SELECT with exactly one ORDER BY item can be sent with the request. Activities
     * accepts CreatedAt in either direction. Chats accepts an ascending CreatedAt or UpdatedAt,
     * and only when it maps to the column getOrderColumn picks. Every other table returns false.
     */
    @Override
    public boolean isOrderSupported(Ordering sortItem)
    {
        if (!(query instanceof SelectQuery))
        {
            return false;
        }

        ParameterList<Ordering> orderBy = query.getOrderings();
        if (orderBy == null || orderBy.size() != 1)
            return false;

        if (isActivitiesResource())
            return ConfigUtil.equalsIgnoreCase(sortItem.getColumnName(), "CreatedAt")
                    && (sortItem.getDirection() == SortDirection.Asc || sortItem.getDirection() == SortDirection.Desc);

        if (isChatsResource())
        {
            if (sortItem.getDirection() != SortDirection.Asc)
                return false;

            String orderColumn = toTimestampColumn(sortItem.getColumnName());
            return !ConfigUtil.isEmpty(orderColumn) && ConfigUtil.equalsIgnoreCase(orderColumn, getOrderColumn());
        }

        return false;
    }

    /**
     * True when there is nothing to order, or when the single ordering is supported; two or more
     * orderings give false.
     */
    public boolean isSingleOrderable()
    {
        if (!(query instanceof SelectQuery))
        {
            return true;
        }

        ParameterList<Ordering> orderBy = query.getOrderings();
        if (orderBy == null || orderBy.size() == 0)
            return true;

        return orderBy.size() == 1 && isOrderSupported(orderBy.get(0));
    }

    /**
     * Only a single % as the last character is allowed, with no _ wildcard. For example, 'ab%'
     * passes, 'a%b%' fails because its first % is not last, and 'a_b%' fails on the underscore.
     */
    private static boolean isPrefixPattern(String pattern)
    {
        return !ConfigUtil.isEmpty(pattern)
                && pattern.endsWith("%")
                && pattern.indexOf('%') == pattern.length() - 1
                && pattern.indexOf('_') < 0;
    }

    /**
     * Each branch handles one kind of column and returns. Date filter, prefix filter and array
     * filter are checked in that order, before the general IN or base-class handling.
     */
    @Override
    public void addFilterParam(Operator operator, FilterNode left, FilterNode right)
    {
        ColumnNode column = left.column;
        String dateFilter = column.getProperty("other:datefilter");
        if (!ConfigUtil.isEmpty(dateFilter))
        {
            String suffix = getDateOperatorSuffix(operator);
            // An operator without a range suffix queues nothing.
            if (suffix == null)
                return;

            // For example, datefilter created_at with >= queues created_at.gte with the
            // reformatted timestamp.
            queryParams.add(new String[]{dateFilter + suffix, toIsoDate(right.value)});
            return;
        }

        String prefixFilter = column.getProperty("other:prefixfilter");
        if (!ConfigUtil.isEmpty(prefixFilter))
        {
            // Every % is removed, so LIKE 'abc%' sends abc under the prefix-filter parameter name.
            queryParams.add(new String[]{prefixFilter, ConfigUtil.replace(right.value, "%", "")});
            return;
        }

        if (ConfigUtil.equalsIgnoreCase(column.getProperty("other:arrayfilter"), "true"))
        {
            String paramName = column.getProperty("other:internalname");
            if (ConfigUtil.isEmpty(paramName)) paramName = column.getName();
            // Array parameter names always end in [], so tag becomes tag[].
            if (!paramName.endsWith("[]")) paramName += "[]";

            // IN sends one repeated pair per value, and records the comma-joined list for
            // getFilterValue. For example, IN ('a','b') on tag gives tag[]=a and tag[]=b, and
            // stores a,b.
            if (operator == Operator.IN && right.getValues() != null && right.getValues().size() > 0)
            {
                for (int i = 0; i < right.getValues().size(); i++)
                {
                    queryParams.add(new String[]{paramName, (String) right.getValues().get(i)});
                }

                resolvedFilters.put(ConfigUtil.normalize(column.getName()), ConfigUtil.join(",", right.getValues().toArray()));
            }
            else
            {
                queryParams.add(new String[]{paramName, right.value});
                resolvedFilters.put(ConfigUtil.normalize(column.getName()), right.value);
            }
            return;
        }

        // A non-array IN is stored as one ResolvedFilter whose value is the comma-joined list,
        // such as x,y. It goes to filters, not to queryParams.
        if (operator == Operator.IN && right.getValues() != null && right.getValues().size() > 0)
        {
            String filterData = ConfigUtil.join(",", right.getValues().toArray());
            filters.put(ConfigUtil.normalize(column.getName()), new ResolvedFilter(left.value, filterData, operator, column));
        }
        else
        {
            super.addFilterParam(operator, left, right);
            // Also recorded in resolvedFilters so that getFilterValue can return it.
            resolvedFilters.put(ConfigUtil.normalize(column.getName()), right.value);
        }
    }

    /**
     * Reformats a date value with the yyyy-MM-dd'T'HH:mm:ss.ffffffZ pattern. A value that
     * DateValue cannot parse is passed through unchanged.
     */
    private static String toIsoDate(String value)
    {
        try
        {
            return DateValue.parse(value, false, true).format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ", true);
        }
        catch (FeedException e)
        {
            return value;
        }
    }

    /**
     * Maps the four range comparisons to parameter suffixes. Any other operator gives null,
     * meaning no date parameter can carry it.
     */
    private static String getDateOperatorSuffix(Operator operator)
    {
        if (operator == Operator.BIGGER)
            return ".gt";
        if (operator == Operator.BIGGER_EQUAL)
            return ".gte";
        if (operator == Operator.SMALLER)
            return ".lt";
        if (operator == Operator.SMALLER_EQUAL)
            return ".lte";

        return null;
    }

    /**
     * Looks first in the inherited filters map, then in resolvedFilters, both keyed by the
     * normalized column name. Returns null when neither map has it.
     */
    public String getFilterValue(String columnName)
    {
        String key = ConfigUtil.normalize(columnName);
        ResolvedFilter filter = filters.get(key);
        if (filter != null)
            return filter.getValue();

        return resolvedFilters.get(key);
    }

    /**
     * Chats uses order_by with the chosen column and never order. Other tables get order only from
     * getSortDirection.
     */
    private void addDefaultOrder() throws FeedException
    {
        if (isChatsResource())
        {
            String orderColumn = getOrderColumn();
            if (!ConfigUtil.isEmpty(orderColumn))
                queryParams.add(new String[]{"order_by", orderColumn});
            return;
        }

        String order = getSortDirection();
        if (!ConfigUtil.isEmpty(order))
        {
            queryParams.add(new String[]{"order", order});
        }
    }

    /**
     * Picks created_at or updated_at for a Chats query from the non-negated range comparisons in
     * WHERE, and gives null when there are none. For example, with both ranges present, no UserId
     * filter and ORDER BY UpdatedAt, the result is updated_at; with no ordering it is created_at.
     * A user-scoped query can only get created_at.
     */
    private String getTimestampColumn()
    {
        if (!isChatsResource())
            return null;

        boolean hasCreatedAt = hasTimestampField(query.getWhere(), "CreatedAt");
        boolean hasUpdatedAt = hasTimestampField(query.getWhere(), "UpdatedAt");
        if (!hasCreatedAt && !hasUpdatedAt)
            return null;

        if (isUserScoped())
            return hasCreatedAt? "created_at" : null;

        String requestedOrder = getFirstSortField();
        if (ConfigUtil.equalsIgnoreCase(requestedOrder, "created_at") && hasCreatedAt)
            return "created_at";

        if (ConfigUtil.equalsIgnoreCase(requestedOrder, "updated_at") && hasUpdatedAt)
            return "updated_at";

        return hasCreatedAt? "created_at" : "updated_at";
    }

    private String getOrderColumn()
    {
        String timestampColumn = getTimestampColumn();
        if (!ConfigUtil.isEmpty(timestampColumn))
            return timestampColumn;

        // Falls back to the first ordering's mapped name, but a user-scoped query drops
        // updated_at. A column other than CreatedAt or UpdatedAt maps to null.
        String requestedOrder = getFirstSortField();
        if (ConfigUtil.equalsIgnoreCase(requestedOrder, "updated_at") && isUserScoped())
            return null;

        return requestedOrder;
    }

    /**
     * Maps the first ordering's column to created_at or updated_at. Returns null for any other
     * column, or when there is no ordering.
     */
    private String getFirstSortField()
    {
        if (!(query instanceof SelectQuery))
            return null;

        ParameterList<Ordering> orderBy = query.getOrderings();
        if (orderBy == null || orderBy.size() == 0)
            return null;

        return toTimestampColumn(orderBy.get(0).getColumnName());
    }

    /**
     * Only an activities SELECT ordered by exactly CreatedAt yields a direction.
     */
    private String getSortDirection()
    {
        if (!isActivitiesResource() || !(query instanceof SelectQuery))
        {
            return null;
        }

        ParameterList<Ordering> orderBy = query.getOrderings();
        if (orderBy == null || orderBy.size() != 1
                || !ConfigUtil.equalsIgnoreCase(orderBy.get(0).getColumnName(), "CreatedAt"))
        {
            return null;
        }

        if (orderBy.get(0).getDirection() == SortDirection.Asc)
            return "asc";

        if (orderBy.get(0).getDirection() == SortDirection.Desc)
            return "desc";

        return null;
    }

    private boolean isUserScoped()
    {
        // A UserId comparison anywhere in the WHERE tree, including under NOT, makes a Chats query
        // user-scoped.
        return isChatsResource() && query != null && containsField(query.getWhere(), "UserId");
    }

    private boolean isProjectFilter(FilterNode node)
    {
        return isChatsResource()
                && ConfigUtil.equalsIgnoreCase(node.column.getName(), "ProjectId")
                && !isUserScoped();
    }

    /**
     * Walks only AND and OR (BinaryCondition), NotScalar and ColumnScalar nodes. Any other node
     * type yields false.
     */
    private static boolean containsField(Condition parent, String fieldName)
    {
        if (parent == null)
            return false;

        if (parent instanceof BinaryCondition)
        {
            BinaryCondition condition = (BinaryCondition) parent;
            return containsField(condition.getLeft(), fieldName) || containsField(condition.getRight(), fieldName);
        }

        if (parent instanceof NotScalar)
            return containsField(((NotScalar) parent).getOperand(), fieldName);

        if (parent instanceof ColumnScalar)
            return ConfigUtil.equalsIgnoreCase(((ColumnScalar) parent).getColumnName(), fieldName);

        return false;
    }

    /**
     * Unlike containsField, this stops at NOT and requires a range operator, so WHERE CreatedAt =
     * x does not count but CreatedAt > x does.
     */
    private static boolean hasTimestampField(Condition parent, String fieldName)
    {
        // Negated conditions are not used for range parameters.
        if (parent == null || parent instanceof NotScalar)
            return false;

        if (parent instanceof BinaryCondition)
        {
            BinaryCondition condition = (BinaryCondition) parent;
            return hasTimestampField(condition.getLeft(), fieldName) || hasTimestampField(condition.getRight(), fieldName);
        }

        if (parent instanceof ColumnScalar)
        {
            ColumnScalar columnScalar = (ColumnScalar) parent;
            return ConfigUtil.equalsIgnoreCase(columnScalar.getColumnName(), fieldName)
                    && getDateOperatorSuffix(columnScalar.getOperator()) != null;
        }

        return false;
    }

    public boolean isChatsResource()
    {
        return table != null && ConfigUtil.equalsIgnoreCase(table.getName(), "Chats");
    }

    /**
     * Only the first comma-separated path of other:get is checked. It is trimmed and normalized by
     * ConfigUtil, any query string is cut off, and the rest is compared with activities ignoring
     * case.
     */
    public boolean isActivitiesResource()
    {
        if (table == null)
            return false;

        String uri = table.getProperty("other:get");
        if (ConfigUtil.isEmpty(uri))
            return false;

        String[] paths = ConfigUtil.split(uri, ",");
        if (paths.length == 0)
            return false;

        String pathPart = ConfigUtil.normalizePath(ConfigUtil.trimPath(paths[0]));
        int queryIndex = pathPart.indexOf('?');
        if (queryIndex >= 0)
            pathPart = pathPart.substring(0, queryIndex);

        return ConfigUtil.equalsIgnoreCase(pathPart, "activities");
    }

    public boolean isChatsOrActivities()
    {
        return isChatsResource()
                || isActivitiesResource();
    }

    /**
     * Maps provider column names to their request names; any other name gives null.
     */
    private static String toTimestampColumn(String providerField)
    {
        if (ConfigUtil.equalsIgnoreCase(providerField, "CreatedAt"))
            return "created_at";

        if (ConfigUtil.equalsIgnoreCase(providerField, "UpdatedAt"))
            return "updated_at";

        return null;
    }
}
