/*
 * Wraps a password-initialized CipherCore in a CipherBase whose prepare step hands the inherited
 * data buffer to that core.
 */
package ValnoTro;

class KeyedTransform extends CipherBase {
	private CipherCore engine;

	KeyedTransform(byte[] password, byte[] salt, int engine_id, int iterations, long linear_mode, int opt1, int opt2)
			throws CipherException {
		super(salt, 64, 64, engine_id, iterations, 64);

		engine = new CipherCore();
		engine.init(password, salt, linear_mode, opt1, opt2);

		// These flags are set only after init succeeds, since a throwing init aborts construction
		// first.
		keyed = true;
		salted = true;
		iterated = true;
	}

	@Override
	protected void prepare() throws Exception {
		engine.process(data);
	}
}
