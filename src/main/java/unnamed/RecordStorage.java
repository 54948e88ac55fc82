/*
 * Stores named binary records in one record store. Record 1 is a header: a count byte and the
 * names in order. The data for the name at index i sits in record 2 + i. open loads the names and
 * sets the store name, so it must run before openReader or commit. Writes go into in-memory
 * buffers and reach the store only on commit.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    private String storeName;
    private Vector recordNames = new Vector(2);
    private Hashtable pending = new Hashtable();

    /**
     * If the store is missing or unreadable the error is ignored and the name list stays empty.
     */
    public final void open(String name) {
        this.storeName = name;
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            DataInputStream input =
                    new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            int count = input.readUnsignedByte();
            while (count-- > 0) {
                recordNames.addElement(input.readUTF());
            }
            input.close();
            store.closeRecordStore();
        } catch (Exception err) {
        }
    }

    /**
     * For the second name, index 1, record 3 is read. An unknown name throws an Exception
     * unchecked through rethrow.
     */
    public final DataInputStream openReader(String recordName) {
        try {
            if (!recordNames.contains(recordName)) {
                throw new Exception(recordName + " 记录不存在");
            } else {
                RecordStore store = RecordStore.openRecordStore(storeName, false);
                byte[] data = store.getRecord(2 + recordNames.indexOf(recordName));
                store.closeRecordStore();
                return new DataInputStream(new ByteArrayInputStream(data));
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * A second call for the same name replaces the pending buffer, and its unwritten bytes are
     * lost.
     */
    public final DataOutputStream openWriter(String recordName, boolean overwrite) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        this.pending.put(recordName, buffer);
        return new DataOutputStream(buffer);
    }

    public final void commit(String recordName) {
        try {
            // Names without a pending buffer are ignored.
            if (!pending.containsKey(recordName)) {
                return;
            }
            ByteArrayOutputStream buffer = (ByteArrayOutputStream) pending.get(recordName);
            pending.remove(recordName);
            byte[] data = buffer.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            int idx = recordNames.indexOf(recordName) + 2;
            // A new name is added to the list and the header is rebuilt. The record bytes were
            // already copied by toByteArray, so the buffer can be reused for the header.
            if (idx < 2) {
                recordNames.addElement(recordName);
                buffer.reset();
                DataOutputStream output = new DataOutputStream(buffer);
                // The count is written as one byte and read unsigned by open, so it round-trips up
                // to 255 names.
                output.writeByte(recordNames.size());
                for (int i = 0; i < recordNames.size(); i++) {
                    output.writeUTF((String) recordNames.elementAt(i));
                }
                output.close();
                byte[] header = buffer.toByteArray();
                if (store.getNumRecords() < 1) {
                    store.addRecord(header, 0, header.length);
                } else {
                    store.setRecord(1, header, 0, header.length);
                }
                // Relies on the store handing out record IDs in sequence, so the new record's ID
                // equals 2 plus the name's new index.
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(idx, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // 不声明受检异常而原样抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        new RecordStorage();
    }
}
