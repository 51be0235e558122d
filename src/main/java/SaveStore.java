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
        static GameCanvas canvas;
        static String saveNames[] = null;
        RecordStore store = null;
        String lastName = "";
        int score;

        byte byInfo[];
        byte byName[];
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
            for(int index2 = 0; index2 < 9; index2++)
            {
                try
                {
                    RecordStore.deleteRecordStore(saveNames[index2]);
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
                for(int index2 = 0; index2 < 9; index2++)
                {
                    lastName = "***";
                    score = 0;

                    store = RecordStore.openRecordStore(saveNames[index2],true);
                    count = store.getNumRecords();

                    if(count > 0)
                    {
                        byInfo = store.getRecord(infoSlot);

                        DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(byInfo));
                        datainputstream.readBoolean();
                        score = datainputstream.readInt();

                        byName = store.getRecord(nameSlot);
                        datainputstream = new DataInputStream(new ByteArrayInputStream(byName));
                        datainputstream.readBoolean();
                        lastName = datainputstream.readUTF();

                        store.closeRecordStore();
                        GameCanvas.playerNames[index2] = lastName;
                        GameCanvas.lapTimes[index2] = score;
                    }
                    else
                    {
                         GameCanvas.playerNames[index2] = "***";
                         GameCanvas.lapTimes[index2] = 0;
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

        public final void saveEntry(int i, int j, String s)
        {
            try
            {
                store = RecordStore.openRecordStore(saveNames[j],false);
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                ByteArrayOutputStream bytearrayoutputstream1 = new ByteArrayOutputStream();
                DataOutputStream dataoutputstream1 = new DataOutputStream(bytearrayoutputstream1);
                try
                {	dataoutputstream.writeBoolean(true);
			dataoutputstream.writeUTF(s);
			byName = bytearrayoutputstream.toByteArray();

			dataoutputstream1.writeBoolean(true);
			dataoutputstream1.writeInt(i);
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
                            store.closeRecordStore();
			    RecordStore.deleteRecordStore(saveNames[j]);

			    store = RecordStore.openRecordStore(saveNames[j],true);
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
                String typedName = "*Downloaded";
                if(count == 0)
                {
                    settingsString = "0:3:0#"+settingsString+"$"+typedName;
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
                    trackName = "*"+trackName;
                    track = trackName.getBytes();
                    trackStore.addRecord(track,0,track.length);
                }
                canvas.menuItems.addElement("Create New City");
                trackStore.closeRecordStore();
            }
            catch(Exception exception) { }
        }
        public static final void saveCity(String s, String s1)
        {
            try
            {
                trackStore = RecordStore.openRecordStore(trackStoreName,true);
                String accoints = s + "*" + s1;
                canvas.menuItems = new Vector();
                canvas.menuItems.addElement("Create New City");
                canvas.menuItems.addElement(s1);
                Menu.cityNames[8] = "" + canvas.menuItems.elementAt(1);
                track = accoints.getBytes();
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
                String accoints = new String(trackrecord);
                int index = accoints.indexOf('*');
                String nickName = accoints.substring(0, index);
                LevelMap.saveData = nickName;
                canvas.menuItems = new Vector();
                canvas.menuItems.addElement("Create New City");
                if(accoints.substring(index + 1).length() > 0)
                {
                    canvas.menuItems.addElement(accoints.substring(index + 1));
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
