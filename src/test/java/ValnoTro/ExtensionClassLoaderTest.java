/*
 * Writes a jar that holds only ProbeDriver's class file. It checks that a loader for that path
 * defines ProbeDriver itself, so its class differs from the test's own copy, while the superclass
 * org.h2.Driver still comes from the parent loader. It then loads the driver through
 * JdbcDriver.load and opens an in-memory H2 connection.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtensionClassLoaderTest {

    /** A driver class that the test's own class path holds too: the jar's copy must win. */
    public static class ProbeDriver extends org.h2.Driver {
    }

    @Test
    void loadsTheJarsClassBeforeTheParentsAndTheRestFromTheParent(@TempDir Path dir) throws Exception {
        // The resource path comes from the binary name, which uses '$' for this nested class, so
        // it matches the class file's real name.
        String entry = ProbeDriver.class.getName().replace('.', '/') + ".class";
        String jar = dir.resolve("probe.jar").toString();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
             InputStream in = ProbeDriver.class.getClassLoader().getResourceAsStream(entry)) {
            out.putNextEntry(new JarEntry(entry));
            in.transferTo(out);
        }

        ExtensionClassLoader loader = ExtensionClassLoader.forPath(jar);
        Class<?> probe = loader.loadClass(ProbeDriver.class.getName());
        // Not the same Class object: the jar's copy was defined before the parent was asked.
        assertNotSame(ProbeDriver.class, probe);
        assertInstanceOf(IsolatedClassLoader.class, probe.getClassLoader());
        assertSame(org.h2.Driver.class, probe.getSuperclass());

        try (Connection c = JdbcDriver.load(ProbeDriver.class.getName(), jar).connect("jdbc:h2:mem:", null)) {
            assertTrue(c.isValid(1));
        }
    }
}
