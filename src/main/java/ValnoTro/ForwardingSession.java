/*
 * Stands in for a DataItem by passing each overridden call to whatever item the wrapped
 * FeedContext returns from getItem at the moment of the call. Because the item is looked up on
 * every call rather than stored, a change of the context's current item takes effect at once.
 * Return values and exceptions come back from that item unchanged.
 */
package ValnoTro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Forwards every call to the current item of the wrapped context.
 */
public class ForwardingSession
    extends DataItem
{
  /**
   * Never reassigned after construction; if it is null, every forwarded call fails with
   * NullPointerException.
   */
  private FeedContext session = null;
  String separator = "_";

  /**
   * Constructor.
   */
  public ForwardingSession (FeedContext session) {
    // Stores the context itself, not its current item, so later item changes are followed.
    this.session = session;
  }

  @Override
  public void addAttribute (String attname, String value) {
    session.getItem().addAttribute(attname, value);
  }

  @Override
  public void addParent (DataItem parent) {
    session.getItem().addParent(parent);
  }

  @Override
  public void setValue (String value, String attType)
    throws FeedException
  {
    session.getItem().setValue(value, attType);
  }

  @Override
  public void filterBy (String options)
    throws FeedException
  {
    session.getItem().filterBy(options);
  }

  /**
   * Clears the parents of the item that is current at call time; after the context switches items,
   * the new item keeps its own parents.
   */
  @Override
  public void clearParents ()
  {
    session.getItem().clearParents();
  }

  /**
   * The subset comes from the current item and is returned without being wrapped in a forwarding
   * object.
   */
  @Override
  public DataItem extractSubset (String path, boolean flag)
    throws FeedException
  {
    return session.getItem().extractSubset(path, flag);
  }

  @Override
  public void mergeFrom (DataItem merge, boolean flag)
    throws FeedException
  {
    session.getItem().mergeFrom(merge, flag);
  }

  @Override
  public String lookupValue (String name, boolean flag)
    throws FeedException
  {
    return session.getItem().lookupValue(name, flag);
  }

  @Override
  public String getIndexedValue (String name, boolean flag, int index)
    throws FeedException
  {
    return session.getItem().getIndexedValue(name, flag, index);
  }

  @Override
  public int countValues (String name, boolean flag)
    throws FeedException
  {
    return session.getItem().countValues(name, flag);
  }

  /**
   * The Vector is whatever the current item returns; this class adds no copy or wrapping.
   */
  @Override
  public Vector findValues (String name, boolean flag)
  {
    return session.getItem().findValues(name, flag);
  }

  @Override
  public String getFirstValue (String name, boolean flag)
  {
    return session.getItem().getFirstValue(name, flag);
  }

  @Override
  public ArrayList getParents ()
  {
    return session.getItem().getParents();
  }

  @Override
  public String getAttribute (String attname)
  {
    return session.getItem().getAttribute(attname);
  }

  @Override
  public HashMap getAttributes ()
  {
    return session.getItem().getAttributes();
  }

  @Override
  public Vector matchNames (String names, boolean flag)
  {
    return session.getItem().matchNames(names, flag);
  }

  @Override
  public void removeAttribute (String attname, String value)
    throws FeedException
  {
    session.getItem().removeAttribute(attname, value);
  }

  /**
   * Returns the item's boolean result and declares no exception, unlike setAttribute, which may
   * throw FeedException.
   */
  @Override
  public boolean trySetAttribute (String attname, String value)
  {
    return session.getItem().trySetAttribute(attname, value);
  }

  @Override
  public void setAttribute (String attname, String value)
    throws FeedException
  {
    session.getItem().setAttribute(attname, value);
  }

  @Override
  public void putAttribute (String attname, String value)
  {
    session.getItem().putAttribute(attname, value);
  }

  @Override
  public void setValuesFor (String name, Vector data)
  {
    // The data is handed to the current item as given.
    session.getItem().setValuesFor(name, data);
  }
}
