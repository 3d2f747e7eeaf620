/*
 * Message of type 7 carrying a major and minor version number and optional trailing payload bytes,
 * packed into the base message's data.
 */
package ValnoTro;

class VersionedMessage extends BaseMessage {
    private int versionMajor = 0;
    private int versionMinor = 0;
    private byte[] payload = null;

    public int getVersionMajor() {
        return versionMajor;
    }

    public int getVersionMinor() {
        return versionMinor;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public byte[] encode() {
        ByteStream byteStream = new ByteStream();
        byteStream.writeInt(versionMajor);
        byteStream.writeInt(versionMinor);
        if (payload != null) {
            byteStream.writeBytes(payload);
        }
        setType(7);
        setData(byteStream.toByteArray());
        return super.encode();
    }

    @Override
    public void decode(byte[] data) {
        // The base decode fills getData, so it must run first; the fields are then read in the
        // order encode writes them.
        super.decode(data);
        ByteStream byteStream = new ByteStream(getData());
        versionMajor = byteStream.readInt();
        versionMinor = byteStream.readInt();
        // With no bytes left, payload keeps its previous value.
        if (byteStream.available() > 0) {
            payload = byteStream.readBytes();
        }
    }
}
