/*
 * Saves and loads an int array in a named MIDP record store, one record per element, each encoded
 * from a kind 2 Payload by ValueCodec. Element i maps to record ID i + 1, so stored values are
 * expected in ID order from 1. Every method returns 0 on success and -1 after any exception, first
 * closing the store it had opened.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
    /**
     * RecordStore.setRecord throws InvalidRecordIDException for an ID that does not exist yet, so
     * this only overwrites records already created, for example by appendRecords on an empty
     * store. Records written before a failure keep their new values.
     */
    public static int setRecords(int[] v, String name) {
        RecordStore rs = null;
        byte[] b = null;
        int size = v.length;

        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs == null) {
                return -1;
            } else {
                for (int i = 0; i < size; i++) {
                    b = (new ValueCodec()).toBytes(new Payload(v[i]));
                    rs.setRecord(i + 1, b, 0, b.length);
                }

                rs.closeRecordStore();
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Set  Error:" + e.toString());
            close(rs);
            return -1;
        }
    }

    /**
     * On a fresh store the new records get IDs 1, 2, 3 and so on, which is the layout setRecords
     * and readRecords rely on. On a store that already has records, they are added after the
     * existing ones.
     */
    public static int appendRecords(int[] v, String name) {
        RecordStore rs = null;
        byte[] b = null;
        int size = v.length;

        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs == null) {
                return -1;
            } else {
                for (int i = 0; i < size; i++) {
                    b = (new ValueCodec()).toBytes(new Payload(v[i]));
                    rs.addRecord(b, 0, b.length);
                }
                rs.closeRecordStore();
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Set  Error:" + e.toString());
            close(rs);
            return -1;
        }
    }

    /**
     * The store is opened without creating it, so a missing store throws and yields -1. Entries of
     * v filled before a failure keep the values read so far.
     */
    public static int readRecords(int[] v, String name) {
        RecordStore rs = null;
        ValueCodec vc = null;
        byte[] data = null;
        int count = v.length;

        try {
            rs = RecordStore.openRecordStore(name, false);
            if (rs == null) {
                return -1;
            } else {
                for (int i = 0; i < count; i++) {
                    data = rs.getRecord(i + 1);
                    vc = new ValueCodec();
                    v[i] = ValueCodec.fromBytes(data, 2).value;
                }
                rs.closeRecordStore();
                return 0;
            }
        } catch (Exception e) {
            System.out.println("Get  Error:" + e.toString());
            close(rs);
            return -1;
        }
    }

    /**
     * Closes the store that an error left open; the error is already reported.
     */
    private static void close(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
