package ValnoTro;

import java.util.Vector;

/**
 * ResultSet Packet
 */
class ResultSetPacket extends BaseMessage {
  /**
   * Create a new <code>ResultSetPacket</code> instance.
   */
  public ResultSetPacket (SessionContext context) {
      this.context = context;
  }

  /**
   * Returns the rows in this result set.
   */
  public Vector getRows () {
      return rows;
  }
  
  /**
   * Check the flag bit 4.
   */
  public boolean hasFlagBit4 () {
      // Tests only the 0x04 bit; other bits in the flags do not affect the result.
      return (getFlags() & 4) == 4;
  }

  /**
   * Encode the payload and overhead to the bytes.
   */
  @Override
  public byte[] encode () {
      ByteStream byteStr = new ByteStream();

      // Encode the extra field length, sequence and payload.
      if (extraLength > 0) {
          // The length is stored in a single byte and read back masked to 0..255, so only lengths
          // up to 255 round-trip.
          byteStr.writeByte(extraLength);
          // Flag 0x08 tells decode that the length byte comes first. Without it, decode would take
          // that byte as part of the sequence.
          int flag = getFlags() | 0x08;
          setFlags(flag);
      }
      // Wrapped layout: [length byte if extras][4-byte sequence][payload][extraLength zero bytes].
      byteStr.writeInt(sequenceId);
      byteStr.writeBytes(payload);
      if (extraLength > 0) {
          // Padding is all zero bytes, extraLength of them, placed after the payload.
          byte[] extras = new byte[extraLength];
          byteStr.writeBytes(extras);
      }

      // Encode the overhead with the command type and payload(command type,
      // extra field length, sequence and payload)
      setType(5);
      // Reads from this class's own payload field and writes the base payload, so a second encode
      // does not wrap the wrapped bytes.
      setData(byteStr.toByteArray());
      return super.encode();
  }

  /**
   * Decode the bytes to the payload and overhead.
   */
  @Override
  public void decode (byte[] messageBytes) {
      super.decode(messageBytes);
      ByteStream byteStr = new ByteStream(getData());
      int fieldLength = getPayloadLength();
      int flag = getFlags();

      // Check if there is the extra field.
      if ((flag & 0x08) == 0x08) {
          // The mask turns the signed byte into 0..255 before it is used as a length.
          extraLength = byteStr.readByte() & 0xFF;
          // 1 byte is for the extra field length, the rest are for the sequence and
          // payload.
          fieldLength = fieldLength - 1 - extraLength;
      }

      // Extract all the bytes in the field include the sequence, payload and extra field.
      sequenceId = byteStr.readInt();
      // fieldLength covers the sequence and payload only. Example: base payload 20 bytes, flag
      // 0x08, extras 3 gives 20-1-3=16, which is 4 sequence bytes and 12 payload bytes.
      payload = byteStr.readBytes(fieldLength - 4);
      rows = RowParser.parseRows(payload, 0, payload.length, context);
  }

  // Private members
  private int extraLength = 0;
  private int sequenceId = 0;
  private byte[] payload = null;
  private Vector rows = new Vector<>();
  private SessionContext context = null;
}
