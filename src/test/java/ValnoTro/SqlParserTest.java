/*
 * Checks the tree that SqlParser builds for SELECT, EXECUTE and TRUNCATE statements, the errors it
 * raises, how a parsed WHERE condition evaluates against a row, and how Ordering.compare sorts
 * rows. Rows are plain functions from column name to value built by row(), and where() parses a
 * condition by wrapping it in a fixed SELECT, so evaluation is tested without any driver or
 * server.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import org.junit.jupiter.api.Test;

class SqlParserTest {

  /**
   * Names are lowercased both when stored and when looked up, so a lookup ignores case; an unknown
   * name and a stored null both give null. pairs must hold name and value alternately, with a
   * String at every even index.
   */
  private static Function<String, Object> row(Object... pairs) {
    Map<String, Object> map = new HashMap<String, Object>();
    for (int i = 0; i < pairs.length; i += 2) map.put(((String) pairs[i]).toLowerCase(), pairs[i + 1]);
    return name -> map.get(name.toLowerCase());
  }

  /**
   * The fixed prefix is 22 characters long, which shifts every error position reported for the
   * condition by 22.
   */
  private static Condition where(String condition) throws Exception {
    return ((SelectQuery) new SqlParser().parse("SELECT * FROM T WHERE " + condition)).getWhere();
  }

  @Test
  void parsesStatementShapes() throws Exception {
    // One statement covers DISTINCT, a qualified column, schema, alias, an escaped quote, nested
    // parentheses, IN with a parameter, NOT, a mixed ORDER BY and LIMIT with a parameter for the
    // OFFSET. Its three '?' marks become the parameters in the order they appear, so index 2 is
    // the offset.
    SelectQuery q = (SelectQuery) new SqlParser().parse(
        "select distinct Id, t.Name from dbo.Chats t where Name = 'it''s' and (Id in (1, ?) or not CreatedAt >= ?) order by CreatedAt desc, Id limit 10 offset ?");
    assertTrue(q.isDistinct());
    assertEquals(2, q.getItems().size());
    assertEquals("Chats", q.getFirstTable().getName());
    assertEquals("dbo", q.getFirstTable().getSchema());
    assertEquals("t", q.getFirstTable().getAlias());
    BinaryCondition and = (BinaryCondition) q.getWhere();
    assertEquals(LogicalOperator.And, and.getOperator());
    ColumnScalar name = (ColumnScalar) and.getLeft();
    assertEquals("Name", name.getColumnName());
    // The doubled quote in 'it''s' reads as a single quote.
    assertEquals("it's", ((ScalarVariant) name.getRight()).getBinding().getValue(null));
    LogicalOr or = (LogicalOr) and.getRight();
    ColumnScalar in = (ColumnScalar) or.getLeft();
    assertEquals(Operator.IN, in.getOperator());
    assertEquals(2, in.getValues().size());
    // The IN node's parent is the OR that holds it, not the outer AND.
    assertSame(or, in.getParent());
    assertEquals(Operator.BIGGER_EQUAL, ((ColumnScalar) ((NotScalar) or.getRight()).getOperand()).getOperator());
    assertEquals("CreatedAt", q.getOrderings().get(0).getColumnName());
    assertEquals(SortDirection.Desc, q.getOrderings().get(0).getDirection());
    // Id has no direction, so it takes Asc.
    assertEquals(SortDirection.Asc, q.getOrderings().get(1).getDirection());
    assertEquals(3, q.getParameters().size());
    // The offset parameter must be set before getOffsetValue. applyLimit on 0..19 then skips 5
    // rows and keeps 10, which gives 5..14.
    q.getParameters().get(2).setValue(5);
    assertEquals(10, q.getLimitValue());
    assertEquals(5, q.getOffsetValue());
    List<Integer> rows = new ArrayList<Integer>();
    for (int i = 0; i < 20; i++) rows.add(i);
    assertEquals(Arrays.asList(5, 6, 7, 8, 9, 10, 11, 12, 13, 14), q.applyLimit(rows));

    // A value compared with a column is turned around.
    ColumnScalar turned = (ColumnScalar) where("5 < Id");
    assertEquals("Id", turned.getColumnName());
    assertEquals(Operator.BIGGER, turned.getOperator());

    // Arguments are name = value pairs; the @ before a name is not kept, and the trailing
    // semicolon is accepted.
    ExecStatement exec = (ExecStatement) new SqlParser().parse("EXECUTE DownloadFile FileId = 'f1', @WriteToFile = ?;");
    assertEquals("DownloadFile", exec.getTable().getName());
    assertEquals("WriteToFile", exec.getArguments().get(1).getName());
    assertEquals(1, exec.getParameters().size());

    // The double quotes are removed and the space in the name is kept.
    DdlStatement truncate = (DdlStatement) new SqlParser().parse("TRUNCATE TABLE \"My Table\"");
    assertEquals("My Table", truncate.getTable().getName());

    // A missing table, a comparison with no value, a DELETE and an unterminated string must all
    // fail with an error whose source is SQL.
    for (String bad : new String[] { "SELECT * FROM", "SELECT Id FROM T WHERE Id ==", "DELETE FROM T", "SELECT * FROM T WHERE Name = 'x" }) {
      FeedException e = assertThrows(FeedException.class, () -> new SqlParser().parse(bad), bad);
      assertEquals(ErrorSource.SQL, ErrorUtils.getErrorInfo(e).getSource());
    }
    // The position counts from 1: the second '=' is at index 27 of the full statement (22 for the
    // prefix, then "Id = "), so the message gives 28.
    assertEquals("Malformed SQL statement: expected a value but found '=' at position 28.",
        assertThrows(FeedException.class, () -> new SqlParser().parse("SELECT * FROM T WHERE Id = = 1")).getMessage());
  }

  @Test
  void evaluatesConditionsOnRows() throws Exception {
    // Id is a Long while the literals compared with it are the string '7' and the number 7.0, so
    // values are compared by their value and not by their Java type.
    Function<String, Object> r = row("Id", 7L, "Name", "Alpha", "Note", null, "CreatedAt", "2024-05-01T10:00:00Z");
    // 'name' finds the Name column because row() ignores case. LIKE does not ignore case, as the
    // next line shows: 'al%' fails on Alpha.
    assertTrue(where("Id = '7' AND name LIKE 'Al%a' AND Note IS NULL").matches(r));
    assertFalse(where("Name LIKE 'al%'").matches(r));
    // The underscore stands for exactly one character, so 'B_' cannot match the five-letter Alpha
    // and NOT LIKE is true.
    assertTrue(where("Name NOT LIKE 'B_'").matches(r));
    assertTrue(where("Id IN (1, 7.0) AND Id NOT IN (8)").matches(r));
    // A full timestamp string compared with a date-only literal: the first disjunct is false and
    // this one carries the OR.
    assertTrue(where("Id > 10 OR CreatedAt >= '2024-05-01'").matches(r));
    assertTrue(where("NOT (Id <> 7) AND Note IS NULL AND Name IS NOT NULL").matches(r));
    // Unknown: a NULL compared is neither true nor false, and NOT keeps it unknown.
    assertNull(where("Note = 'x'").test(r));
    assertFalse(where("NOT Note = 'x'").matches(r));
    // 7 is not 1, and a comparison with NULL is unknown, so IN gives unknown and the row does not
    // match; NOT on unknown stays unknown (next line).
    assertFalse(where("Id IN (1, NULL)").matches(r));
    assertFalse(where("NOT Id IN (1, NULL)").matches(r));
    // OR is true when one side is true even if the other is unknown; AND with an unknown side does
    // not match.
    assertTrue(where("Note = 'x' OR Id = 7").matches(r));
    assertFalse(where("Note = 'x' AND Id = 7").matches(r));
    // The string "10" is compared as a number: as text it would sort before "9".
    assertTrue(where("Id > 9").matches(row("Id", "10")));
    // A Timestamp value accepts both the ISO form with T and Z and the form with a space in its
    // literals.
    assertTrue(where("At > '2024-05-01T09:00:00Z' AND At < '2024-05-01 11:00:00'")
        .matches(row("At", java.sql.Timestamp.from(java.time.Instant.parse("2024-05-01T10:00:00Z")))));
    assertFalse(where("Name > 'alpha'").matches(r));
    // Both the Boolean TRUE and the string "false" compare equal to their boolean literals.
    assertTrue(where("On = TRUE AND Off = false").matches(row("On", Boolean.TRUE, "Off", "false")));
    // A comparison with a parameter still parses to a ColumnScalar, before any value is bound.
    assertTrue(where("CreatedAt < ?") instanceof ColumnScalar);

    SelectQuery q = (SelectQuery) new SqlParser().parse("SELECT * FROM T ORDER BY Grp, Id DESC");
    List<Function<String, Object>> rows = new ArrayList<Function<String, Object>>(Arrays.asList(
        row("Grp", "b", "Id", 1), row("Grp", "a", "Id", 2), row("Grp", null, "Id", 3), row("Grp", "a", "Id", 10)));
    // List.sort takes no checked exception, so the FeedException from Ordering.compare is wrapped
    // in an unchecked one.
    rows.sort((a, b) -> {
      try {
        return Ordering.compare(q.getOrderings(), a, b);
      }
      catch (FeedException e) {
        throw new IllegalStateException(e);
      }
    });
    List<Object> ids = new ArrayList<Object>();
    for (Function<String, Object> x : rows) ids.add(x.apply("Id"));
    // A null Grp sorts first, then "a" with Id descending (10 before 2, compared as numbers), then
    // "b", which gives 3, 10, 2, 1.
    assertEquals(Arrays.asList(3, 10, 2, 1), ids);
  }
}
