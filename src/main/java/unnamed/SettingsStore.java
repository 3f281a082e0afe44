/*
 * Keeps game settings, the login account, board and service identifiers, a notice, mall data and a
 * name list across sessions in MIDP RMS, using one record store for each group. Each save method
 * first updates the matching static field and then serializes the values with DataOutputStream. It
 * writes the bytes as record 1, adding the record when the store is empty and overwriting it
 * otherwise; the matching load method reads record 1 back in the same field order. Several loaders
 * are guarded by a loaded flag, so they read storage only once per run. The matching saver sets
 * that same flag, so a later load cannot overwrite a value that was just saved. Failures are
 * caught and printed or logged, leaving the in-memory fields as they were.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * RMS persistent storage for game settings, save data, and preferences.
 * Manages loading/saving of game state across sessions.
 */
public class SettingsStore {

    // Loaded flags
    private static boolean bytePrefsLoaded = false;
    /**
     * Set by both saveAccount and loadAccount; once true, loadAccount no longer reads storage.
     */
    private static boolean accountLoaded = false;
    /**
     * Guards loadBoolSetting in the same way; saveBoolSetting also sets it.
     */
    private static boolean flagLoaded = false;

    public static String userName = null;
    public static String lastText = "";
    public static String boardId = "";
    public static String notice = null;
    public static String userToken = null;

    /**
     * Stays -1 until loadServiceId finds a stored record or saveServiceId is called.
     */
    public static short serviceId = -1;
    public static byte boardType = 0;

    public static boolean rememberLogin = false;
    public static boolean boolSetting = false;

    public static byte byteSetting = 0;
    /**
     * Once true, loadSettings returns at once. saveSettings sets it, so values saved before the
     * first load are not replaced by stored ones.
     */
    private static boolean settingsLoaded = false;

    public static boolean testMode = false;
    public static boolean busy = false;
    /**
     * True only after a loadSettings call whose read found a stored record. Each call clears it
     * first, including calls that return early because settings were already loaded.
     */
    public static boolean settingsPresent = false;

    // More settings
    public static byte tabIndex = 0;
    public static byte pageIndex = 0;
    public static boolean showTips = true;
    public static boolean showHelp = true;
    /**
     * Stored and restored as a raw byte by saveSettings and loadSettings.
     */
    public static byte difficulty = 2;
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean vibrateEnabled = true;
    public static boolean effectsEnabled = true;
    public static boolean hintEnabled = true;

    // More settings
    public static byte itemLimit = 5;
    public static byte controlSetting = 0;
    public static boolean showGuide = false;
    public static boolean autoPlay = true;
    public static byte menuIndex = 0;
    public static byte displaySetting = 1;
    public static boolean updated = false;
    public static boolean hasExtra = true;

    public static String[] nameList = null;

    /**
     * Stores one boolean as the whole record; the field is updated even if writing fails.
     */
    public static void saveBoolSetting(boolean val) {
        flagLoaded = true;
        boolSetting = val;
        try {
            RecordStore rs = RecordStore.openRecordStore("XJB8_2", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(boolSetting);
            // RMS record IDs start at 1, so the first addRecord creates the record that
            // setRecord(1) and getRecord(1) address later. The same pattern is used by every saver
            // here.
            if (rs.getNumRecords() == 0)
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            else
                rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On an empty store boolSetting keeps its current value, false unless already set.
     */
    public static void loadBoolSetting() {
        if (flagLoaded) return;
        flagLoaded = true;
        try {
            RecordStore rs = RecordStore.openRecordStore("XJB8_2", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                boolSetting = dis.readBoolean();
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no loaded flag here, so each loadServiceId call reads storage again.
     */
    public static void saveServiceId(short id) {
        serviceId = id;
        try {
            RecordStore rs = RecordStore.openRecordStore("serviseID", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(serviceId);
            if (rs.getNumRecords() == 0)
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            else
                rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure serviceId keeps its previous value and a message goes to DebugLog rather than a
     * stack trace.
     */
    public static void loadServiceId() {
        try {
            RecordStore rs = RecordStore.openRecordStore("serviseID", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                serviceId = dis.readShort();
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            DebugLog.getInstance().log("没找到rms serviseID");
        }
    }

    /**
     * Record layout is a UTF string followed by one byte; loadBoardId reads them back in that
     * order.
     */
    public static void saveBoardId(String boardIdStr, byte boardTypeVal) {
        boardId = boardIdStr;
        boardType = boardTypeVal;
        try {
            RecordStore rs = RecordStore.openRecordStore("mbid", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(boardId);
            dos.writeByte(boardTypeVal);
            if (rs.getNumRecords() == 0)
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            else
                rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBoardId() {
        try {
            RecordStore rs = RecordStore.openRecordStore("mbid", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                boardId = dis.readUTF();
                boardType = dis.readByte();
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            DebugLog.getInstance().log("没找到rms serviseID");
        }
    }

    /**
     * Only writes storage; the static notice field changes only through loadNotice.
     */
    public static void saveNotice(String text) {
        try {
            RecordStore rs = RecordStore.openRecordStore("XJB9_2", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(text);
            if (rs.getNumRecords() == 0)
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            else
                rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout is boolean, UTF, UTF. Because writeUTF throws on a null string, a null user or token
     * makes the write fail and is caught. In that case the static fields are already updated but
     * storage keeps its old record.
     */
    public static void saveAccount(String user, String token, boolean remember) {
        accountLoaded = true;
        userName = user;
        userToken = token;
        rememberLogin = remember;
        try {
            RecordStore rs = RecordStore.openRecordStore("XJB2_2", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(rememberLogin);
            dos.writeUTF(userName);
            dos.writeUTF(userToken);
            if (rs.getNumRecords() == 0)
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            else
                rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at most once per run, and not at all after saveAccount. With an empty store, userName
     * and userToken stay null.
     */
    public static void loadAccount() {
        if (accountLoaded) return;
        accountLoaded = true;
        try {
            RecordStore rs = RecordStore.openRecordStore("XJB2_2", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                rememberLogin = dis.readBoolean();
                userName = dis.readUTF();
                userToken = dis.readUTF();
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout is a short id, a UTF name, then three byte-counted lists: the tags as UTF strings,
     * the flags as bytes, and the entries as pairs of UTF strings. Each count is written with
     * writeByte, so only its low 8 bits are kept, and mallId keeps only its low 16 bits. Each
     * element of mallEntries must be a String[] holding at least two strings.
     */
    public static void saveMall(int mallId, String mallName, String[] mallTags, byte[] mallFlags, Vector mallEntries) {
        try {
            RecordStore rs = RecordStore.openRecordStore("XJMALL_2", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(mallId);
            dos.writeUTF(mallName);
            int tagCount = mallTags.length;
            dos.writeByte(tagCount);
            for (int i = 0; i < tagCount; i++)
                dos.writeUTF(mallTags[i]);
            int flagLen = mallFlags.length;
            dos.writeByte(flagLen);
            for (int i = 0; i < flagLen; i++)
                dos.writeByte(mallFlags[i]);
            int entryCount = mallEntries.size();
            dos.writeByte(entryCount);
            for (int i = 0; i < entryCount; i++) {
                String[] entry = (String[]) mallEntries.elementAt(i);
                // A null element in an entry throws here. The whole record is then left unwritten,
                // because addRecord or setRecord runs only after every element has been written.
                dos.writeUTF(entry[0].toString());
                dos.writeUTF(entry[1].toString());
            }
            if (rs.getNumRecords() == 0)
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            else
                rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the mall data into GameState's static fields rather than into this class. An empty
     * store leaves them untouched. A failure part way through leaves the fields read so far
     * replaced and the rest unchanged.
     */
    public static void loadMall() {
        try {
            RecordStore rs = RecordStore.openRecordStore("XJMALL_2", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                GameState.mallId = dis.readShort();
                GameState.mallName = dis.readUTF();
                // Counts are read as signed bytes, matching the single byte that saveMall writes
                // for each list.
                byte tagCount = dis.readByte();
                GameState.mallTags = new String[tagCount];
                for (int i = 0; i < tagCount; i++)
                    GameState.mallTags[i] = dis.readUTF();
                byte flagCount = dis.readByte();
                GameState.mallFlags = new byte[flagCount];
                for (int i = 0; i < flagCount; i++)
                    GameState.mallFlags[i] = dis.readByte();
                byte entryCount = dis.readByte();
                // Always replaces the Vector, so entries from an earlier load are dropped.
                GameState.mallEntries = new Vector(1, 1);
                for (int i = 0; i < entryCount; i++) {
                    String[] entry = new String[2];
                    entry[0] = dis.readUTF();
                    entry[1] = dis.readUTF();
                    GameState.mallEntries.addElement(entry);
                }
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadNotice() {
        try {
            RecordStore rs = RecordStore.openRecordStore("XJB9_2", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                notice = dis.readUTF();
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing -1 keeps byteSetting and stores its current value again. For example, with
     * byteSetting 3, saveByteSetting(-1) writes 3, and saveByteSetting(5) sets the field and
     * writes 5.
     */
    public static void saveByteSetting(byte val) {
        bytePrefsLoaded = true;
        if (val != -1) {
            byteSetting = val;
        } else {
            val = byteSetting;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("XJB1_2", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(val);
            if (rs.getNumRecords() == 0)
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            else
                rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads storage only on the first call, and never after saveByteSetting.
     */
    public static void loadByteSetting() {
        if (bytePrefsLoaded) return;
        bytePrefsLoaded = true;
        try {
            RecordStore rs = RecordStore.openRecordStore("XJB1_2", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                byteSetting = dis.readByte();
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each argument set to -1 keeps its current field and re-encodes that field for storage; any
     * other value updates the field. Sound, music, vibrate, effects, hint and autoPlay are enabled
     * only by 0, with any other value disabling them. The extra flag is enabled only by 1, and
     * display, control and difficulty are stored raw. For example, with musicEnabled true, passing
     * 1 for sound and -1 for music turns sound off and writes the bytes 1 and 0.
     */
    public static void saveSettings(byte soundOff, byte musicOff, byte vibrateOff, byte effectsOff,
                                    byte hintOff, byte flagVal, byte displayVal, byte controlVal,
                                    byte difficultyVal, byte autoPlayVal) {
        settingsLoaded = true;

        // Apply each setting: -1 means "use stored value"
        if (soundOff != -1) {
            soundEnabled = soundOff == 0;
        } else {
            soundOff = (byte) (soundEnabled ? 0 : 1);
        }

        if (musicOff != -1) {
            musicEnabled = musicOff == 0;
        } else {
            musicOff = (byte) (musicEnabled ? 0 : 1);
        }

        if (vibrateOff != -1) {
            vibrateEnabled = vibrateOff == 0;
        } else {
            vibrateOff = (byte) (vibrateEnabled ? 0 : 1);
        }

        if (effectsOff != -1) {
            effectsEnabled = effectsOff == 0;
        } else {
            effectsOff = (byte) (effectsEnabled ? 0 : 1);
        }

        if (hintOff != -1) {
            hintEnabled = hintOff == 0;
        } else {
            hintOff = (byte) (hintEnabled ? 0 : 1);
        }

        if (flagVal != -1) {
            hasExtra = flagVal == 1;
        } else {
            flagVal = (byte) (hasExtra ? 1 : 0);
        }

        // Only in GameConfig.state 1 does the extra flag take effect at once: it shows icon 3, or
        // hides icon 3 and, when a game is active, releases the avatar sprite.
        if (GameConfig.state == 1) {
            if (hasExtra) {
                ActionManager.getInstance().showIcon((short) 3);
            } else {
                if (GameState.getInstance().activeGame != null) {
                    Avatar.avatarSprite.release();
                }
                ActionManager.getInstance().hideIcon((short) 3);
            }
        }

        if (displayVal != -1) {
            displaySetting = displayVal;
        } else {
            displayVal = displaySetting;
        }

        // Runs after displaySetting is updated but before control, difficulty and autoPlay are.
        // apply therefore sees the new display value but the previous values of those three.
        GameState2.getInstance().apply();

        if (controlVal != -1) {
            controlSetting = controlVal;
        } else {
            controlVal = controlSetting;
        }

        if (difficultyVal != -1) {
            difficulty = difficultyVal;
        } else {
            difficultyVal = difficulty;
        }

        if (autoPlayVal != -1) {
            autoPlay = autoPlayVal == 0;
        } else {
            autoPlayVal = (byte) (autoPlay ? 0 : 1);
        }

        // Declared outside the try block so the catch block can close a store that opened before
        // the failure.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SETTING_2", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // These ten bytes must stay in the same order as the reads in loadSettings.
            dos.writeByte(soundOff);
            dos.writeByte(musicOff);
            dos.writeByte(vibrateOff);
            dos.writeByte(effectsOff);
            dos.writeByte(hintOff);
            dos.writeByte(flagVal);
            dos.writeByte(displayVal);
            dos.writeByte(controlVal);
            dos.writeByte(difficultyVal);
            dos.writeByte(autoPlayVal);

            byte[] data = baos.toByteArray();
            if (rs.getNumRecords() < 1)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
            settingsLoaded = true;
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * With an empty store every field keeps its default, and settingsPresent stays false, so
     * callers can tell that nothing was stored.
     */
    public static void loadSettings() {
        settingsPresent = false;
        if (settingsLoaded) return;
        settingsLoaded = true;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SETTING_2", true);
            if (rs.getNumRecords() != 0) {
                settingsPresent = true;
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // Each boolean is decoded with the same rule saveSettings used to encode it: 0
                // means on, except for hasExtra, where 1 means on.
                soundEnabled = dis.readByte() == 0;
                musicEnabled = dis.readByte() == 0;
                vibrateEnabled = dis.readByte() == 0;
                effectsEnabled = dis.readByte() == 0;
                hintEnabled = dis.readByte() == 0;
                hasExtra = dis.readByte() == 1;
                displaySetting = dis.readByte();
                controlSetting = dis.readByte();
                difficulty = dis.readByte();
                autoPlay = dis.readByte() == 0;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Returns null when the store is empty or reading fails, and does not assign the nameList
     * field. The count is a signed byte, so a negative stored count fails when the array is
     * created and also yields null.
     */
    public static String[] loadNameList() {
        String[] names = null;
        try {
            RecordStore rs = RecordStore.openRecordStore("XJB7_2", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                byte nameCount = dis.readByte();
                names = new String[nameCount];
                for (byte i = 0; i < nameCount; i++)
                    names[i] = dis.readUTF();
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Opening with create set to true means a missing store is created and then removed, so no
     * error arises for an absent name. The store is closed before deletion because RMS refuses to
     * delete a store that is still open.
     */
    public static void deleteStore(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a single UTF string as record 1 of its own store, in the same pattern as saveNotice.
     */
    public static void saveFreePoint(String text) {
        try {
            RecordStore rs = RecordStore.openRecordStore("FREEPOINT", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(text);
            if (rs.getNumRecords() == 0)
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            else
                rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
