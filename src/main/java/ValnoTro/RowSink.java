/*
 * Sink for row-level output: entries, pairs, plain, timed and log records, status, level and mode
 * settings, numeric values and boolean arrays, declared only as signatures.
 */
package ValnoTro;

public interface RowSink extends Sink {

  void addEntry(String item,int index, String description);

  void addPair(String a,String b);

  void addRecord(String a, String b, String c);

  void setRecord(String a, String b, String c);

  void addTimedRecord(String a, String b, String c, String e,String start, long time);

  void addLogRecord(String a, long b, String c, String e, String start, String value1, String value2, String value3, String value4);

  void setStatus(int index, String a);

  void setLevel(int a);

  void addNumeric(int index, long value, int num, String column);

  void setMode(int a);
  
  void setBooleans(String item,boolean[] values);
}
