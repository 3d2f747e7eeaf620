package ValnoTro;

/**
 * Acts only on binary expressions whose two sides are both function calls. Every other node kind
 * is ignored. Matching pairs are handed to FunctionTableVisitor.collect with both shared lists.
 */
final class TableRefVisitor implements Visitor
{

	private final ParameterList<TableReference> fRefTables;
	private final ParameterList<TableReference> fRefParentTables;

	// Constructors


	public TableRefVisitor(ParameterList<TableReference> refTables, ParameterList<TableReference> refParentTables)
	{
		fRefTables = refTables;
		fRefParentTables = refParentTables;
	}

	// Implementation of Visitor

	public void visit(TableReference table) throws FeedException
	{
	}

	public void visit(ColumnReference columnRef) throws FeedException
	{
	}

	public void visit(FunctionCall funcCall) throws FeedException
	{
	}

	public void visit(Expression expression) throws FeedException
	{

		if (expression instanceof BinaryExpression)
		{

			BinaryExpression biExpr = (BinaryExpression)expression;

			// A comparison with a column or literal on either side adds nothing, so both sides
			// must be function calls.
			if (false == (biExpr.getLeft() instanceof FunctionCall)) 
				return;
			if (false == (biExpr.getRight() instanceof FunctionCall))
				return;

			FunctionCall lFun = (FunctionCall)biExpr.getLeft();
			FunctionCall rFun = (FunctionCall)biExpr.getRight();

			FunctionTableVisitor.collect(lFun,fRefTables, fRefParentTables);
			FunctionTableVisitor.collect(rFun,fRefTables, fRefParentTables);
		}

		return;
	}

	public void visit(SelectQuery select) throws FeedException
	{
	}

	// entry point for collecting the tables a table refers to

	static public void collectTables(TableReference aTable, ParameterList<TableReference> aTableList) throws FeedException
	{
		// A statement takes precedence over a parent table. A table with neither leaves the list
		// untouched.
		if (aTable.hasStatement())
		{
			// make a copy of the Table refs while we are at it
			SqlStatement stmtref = aTable.getStatement();

			try
			{
				applyVisitors(stmtref, aTableList);
			}
			catch(Exception e)
			{
				// Any failure from the visitors is rethrown as an SQL error carrying the original
				// message.
				throw ErrorUtils.wrap(e, new ErrorBuilder(ErrorSource.SQL, ConfigUtil.getErrorMessage(e)));
			}
		}
		else if (aTable.hasParentTable())
		{
			// just find the table refs of the parent
			TableReference parentTab = aTable.getParentTable();
			try
			{
				// create a select* fromable impl of this parent table
				ParameterList<Expression> items = new ParameterList<Expression>();
				items.add(new StarColumn());
				// Builds a SELECT * over the parent table so the same visitors can run on it as on
				// a real statement.
				SelectQuery select = new SelectQuery(items, null, null, new ParameterList<Ordering>(), new ParameterList<QueryElement>(), false, parentTab, new ParameterList<GroupingExpression>(), false,
						null, null, false, null);
				applyVisitors(select, aTableList);
			}
			catch (Exception e)
			{
				throw ErrorUtils.wrap(e, new ErrorBuilder(ErrorSource.SQL, ConfigUtil.getErrorMessage(e)));
			}
		}
	}

	private static void applyVisitors(SqlStatement stmtref, ParameterList<TableReference> aTableList) throws Exception
	{
		// The tables are added to the given list; a null list starts a new one.
		ParameterList<TableReference> refTables;
		if (aTableList != null)
			refTables = aTableList;
		else
			refTables = new ParameterList<TableReference>();

		// Both visitors add to the same refTables list.
		stmtref.accept(new StatementTableVisitor(refTables, new DefaultTableFilter()));
		stmtref.accept(new FunctionTableVisitor(refTables));
	}

}
