package ValnoTro;

/** Interface for progress listeners */
public interface ProgressListener {
	void onStatus(int aStatus, String aMessage);

	/**
	 * The current count is a long while the total is an int.
	 */
	void onCount( long aCurrent, int aTotal );
}
