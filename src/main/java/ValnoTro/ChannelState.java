/*
 * Holds one channel's state on top of ChannelBase: a statement handle, input and output buffers
 * and a position counter.
 */
package ValnoTro;

class ChannelState
    extends ChannelBase
{
  public StatementHandle statement = null;
  public DataBuffer inputBuffer = new DataBuffer();
  public DataBuffer outputBuffer = new DataBuffer();
  public int position = 0;

  public ChannelState (int id, int flags, DataBuffer message) {
    super(id, flags, message);
  }

}
