/*
 * Checks that KeyedTransform is deterministic for a fixed password and salt, that its output
 * depends on the password and that a second pass with direction 1 restores the input. run fixes
 * every other constructor argument, so password and direction are the only inputs that change.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class KeyedTransformTest {
    private static final byte[] SALT = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final byte[] DATA = "keyed transform data".getBytes(StandardCharsets.UTF_8);

    private static byte[] run(String password, int direction, byte[] input) throws CipherException {
        // Direction 0 turns DATA into output that differs from it, and direction 1 on that output
        // gives DATA back, as the test asserts.
        return new KeyedTransform(password.getBytes(StandardCharsets.UTF_8), SALT, 0, 1000, 0, direction, 0).transform(input);
    }

    @Test
    void sameInputsGiveSameOutputAndAnotherPasswordAnother() throws Exception {
        byte[] once = run("secret", 0, DATA);
        assertArrayEquals(once, run("secret", 0, DATA));
        assertFalse(java.util.Arrays.equals(once, run("other", 0, DATA)));
        assertFalse(java.util.Arrays.equals(DATA, once));
        assertArrayEquals(DATA, run("secret", 1, once));
        // The constructor throws for a one-byte password with a four-byte salt, so bad arguments
        // fail before any transform runs.
        assertThrows(CipherException.class, () -> new KeyedTransform(new byte[] {1}, new byte[4], 0, 1000, 0, 0, 0));
    }
}
