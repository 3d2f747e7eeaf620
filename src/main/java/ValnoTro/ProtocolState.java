/*
 * Holds sequence and acknowledgement counters together with output, incoming and redundancy
 * buffers, and puts all of them back to their starting values through reset.
 */
package ValnoTro;

/**
 * Protocol state control structure.
 */
public class ProtocolState implements Cloneable
{
  private long seqNum           = 0;
  private long lastSeqNum       = 0;
  private long lastTransfer     = -1;
  private long unacknowledged   = 0;
  private long lastAckSeq       = -1;
  private long outofsync        = 0;
  private DataBuffer output = null;

  private int type              = -1;
  private InputQueue incoming = null;
  private DataBuffer redundancy    = null;

  public ProtocolState()
  {
     // The buffers are created before reset is called, because reset clears them and would fail on
     // null.
     output = new DataBuffer();
     incoming = new InputQueue();
     redundancy = new DataBuffer();
     reset();
  }

  /**
   * Resets control structure to initial state.
   */
  public void reset()
  {
    seqNum         = 0;
    lastSeqNum     = 0;
    lastTransfer   = -1;
    unacknowledged = 0;
    lastAckSeq     = -1;
    outofsync      = 0;
    type           = -1;

    incoming.clear();
    output.clear();
    redundancy.clear();
  }

  /**
   * Creates copy of this object.
   *
   * @return The copy.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
      // Object.clone is shallow, so the copy shares the buffer and queue objects with the
      // original; only the counters are copied by value.
      return super.clone();
  }
}
