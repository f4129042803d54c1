/*
 * Drives the menu front end of a puzzle game on a MIDP canvas: a loading screen, a one-line
 * rotating main menu, a settings list, a scrolling help page and a best-times table. The shared
 * static screenState selects the screen, and paint and keyPressed both dispatch on it; key
 * handlers change selections or the state and ask for a repaint. Persistent data lives in three
 * RMS stores: "A" holds one settings record, "B" holds one record per best time, and "C" holds at
 * most one record describing a paused game. Best times are kept as parallel name/time vectors for
 * difficulties 0, 1 and 2, sorted fastest first and trimmed to five entries. submitScore sends a
 * score to a web table by chaining each character with XOR, hex-encoding the result and appending
 * it to a GET query string.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Also serves as an RMS RecordComparator through compare, which orders records by their leading
 * int.
 */
class GameCanvas extends Canvas implements Runnable, RecordComparator
{
    /**
     * Values of screenState; paint draws and keyPressed handles SCREEN_LOADING, SCREEN_MENU,
     * SCREEN_SETTINGS, SCREEN_HELP and SCREEN_BEST_TIMES, and paint also tests the literal 7 to
     * draw the best-times table.
     */
    static final int SCREEN_NONE = 0;
    static final int SCREEN_LOADING = 1;
    static final int SCREEN_MENU = 2;
    static final int SCREEN_LEVEL = 3;
    static final int SCREEN_SETTINGS = 4;
    static final int SCREEN_HELP = 5;
    static final int SCREEN_BEST_TIMES = 6;
    static final int SCREEN_GAME = 7;
    /**
     * RGB fill drawn behind the selected row of the settings list.
     */
    static final int HIGHLIGHT_COLOR = 0xff3344;
    /**
     * Static, so paint, keyPressed and run on this canvas all read the same screen, and other
     * classes can set it.
     */
    static int screenState = SCREEN_NONE;
    /**
     * Index into menuItems; 0 ("continue") can be reached only while PuzzleMidlet.gamePaused is
     * true, because the left/right wrap limits in keyPressed stop at 1 otherwise.
     */
    static int menuIndex = 0;
    /**
     * Selected settings row, 0 to 4 in the order level, vibration, music, music volume, save,
     * matching the rows drawn by drawSettingsScreen.
     */
    static int optionIndex = 0;
    private PuzzleMidlet midlet;
    private Vector menuItems = null;
    private boolean leftDown;
    private boolean rightDown;
    /**
     * Sprite built from "/a.png"; frames 0 and 1 are drawn at the bottom-left and bottom-right
     * corners of the menu screen.
     */
    static Sprite softKeys;
    static boolean musicOn;
    static int musicVolume;
    static boolean vibrationOn;
    /**
     * Each difficulty uses a name vector and a time vector in step: index i of one pairs with
     * index i of the other, and times are Integer seconds shown as m:ss by drawBestTimes.
     */
    public Vector normalNames = new Vector();
    public Vector normalTimes = new Vector();
    public Vector hardNames = new Vector();
    public Vector hardTimes = new Vector();
    public Vector extremeNames = new Vector();
    public Vector extremeTimes = new Vector();
    static String playerName = "";
    /**
     * Difficulty whose table drawBestTimes shows; keyPressed wraps it within 0 to 2, and a value
     * outside that range would leave drawBestTimes with no vector.
     */
    static int selectedLevel = 0;
    /**
     * scrollMin, scrollMax and scrollOffset are pixel y positions for the first help line;
     * scrollOffset starts at scrollMax and scrolling down lowers it toward scrollMin, which
     * drawHelpScreen sets from the measured text height.
     */
    private int scrollMin = 5;
    private int scrollMax = 5;
    private int scrollOffset = 5;
    private int pageIndex = 2;
    /**
     * Height of one help page in pixels, a whole number of text lines; drawWrappedText recomputes
     * it on each call.
     */
    private int scrollStep = 0;
    private int lineSpacing = 15;
    /**
     * 0 until drawHelpScreen has measured the help text once; after that the measured page count
     * is kept.
     */
    private int pageCount = 0;
    private boolean redrawNeeded = true;

    /**
     * Sets the start state: loading screen, menu on "new game" and settings at music on, volume
     * 50, vibration on until loadSettings reads stored values.
     */
    GameCanvas()
    {
        setFullScreenMode(true);
        midlet = PuzzleMidlet.midlet;
        Image sprites = PuzzleMidlet.loadImage("/a.png");
        softKeys = new Sprite(sprites, 8, 9);
        PuzzleMidlet.gamePaused = false;
        leftDown = false;
        rightDown = false;
        // Starts on "new game" because no paused game is known yet; loadProgress moves this to 0
        // when a saved game is found.
        menuIndex = 1;
        optionIndex = 0;
        // The order of these items is the order of the case numbers handled in selectMenuItem, so
        // inserting an item shifts every action after it.
        menuItems = new Vector();
        menuItems.addElement("continue");
        menuItems.addElement("new game");
        menuItems.addElement("settings");
        menuItems.addElement("instructions");
        menuItems.addElement("best times");
        menuItems.addElement("exit");
        // run performs the loading work only while the state is SCREEN_LOADING.
        screenState = SCREEN_LOADING;
        setFullScreenMode(true);
        // These values are what saveDefaults writes when the settings store is first created.
        musicOn = true;
        musicVolume = 50;
        vibrationOn = true;
    }

    /**
     * Called by loadSettings on failure; only vibration is reset, while music fields keep whatever
     * values they held or had been read before the failure.
     */
    private static final void resetVibration()
    {
        vibrationOn = true;
    }

    /**
     * Writes the current settings as the first record, and only when the store has no records, so
     * saveSettings later finds record id 1 to overwrite.
     */
    private static final void saveDefaults()
    {
        try
        {
            // The true argument creates store "A" when missing; any failure here is swallowed and
            // settings stay in memory only.
            RecordStore rs = RecordStore.openRecordStore("A", true);

            if (rs.getNumRecords() == 0)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeBoolean(musicOn);
                dos.writeInt(musicVolume);
                dos.writeBoolean(vibrationOn);
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            }

            rs.closeRecordStore();
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Reads the single settings record in the order boolean music, int volume, boolean vibration,
     * the same order saveDefaults and saveSettings write.
     */
    static final void loadSettings()
    {
        boolean success = true;

        try
        {
            // Opening with false throws when the store has never been created, which lands in the
            // catch and triggers the default write below.
            RecordStore rs = RecordStore.openRecordStore("A", false);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            // Takes the first record the enumeration yields; the store is expected to hold just
            // one.
            byte[] record = rs.getRecord(e.nextRecordId());
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
            musicOn = dis.readBoolean();
            musicVolume = dis.readInt();
            vibrationOn = dis.readBoolean();
            rs.closeRecordStore();
        }
        catch (Exception ignored)
        {
            // Any failure, including a missing store, an empty store or a short record, counts as
            // not loaded.
            success = false;
        }

        if (success == false)
        {
            resetVibration();
            saveDefaults();
        }
    }

    /**
     * Overwrites the stored settings; because the store is opened without creating it, nothing is
     * saved if loadSettings never managed to create it.
     */
    static final void saveSettings()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore("A", false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(musicOn);
            dos.writeInt(musicVolume);
            dos.writeBoolean(vibrationOn);
            // RMS assigns record ids starting at 1, so id 1 is the record saveDefaults added to
            // the empty store.
            rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Fills each difficulty with five placeholder times from 300 to 900 seconds (5:00 to 15:00);
     * run calls this before loadScores, so stored times replace these whenever store "B" has
     * records.
     */
    public void populateDefaults()
    {
        clearScores();
        addScore("puzzler", 300, 0);
        addScore("puzzler", 420, 0);
        addScore("puzzler", 600, 0);
        addScore("puzzler", 720, 0);
        addScore("puzzler", 900, 0);
        addScore("puzzler", 300, 1);
        addScore("puzzler", 420, 1);
        addScore("puzzler", 600, 1);
        addScore("puzzler", 720, 1);
        addScore("puzzler", 900, 1);
        addScore("puzzler", 300, 2);
        addScore("puzzler", 420, 2);
        addScore("puzzler", 600, 2);
        addScore("puzzler", 720, 2);
        addScore("puzzler", 900, 2);
        sortAllScores();
    }

    /**
     * Swaps both the times and the names at the two positions so each name stays paired with its
     * time.
     */
    private void swapEntries(Vector times, Vector names, int e1, int e2)
    {
        Integer el1_t = (Integer)times.elementAt(e1);
        Integer el2_t = (Integer)times.elementAt(e2);
        String el1_n = (String)names.elementAt(e1);
        String el2_n = (String)names.elementAt(e2);
        times.setElementAt(el2_t, e1);
        names.setElementAt(el2_n, e1);
        times.setElementAt(el1_t, e2);
        names.setElementAt(el1_n, e2);
    }

    /**
     * Sorts a table fastest first and keeps the five fastest, moving names with their times.
     */
    public void sortAndTrim(Vector times, Vector names)
    {
        Integer el1_t = null;

        // Exchange sort: after pass i, position i holds the smallest remaining time; the strict
        // less-than means equal times are not swapped with each other.
        for (int i = 0; i < times.size() - 1; ++i)
        {
            for (int j = i + 1; j < times.size(); ++j)
            {
                el1_t = (Integer)times.elementAt(i);
                Integer el2_t = (Integer)times.elementAt(j);

                if (el2_t.intValue() < el1_t.intValue())
                {
                    swapEntries(times, names, i, j);
                }
            }
        }

        // Example: times 600, 300, 900, 420, 720, 300 sort to 300, 300, 420, 600, 720, 900, and
        // removing index 5 drops the 900 entry.
        if (times.size() > 5)
        {
            do
            {
                times.removeElementAt(5);
                names.removeElementAt(5);
            }
            while (times.size() > 5);
        }
    }

    public void sortAllScores()
    {
        sortAndTrim(normalTimes, normalNames);
        sortAndTrim(hardTimes, hardNames);
        sortAndTrim(extremeTimes, extremeNames);
    }

    public void clearScores()
    {
        normalNames.removeAllElements();
        normalTimes.removeAllElements();
        hardNames.removeAllElements();
        hardTimes.removeAllElements();
        extremeNames.removeAllElements();
        extremeTimes.removeAllElements();
    }

    /**
     * Appends without sorting; callers run sortAllScores afterwards, and a difficulty outside 0 to
     * 2 adds nothing.
     */
    public void addScore(String name, int time, int difficulty)
    {
        if (difficulty == 0)
        {
            normalNames.addElement(name);
            normalTimes.addElement(new Integer(time));
        }
        else if (difficulty == 1)
        {
            hardNames.addElement(name);
            hardTimes.addElement(new Integer(time));
        }
        else if (difficulty == 2)
        {
            extremeNames.addElement(name);
            extremeTimes.addElement(new Integer(time));
        }
    }

    /**
     * Places the entry at a given position without sorting or trimming; index must lie between 0
     * and the current size of that table.
     */
    public void insertScore(int index, String name, int time, int difficulty)
    {
        if (difficulty == 0)
        {
            normalNames.insertElementAt(name, index);
            normalTimes.insertElementAt(new Integer(time), index);
        }
        else if (difficulty == 1)
        {
            hardNames.insertElementAt(name, index);
            hardTimes.insertElementAt(new Integer(time), index);
        }
        else if (difficulty == 2)
        {
            extremeNames.insertElementAt(name, index);
            extremeTimes.insertElementAt(new Integer(time), index);
        }
    }

    /**
     * Once sorted, the last entry is the slowest kept time, so true means the given time ties or
     * beats it; e.g. with 300 to 900 stored, 850 gives true and 950 gives false.
     */
    public boolean isLastTimeAtLeast(int time, int difficulty)
    {
        Integer last = null;

        if (difficulty == 0)
        {
            // An empty table makes elementAt throw, and a difficulty outside 0 to 2 leaves last
            // null, so the return line throws.
            last = (Integer)normalTimes.elementAt(normalNames.size() - 1);
        }
        else if (difficulty == 1)
        {
            last = (Integer)hardTimes.elementAt(hardNames.size() - 1);
        }
        else if (difficulty == 2)
        {
            last = (Integer)extremeTimes.elementAt(extremeNames.size() - 1);
        }

        return last.intValue() >= time;
    }

    public String getName(int entry, int difficulty)
    {
        // Yields null for a difficulty outside 0 to 2.
        return difficulty == 0 ? (String)normalNames.elementAt(entry) : (difficulty == 1 ? (String)hardNames.elementAt(entry) : (difficulty == 2 ? (String)extremeNames.elementAt(entry) : null));
    }

    public int getTime(int entry, int difficulty)
    {
        Integer time = null;

        if (difficulty == 0)
        {
            time = (Integer)normalTimes.elementAt(entry);
        }
        else if (difficulty == 1)
        {
            time = (Integer)hardTimes.elementAt(entry);
        }
        else if (difficulty == 2)
        {
            time = (Integer)extremeTimes.elementAt(entry);
        }

        // Throws for a difficulty outside 0 to 2 because time stays null.
        return time.intValue();
    }

    /**
     * Replaces the in-memory tables with the records of store "B", each record being int
     * difficulty, UTF name, int time as written by saveScores.
     */
    public void loadScores()
    {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;

        try
        {
            // Opening with false means a store that was never written throws and is caught,
            // leaving the tables as they were (the defaults during loading).
            rs = RecordStore.openRecordStore("B", false);

            if (rs.getNumRecords() > 0)
            {
                // The tables are cleared only once records are known to exist, so an empty store
                // keeps the defaults.
                clearScores();

                try
                {
                    RecordEnumeration e = rs.enumerateRecords(null, null, false);

                    // do-while is fine here because the count check above guarantees at least one
                    // record.
                    do
                    {
                        byte[] record = rs.getRecord(e.nextRecordId());
                        bais = new ByteArrayInputStream(record);
                        dais = new DataInputStream(bais);
                        dais.reset();
                        int difficulty = dais.readInt();
                        String name = dais.readUTF();
                        int time = dais.readInt();
                        // Records carrying a difficulty other than 0, 1 or 2 are dropped by
                        // addScore.
                        addScore(name, time, difficulty);
                    }
                    while (e.hasNextElement());

                    // Sorting is needed because an enumeration with a null comparator returns
                    // records in no defined order.
                    sortAllScores();
                }
                catch (RecordStoreNotOpenException ignored)
                {
                }
            }
        }
        catch (IOException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        finally
        {
            if (dais != null)
            {
                try
                {
                    dais.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (bais != null)
            {
                try
                {
                    bais.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (RecordStoreException ignored)
                {
                }
            }
        }
    }

    /**
     * Rewrites store "B" from scratch so it holds exactly the current entries, one record per
     * entry.
     */
    public void saveScores()
    {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try
        {
            rs = RecordStore.openRecordStore("B", true);

            if (rs.getNumRecords() > 0)
            {
                do
                {
                    // A new enumeration is made for every deletion, so the next id always comes
                    // from the records still present.
                    rs.deleteRecord(rs.enumerateRecords(null, null, false).nextRecordId());
                }
                while (rs.getNumRecords() > 0);
            }

            int normalCount = normalNames.size();

            for (int i = 0; i < normalCount; ++i)
            {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                // Each record starts with the difficulty so loadScores can route it back to the
                // right table.
                dos.writeInt(0);
                dos.writeUTF(getName(i, 0));
                dos.writeInt(getTime(i, 0));
                byte[] record = baos.toByteArray();
                rs.addRecord(record, 0, record.length);
            }

            int hardCount = hardNames.size();

            for (int i = 0; i < hardCount; ++i)
            {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(1);
                dos.writeUTF(getName(i, 1));
                dos.writeInt(getTime(i, 1));
                byte[] record = baos.toByteArray();
                rs.addRecord(record, 0, record.length);
            }

            int extremeCount = extremeNames.size();

            for (int i = 0; i < extremeCount; ++i)
            {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(2);
                dos.writeUTF(getName(i, 2));
                dos.writeInt(getTime(i, 2));
                byte[] record = baos.toByteArray();
                rs.addRecord(record, 0, record.length);
            }
        }
        catch (IOException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (RecordStoreException ignored)
                {
                }
            }
        }
    }

    /**
     * Rewrites store "C" so it holds one record only when a paused game exists; an empty store
     * means there is nothing to resume.
     */
    public void saveProgress()
    {
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try
        {
            rs = RecordStore.openRecordStore("C", true);

            if (rs.getNumRecords() > 0)
            {
                do
                {
                    rs.deleteRecord(rs.enumerateRecords(null, null, false).nextRecordId());
                }
                while (rs.getNumRecords() > 0);
            }

            if (PuzzleMidlet.gamePaused)
            {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                // Order is difficulty, current level, elapsed time, the same order loadProgress
                // reads.
                dos.writeInt(PuzzleMidlet.difficulty);
                dos.writeInt(PuzzleMidlet.currentLevel);
                dos.writeInt(PuzzleCanvas.totalTime);
                byte[] record = baos.toByteArray();
                rs.addRecord(record, 0, record.length);
            }
        }
        catch (IOException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (RecordStoreException ignored)
                {
                }
            }
        }
    }

    /**
     * Restores a paused game from store "C" and prepares the menu to offer it.
     */
    public void loadProgress()
    {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;

        try
        {
            rs = RecordStore.openRecordStore("C", false);

            if (rs.getNumRecords() > 0)
            {
                clearScores();

                try
                {
                    RecordEnumeration e = rs.enumerateRecords(null, null, false);
                    byte[] record = rs.getRecord(e.nextRecordId());
                    bais = new ByteArrayInputStream(record);
                    dais = new DataInputStream(bais);
                    dais.reset();
                    PuzzleMidlet.difficulty = dais.readInt();
                    PuzzleMidlet.currentLevel = dais.readInt();
                    PuzzleMidlet.savedTime = dais.readInt();
                    // The saved time becomes the running total so the resumed game continues
                    // counting from where it stopped.
                    PuzzleCanvas.totalTime = PuzzleMidlet.savedTime;
                    PuzzleMidlet.gamePaused = true;
                    // hasSavedGame makes "continue" create a fresh PuzzleCanvas instead of reusing
                    // one, and menuIndex 0 puts the menu on "continue".
                    PuzzleMidlet.hasSavedGame = true;
                    menuIndex = 0;
                }
                catch (RecordStoreNotOpenException ignored)
                {
                }
            }
        }
        catch (IOException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        finally
        {
            if (dais != null)
            {
                try
                {
                    dais.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (bais != null)
            {
                try
                {
                    bais.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (RecordStoreException ignored)
                {
                }
            }
        }
    }

    /**
     * Orders records by the int at the start of each; with RMS constants FOLLOWS = 1 and PRECEDES
     * = -1, the record with the larger value comes first, e.g. leading values 0 and 2 return 1,
     * placing b1 after b2.
     */
    public int compare(byte[] b1, byte[] b2)
    {
        int b1Val = 0;
        int b2Val = 0;

        try
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b1));
            b1Val = dis.readInt();
            dis.close();
            dis = new DataInputStream(new ByteArrayInputStream(b2));
            b2Val = dis.readInt();
            dis.close();
        }
        catch (Exception ignored)
        {
        }

        if (b1Val == b2Val)
        {
            return 0;
        }
        else
        {
            return b1Val < b2Val ? 1 : -1;
        }
    }

    // XORs each char with the previous one; the first char uses the array length as key
    static final String xorDecode(char[] a)
    {
        // Worked case: for a three-character array the first output character is the first input
        // XOR 3.
        String r = "";
        char b = (char)a.length;

        for (int i = 0; i < a.length; ++i)
        {
            char c = a[i];
            r = r + (char)(a[i] ^ b);
            // The next key is the original input character, not the XORed output.
            b = c;
        }

        return r;
    }

    /**
     * Turns each character into two uppercase hex digits after a "0x" prefix, using only its low
     * eight bits.
     */
    static final String toHex(char[] a)
    {
        String r = "0x";

        for (int i = 0; i < a.length; ++i)
        {
            byte b = (byte)a[i];
            // Masking after the shift removes sign-extended bits: char 200 becomes byte -56, and
            // (-56 >> 4) & 15 is 12, giving 'C'; the low nibble 8 gives '8', so the pair is "C8".
            byte c = (byte)(b >> 4 & 15);

            if (c < 10)
            {
                // 48 is '0' and 65 is 'A', so nibbles 0 to 9 map to digits and 10 to 15 map to A
                // to F.
                r = r + (char)(48 + c);
            }
            else
            {
                r = r + (char)(65 + (c - 10));
            }

            c = (byte)(b & 15);

            if (c < 10)
            {
                r = r + (char)(48 + c);
            }
            else
            {
                r = r + (char)(65 + (c - 10));
            }
        }

        return r;
    }

    // Sends an encoded score to the online table and returns the server's reply
    static final String submitScore(String name, int time) throws IOException
    {
        // Fixed request prefix ending in a query parameter that receives the encoded payload.
        char[] baseUrl = new char[] {'h', 't', 't', 'p', ':', '/', '/', 'w', 'w', 'w', '.', 's', 'c', 'o', 'r', 'e', 's', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e',
            '/', 's', 'c', 'o', 'r', 'e', '.', 'p', 'h', 'p', '?', 'a', '='};
        char[] encoded = baseUrl;
        String ua = "sonyericsson";
        String lang = "en";
        // Semicolon-separated fields: a fixed tag, the player name, the time, a device string and
        // a language code.
        String data = "HotBoys;" + name + ";" + time + ";" + ua + ";" + lang;
        // Each payload character becomes two hex digits, so a 30-character payload adds 60 digits
        // after "0x" to the URL.
        encoded = toHex(xorDecode(data.toCharArray()).toCharArray()).toCharArray();
        HttpConnection conn = null;
        InputStream is = null;
        String response = "";

        try
        {
            String url = new String(baseUrl) + new String(encoded);
            conn = (HttpConnection)Connector.open(url);
            conn.setRequestMethod("GET");
            is = conn.openInputStream();
            // getLength returns -1 when the server sends no length, which selects the byte-by-byte
            // loop below.
            int len = (int)conn.getLength();

            if (len > 0)
            {
                byte[] data2 = new byte[len];
                is.read(data2);
                response = new String(data2);
            }
            else
            {
                int ch;
                StringBuffer sb = new StringBuffer();

                while ((ch = is.read()) != -1)
                {
                    // Each byte becomes one char directly, so only single-byte text arrives
                    // unchanged.
                    sb.append((char)ch);
                }

                response = sb.toString();
            }
        }
        finally
        {
            // Streams and the connection are closed even when an IOException is thrown, which then
            // reaches the caller.
            if (is != null)
            {
                is.close();
            }

            if (conn != null)
            {
                conn.close();
            }
        }

        if (response == null)
        {
            response = "";
        }

        return response;
    }

    /**
     * Does work only in the loading state: fills default scores, loads stored ones, then hands on
     * to PuzzleMidlet, making loading last at least 100 ms.
     */
    public void run()
    {
        switch (screenState)
        {
            case SCREEN_LOADING:
                long startTime = System.currentTimeMillis();
                populateDefaults();
                loadScores();
                long timeTaken = System.currentTimeMillis() - startTime;

                if (timeTaken < 100L)
                {
                    // Example: if loading took 30 ms, the timer task runs after the remaining 70
                    // ms; if it took 100 ms or more, onTimeout is called at once below.
                    new Timer().schedule(new GameTimerTask(this), 100L - timeTaken);
                }
                else
                {
                    PuzzleMidlet.onTimeout();
                }

                System.gc();
                // Repaints so the loading screen is shown while the timer is pending.
                requestRepaint();
        }
    }

    public void requestRepaint()
    {
        repaint();
    }

    /**
     * Resumes the music player each time this canvas becomes visible, whatever musicOn holds.
     */
    protected void showNotify()
    {
        PuzzleMidlet.musicPlayer.resume();
    }

    protected void hideNotify()
    {
    }

    /**
     * The loading and menu screens are drawn in the switch; the other screens are drawn by helper
     * methods chosen after it.
     */
    public void paint(Graphics g)
    {
        switch (screenState)
        {
            case SCREEN_LOADING:
                g.setColor(3355443);
                g.fillRect(0, 0, PuzzleMidlet.SCREEN_WIDTH, PuzzleMidlet.SCREEN_HEIGHT);
                g.drawImage(PuzzleMidlet.shadowImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case SCREEN_MENU:
                g.setColor(3355443);
                g.fillRect(0, 0, PuzzleMidlet.SCREEN_WIDTH, PuzzleMidlet.SCREEN_HEIGHT);
                g.drawImage(PuzzleMidlet.shadowImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);

                g.setColor(0);
                // Black strip from y 145, 15 pixels high, that holds the selected menu item's
                // name.
                g.fillRect(0, 145, PuzzleMidlet.SCREEN_WIDTH, 15);
                g.setColor(268435440);

                // The clip is reset first because the help screen leaves a narrowed clip behind.
                g.setClip(0, 0, PuzzleMidlet.SCREEN_WIDTH, PuzzleMidlet.SCREEN_HEIGHT);
                // Only the currently selected item is shown; left and right cycle through the
                // list.
                PuzzleMidlet.drawCenteredText(menuItems.elementAt(menuIndex).toString(), 146, g, this);

                softKeys.setFrameIndex(0);
                softKeys.setPosition(10, PuzzleMidlet.SCREEN_HEIGHT - 8);
                softKeys.render(g);

                softKeys.setFrameIndex(1);
                softKeys.setPosition(PuzzleMidlet.SCREEN_WIDTH - 10, PuzzleMidlet.SCREEN_HEIGHT - 8);
                softKeys.render(g);

                System.gc();
                break;
        }

        if (screenState == SCREEN_SETTINGS)
        {
            drawSettingsScreen(g);
        }

        if (screenState == SCREEN_HELP)
        {
            drawHelpScreen(g);
        }

        if (screenState == SCREEN_BEST_TIMES || screenState == 7)
        {
            drawBestTimes(g, screenState == 7);
        }
    }

    /**
     * Greedy word wrap: adds characters while they fit the clip width, and on overflow cuts the
     * line back to the last space, period or comma and draws it, returning the y just below the
     * last line.
     */
    public int drawWrappedText(Graphics g, int ypos, String data)
    {
        StringBuffer sb = new StringBuffer();
        g.getFont();
        int stringLength = data.length();
        int stringWidth = 0;
        int strHeight = PuzzleMidlet.GLYPH_HEIGHT;
        // One page is the largest whole number of lines fitting 140 pixels, e.g. a glyph height of
        // 12 gives 140 / 12 = 11 lines, or 132 pixels.
        scrollStep = 140 / strHeight;
        scrollStep *= strHeight;
        // Lines below y 140 are measured but not drawn, so 140 marks the bottom of the visible
        // text window.
        int lastPageYpos = 140;
        int pageIndex = 0;
        int lineStartIdx = 0;
        int lastSpaceIdx = 0;
        // Lines start at the clip's left edge and wrap at its width, so the caller's clip sets the
        // text column.
        int initialXPos = g.getClipX();
        int clipWidth = g.getClipWidth();

        for (int i = 0; i < stringLength; ++i)
        {
            char c = data.charAt(i);
            int w = PuzzleMidlet.textWidth(String.valueOf(c));

            // 32, 46 and 44 are the codes of space, period and comma, the only points where a line
            // may break.
            if (c == 32 || c == 46 || c == 44)
            {
                lastSpaceIdx = i;
            }

            if (stringWidth + w <= clipWidth)
            {
                sb.append(c);
                stringWidth += w;
            }
            else
            {
                // Keeps only the characters before the last break point of this line, since the
                // buffer began at lineStartIdx.
                int lineLength = lastSpaceIdx - lineStartIdx;
                int bufferLength = sb.length();

                if (lineLength > bufferLength)
                {
                    lineLength = bufferLength;
                }

                sb.delete(lineLength, bufferLength);
                // Rewinds the scan to the break point; the loop's increment then resumes with the
                // character after it, so the cut-off word starts the next line.
                i = lastSpaceIdx;

                // Lines above the top or below the window are skipped but still advance ypos, so
                // the returned height covers the whole text.
                if (ypos <= lastPageYpos && ypos > 0)
                {
                    PuzzleMidlet.drawText(sb.toString().trim(), initialXPos, ypos, g);
                }

                sb.setLength(0);
                ypos += strHeight;
                lineStartIdx = i;
                stringWidth = 0;
                ++pageIndex;
            }
        }

        // The last partial line is drawn untrimmed and only when it lies no lower than the window
        // bottom.
        if (ypos <= lastPageYpos)
        {
            PuzzleMidlet.drawText(sb.toString(), initialXPos, ypos, g);
        }

        sb.setLength(0);
        sb = null;
        ypos += strHeight;
        return ypos;
    }

    /**
     * Draws the help text at scrollOffset inside a 5-pixel margin and works out the scroll limits
     * from its measured height.
     */
    void drawHelpScreen(Graphics g)
    {
        g.setColor(3355443);
        g.fillRect(0, 0, PuzzleMidlet.SCREEN_WIDTH, PuzzleMidlet.SCREEN_HEIGHT);
        // Clips to the bottom strip so only the "back" label is drawn there before the text area
        // is set up.
        g.setClip(0, 145, PuzzleMidlet.SCREEN_WIDTH, 15);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.setColor(0);
        g.fillRect(0, 145, PuzzleMidlet.SCREEN_WIDTH, 15);
        g.setColor(268435440);
        PuzzleMidlet.drawRightText("back", PuzzleMidlet.SCREEN_HEIGHT - 14, g, this);
        g.setColor(16777215);
        // This clip is the width drawWrappedText wraps to.
        g.setClip(5, 5, PuzzleMidlet.SCREEN_WIDTH - 10, PuzzleMidlet.SCREEN_HEIGHT - 20);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(16777215);
        lineSpacing = 12;
        int bottomPosition = drawWrappedText(g, scrollOffset, "move picture pieces with cursor keys. you can see entire image along with actual level time by pressing fire key. game is completed once you finish all of pictures. try to make it quick. the boys are waiting...");

        if (pageCount == 0)
        {
            // Measured once from the height returned for the first draw; e.g. a bottom of 300 with
            // a 132-pixel page gives 2 pages.
            pageCount = bottomPosition / scrollStep;
        }

        g.getClipX();
        // With 2 pages of 132 pixels, scrollMin is -132, so scrolling down stops once the second
        // page is at the top.
        scrollMin = -(scrollStep * (pageCount - 1));
    }

    /**
     * Draws the five settings rows 15 pixels apart from y 20, with the highlight bar on the row at
     * optionIndex.
     */
    void drawSettingsScreen(Graphics g)
    {
        g.setColor(3355443);
        g.fillRect(0, 0, PuzzleMidlet.SCREEN_WIDTH, PuzzleMidlet.SCREEN_HEIGHT);
        g.drawImage(PuzzleMidlet.shadowImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        PuzzleMidlet.fillTiled(g, 0, 0, PuzzleMidlet.SCREEN_WIDTH, PuzzleMidlet.SCREEN_HEIGHT, -1439485133);
        int textYPos = 20;
        g.setColor(61440);
        g.setColor(HIGHLIGHT_COLOR);
        // Bar y follows the row spacing, e.g. optionIndex 3 puts it at 20 + 45 = 65, behind "music
        // vol.".
        g.fillRect(2, textYPos + optionIndex * 15, getWidth() - 4, 12);
        PuzzleMidlet.drawLeftText("level", textYPos, g, this);

        if (PuzzleMidlet.difficulty == 0)
        {
            PuzzleMidlet.drawRightText("normal", textYPos, g, this);
        }
        else if (PuzzleMidlet.difficulty == 1)
        {
            PuzzleMidlet.drawRightText("hard", textYPos, g, this);
        }
        else if (PuzzleMidlet.difficulty == 2)
        {
            PuzzleMidlet.drawRightText("extreme", textYPos, g, this);
        }

        textYPos += 15;
        PuzzleMidlet.drawLeftText("vibration", textYPos, g, this);
        PuzzleMidlet.drawRightText(vibrationOn == true ? "on" : "off", textYPos, g, this);
        textYPos += 15;
        PuzzleMidlet.drawLeftText("music", textYPos, g, this);
        PuzzleMidlet.drawRightText(musicOn == true ? "on" : "off", textYPos, g, this);
        textYPos += 15;
        PuzzleMidlet.drawLeftText("music vol.", textYPos, g, this);
        PuzzleMidlet.drawRightText(musicVolume + "%", textYPos, g, this);
        textYPos += 15;
        PuzzleMidlet.drawLeftText("save", textYPos, g, this);
    }

    /**
     * Draws the table for selectedLevel: a header naming the difficulty, then one row per stored
     * entry, 13 pixels apart starting at y 15.
     */
    void drawBestTimes(Graphics g, boolean paused)
    {
        g.setColor(3355443);
        g.fillRect(0, 0, PuzzleMidlet.SCREEN_WIDTH, PuzzleMidlet.SCREEN_HEIGHT);
        g.drawImage(PuzzleMidlet.shadowImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        PuzzleMidlet.fillTiled(g, 0, 0, PuzzleMidlet.SCREEN_WIDTH, PuzzleMidlet.SCREEN_HEIGHT, -1439485133);
        Vector names = null;

        if (selectedLevel == 0)
        {
            names = normalNames;
        }
        else if (selectedLevel == 1)
        {
            names = hardNames;
        }
        else if (selectedLevel == 2)
        {
            names = extremeNames;
        }

        g.setColor(0);
        g.fillRect(0, 0, PuzzleMidlet.SCREEN_WIDTH, 15);
        PuzzleMidlet.drawLeftText("level", 2, g, this);

        if (selectedLevel == 0)
        {
            PuzzleMidlet.drawRightText("normal", 2, g, this);
        }
        else if (selectedLevel == 1)
        {
            PuzzleMidlet.drawRightText("hard", 2, g, this);
        }
        else if (selectedLevel == 2)
        {
            PuzzleMidlet.drawRightText("extreme", 2, g, this);
        }

        // At most five rows after sortAndTrim, so the table ends above the bottom strip.
        int count = names.size();
        int spacing = 13;
        int top = 15;

        for (int i = 0; i < count; ++i)
        {
            int yPos = i * spacing + top;
            PuzzleMidlet.drawLeftText(getName(i, selectedLevel), yPos + 1, g, this);
            int value = getTime(i, selectedLevel);
            // Times are seconds shown as m:ss, e.g. 425 gives 7 minutes and 5 seconds, printed
            // "7:05" thanks to the zero padding.
            int mins = value / 60;
            int secs = value % 60;
            PuzzleMidlet.drawRightText(mins + ":" + (secs < 10 ? "0" : "") + secs, yPos + 1, g, this);
        }

        // The clip is reset so the bottom "back" strip can be drawn across the whole width.
        g.setClip(0, 0, PuzzleMidlet.SCREEN_WIDTH, PuzzleMidlet.SCREEN_HEIGHT);
        g.setColor(0);
        g.fillRect(0, 145, PuzzleMidlet.SCREEN_WIDTH, 15);
        PuzzleMidlet.drawRightText("back", PuzzleMidlet.SCREEN_HEIGHT - 14, g, this);
    }

    /**
     * Maps keypad digits and game actions to five directions, then acts on them according to the
     * current screen.
     */
    protected void keyPressed(int keyCode)
    {
        int gameAction = 9999;
        // Math.abs matches the soft keys whether a device reports these codes as positive or
        // negative.
        boolean rsk = Math.abs(keyCode) == 6;
        boolean lsk = Math.abs(keyCode) == 7;

        // getGameAction is skipped for the soft keys because it throws IllegalArgumentException
        // for codes that are not valid key codes.
        if (!rsk && !lsk)
        {
            gameAction = getGameAction(keyCode);
        }

        // Keypad 5, 2, 8, 4 and 6 work the same as fire, up, down, left and right.
        boolean fire = keyCode == KEY_NUM5 || gameAction == FIRE;
        boolean up = keyCode == KEY_NUM2 || gameAction == UP;
        boolean down = keyCode == KEY_NUM8 || gameAction == DOWN;
        boolean left = keyCode == KEY_NUM4 || gameAction == LEFT;
        boolean right = keyCode == KEY_NUM6 || gameAction == RIGHT;
        leftDown = left;
        rightDown = right;

        switch (screenState)
        {
            case SCREEN_MENU:
                if (left)
                {
                    // The lower wrap limit is 0 with a paused game and 1 otherwise; e.g. with six
                    // items and no paused game, left on index 1 wraps to 5.
                    if (menuIndex > (PuzzleMidlet.gamePaused ? 0 : 1))
                    {
                        --menuIndex;
                    }
                    else
                    {
                        menuIndex = menuItems.size() - 1;
                    }

                    requestRepaint();
                }

                if (right)
                {
                    if (menuIndex < menuItems.size() - 1)
                    {
                        ++menuIndex;
                    }
                    else
                    {
                        menuIndex = PuzzleMidlet.gamePaused ? 0 : 1;
                    }

                    requestRepaint();
                }

                if (fire)
                {
                    selectMenuItem();
                }

                break;

            case SCREEN_SETTINGS:
                // Row indices: level, vibration, music, music volume, save (five rows)
                int nextIndex = 1;
                int levelIndex = 0;
                int listSize = 2;
                ++listSize;
                int vibrationIndex = nextIndex++;
                ++listSize;
                int musicIndex = nextIndex++;
                ++listSize;
                int volumeIndex = nextIndex++;
                int saveIndex = nextIndex;

                if (up)
                {
                    if (optionIndex > 0)
                    {
                        --optionIndex;
                    }
                    else
                    {
                        // Up on the first row wraps to the last row, and down on the last wraps to
                        // the first.
                        optionIndex = listSize - 1;
                    }
                }

                if (down)
                {
                    if (optionIndex < listSize - 1)
                    {
                        ++optionIndex;
                    }
                    else
                    {
                        optionIndex = 0;
                    }
                }

                if (right)
                {
                    if (optionIndex == levelIndex)
                    {
                        // Right and fire both cycle difficulty 0, 1, 2 and back to 0; left cycles
                        // the other way.
                        int maxValue = 2;

                        if (PuzzleMidlet.difficulty < maxValue)
                        {
                            ++PuzzleMidlet.difficulty;
                        }
                        else
                        {
                            PuzzleMidlet.difficulty = 0;
                        }
                    }

                    if (optionIndex == musicIndex)
                    {
                        musicOn = !musicOn;

                        if (musicOn == false)
                        {
                            // Turning music off releases the player and turning it on resumes it,
                            // so the audio follows the flag.
                            PuzzleMidlet.musicPlayer.release();
                        }
                        else
                        {
                            PuzzleMidlet.musicPlayer.resume();
                        }
                    }

                    if (optionIndex == volumeIndex)
                    {
                        // Volume moves in steps of 5 within 0 to 100; starting from 50 it stays on
                        // multiples of 5, so right at 100 leaves 100.
                        if (musicVolume < 100)
                        {
                            musicVolume += 5;
                        }

                        PuzzleMidlet.musicPlayer.setVolume(musicVolume);
                    }

                    if (optionIndex == vibrationIndex)
                    {
                        vibrationOn = !vibrationOn;
                    }
                }

                if (left)
                {
                    if (optionIndex == levelIndex)
                    {
                        if (PuzzleMidlet.difficulty > 0)
                        {
                            --PuzzleMidlet.difficulty;
                        }
                        else
                        {
                            PuzzleMidlet.difficulty = 2;
                        }
                    }

                    if (optionIndex == musicIndex)
                    {
                        musicOn = !musicOn;

                        if (musicOn == false)
                        {
                            PuzzleMidlet.musicPlayer.release();
                        }
                        else
                        {
                            PuzzleMidlet.musicPlayer.resume();
                        }
                    }

                    if (optionIndex == volumeIndex)
                    {
                        if (musicVolume > 0)
                        {
                            musicVolume -= 5;
                        }

                        PuzzleMidlet.musicPlayer.setVolume(musicVolume);
                    }

                    if (optionIndex == vibrationIndex)
                    {
                        vibrationOn = !vibrationOn;
                    }
                }

                if (fire)
                {
                    if (optionIndex == levelIndex)
                    {
                        int maxValue = 2;

                        if (PuzzleMidlet.difficulty < maxValue)
                        {
                            ++PuzzleMidlet.difficulty;
                        }
                        else
                        {
                            PuzzleMidlet.difficulty = 0;
                        }
                    }

                    if (optionIndex == vibrationIndex)
                    {
                        vibrationOn = !vibrationOn;
                    }

                    if (optionIndex == musicIndex)
                    {
                        musicOn = !musicOn;

                        if (musicOn == false)
                        {
                            PuzzleMidlet.musicPlayer.release();
                        }
                        else
                        {
                            PuzzleMidlet.musicPlayer.resume();
                        }
                    }

                    // Save is the only row acting on fire alone: it stores the settings and
                    // returns to the menu.
                    if (optionIndex == saveIndex)
                    {
                        saveSettings();
                        screenState = SCREEN_MENU;
                    }
                }

                requestRepaint();
                break;

            case SCREEN_HELP:
                // Up raises the offset so the text moves down, up to scrollMax; down lowers it by
                // one page, down to scrollMin.
                if (up && scrollOffset < scrollMax)
                {
                    scrollOffset += scrollStep;
                }

                if (down && scrollOffset > scrollMin)
                {
                    scrollOffset -= scrollStep;
                }

                if (fire || lsk)
                {
                    screenState = SCREEN_MENU;
                    redrawNeeded = true;
                    requestRepaint();
                    // Queues run on the display's event thread to execute after pending repaints.
                    Display.getDisplay(PuzzleMidlet.midlet).callSerially(this);
                }

                requestRepaint();
                break;

            case SCREEN_BEST_TIMES:
                // Left and right cycle the shown table through difficulties 0, 1 and 2 with
                // wrap-around.
                if (left)
                {
                    if (selectedLevel > 0)
                    {
                        --selectedLevel;
                    }
                    else
                    {
                        selectedLevel = 2;
                    }
                }

                if (right)
                {
                    if (selectedLevel < 2)
                    {
                        ++selectedLevel;
                    }
                    else
                    {
                        selectedLevel = 0;
                    }
                }

                if (fire || lsk)
                {
                    screenState = SCREEN_MENU;
                    redrawNeeded = true;
                    requestRepaint();
                    Display.getDisplay(PuzzleMidlet.midlet).callSerially(this);
                }

                requestRepaint();
        }
    }

    /**
     * Performs the action of the selected menu item; the case numbers follow the order of
     * menuItems built in the constructor.
     */
    void selectMenuItem()
    {
        switch (menuIndex)
        {
            case 0:
                // Music is released before the game canvas is shown.
                PuzzleMidlet.musicPlayer.release();

                // A game restored by loadProgress needs a new PuzzleCanvas; otherwise the existing
                // paused canvas is shown again.
                if (PuzzleMidlet.hasSavedGame)
                {
                    PuzzleMidlet.gameCanvas = new PuzzleCanvas();
                }

                PuzzleCanvas.state = PuzzleCanvas.STATE_PLAYING;
                Display.getDisplay(midlet).setCurrent(PuzzleMidlet.gameCanvas);
                break;

            case 1:
                PuzzleMidlet.musicPlayer.release();
                // A new game starts from level 1 with zero time and clears the paused flag, so the
                // menu no longer offers "continue".
                PuzzleMidlet.currentLevel = 1;
                PuzzleMidlet.savedTime = 0;
                PuzzleMidlet.gamePaused = false;
                PuzzleMidlet.gameCanvas = new PuzzleCanvas();
                PuzzleCanvas.state = PuzzleCanvas.STATE_PLAYING;
                Display.getDisplay(midlet).setCurrent(PuzzleMidlet.gameCanvas);
                break;

            case 2:
                screenState = SCREEN_SETTINGS;
                break;

            case 3:
                screenState = SCREEN_HELP;
                break;

            case 4:
                // Page step used while the best-times screen is open; drawWrappedText recomputes
                // it whenever the help screen is drawn.
                scrollStep = 140;
                screenState = SCREEN_BEST_TIMES;
                break;

            case 5:
                PuzzleMidlet.quitApp();
        }

        // Repaints so a newly chosen screen is drawn.
        requestRepaint();
    }

    protected void keyReleased(int keyCode)
    {
        int gameAction = getGameAction(keyCode);
        boolean left = keyCode == KEY_NUM4 || gameAction == LEFT;
        boolean right = keyCode == KEY_NUM6 || gameAction == RIGHT;
        leftDown = left == false;
        rightDown = right == false;
    }
}
