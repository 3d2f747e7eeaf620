package ValnoTro;

import java.io.ByteArrayOutputStream;

/**
 * Collects bytes appended one array after another.
 */
class ByteArrayBuilder extends ByteArrayOutputStream
{
	public void append(byte[] data)
	{
		writeBytes(data);
	}
}
