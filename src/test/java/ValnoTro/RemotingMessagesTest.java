/*
 * Checks that several message classes encode and decode back to identical bytes, and checks two
 * buffer types. wire builds raw message bytes through BaseMessage. The rows that ResultSetPacket
 * decodes from resultSetData depend on the column count held in the SessionContext it shares.
 * Other tests check that FixedByteBuffer refuses a write past its capacity and that
 * ProtocolState.reset empties its private buffers in place.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class RemotingMessagesTest {

    /** A message as it comes off the wire: type, flags and data. */
    private static byte[] wire(int type, int flags, byte[] data) {
        BaseMessage m = new BaseMessage();
        m.setType(type);
        m.setFlags(flags);
        m.setData(data);
        return m.encode();
    }

    /**
     * With extras above zero, the body starts with that count and ends with that many zero bytes.
     * The sequence int and four length-prefixed strings sit between them.
     */
    private static byte[] resultSetData(int extras) {
        ByteStream s = new ByteStream();
        if (extras > 0) {
            s.writeByte(extras);
        }
        s.writeInt(42);                   // sequence
        for (String v : new String[] {"a", "bc", "d", ""}) {   // two rows of two columns
            s.writeInt(v.length());
            s.writeBytes(v.getBytes());
        }
        s.writeBytes(new byte[extras]);
        return s.toByteArray();
    }

    @Test
    void messagesRoundTrip() {
        SessionContext ctx = new SessionContext();
        // Two columns split the four strings into two rows: "a","bc" and "d","".
        ctx.columnCount = 2;
        for (int extras : new int[] {0, 3}) {
            // The flags differ depending on whether extras are present, and both layouts must
            // decode to the same rows and re-encode to the input bytes.
            byte[] in = wire(5, extras > 0 ? 0x0C : 0x04, resultSetData(extras));
            ResultSetPacket rs = new ResultSetPacket(ctx);
            rs.decode(in);
            Vector rows = rs.getRows();
            assertEquals(2, rows.size());
            // A zero length decodes to an empty array rather than null, as the second row's last
            // value shows.
            assertArrayEquals(new byte[][] {"d".getBytes(), new byte[0]}, (byte[][]) rows.get(1));
            assertTrue(rs.hasFlagBit4());
            assertArrayEquals(in, rs.encode());
        }
        // A fresh SessionContext gives no rows from the same body, so the context's column count
        // drives how rows are read.
        ResultSetPacket none = new ResultSetPacket(new SessionContext());
        none.decode(wire(5, 0x04, resultSetData(0)));
        assertEquals(0, none.getRows().size());

        // The bytes after the two version ints are optional: without them getPayload is null, and
        // in both cases re-encoding reproduces the input.
        for (boolean withPayload : new boolean[] {false, true}) {
            ByteStream s = new ByteStream();
            s.writeInt(2);
            s.writeInt(7);
            if (withPayload) {
                s.writeBytes(new byte[] {1, 2});
            }
            byte[] in = wire(7, 0, s.toByteArray());
            VersionedMessage vm = new VersionedMessage();
            vm.decode(in);
            assertEquals(2, vm.getVersionMajor());
            assertEquals(7, vm.getVersionMinor());
            assertArrayEquals(withPayload ? new byte[] {1, 2} : null, vm.getPayload());
            assertArrayEquals(in, vm.encode());
        }

        BinaryPacket bp = new BinaryPacket();
        bp.setPayload(new byte[] {9, 8, 7});
        bp.markCompressed();
        BinaryPacket bp2 = new BinaryPacket();
        bp2.decode(bp.encode());
        // The compressed mark survives an encode and decode into a separate packet.
        assertTrue(bp2.isCompressed());
        assertArrayEquals(new byte[] {9, 8, 7}, bp2.getPayload());
        // Overwriting the flags with 0x2 clears the compressed mark, which shows the mark is
        // carried in the flags.
        bp.setFlags(0x2);
        bp2.decode(bp.encode());
        assertFalse(bp2.isCompressed());

        FlaggedPacket fp = new FlaggedPacket(null, null);
        fp.setData(new byte[] {5});
        BaseMessage back = new BaseMessage();
        back.decode(fp.encode());
        // FlaggedPacket encodes as a BaseMessage whose flags are 0x04 even though only data was
        // set.
        assertEquals(0x04, back.getFlags());
        assertArrayEquals(new byte[] {5}, back.getData());
    }

    @Test
    void fixedBufferRefusesOverflow() throws Exception {
        FixedByteBuffer buf = new FixedByteBuffer(8, null);
        buf.write(new byte[] {1, 2, 3, 4, 5, 6}, 0, 6);
        // Capacity 8 with 6 bytes written leaves room for 2, so writing 3 must throw.
        assertThrows(Exception.class, () -> buf.write(new byte[] {7, 8, 9}, 0, 3));
        // After the refused write the position is still 6 and the last two bytes are zero, so
        // nothing is partly written.
        assertEquals(6, buf.getPosition());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 0, 0}, buf.getBuffer());
    }

    @Test
    void protocolResetClearsBuffers() throws Exception {
        ProtocolState state = new ProtocolState();
        Object[] buffers = new Object[3];
        String[] names = {"output", "redundancy", "incoming"};
        for (int i = 0; i < 3; i++) {
            // The buffers are private, so reflection fetches the very instances that reset has to
            // empty.
            Field f = ProtocolState.class.getDeclaredField(names[i]);
            f.setAccessible(true);
            buffers[i] = f.get(state);
        }
        ((DataBuffer) buffers[0]).write(1);
        ((DataBuffer) buffers[1]).write(2);
        ((InputQueue) buffers[2]).add(new PendingChunk(1, new byte[] {3}));
        // reset must clear these objects in place, because references taken beforehand are checked
        // afterwards.
        state.reset();
        assertEquals(0, ((DataBuffer) buffers[0]).size());
        assertEquals(0, ((DataBuffer) buffers[1]).size());
        assertTrue(((InputQueue) buffers[2]).isEmpty());
    }
}
