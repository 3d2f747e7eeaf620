package ValnoTro;

/**
 * Acts only on binary expressions whose two sides are both function calls. Every other node kind
 * is ignored. Matching pairs are handed to FunctionTableVisitor.collect with both shared lists.
 */
final class TableRefVisitor implements NodeVisitor
{

	private final ParameterList<TableRef> fRefTables;
	private final ParameterList<TableRef> fRefParentTables;

	// Constructors


	public TableRefVisitor(ParameterList<TableRef> refTables, ParameterList<TableRef> refParentTables)
	{
		fRefTables = refTables;
		fRefParentTables = refParentTables;
	}

	// Implementation of NodeVisitor

	public void visit(TableRef table) throws FeedException
	{
	}

	public void visit(ColumnRef columnRef) throws FeedException
	{
	}

	public void visit(FunctionCall funcCall) throws FeedException
	{
	}

	public void visit(Expression binaryExpr) throws FeedException
	{

		if (binaryExpr instanceof BinaryExpression)
		{

			BinaryExpression biExpr = (BinaryExpression)binaryExpr;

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

	public void visit(SelectNode select) throws FeedException
	{
	}

	// entry point for collecting the tables a table refers to

	static public void collectTables(TableRef aTable, ParameterList<TableRef> aTableList) throws FeedException
	{
		// A statement takes precedence over a parent table. A table with neither leaves the list
		// untouched.
		if (aTable.hasStatement())
		{
			// make a copy of the Table refs while we are at it
			Statement stmtref = aTable.getStatement();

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
			TableRef parentTab = aTable.getParentTable();
			try
			{
				// create a select* fromable impl of this parent table
				ParameterList<Expression> xitems = new ParameterList<Expression>();
				xitems.add(new StarColumn());
				// Builds a SELECT * over the parent table so the same visitors can run on it as on
				// a real statement.
				SelectStatement selects = new SelectStatement(xitems, null, null, new ParameterList<OrderByItem>(), new ParameterList<GroupByItem>(), false, parentTab, new ParameterList<JoinClause>(), false,
						null, null, false, null);
				applyVisitors(selects, aTableList);
			}
			catch (Exception e)
			{
				throw ErrorUtils.wrap(e, new ErrorBuilder(ErrorSource.SQL, ConfigUtil.getErrorMessage(e)));
			}
		}
	}

	private static void applyVisitors(Statement stmtref, ParameterList<TableRef> aTableList) throws Exception
	{
		// A null or empty input list starts from a new list.
		ParameterList<TableRef> refTables;
		//if user has past in an empty list
		if (aTableList != null && aTableList.size() > 0)
			refTables = (ParameterList<TableRef>)aTableList.clone();
		else
			refTables = new ParameterList<TableRef>();

		// Both visitors add to the same refTables list.
		stmtref.accept(new StatementTableVisitor(refTables, new DefaultTableFilter()));
		stmtref.accept(new FunctionTableVisitor(refTables));
	}

}
