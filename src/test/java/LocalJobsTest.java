import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1-8 of shared/JOBS.md, played behind the licence check; they share one game, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocalJobsTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameCanvas canvas;

    @BeforeClass
    public static void startGame() {
        Game.startBehindLicence();
        canvas = Game.canvas;
    }

    static String settingsRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore(SaveStore.settingsStoreName, false);
        try {
            return new String(store.getRecord(1));
        } finally {
            store.closeRecordStore();
        }
    }

    /** New Race, Built-in, the city on that row, then car select. */
    static void toCarSelect(int city) {
        Game.menu();
        Game.press(FIRE);
        Game.waitForState(22);
        Game.press(FIRE);
        Game.waitForState(23);
        for (int i = 0; i < city; i++) {
            Game.press(DOWN);
        }
        Game.press(FIRE);
        Game.waitForState(33);
    }

    /** New Race, Saved cities, Create New City. */
    static LevelMap toEditor() {
        Game.menu();
        Game.press(FIRE);
        Game.waitForState(22);
        Game.press(DOWN, DOWN, FIRE);
        Game.waitForState(81);
        Game.press(FIRE);
        Game.waitForState(82);
        return canvas.race.track;
    }

    static Racer startBuiltInRace(int city) {
        toCarSelect(city);
        Game.press(FIRE);
        Game.waitForState(3);
        Game.waitFor("the countdown", () -> canvas.race.countdownDone);
        return canvas.race.cars[0];
    }

    /** Puts a racer on the finish line on its last lap, after the given race time. */
    static void onLastLapAtFinish(Racer racer, int seconds) {
        Game.onGameThread(() -> {
            racer.lapsDone = 4;
            racer.segment = LevelMap.pathLength - 1;
            racer.posX = 45;
            racer.posY = 152;
            racer.seconds = seconds;
        });
    }

    @Test
    public void job1_loadingReadsTheStoresThenTitleIntroAndMenu() throws Exception {
        Game.waitForState(1);
        assertEquals(20, GameCanvas.loadStep);
        assertNotNull(canvas.scoreBoard);
        assertEquals("***", GameCanvas.playerNames[0]);
        assertEquals("*Downloaded", Menu.cityNames[7]);
        assertEquals("Create New City", canvas.menuItems.elementAt(0));
        assertEquals(3, GameCanvas.introsLeft);
        Game.press(FIRE);
        Game.waitForState(66);
        assertEquals(2, GameCanvas.introsLeft);
        assertTrue(settingsRecord().startsWith("0:2:0#"));
        Game.press(FIRE);
        Game.waitForState(2);
    }

    @Test
    public void job1_settingsAreReadBackAsSaved() {
        Game.onGameThread(() -> {
            GameCanvas.finalScore = 130;
            GameCanvas.typedName = "ADG";
            Menu.cityNames[7] = "*Cairo";
            SaveStore.saveSettings();
            GameCanvas.finalScore = 0;
            GameCanvas.typedName = "";
            Menu.cityNames[7] = "";
            SaveStore.loadSettings();
        });
        assertEquals(130, GameCanvas.finalScore);
        assertEquals("ADG", GameCanvas.typedName);
        assertEquals("*Cairo", Menu.cityNames[7]);
        assertEquals(2, GameCanvas.introsLeft);
        Game.onGameThread(() -> {
            GameCanvas.typedName = "";
            SaveStore.saveSettings();
        });
    }

    @Test
    public void job2_builtInCityRaceEndsWithARecord() {
        toCarSelect(2);
        assertEquals(2, RaceGame.level);
        LevelMap track = canvas.race.track;
        assertEquals(8, track.tiles[0][1]);
        assertEquals(9, LevelMap.pathLength);
        Game.press(RIGHT);
        assertEquals(1, GameCanvas.carIndex);
        Game.press(DOWN, RIGHT);
        assertEquals(0, canvas.transmissionMode);
        Game.press(FIRE);
        Game.waitForState(3);
        assertTrue(RaceGame.inputLocked);
        Game.waitFor("the countdown", () -> canvas.race.countdownDone);

        Racer player = canvas.race.cars[0];
        Game.host().keyPressed(50);
        Game.waitFor("the car to speed up", () -> player.speed > 0);
        Game.host().keyReleased(50);
        Game.press(54);
        assertEquals(1, player.heading);
        Game.press(52);
        assertEquals(0, player.heading);

        onLastLapAtFinish(player, 30);
        Game.waitFor("the finish", () -> RaceGame.finished);
        assertEquals(1, RaceGame.rank);
        assertEquals(5, player.lapsDone);
        int time = RaceGame.raceSeconds;
        assertTrue(time >= 30);
        int score = GameCanvas.finalScore;
        Game.press(FIRE);
        Game.waitForState(56);
        assertEquals(score + 30, GameCanvas.finalScore);
        Game.press(50, 51, 52, RIGHT_SOFT);
        Game.waitForState(42);
        assertEquals("ADG", GameCanvas.playerNames[2]);
        assertEquals(time, GameCanvas.lapTimes[2]);
    }

    @Test
    public void job2_carSelectHighlightsTheChosenRow() {
        toCarSelect(0);
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        int[] strips = new int[2];
        for (int row = 0; row < 2; row++) {
            Game.onGameThread(() -> {
                canvas.drawCarSelect(screen.getGraphics());
                screen.getRGB(strips, 0, 1, GameCanvas.screenWidth / 2, 75, 1, 1);
                screen.getRGB(strips, 1, 1, GameCanvas.screenWidth / 2, 140, 1, 1);
            });
            // the placeholder's highlighted bands are red, its plain bands grey
            assertEquals(row == 0 ? 0xc80000 : 0x808080, strips[0] & 0xffffff);
            assertEquals(row == 1 ? 0xc80000 : 0x808080, strips[1] & 0xffffff);
            Game.press(DOWN);
        }
        Game.menu();
    }

    @Test
    public void job2_everyRacersClockRuns() {
        Racer player = startBuiltInRace(0);
        Game.waitFor("the player's clock", () -> player.seconds >= 1);
        Game.press(RIGHT_SOFT);
        Game.waitForState(9);
        for (Racer racer : canvas.race.cars) {
            assertTrue(racer.seconds * 1000 + racer.millis >= 500);
        }
    }

    @Test
    public void job2_headingTenIsDrawnFromTheRot90Sheet() {
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        int[] corners = new int[2];
        Game.onGameThread(() -> {
            Image rot90 = GameCanvas.car2Rot90;
            // a Rot90 sheet whose heading-10 frame, rows 25 to 45, alone is green
            GameCanvas.car2Rot90 = Image.createImage(26, 61);
            Graphics sheet = GameCanvas.car2Rot90.getGraphics();
            sheet.setColor(0x00ff00);
            sheet.fillRect(0, 25, 26, 21);
            LevelMap.offsetX = 0;
            LevelMap.offsetY = 0;
            new Racer(0, 50, 50, 10, 0, 9, true, false, 2).draw(screen.getGraphics());
            screen.getRGB(corners, 0, 1, 50, 50, 1, 1);
            screen.getRGB(corners, 1, 1, 73, 70, 1, 1);
            GameCanvas.car2Rot90 = rot90;
        });
        assertEquals(0x00ff00, corners[0] & 0xffffff);
        assertEquals(0x00ff00, corners[1] & 0xffffff);
    }

    @Test
    public void job2_lapCountsOnlyFromThePathsLastSegment() {
        Racer player = startBuiltInRace(0);
        Game.onGameThread(() -> {
            player.posX = 45;
            player.posY = 152;
        });
        Game.press(RIGHT_SOFT);
        Game.waitForState(9);
        assertEquals(0, player.lapsDone);
        Game.press(FIRE);
        Game.waitForState(3);
        Game.onGameThread(() -> {
            player.segment = LevelMap.pathLength - 1;
            player.posX = 45;
            player.posY = 152;
        });
        Game.waitFor("a lap", () -> player.lapsDone == 1);
        assertEquals(0, player.segment);
        assertNotNull(RaceGame.labels[0]);
        assertFalse(RaceGame.finished);
    }

    @Test
    public void job2_slowerThanTheRecordAndSecondGetsNoNameEntry() {
        int record = GameCanvas.lapTimes[2];
        Racer player = startBuiltInRace(2);
        onLastLapAtFinish(canvas.race.cars[1], 50);
        Game.waitFor("a computer car to finish", () -> canvas.race.cars[1].finished);
        onLastLapAtFinish(player, 50);
        Game.waitFor("the finish", () -> RaceGame.finished);
        assertEquals(2, RaceGame.rank);
        int score = GameCanvas.finalScore;
        Game.press(FIRE);
        Game.waitForState(42);
        assertEquals(score + 20, GameCanvas.finalScore);
        assertEquals(record, GameCanvas.lapTimes[2]);
    }

    @Test
    public void job2_collisionsStopTheCarAndTurnTheOneThePlayerHits() {
        Racer player = startBuiltInRace(1);
        Game.press(RIGHT_SOFT);
        Game.waitForState(9);
        RaceGame race = canvas.race;
        Racer other = race.cars[1];
        player.accelerating = true;
        player.drawX = 100;
        player.drawY = 100;
        other.sprite = new Rect(95, 95, 18, 18);
        race.resolveCollisions(0);
        assertFalse(player.accelerating);
        assertTrue(player.recoiling);

        other.accelerating = true;
        other.heading = 5;
        other.drawX = 300;
        other.drawY = 300;
        player.sprite = new Rect(295, 295, 18, 18);
        player.turnSide = 2;
        race.resolveCollisions(1);
        assertFalse(other.accelerating);
        assertEquals(4, other.heading);
    }

    @Test
    public void job3_pauseMenuResumesTheRaceAndHidingPauses() {
        startBuiltInRace(0);
        Game.press(RIGHT_SOFT);
        Game.waitForState(9);
        assertTrue(canvas.paused);
        assertEquals(0, canvas.cursor);
        Game.press(FIRE);
        Game.waitForState(3);
        assertFalse(canvas.paused);

        Game.onGameThread(() -> TestMidlet.started.display.setCurrent(new Form("Incoming call")));
        Game.waitForState(9);
        assertTrue(canvas.paused);
        Game.onGameThread(() -> TestMidlet.started.display.setCurrent(canvas));
    }

    @Test
    public void job4_bestRacersPagesThroughTheNineCities() {
        Game.menu();
        Game.press(DOWN, DOWN, FIRE);
        Game.waitForState(4);
        assertEquals(0, canvas.scrollOffset);
        Game.press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(8, canvas.scrollOffset);
        Game.press(LEFT);
        assertEquals(6, canvas.scrollOffset);
        Game.press(FIRE);
        Game.waitForState(2);
        assertEquals(2, canvas.cursor);
    }

    @Test
    public void job5_soundSettingIsSavedAndRecordsReset() throws Exception {
        Game.menu();
        Game.press(DOWN, DOWN, DOWN, FIRE);
        Game.waitForState(5);
        Game.press(FIRE);
        assertEquals(1, GameCanvas.optionToggle);
        assertTrue(settingsRecord().startsWith("1:"));
        SoundPlayer.stopSound();
        GameCanvas.sound.playHiscore();
        assertNull(SoundPlayer.player);
        Game.press(FIRE);
        assertEquals(0, GameCanvas.optionToggle);
        assertTrue(settingsRecord().startsWith("0:"));

        assertEquals("ADG", GameCanvas.playerNames[2]);
        Game.press(DOWN, FIRE);
        Game.waitForState(4);
        for (int i = 0; i < 9; i++) {
            assertEquals("***", GameCanvas.playerNames[i]);
            assertEquals(0, GameCanvas.lapTimes[i]);
        }
    }

    @Test
    public void job6_helpScrollsAndAboutReturns() {
        Game.menu();
        Game.press(DOWN, DOWN, DOWN, DOWN, FIRE);
        Game.waitForState(6);
        Game.press(DOWN, DOWN);
        assertEquals(-2, canvas.synopsisScroll);
        Game.press(UP, UP, UP);
        assertEquals(0, canvas.synopsisScroll);
        StringBuffer wrapped = new StringBuffer();
        for (String line : Menu.wrapText("Press 5 to go")) {
            wrapped.append(line == null ? "" : line);
        }
        assertEquals("Press 5 to go", wrapped.toString());
        Game.press(FIRE);
        Game.waitForState(2);
        assertEquals(4, canvas.cursor);
        Game.press(DOWN, FIRE);
        Game.waitForState(7);
        Game.press(FIRE);
        Game.waitForState(2);
        assertEquals(5, canvas.cursor);
    }

    @Test
    public void job8_editorBuildsACityThatIsSavedAndRacedAgain() {
        LevelMap editor = toEditor();

        Game.press(FIRE);
        assertEquals("Error in map", editor.message);
        assertEquals(82, GameCanvas.state);

        // a loop east from the start column, down and back: 1, 2, 6, 6, 6, 3, 4
        setCell(1);
        Game.press(54);
        setCell(2);
        for (int value : new int[] {6, 6, 6, 3}) {
            Game.press(56);
            setCell(value);
        }
        Game.press(52);
        setCell(4);
        Game.press(FIRE);
        Game.waitForState(57);
        assertEquals("", editor.message);

        Game.press(50, 51, RIGHT_SOFT);
        assertEquals(57, GameCanvas.state);
        Game.press(LEFT_SOFT);
        assertEquals("", GameCanvas.typedName);
        Game.press(54, 53, 52, RIGHT_SOFT);
        Game.waitForState(3);
        assertEquals(8, RaceGame.level);
        assertEquals("MJG", Menu.cityNames[8]);
        String saved = LevelMap.saveData;

        Game.press(RIGHT_SOFT);
        Game.waitForState(9);
        Game.press(DOWN, FIRE);
        Game.waitForState(22);
        Game.press(DOWN, DOWN, FIRE);
        Game.waitForState(81);
        assertEquals("MJG", canvas.menuItems.elementAt(1));
        Game.press(DOWN, FIRE);
        Game.waitForState(33);
        assertEquals(saved, LevelMap.saveData);
        assertEquals(3, editor.tiles[1][4]);
        assertEquals(7, LevelMap.pathLength);
        Game.press(FIRE);
        Game.waitForState(3);
    }

    static void setCell(int value) {
        Game.press(53);
        for (int i = 0; i < value; i++) {
            Game.press(54);
        }
        Game.press(53);
    }

    @Test
    public void job8_editorLocksTheStartColumnAndWrapsTileValues() {
        LevelMap editor = toEditor();
        Game.press(56, 53);
        assertEquals(0, editor.selectState);
        Game.press(50, 53, 52);
        assertEquals(12, editor.grid[0][0]);
        Game.press(54);
        assertEquals(0, editor.grid[0][0]);
        Game.press(53, RIGHT_SOFT);
        Game.waitForState(2);
    }

    @Test
    public void job8_builtInCitiesAreLoopsTheEditorWouldWrite() {
        LevelMap track = canvas.race.track;
        for (int city = 0; city < 7; city++) {
            final int n = city;
            String[] written = new String[2];
            Game.onGameThread(() -> {
                track.loadMapResource(n);
                StringBuffer expected = new StringBuffer("#MAUJ#");
                track.resetBoard();
                for (int y = 0; y < 6; y++) {
                    for (int x = 0; x < 6; x++) {
                        expected.append(track.tiles[x][y]).append(',');
                        track.grid[x][y] = track.tiles[x][y];
                    }
                }
                expected.append('#');
                for (int i = 0; i < track.moves.size(); i++) {
                    expected.append(track.moves.elementAt(i)).append(',');
                }
                written[0] = expected.append("#MAUJ#").toString();
                track.computeSolution();
                written[1] = LevelMap.saveData;
            });
            assertEquals("city " + n, written[0], written[1]);
            assertEquals(57, GameCanvas.state);
        }
        Game.menu();
    }

    @Test
    public void zz_job7_exitEndsTheMidlet() {
        Game.menu();
        Game.press(UP);
        Game.host().keyPressed(FIRE);
        Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
    }
}
