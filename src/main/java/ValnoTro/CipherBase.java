/*
 * One transform's bytes live in data, which transform, the subclass's prepare and
 * CipherCore.process all share. transform stores the input, prepare hands it on, process replaces
 * it with the output, and transform returns whatever data then holds. The settings are checked
 * once, at construction. A core must get init before process, which reads the password and salt
 * init stored.
 */
package ValnoTro;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the keyed transforms. transform puts the input in data and runs the subclass's
 * prepare, which hands data to a CipherCore. The core derives the key and IV from the password,
 * salt and iteration count (PBKDF2) and runs the cipher, both through javax.crypto. The keyed,
 * salted and iterated flags say which of password, salt and iterations the derivation takes.
 */
abstract class CipherBase {
	/** The engines by id: ciphers with a 64-bit block. */
	private static final String[] ENGINES = { "DES", "Blowfish", "RC2" };

	/**
	 * Shared by transform, prepare and process; concurrent transforms on one instance would
	 * overwrite each other's data.
	 */
	protected byte[] data;
	/**
	 * When a flag is false, process ignores that input: an empty password, a new array of the
	 * salt's length in place of the salt, or an iteration count of 1.
	 */
	protected boolean keyed;
	protected boolean salted;
	protected boolean iterated;

	private final int saltBits;
	private final int blockBits;
	private final int engineId;
	private final int iterations;
	private final int keyBits;

	CipherBase(byte[] salt, int saltBits, int blockBits, int engineId, int iterations, int keyBits)
			throws CipherException {
		// The salt's length in bits must equal saltBits, e.g. saltBits 64 needs 8 bytes; null is
		// rejected.
		if (salt == null || salt.length * 8 != saltBits) {
			throw new CipherException("The salt must be " + saltBits / 8 + " bytes.");
		}
		// engineId indexes ENGINES, so only 0, 1 and 2 pass.
		if (engineId < 0 || engineId >= ENGINES.length) {
			throw new CipherException("Unknown engine " + engineId + ".");
		}
		if (iterations < 1) {
			throw new CipherException("The iteration count must be at least 1.");
		}
		this.saltBits = saltBits;
		this.blockBits = blockBits;
		this.engineId = engineId;
		this.iterations = iterations;
		this.keyBits = keyBits;
	}

	/**
	 * Transforms input (encrypts or decrypts, as the core was set up) and returns the result.
	 */
	byte[] transform(byte[] input) throws CipherException {
		data = input;
		try {
			prepare();
		} catch (CipherException e) {
			// Cipher errors pass through as they are; any other exception is wrapped so that
			// callers catch one type.
			throw e;
		} catch (Exception e) {
			throw new CipherException(e);
		}
		return data;
	}

	protected abstract void prepare() throws Exception;

	/**
	 * The cipher engine of a transform.
	 */
	class CipherCore {
		private byte[] password;
		private byte[] salt;
		private String mode;
		private int direction;

		/**
		 * linearMode 0 is CBC with PKCS5 padding, 1 is CTR (the output keeps the input's length).
		 * direction 0 encrypts, 1 decrypts. opt2 has no option other than 0.
		 */
		void init(byte[] password, byte[] salt, long linearMode, int direction, int opt2) throws CipherException {
			if (linearMode != 0 && linearMode != 1) {
				throw new CipherException("Unknown mode " + linearMode + ".");
			}
			if (direction != 0 && direction != 1) {
				throw new CipherException("Unknown direction " + direction + ".");
			}
			if (opt2 != 0) {
				throw new CipherException("Option " + opt2 + " is not supported.");
			}
			// Copies, so later changes to the caller's arrays do not reach the core.
			this.password = password.clone();
			this.salt = salt.clone();
			this.mode = linearMode == 0 ? "CBC/PKCS5Padding" : "CTR/NoPadding";
			this.direction = direction == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		}

		/**
		 * Replaces data with the transformed input.
		 */
		void process(byte[] input) throws GeneralSecurityException, CipherException {
			String engine = ENGINES[engineId];
			// ISO-8859-1 maps each byte to the char of the same code, so every password byte
			// becomes exactly one char.
			char[] chars = keyed ? new String(password, StandardCharsets.ISO_8859_1).toCharArray() : new char[0];
			byte[] usedSalt = salted ? salt : new byte[saltBits / 8];
			// keyBits + blockBits bits are derived: keyBits 128 and blockBits 64 give 24 bytes,
			// the first 16 for the key and the last 8 for the IV.
			PBEKeySpec spec = new PBEKeySpec(chars, usedSalt, iterated ? iterations : 1, keyBits + blockBits);
			byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			spec.clearPassword();
			Cipher cipher = Cipher.getInstance(engine + "/" + mode);
			// The IV is blockBits/8 bytes, so the engine's block must be that size before init
			// receives it.
			if (cipher.getBlockSize() * 8 != blockBits) {
				throw new CipherException(engine + " does not have a " + blockBits + "-bit block.");
			}
			cipher.init(direction, new SecretKeySpec(Arrays.copyOfRange(derived, 0, keyBits / 8), engine),
					new IvParameterSpec(Arrays.copyOfRange(derived, keyBits / 8, derived.length)));
			// In CBC mode a decryption with the wrong password or data can fail here with a
			// padding error, which transform wraps in a CipherException.
			data = cipher.doFinal(input);
		}
	}
}
