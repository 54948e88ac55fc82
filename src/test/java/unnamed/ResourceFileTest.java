/*
 * Writes binary tables and animations to the root of the test class path, then reads them back
 * through ResourceFile, DataRecord and AnimData. A table is a type count byte and its type bytes,
 * then a record count and one int offset per record, then the record bodies. The bodies may be
 * written in any order, because each record is found by its offset. The tests check records read
 * out of order, a missing table, and an animation whose blocks are rotated.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

public class ResourceFileTest {

    /** Writes a table in the layout ResourceFile reads, with the bodies in the order given. */
    static void writeTable(String name, byte[] types, byte[][] bodies, int[] order) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeByte(types.length);
        d.write(types);
        d.writeInt(bodies.length);
        // Offsets are kept by record number but added up in write order. For order {1, 0}, record
        // 1 gets offset 0 and record 0 gets the length of record 1.
        int[] offsets = new int[bodies.length];
        int at = 0;
        for (int i : order) { offsets[i] = at; at += bodies[i].length; }
        for (int o : offsets) d.writeInt(o);
        for (int i : order) d.write(bodies[i]);
        writeResource(name, out.toByteArray());
    }

    /** Puts a file at the root of the test class path, where the game's readers look. */
    static void writeResource(String name, byte[] data) throws Exception {
        // Turns the class path location into a directory, so that a resource path such as /t.bin
        // points to the written file.
        File dir = new File(ResourceFileTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream f = new FileOutputStream(new File(dir, name));
        f.write(data);
        f.close();
    }

    /**
     * Writes one record's fields in this order: an int, a UTF string, a flag as an int, an int
     * list with its count, and a string list with its count. The test's type bytes follow the same
     * order.
     */
    static byte[] body(int n, String s, boolean flag, int[] list, String... names) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(n);
        d.writeUTF(s);
        d.writeInt(flag ? 1 : 0);
        d.writeInt(list.length);
        for (int v : list) d.writeInt(v);
        d.writeInt(names.length);
        for (String v : names) d.writeUTF(v);
        return out.toByteArray();
    }

    @Test
    public void readsRecordsOutOfOrderAndFromTheCache() throws Exception {
        // The bodies are written as record 1 then record 0, so record 0 does not start at offset
        // 0.
        writeTable("t.bin", new byte[] {1, 2, 4, 5, 3},
            new byte[][] {body(7, "草药", true, new int[] {3, 4, 5}, "甲", "乙"), body(-2, "门", false, new int[] {9}, "丙")},
            new int[] {1, 0});
        ResourceFile file = new ResourceFile("/t.bin");
        assertEquals(2, file.getEntryCount());
        // Record 1 is read before record 0, so each read must seek by its offset rather than read
        // on from the last one.
        DataRecord second = file.getRecord(1);
        DataRecord first = file.getRecord(0);
        assertEquals(-2, second.values[0]);
        assertEquals("门", second.getString(1));
        assertFalse(second.getFlag(2));
        assertArrayEquals(new int[] {9}, second.getIntArray(3));
        assertEquals(7, first.values[0]);
        assertEquals("草药", first.getString(1));
        assertTrue(first.getFlag(2));
        assertArrayEquals(new int[] {3, 4, 5}, first.getIntArray(3));
        // The string-list field holds an index into stringRefs, which stores the list's start and
        // then its count. With two names, the last one is at start plus 2 minus 1.
        int list = first.values[4];
        assertEquals("a string list is found by its start and count", "乙",
            first.strings[first.stringRefs[list] + first.stringRefs[list + 1] - 1]);
        assertEquals("丙", second.strings[second.stringRefs[second.values[4]]]);
        // After loadAll, the record comes from the cache and must still read the same.
        file.loadAll();
        assertEquals("门", file.getRecord(1).getString(1));
    }

    @Test
    public void aMissingFileHasNoRecords() {
        // A table that does not exist reports no entries, and reading any record from it throws.
        ResourceFile file = new ResourceFile("/no-such-table.bin");
        assertEquals(0, file.getEntryCount());
        try {
            file.getRecord(0);
            fail("a record of a missing table was read");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void anAnimationReadsTheSameWithItsImageBlockFirst() throws Exception {
        Phone.start();
        DataInputStream in = new DataInputStream(ResourceFileTest.class.getResourceAsStream("/roleAndMap/boss4.ani"));
        // Each block is a type byte, a big-endian short size and its body. It is copied back with
        // the same 3-byte header.
        byte[][] blocks = new byte[in.readByte()][];
        for (int i = 0; i < blocks.length; i++) {
            byte type = in.readByte();
            short size = in.readShort();
            byte[] block = new byte[3 + size];
            block[0] = type;
            block[1] = (byte) (size >> 8);
            block[2] = (byte) size;
            in.readFully(block, 3, size);
            // Rotates the blocks by one place: with 3 blocks, block 0 goes to 1, block 1 to 2, and
            // block 2 to 0. The original last block therefore ends up first.
            blocks[(i + 1) % blocks.length] = block;
        }
        assertEquals("the image block is the last one", -96, blocks[0][0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(blocks.length);
        for (byte[] b : blocks) out.write(b);
        writeResource("first.ani", out.toByteArray());
        // Both layouts must give the same frame counts, frame groups and boxes.
        AnimData last = AnimData.load("/roleAndMap/boss4.ani", "/roleAndMap/");
        AnimData first = AnimData.load("/first.ani", "/roleAndMap/");
        assertArrayEquals(last.frameCount, first.frameCount);
        assertArrayEquals(last.frameGroups, first.frameGroups);
        assertArrayEquals(last.boxes, first.boxes);
        // An image path that does not exist gives null rather than an error.
        assertNull("a missing image is null", AnimationCache.loadImage("/roleAndMap/none.png"));
    }
}
