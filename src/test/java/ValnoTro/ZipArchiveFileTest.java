/*
 * Builds gzip files by hand with member() and runs ZipArchiveFile on them through Host, which
 * records the begin and end events, cancels one chosen entry and collects the data passed to the
 * progress events. Each call to extract() handles one entry, and hasNextEntry() tells whether
 * another remains. The test covers extraction to files, cancelling an entry, the final progress
 * percent, WriteToProgressEvent, the error for an unknown config name, and copying in mode 1.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipArchiveFileTest {
    @TempDir
    File dir;

    /** A gzip member with a stored name and comment (FNAME | FCOMMENT). */
    private static byte[] member(String name, String comment, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed header marks that a name and a comment follow.
        out.write(new byte[] {0x1f, (byte) 0x8b, 8, 8 | 16, 0, 0, 0, 0, 0, 3});
        // The name and the comment are each ended by a zero byte, as the header flags require.
        out.write(name.getBytes(StandardCharsets.ISO_8859_1));
        out.write(0);
        out.write(comment.getBytes(StandardCharsets.ISO_8859_1));
        out.write(0);
        // nowrap is true, so the compressed data is raw deflate with no zlib header or checksum,
        // as gzip expects.
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(out, new Deflater(9, true))) {
            deflate.write(data);
            CRC32 crc = new CRC32();
            crc.update(data);
            // finish() flushes the compressed data into out, so the trailer written straight to
            // out after it lands after the data; writing the trailer through deflate would
            // compress it.
            deflate.finish();
            for (long v : new long[] {crc.getValue(), data.length}) {
                // Each value is written as four bytes, least significant first, because write(int)
                // keeps only the low 8 bits; a length of 10 gives 10, 0, 0, 0.
                for (int i = 0; i < 4; i++) out.write((int) (v >> (8 * i)));
            }
        }
        return out.toByteArray();
    }

    /** The events, and cancels the entry whose index is skip. */
    static class Host implements ComponentHost {
        final List<String> events = new ArrayList<>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        int skip = -1;
        int lastPercent = -1;

        public void onBeginFile(int index, boolean[] cancel) {
            events.add("begin " + index);
            // cancel is a one-element array used as an out parameter; assigning it on every call
            // also leaves it false for every other entry.
            cancel[0] = index == skip;
        }

        public void onEndFile(int index) {
            events.add("end " + index);
        }

        public void onProgress(String fileName, byte[] bytes, int count, long processed, int percent) {
            data.write(bytes, 0, count);
            lastPercent = percent;
        }
    }

    @Test
    void extractsEntriesFiresEventsAndCopiesInMode1() throws Exception {
        File gz = new File(dir, "two.gz");
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(member("notes.txt", "first entry", "hello gzip"));
        both.write(member("skipped.txt", "second entry", "not written"));
        Files.write(gz.toPath(), both.toByteArray());
        File out = new File(dir, "out");

        Host host = new Host();
        host.skip = 1;
        ZipArchiveFile zip = new ZipArchiveFile(host, null);
        zip.setArchiveFile(gz.getPath());
        zip.setBaseDirectory(out.getPath());
        assertTrue(zip.hasNextEntry());
        // The first extract handles entry 0, after which FileComment gives that entry's comment.
        zip.extract();
        assertEquals("first entry", zip.resolveConfig(new ConfigProperty("FileComment")));
        assertEquals("hello gzip", Files.readString(new File(out, "notes.txt").toPath()));
        assertTrue(zip.hasNextEntry());
        // Entry 1 is cancelled through skip: it still gets both its begin and end events but no
        // file is written.
        zip.extract();
        assertFalse(zip.hasNextEntry());
        assertFalse(new File(out, "skipped.txt").exists());
        assertEquals(List.of("begin 0", "end 0", "begin 1", "end 1"), host.events);
        // The last progress event reports 100 percent.
        assertEquals(100, host.lastPercent);

        // WriteToProgressEvent: the data comes in the Progress event and no file is written.
        Host events = new Host();
        ZipArchiveFile toEvent = new ZipArchiveFile(events, null);
        // A setting is given as one "name=value" string, while reading one (FileComment above)
        // passes the name alone.
        toEvent.resolveConfig(new ConfigProperty("WriteToProgressEvent=true"));
        toEvent.setArchiveFile(gz.getPath());
        toEvent.setBaseDirectory(new File(dir, "none").getPath());
        // Only one extract, so only the first entry's data reaches the progress events.
        toEvent.extract();
        assertEquals("hello gzip", events.data.toString(StandardCharsets.UTF_8));
        assertFalse(new File(dir, "none/notes.txt").exists());

        ConfigException unknown = assertThrows(ConfigException.class,
                () -> toEvent.resolveConfig(new ConfigProperty("FileDecompressedSize=3")));
        assertTrue(unknown.getMessage().contains("FileDecompressedSize"));

        // Mode 1 copies the source to <name>.uncompressed in the base directory.
        File raw = new File(dir, "data.bin");
        Files.write(raw.toPath(), new byte[] {1, 2, 3, 4, 5});
        ZipArchiveFile copy = new ZipArchiveFile(null, null);
        // In mode 1 the bytes are copied without decompressing.
        copy.setMode(1);
        copy.setArchiveFile(raw.getPath());
        copy.setBaseDirectory(out.getPath());
        copy.extract();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(new File(out, "data.bin.uncompressed").toPath()));
        // Another archive is prepared under its own name; before it is copied it has no size.
        File other = new File(dir, "other.Z");
        Files.write(other.toPath(), new byte[] {6, 7});
        copy.setArchiveFile(other.getPath());
        // For other.Z the output name is "other" with no suffix, unlike data.bin, which became
        // data.bin.uncompressed.
        copy.prepare();
        assertEquals("other", copy.getOutputFileName());
        // The size stays -1 until the file has been extracted.
        assertEquals(-1, copy.getFileSize());
        copy.extract();
        assertArrayEquals(new byte[] {6, 7}, Files.readAllBytes(new File(out, "other").toPath()));
    }
}
