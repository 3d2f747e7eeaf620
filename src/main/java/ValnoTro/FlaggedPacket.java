package ValnoTro;

/**
 * Extends BaseMessage to auto-select flag 0x04.
 */
public class FlaggedPacket extends BaseMessage {

  public FlaggedPacket (Object cls, Object soa) {
    super();
    
    // Sets flag 0x04 after the superclass constructor has run.
    setFlags(0x04);
  }
}
