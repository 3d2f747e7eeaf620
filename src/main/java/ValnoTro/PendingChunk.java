/*
 * Holds one chunk's id and its bytes, appended to a buffer.
 */
package ValnoTro;

class PendingChunk 
{	
	public int chunkId = -1;
	public int chunkOffset = -1;
	public DataBuffer buffer = new DataBuffer();
	public byte[] data = SharedConstants.EMPTY_BYTES;

	public PendingChunk() { }
	/**
	 * Sets only the id and buffer; chunkOffset stays -1 and data stays empty.
	 */
	public PendingChunk(int anId, byte[] data)
	{
		this.chunkId = anId;
		this.buffer.append(data);
	}
}
