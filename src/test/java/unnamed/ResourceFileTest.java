package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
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
        int[] offsets = new int[bodies.length];
        int at = 0;
        for (int i : order) { offsets[i] = at; at += bodies[i].length; }
        for (int o : offsets) d.writeInt(o);
        for (int i : order) d.write(bodies[i]);
        File dir = new File(ResourceFileTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream f = new FileOutputStream(new File(dir, name));
        f.write(out.toByteArray());
        f.close();
    }

    static byte[] body(int n, String s, boolean flag, int[] list) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(n);
        d.writeUTF(s);
        d.writeInt(flag ? 1 : 0);
        d.writeInt(list.length);
        for (int v : list) d.writeInt(v);
        return out.toByteArray();
    }

    @Test
    public void readsRecordsOutOfOrderAndFromTheCache() throws Exception {
        writeTable("t.bin", new byte[] {1, 2, 4, 5},
            new byte[][] {body(7, "草药", true, new int[] {3, 4, 5}), body(-2, "门", false, new int[] {9})},
            new int[] {1, 0});
        ResourceFile file = new ResourceFile("/t.bin");
        assertEquals(2, file.getEntryCount());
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
        file.loadAll();
        assertEquals("门", file.getRecord(1).getString(1));
    }

    @Test
    public void aMissingFileHasNoRecords() {
        ResourceFile file = new ResourceFile("/no-such-table.bin");
        assertEquals(0, file.getEntryCount());
        try {
            file.getRecord(0);
            fail("a record of a missing table was read");
        } catch (RuntimeException expected) {
        }
    }
}
