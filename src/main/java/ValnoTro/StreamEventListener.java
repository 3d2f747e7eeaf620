/*
 * Listener for stream events, each tied to an int side: begin, name, properties, segments, chunks
 * and end.
 */
package ValnoTro;

interface StreamEventListener extends java.util.EventListener
{


    void onBegin(int side);

    void onName(int side, String name);

    void onProperty(String name, String value);

    void onSideProperty(int side, String name, String value);

    void onSegment(int side, long streamOffset, long size, int width);

    void onEnd(int side);

    void onChunk(int side, long streamOffset, int chunkId, byte[] chunk);

}
