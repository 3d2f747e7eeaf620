/*
 * Holds one shared zero-length byte array, which StreamUtil passes when reporting progress.
 */
package ValnoTro;

class SharedConstants
{
	public static final byte[] EMPTY_BYTES = new byte[0];
}
