/*
 * Serializes a message as its type, its flags and a payload length, followed by the payload, and
 * parses the same layout back. Subclasses change only the payload hooks.
 */
package ValnoTro;

/**
 * Base of the remoting messages: a type, flags and a data block. encode writes the type, the
 * flags, the data length and the data that the encodePayload hook returns; decode reads them back
 * and hands the data to the decodePayload hook.
 */
public class BaseMessage {
    private int type = 0;
    private int flags = 0;
    private byte[] data = SharedConstants.EMPTY_BYTES;

    public void setType(int type) {
        this.type = type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * This is the length of the stored data, which can differ from what a subclass's encodePayload
     * writes.
     */
    public int getPayloadLength() {
        return data.length;
    }

    /**
     * The payload hook runs first, so a subclass may set the type and data inside it.
     */
    public byte[] encode() {
        byte[] payload = encodePayload();
        ByteStream byteStream = new ByteStream();
        byteStream.writeInt(type);
        byteStream.writeInt(flags);
        // The length prefix is taken from the hook's bytes, so whatever a subclass returns is
        // framed correctly.
        byteStream.writeInt(payload.length);
        byteStream.writeBytes(payload);
        return byteStream.toByteArray();
    }

    public void decode(byte[] bytes) {
        ByteStream byteStream = new ByteStream(bytes);
        type = byteStream.readInt();
        flags = byteStream.readInt();
        // The length is read first, and then exactly that many bytes are passed to the payload
        // hook.
        decodePayload(byteStream.readBytes(byteStream.readInt()));
    }

    /**
     * Returns the bytes encode writes as the payload: the data.
     */
    public byte[] encodePayload() {
        return data;
    }

    /**
     * Takes the payload bytes decode read as the data.
     */
    public void decodePayload(byte[] bytes) {
        data = bytes;
    }
}
