package ValnoTro;

/**
 * Extends SessionPacket to auto-select flag 0x04.
 */
public class FlaggedPacket extends SessionPacket {

  public FlaggedPacket (Object cls, Object soa) {
    super(cls, soa);
    
    // Sets flag 0x04 after the superclass constructor has run.
    setFlags(0x04);
  }
}
