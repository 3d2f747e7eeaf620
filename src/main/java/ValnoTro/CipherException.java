/*
 * Signals bad cipher settings or a failed transform.
 */
package ValnoTro;

/**
 * A cipher could not be set up or could not transform its data.
 */
class CipherException extends Exception {
	CipherException(String message) {
		super(message);
	}

	/**
	 * Takes the cause's message as its own.
	 */
	CipherException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
