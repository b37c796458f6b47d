import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** Manages game settings backed by JavaME RecordStore for persistence. */
public final class SettingsStore
{
    /** Current game level. */
    public static int level = 0;

    /** Speed setting. */
    public static int speed = 5;

    /** Save counter. */
    public static int saveCount = 0;

    /** Pending scores. */
    public static int[] pendingScores;

    /** Set after the backdrop is drawn; DialogPanel draws the panel body while it is set. */
    public static boolean skipVisibility;

    /** Sound effects enabled flag. */
    public static boolean soundOn;

    /** Vibration enabled flag. */
    public static boolean vibrateOn = false;

    /** Current mode value. */
    public static int mode = 0;

    /** True if no settings were stored yet when loading. */
    public static boolean firstRun = false;

    /** RecordStore name backing the settings output stream. */
    private static String storeName = null;

    /** Buffer accumulating bytes written via {@link #openOutput}. */
    private static ByteArrayOutputStream recordBytes = null;

    /** Output stream wrapping the record buffer. */
    private static DataOutputStream recordOut = null;

    /** Input stream from reading a record. */
    private static DataInputStream recordIn = null;

    /** In-memory cache of setting values; the first three are persisted. */
    private static int[] settingValues = new int[20];

    /** Misc counters. */
    private static int[] counters = new int[10];

    /** Misc labels. */
    private static String[] labels = new String[1];

    /** Load all settings from the "settings" RecordStore. */
    public static void loadSettings()
    {
        try
        {
            // Passing true creates the store when it does not exist, so a first launch reaches the
            // empty branch instead of the catch.
            RecordStore rs = RecordStore.openRecordStore("settings", true);
            if (rs.getNumRecords() == 0)
            {
                // The store is closed before openOutput and closeStreams, because flushRecord
                // deletes and re-creates it by name.
                rs.closeRecordStore();
                firstRun = true;
                // On first run the in-memory defaults are written out at once, so later loads
                // always find a record holding three ints.
                DataOutputStream out = openOutput("settings");
                for (int i = 0; i < 3; i++)
                {
                    out.writeInt(settingValues[i]);
                }
                out = null;
                // closeStreams is what writes the buffered bytes to the store; dropping this call
                // would leave the record empty.
                closeStreams();
            }
            else
            {
                rs.closeRecordStore();
                // Settings are read from record id 1, the only record flushRecord ever adds after
                // re-creating the store.
                DataInputStream in = openInput("settings");
                // The read order must match the write order in saveSetting: indices 0, 1 and 2,
                // four bytes each, twelve bytes in all.
                for (int i = 0; i < 3; i++)
                {
                    settingValues[i] = in.readInt();
                }
                in.close();
                in = null;
                closeStreams();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Save a single setting to persistent storage.
     * @param sIdx setting index (0-2 are persisted)
     * @param val  new value
     */
    public static void saveSetting(int sIdx, int val)
    {
        // The cache is updated before the range check, so indices 3 to 19 are kept in memory for
        // this session only. An index outside 0 to 19 throws before anything is saved.
        settingValues[sIdx] = val;
        // only persist indices < 3
        if (sIdx < 0 || sIdx >= 3) return;
        try
        {
            // Every save rewrites all three persisted values, because the whole store is replaced
            // rather than one field being patched.
            DataOutputStream out = openOutput("settings");
            for (int i = 0; i < 3; i++)
            {
                out.writeInt(settingValues[i]);
            }
            out.close();
            out = null;
            closeStreams();
        }
        catch (Exception ex)
        {
        }
    }

    /** Get cached setting value by index. */
    public static int getSetting(int idx) { return settingValues[idx]; }

    /** Set a counter value. */
    public static void setCounter(int idx, int val) { counters[idx] = val; }

    /** Get a counter value. */
    public static int getCounter(int idx) { return counters[idx]; }

    /** Set a label string. */
    public static void setLabel(int idx, String s) { labels[idx] = s; }

    /** Get a label string. */
    public static String getLabel(int idx) { return labels[idx]; }

    /** Get current level. */
    public static int getLevel() { return level; }

    /** Set speed. */
    public static void setSpeed(int s) { speed = s; }

    /** Get speed. */
    public static int getSpeed() { return speed; }

    // ---- Record store helpers ----

    /** Open a byte array from a RecordStore for reading. */
    public static DataInputStream openInput(String recordName)
    {
        try
        {
            // Passing false makes a missing store throw, so this method returns null instead of
            // creating an empty store.
            RecordStore rs = RecordStore.openRecordStore(recordName, false);
            recordIn = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            rs = null;
        }
        catch (Exception ex)
        {
            recordIn = null;
        }
        // Callers get null on any failure; loadSettings then fails on the first readInt and the
        // cached values stay as they were.
        return recordIn;
    }

    /** Open for writing - accumulates into buffer, flushes to RecordStore on close. */
    public static DataOutputStream openOutput(String recordName)
    {
        try
        {
            // Only one output buffer exists at a time; opening a second output before closeStreams
            // discards the first buffer's bytes.
            storeName = recordName;
            recordBytes = new ByteArrayOutputStream();
            recordOut = new DataOutputStream(recordBytes);
        }
        catch (Exception ex)
        {
        }
        return recordOut;
    }

    /** Close any open streams and flush data to RecordStore. */
    public static void closeStreams()
    {
        try
        {
            if (recordBytes != null)
            {
                // The flush must come before the stream is closed, since flushRecord reads and
                // clears the shared buffer.
                flushRecord();
            }
            if (recordOut != null)
            {
                recordOut.close();
                recordOut = null;
            }
            if (recordIn != null)
            {
                recordIn.close();
                recordIn = null;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /** Write accumulated bytes to RecordStore (delete + re-create). */
    private static void flushRecord()
    {
        try
        {
            byte[] data = recordBytes.toByteArray();
            recordBytes.close();
            recordBytes = null;
            try
            {
                // Deleting first means the fresh store's first added record gets id 1, which is
                // the id openInput reads. A missing store is ignored here.
                RecordStore.deleteRecordStore(storeName);
            }
            catch (Exception ex)
            {
            }
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            // If opening or adding fails after the delete, the earlier settings are gone and
            // nothing takes their place.
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            rs = null;
        }
        catch (Exception ex)
        {
        }
    }
}
