/*
 * Collects a response body in memory; getBytes returns a copy of everything written.
 */
package ValnoTro;

import java.io.ByteArrayOutputStream;

/**
 * Receives the body of a response in memory.
 */
public class ContentHandler extends ByteArrayOutputStream {
    public byte[] getBytes() {
        return toByteArray();
    }
}
