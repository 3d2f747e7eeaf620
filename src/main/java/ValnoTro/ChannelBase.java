/*
 * Holds a channel's id, flags and message buffer as mutable fields.
 */
package ValnoTro;

class ChannelBase
{
  public int id;
  public int flags;
  public DataBuffer message;

  public ChannelBase (int id, int flags, DataBuffer message) {
    this.id = id;
    this.flags = flags;
    this.message = message;
  }

}
