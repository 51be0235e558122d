/*
 * Persists three kinds of data in RMS record stores: nine high-score slots, a settings string and
 * one saved city. Each score slot is its own store, with record 1 holding a flag and a time and
 * record 2 a flag and a name; loadSaves copies these into GameCanvas.playerNames and lapTimes.
 * Settings and the city are single text records that initSettingsStore and initTrackStore create
 * as record 1. saveSettings, loadSettings, saveCity and loadCity then overwrite or read that
 * record. Every method swallows its exceptions, so after a failure the values assigned so far stay
 * as they are.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveStore
{
        /**
         * The static methods share this reference and the constructor sets it, so initTrackStore,
         * saveCity and loadCity need a SaveStore to have been built first.
         */
        static GameCanvas canvas;
        static String saveNames[] = null;
        RecordStore store = null;
        String lastName = "";
        int score;

        byte byInfo[];
        byte byName[];
        /**
         * In a fresh store the first added record gets id 1 and the second id 2. saveEntry adds
         * the info record first, so these defaults match what loadSaves reads.
         */
        int nameSlot = 2;
        int infoSlot = 1;

        static String settingsStoreName = "GameName_Setting14";
        static RecordStore settingsStore;
        static byte settings[];
        static byte record[];
        static String trackStoreName = "GameName_Track8";
        static RecordStore trackStore;
        static byte track[];
        static byte trackrecord[];

        public SaveStore(GameCanvas gameCanvas)
        {
            canvas = gameCanvas;
            saveNames = new String[9];
            for(int i = 0; i < 9; i++)
                saveNames[i] = "FastTrack668" + i;
        }

        public final void deleteAllSaves()
        {
            for(int slot = 0; slot < 9; slot++)
            {
                try
                {
                    // A slot whose store does not exist throws; the empty catch lets the loop go
                    // on to the remaining slots. The reload afterwards recreates each store empty
                    // and resets the tables to "***" and 0.
                    RecordStore.deleteRecordStore(saveNames[slot]);
                }
                catch(Exception exception) { }
            }
            loadSaves();
        }

        public final void loadSaves()
        {
                int count;

            try
            {
                // Any exception aborts the whole loop, so later slots keep their previous table
                // values.
                for(int slot = 0; slot < 9; slot++)
                {
                    lastName = "***";
                    score = 0;

                    // Opening with create set to true means every slot store exists after a full
                    // pass, which saveEntry relies on because it opens without creating.
                    store = RecordStore.openRecordStore(saveNames[slot],true);
                    count = store.getNumRecords();

                    if(count > 0)
                    {
                        byInfo = store.getRecord(infoSlot);

                        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(byInfo));
                        // Skips the leading flag that saveEntry writes before each value.
                        datainputstream.readBoolean();
                        score = datainputstream.readInt();

                        byName = store.getRecord(nameSlot);
                        datainputstream = new DataInputStream(new ByteArrayInputStream(byName));
                        datainputstream.readBoolean();
                        lastName = datainputstream.readUTF();

                        store.closeRecordStore();
                        GameCanvas.playerNames[slot] = lastName;
                        GameCanvas.lapTimes[slot] = score;
                    }
                    else
                    {
                         GameCanvas.playerNames[slot] = "***";
                         GameCanvas.lapTimes[slot] = 0;
                         store.closeRecordStore();
                    }
                }
            }
            catch(RecordStoreException e)
            {
            }
            catch(IOException ex)
            {
            }
        }

        public final void saveEntry(int time, int slot, String name)
        {
            try
            {
                // Opens without creating, so for a slot whose store was never made this throws
                // RecordStoreNotFoundException and nothing is saved.
                store = RecordStore.openRecordStore(saveNames[slot],false);
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                ByteArrayOutputStream bytearrayoutputstream1 = new ByteArrayOutputStream();
                DataOutputStream dataoutputstream1 = new DataOutputStream(bytearrayoutputstream1);
                try
                {	dataoutputstream.writeBoolean(true);
			dataoutputstream.writeUTF(name);
			byName = bytearrayoutputstream.toByteArray();

			dataoutputstream1.writeBoolean(true);
			dataoutputstream1.writeInt(time);
			byInfo = bytearrayoutputstream1.toByteArray();

                        int count = store.getNumRecords();

                        // Add new entry in record store:
                        if(count == 0)
                        {
			    infoSlot = store.addRecord(byInfo,0,byInfo.length);
			    nameSlot = store.addRecord(byName,0,byName.length);
			}
                        // Overwrite previous entry in record store:
                        else
			{
                            // Deleting and recreating the store, instead of calling setRecord,
                            // restarts the ids at 1 and 2. The slot therefore always holds exactly
                            // two records in the order loadSaves expects.
                            store.closeRecordStore();
			    RecordStore.deleteRecordStore(saveNames[slot]);

			    store = RecordStore.openRecordStore(saveNames[slot],true);
			    infoSlot = store.addRecord(byInfo,0,byInfo.length);
			    nameSlot = store.addRecord(byName,0,byName.length);
                        }
                        store.closeRecordStore();
                }
                catch(IOException ioexception)
                {
                }
            }
            catch(RecordStoreNotFoundException recordstorenotfoundexception)
            {
            }
            catch(RecordStoreException e1)
            {
            }
        }
        public static final void initSettingsStore()
        {
            try
            {
                settingsStore = RecordStore.openRecordStore(settingsStoreName,true);
                int count = settingsStore.getNumRecords();
                String settingsString="";
                String cityName = "*Downloaded";
                if(count == 0)
                {
                    // With the empty name this yields "0:3:0#$*Downloaded", which loadSettings can
                    // parse on first run.
                    settingsString = "0:3:0#"+settingsString+"$"+cityName;
                    settings = settingsString.getBytes();
                    settingsStore.addRecord(settings,0,settings.length);
                }
                settingsStore.closeRecordStore();
            }
            catch(Exception exception) { }
        }
        public static final void saveSettings()
        {
            try
            {
                settingsStore = RecordStore.openRecordStore(settingsStoreName,true);
                // The layout is optionToggle:introsLeft:finalScore#typedName$city. loadSettings
                // reads the first two values as single characters, so they must stay within 0..9.
                // setRecord(1) needs the record that initSettingsStore creates.
                String settingsString = GameCanvas.optionToggle + ":" + GameCanvas.introsLeft + ":" + GameCanvas.finalScore + "#" + GameCanvas.typedName + "$" + Menu.cityNames[7];
                settings = settingsString.getBytes();
                settingsStore.setRecord(1,settings,0,settings.length);
                settingsStore.closeRecordStore();
            }
            catch(Exception exception) { }
        }
        public static final void loadSettings()
        {
            try
            {
                settingsStore = RecordStore.openRecordStore(settingsStoreName,true);
                record = settingsStore.getRecord(1);
                String settingsString = new String(record);
                // With the default "0:3:0#$*Downloaded", opt comes from character 0 and is 0, and
                // intro from character 2 is 3. The score is substring(4, 5), which is "0". The
                // name between '#' and '$' is empty, and the city is "*Downloaded".
                int opt = Integer.parseInt(settingsString.substring(0,1));
                int intro = Integer.parseInt("" + settingsString.charAt(2));
                int index = 3;
                int index2 = settingsString.indexOf('#');
                int score = Integer.parseInt(settingsString.substring(index + 1, index2));
                GameCanvas.optionToggle = opt;
                GameCanvas.introsLeft = intro;
                GameCanvas.finalScore = score;
                index = index2;
                index2 = settingsString.indexOf('$');
                String name = settingsString.substring(index + 1, index2);
                GameCanvas.typedName = name;
                index = index2;
                // The city is everything after the first '$', so it may itself contain '$', but
                // the name may not.
                Menu.cityNames[7] = settingsString.substring(index + 1);
                settingsStore.closeRecordStore();
            }
            catch(Exception exception) { }
        }
        public static final void initTrackStore()
        {
            try
            {
                trackStore = RecordStore.openRecordStore(trackStoreName,true);
                int count = trackStore.getNumRecords();
                String trackName = "";
                if(count == 0)
                {
                    // A lone "*" stands for an empty map with an empty name, which loadCity maps
                    // to "Saved City".
                    trackName = "*"+trackName;
                    track = trackName.getBytes();
                    trackStore.addRecord(track,0,track.length);
                }
                // The menu entry is added on every call, whether or not the record already
                // existed.
                canvas.menuItems.addElement("Create New City");
                trackStore.closeRecordStore();
            }
            catch(Exception exception) { }
        }
        public static final void saveCity(String mapData, String name)
        {
            try
            {
                trackStore = RecordStore.openRecordStore(trackStoreName,true);
                // Stored as map, then '*', then name. loadCity splits at the first '*', so the map
                // data must not contain '*' for both parts to come back intact.
                String entry = mapData + "*" + name;
                // Rebuilds the menu with exactly two entries, and cityNames[8] takes the new name.
                canvas.menuItems = new Vector();
                canvas.menuItems.addElement("Create New City");
                canvas.menuItems.addElement(name);
                Menu.cityNames[8] = "" + canvas.menuItems.elementAt(1);
                track = entry.getBytes();
                trackStore.setRecord(1,track,0,track.length);
                trackStore.closeRecordStore();
            }
            catch(Exception exception) { }
        }
        public static final void loadCity()
        {
            try
            {
                trackStore = RecordStore.openRecordStore(trackStoreName,true);
                trackrecord = trackStore.getRecord(1);
                String entry = new String(trackrecord);
                int index = entry.indexOf('*');
                String mapData = entry.substring(0, index);
                LevelMap.saveData = mapData;
                canvas.menuItems = new Vector();
                canvas.menuItems.addElement("Create New City");
                // The default "*" record gives an empty map and an empty name, so the fallback
                // label is used.
                if(entry.substring(index + 1).length() > 0)
                {
                    canvas.menuItems.addElement(entry.substring(index + 1));
                    Menu.cityNames[8] = "" + canvas.menuItems.elementAt(1);
                } else
                {
                    Menu.cityNames[8] = "Saved City";
                }
                trackStore.closeRecordStore();
            }
            catch(Exception exception) { }
        }

}
