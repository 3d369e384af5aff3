import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps five ints as record 1 of one RMS record store. The field initial values are the defaults
 * until a record is read.
 */
public final class SettingsStore {
    public int vibration=1;
    public int sound=1;
    public int progress = 7;
    public int score=0;
    public int highScore = 0;
    
    private String storeName;
    private RecordStore store;
    
    public SettingsStore(String _storeName) {
        storeName = _storeName;
    }
 
    //- open the database -----------------------------------------------------
    private void openStore() throws Exception {
        try {
            // Passing true creates the store if it does not exist yet.
            store = RecordStore.openRecordStore(storeName, true);
 
            if (store.getNumRecords() > 0) {
                loadData();
 
            } else {
                // In a new store the first added record gets ID 1, which is the ID loadData and
                // saveData use.
                createDefaultData();
            }
 
        } catch (Exception e) {
            throw new Exception(storeName + "::open::"+ e);
        }
    }
 
    //- Close the database ----------------------------------------------------
    public void close() {
        try {
            // Close errors are ignored, and the store reference is kept after closing.
            if (null != store) store.closeRecordStore();
        } catch (Exception ignore) {}
    }
 
    //- Load initial settings -------------------------------------------------
    public void loadSettings() 
    {
        try {
            // Any failure is swallowed, so the fields keep their current values.
            openStore();
        } catch (Exception e) {
            // If setting loading fails, store previously defined values on memory
            // so the app can still be used
            System.out.println("  loadSettings   ");
        }
    }
   
    //- Load data in database -------------------------------------------------
    private void loadData() throws Exception {
        byte[] data;
 
        try {
            data = store.getRecord(1);

            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data,
                    0, data.length));
 
            // Read order must match the write order in createDefaultData and saveData. The record
            // holds 5 ints, which is 20 bytes.
            vibration = dataStream.readInt();
            sound = dataStream.readInt();
            progress = dataStream.readInt();
            score = dataStream.readInt();
            highScore = dataStream.readInt();
 
            // Clear up memory
            System.gc();
 
        } catch (Exception e) {
            throw new Exception(storeName + "::loadData::" + e);
        }
    }
 
    //- Create database with default data -------------------------------------
    private void createDefaultData() throws Exception {
        byte[] data;
        ByteArrayOutputStream
        byteStream = new ByteArrayOutputStream(100);
        DataOutputStream dataStream;
 
        try {
            dataStream = new DataOutputStream(byteStream);
 
            // Store the values that will be saved in the database
            dataStream.writeInt(vibration);              // vibration
            dataStream.writeInt(sound);              // sound
            dataStream.writeInt(progress); // progress
            dataStream.writeInt(score); // score
            dataStream.writeInt(highScore); // highscore
            dataStream.flush();
            dataStream.close();
 
            // Transform the info to a byte array to be put in the database
            data = byteStream.toByteArray();
            // This writes the current field values, so on first run the in-memory defaults become
            // the stored record.
            store.addRecord(data, 0, data.length);
 
            // Clear up memory
            System.gc();
 
        } catch (Exception e) {
            throw new Exception(storeName +  "::createDefaultData::" + e);
        }
    }
 
    //- Save data into database -----------------------------------------------
    public void saveData() {
        byte[] data;
        ByteArrayOutputStream
        byteStream = new ByteArrayOutputStream(100);
        DataOutputStream dataStream;
 
        try {
            dataStream = new DataOutputStream(byteStream);
 
            // Store the values that will be saved in the database
            dataStream.writeInt(vibration);              // vibration
            dataStream.writeInt(sound);              // sound
            dataStream.writeInt(progress); // progress
            dataStream.writeInt(score); // score
            dataStream.writeInt(highScore); // highscore
 
            dataStream.flush();
            dataStream.close();
 
            // Transform the info to a byte array to be put in the database
            data = byteStream.toByteArray();
            store.setRecord(1, data, 0, data.length);
 
            // Clear up memory
            System.gc();
 
        } catch (Exception e) {
        }
    }
}
