package ValnoTro;

import java.io.ByteArrayOutputStream;

/**
 * Bytes held for a channel.
 */
class DataBuffer
    extends ByteArrayOutputStream
{
}
