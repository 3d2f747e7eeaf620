package ValnoTro;

/**
 * Packet whose body carries one raw byte array. Compression is tracked as bit 0 of the inherited
 * flags.
 */
class BinaryPacket extends BaseMessage
{
    private byte[] payload = null;

    /** Sets the raw payload bytes.
     *
     * @param payload The byte array.
     */
    public void setPayload(byte[] payload)
    {
        this.payload = payload;
    }

    /** Gets the raw payload bytes.
     *
     * @return The byte array.
     */
    public byte[] getPayload()
    {
        return payload;
    }

    public boolean isCompressed()
    {
        // Only bit 0 is tested; other flag bits do not affect the result.
        return ((getFlags() & 0x1) == 1);
    }

    public void markCompressed()
    {
        setFlags(getFlags() | 0x1);
    }

    @Override
    public byte[] encodePayload()
    {
        ByteStream bs = new ByteStream();
        bs.writeBytes(payload);
        // Data type and body are set before the base encoder runs, so it encodes this payload.
        setType(6);
        setData(bs.toByteArray());
        return super.encodePayload();
    }

    @Override
    public void decodePayload(byte[] bytes)
    {
        super.decodePayload(bytes);

        ByteStream bs = new ByteStream(getData());
        // Replaces any payload set earlier with the bytes read from the decoded body.
        this.payload = bs.readBytes();
    }

}
