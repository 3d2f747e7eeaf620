/*
 * Unit tests for small SQL helpers that need no server: collecting table references from a
 * statement or from a parent table, the byte cap of LimitedBlob, PathTokenizer tokens,
 * PatternWrapper option values, how ColumnDescriptor derives a name, and the deep copy that
 * NamedReferences.clone makes.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.sql.rowset.serial.SerialBlob;
import org.junit.jupiter.api.Test;

class SqlPiecesTest {

  /**
   * Table names in the order the visitor collected them.
   */
  private static List<String> names(ParameterList<TableReference> tables) {
    List<String> names = new ArrayList<String>();
    for (TableReference t : tables) names.add(t.getName());
    return names;
  }

  @Test
  void tableRefVisitorCollectsFromStatementOrParentTable() throws Exception {
    SqlStatement inner = new SqlParser().parse("SELECT * FROM a WHERE f(b.x) = g(c.y, h(d.z)) AND k(e.w) = 1");
    ParameterList<TableReference> found = new ParameterList<TableReference>();
    // a comes first from FROM, then b, c and d from the table qualifiers inside the function calls
    // on both sides of the first comparison, nested calls included.
    TableRefVisitor.collectTables(new TableReference(inner, "v"), found);
    // e is compared with a literal, not with a function call.
    assertEquals(Arrays.asList("a", "b", "c", "d"), names(found));

    ParameterList<TableReference> fromParent = new ParameterList<TableReference>();
    // For a reference with a parent table, only the parent's name is collected and Items is not.
    TableRefVisitor.collectTables(new TableReference("Items", new TableReference(null, null, "Orders", null)), fromParent);
    assertEquals(Arrays.asList("Orders"), names(fromParent));

  }

  @Test
  void limitedBlobCapsTheRunningTotal() throws Exception {
    byte[] data = new byte[150];
    // Each byte holds its own zero-based offset, so the first byte of a read shows where the read
    // began.
    for (int i = 0; i < data.length; i++) data[i] = (byte) i;
    // The 150 source bytes are capped at 100, so length() reports 100.
    LimitedBlob blob = new LimitedBlob(new SerialBlob(data), 100);
    assertEquals(100, blob.length());
    assertEquals(60, blob.getBytes(1, 60).length);
    // Positions are 1-based: 61 is offset 60, and 60 bytes are asked for but only the 40 up to the
    // cap of 100 come back.
    byte[] rest = blob.getBytes(61, 60);
    assertEquals(40, rest.length);
    assertEquals(60, rest[0]);
    // A read that starts past the cap gives an empty array, not an exception.
    assertEquals(0, blob.getBytes(101, 10).length);
    InputStream in = blob.getBinaryStream();
    assertEquals(100, in.readAllBytes().length);
    // After truncate the length is 20, below the cap; writing through setBytes raises
    // SQLException.
    blob.truncate(20);
    assertEquals(20, blob.length());
    assertThrows(java.sql.SQLException.class, () -> blob.setBytes(1, data));
  }

  @Test
  void pathTokenizerSplitsDotsAndIndexes() {
    PathTokenizer tokenizer = new PathTokenizer();
    tokenizer.setPath("a..b['c'][2].d");
    List<String> tokens = new ArrayList<String>();
    while (tokenizer.hasNext()) tokens.add(tokenizer.next());
    // ".." is kept as a token of its own, a quoted bracket gives the bare name c, and a numeric
    // index keeps its brackets as "[2]".
    assertEquals(Arrays.asList("a", "..", "b", "c", "[2]", "d"), tokens);
    // Reading past the end gives null instead of throwing.
    assertNull(tokenizer.next());
  }

  @Test
  void patternWrapperOptionBits() {
    assertTrue(new PatternWrapper("a.b", 0x07).matcher("A\nB").matches());
    assertFalse(new PatternWrapper("a.b", 0x06).matcher("A\nB").matches());
    assertTrue(new PatternWrapper("a.b", 0x03).matcher("a\nb").matches());
    assertFalse(new PatternWrapper("a.b", 0x03).matcher("A\nb").matches());
    // With the one-argument constructor the dot does not match the newline in "a\nb".
    assertFalse(new PatternWrapper("a.b").matcher("a\nb").matches());
  }

  @Test
  void columnDescriptorNameAndNamedReferencesCopy() throws Exception {
    // The name comes from the referenced column, from a ScalarVariant's binding name, and is null
    // for a function call.
    assertEquals("Id", new ColumnDescriptor(new ColumnReference("Id"), null, true, false).getName());
    assertEquals("p", new ColumnDescriptor(new ScalarVariant(new Binding("p")), null, false, false).getName());
    assertNull(new ColumnDescriptor(new FunctionCall("f", new ParameterList<Condition>()), null, false, false).getName());

    ParameterList<TableReference> refs = new ParameterList<TableReference>();
    refs.add(new TableReference(new SqlParser().parse("SELECT * FROM a"), "v"));
    NamedReferences named = new NamedReferences("db", refs);
    // clone copies deeply: the list, each reference and the statement inside it are new objects,
    // and secondary references that were never given stay null.
    NamedReferences copy = (NamedReferences) named.clone();
    assertNotSame(refs, copy.getPrimaryRefs());
    assertNotSame(refs.get(0), copy.getPrimaryRefs().get(0));
    assertNotSame(refs.get(0).getStatement(), copy.getPrimaryRefs().get(0).getStatement());
    assertNull(copy.getSecondaryRefs());
  }
}
