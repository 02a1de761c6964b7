import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Record-store streams. What is written to the output stream reaches its record only in
 * closeStreams.
 */
public class Storage {
    /**
     * The row chosen in a TextPanel list.
     */
    public static int selection = 0;
    private static ByteArrayOutputStream output = null;
    private static String outputStore;
    private static int outputRecord;

    /**
     * Returns null when the store or the record does not exist.
     */
    public static DataInputStream openInput(String store, int record) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getRecord(record);
            rs.closeRecordStore();
            if (data != null) {
                return new DataInputStream(new ByteArrayInputStream(data));
            }
        } catch (Exception exception) {
        }
        return null;
    }

    public static DataOutputStream openOutput(String store, int record) {
        output = new ByteArrayOutputStream();
        outputStore = store;
        outputRecord = record;
        return new DataOutputStream(output);
    }

    /**
     * Writes what was opened for output into its record, adding the record if the store does not
     * hold it yet.
     */
    public static void closeStreams() {
        if (output == null) {
            return;
        }
        byte[] data = output.toByteArray();
        output = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(outputStore, true);
            if (rs.getNumRecords() >= outputRecord) {
                rs.setRecord(outputRecord, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception exception) {
        }
    }
}
