/*
 * A marker node with no data; visitors recognise it by its type.
 */
package ValnoTro;

/**
 * The * of SELECT *: every column of the table.
 */
public class StarColumn extends Expression {

  @Override
  public void accept(Visitor visitor) throws Exception {
    visitor.visit(this);
  }
}
