/*
 * Keeps int lists and strings in MIDP record stores, one per record id. The writers serialise with
 * Data streams and hand the bytes to write, which creates the store and any records up to the id.
 * The readers get the record back through read. Reading a missing store or record throws
 * RuntimeException, while recordSize and deleteRecord treat a missing store as empty or already
 * gone.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore {

    public void writeInts(String store, int[] values, int id) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Ints go in order at 4 bytes each, so readInts must ask for the same count; reading
            // past the end throws.
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
        } catch (IOException e) {
        }
        write(store, bytes.toByteArray(), id);
    }

    public int[] readInts(String store, int count, int id) {
        DataInputStream in = read(store, id);
        int[] values = new int[count];
        try {
            for (int i = 0; i < count; i++) {
                values[i] = in.readInt();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return values;
    }

    public void writeString(String store, String s, int id) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new DataOutputStream(bytes).writeUTF(s);
        } catch (IOException e) {
        }
        write(store, bytes.toByteArray(), id);
    }

    public String readString(String store, int id) {
        try {
            return read(store, id).readUTF();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public int recordSize(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            try {
                // This is always record 1, where writeInts puts its list when called with id 1. A
                // missing store or record gives 0.
                return rs.getRecordSize(1);
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return 0;
        }
    }

    public void deleteRecord(String store) {
        try {
            RecordStore.deleteRecordStore(store);
        } catch (RecordStoreException e) {
        }
    }

    // a store or record that is not there throws
    private DataInputStream read(String store, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            try {
                // The stream is built over the record's bytes before finally closes the store.
                return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // makes the store and the records up to id where they are not there yet
    private void write(String store, byte[] data, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                // Record ids start at 1 and grow by one. For a new store and id 3, empty records
                // 1, 2 and 3 are added, then record 3 is set.
                while (rs.getNextRecordID() <= id) {
                    rs.addRecord(null, 0, 0);
                }
                rs.setRecord(id, data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
