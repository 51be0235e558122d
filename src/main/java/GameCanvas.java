/*
 * Runs a game on a fixed 176 by 220 full-screen canvas. The constructor starts a loader thread,
 * which fills the static images, creates the sound, race, save and quiz objects, and then starts
 * this canvas's own frame loop. That loop repaints continuously, and paint picks what to draw from
 * the static state value. Key presses move between states, menu cursors and letter entry. Some
 * wait states run their blocking load or network call inside paint after a few please-wait frames.
 * Most fields are static, so other classes can reach them by class name, and state 3 hands
 * painting and keys to RaceGame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: loading screen, menus, name entry and the race screen
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Remaining number of times the title screen detours to the short synopsis in state 66 before
     * the main menu opens. Each detour decrements it and then calls SaveStore.saveSettings. It
     * starts at 0 here, so the detour only happens once something raises it.
     */
    static int introsLeft = 0;
    GameMidlet midlet;
    /**
     * Created by the loader thread, so it is null until loading reaches that step. That is safe
     * for key handling, because keys are ignored while state is 0 and state becomes 1 only after
     * this is set.
     */
    static SaveStore records;
    static SoundPlayer sound;
    QuizScreen quiz;
    
    /**
     * Started last by the loader thread. Until then the loading screen is redrawn only by
     * loadAssets's own repaint calls and by system repaints.
     */
    Thread gameThread; // main game thread
    Downloader downloader;
    /**
     * Created right after loadAssets returns. loadAssets catches its own errors, so this still
     * exists when some images failed to load.
     */
    RaceGame race;
    
    /**
     * Assigned at the very end of loadAssets, so it stays null if any image before it fails to
     * load. States 43 and 44 and the state 44 keys call into it.
     */
    ScoreBoard scoreBoard;

    /**
     * Progress counter that loadAssets raises from 0 to 20 and the state 0 paint reads to size the
     * bar. It is never reset in this class.
     */
    static byte loadStep = 0;
    /**
     * Installed at the start of every paint. Screens that switch to another font keep that font
     * only until the next paint.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Both sizes are fixed in the constructor rather than read from the canvas. Every layout
     * position and the full-screen repaint region are derived from them.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * Set to 1 by a handled key press and back to 0 by its release. While it is 1, keyPressed
     * returns early, so one physical press triggers at most one action.
     */
    int keyLock = 0;
    

    // current screen
    static int state = 0;

    /**
     * True while a race is interrupted. Menus then show one extra first entry, which resumes the
     * race, and every subscreen returns to state 9 with a cursor one higher than when not paused.
     */
    boolean paused = false;
    /**
     * Flipped between 0 and 1 by the first options entry, with SaveStore.saveSettings called right
     * after each flip. drawOptions uses it to choose which label band to show on that row.
     */
    static int optionToggle = 0;
    /**
     * Index of the highlighted row on whichever screen is current. Most state changes reset it to
     * 0. A menu reached from one of its subscreens gets it set back to the entry that opened that
     * subscreen.
     */
    byte cursor = 0; // selected menu item
    /**
     * Wrapped text shared by the help, about and intro synopsis screens. keyPressed fills it just
     * before entering state 6, 7 or 66 and sets it to null on leaving. The three draw methods read
     * its length, so it must be non-null while they are shown.
     */
    private static String[] synopsisLines;

    // game resources, all images are loaded here
    static Image scrollCursor;
    static Image logoImage;
    static Image numbersImage;
    static Image titleImage;
    /**
     * Filled lazily by loadTrackImages. A slot that is already set is never loaded again.
     */
    static Image[] trackImages = new Image[3]; // track images
    /**
     * Loaded from /blocks/1.png through /blocks/12.png, so index i holds file i+1.
     */
    static Image[] blockImages = new Image[12]; // available blocks
    /**
     * The car2 fields hold the car chosen on the car select screen. On confirm, the chosen car's
     * four images are swapped into these slots.
     */
    static Image car2Image;
    static Image car2Rot90;
    static Image car2Rot180;
    static Image car2Rot270;

    static Image car1Image;
    static Image car3Image;
    static Image car4Image;
    static Image car5Image;

    static Image car1Rot90;
    static Image car3Rot90;
    static Image car4Rot90;
    static Image car5Rot90;

    static Image car1Rot180;
    static Image car3Rot180;
    static Image car4Rot180;
    static Image car5Rot180;

    static Image car1Rot270;
    static Image car3Rot270;
    static Image car4Rot270;
    static Image car5Rot270;

    static Image arrowCursor;
    static Image gamePanel;

    static Image straightArrow;
    static Image roundArrow;

    static Image straightArrowRot90;
    static Image roundArrowRot90;
    static Image straightArrowRot180;

    static Image roundArrowRot180;
    static Image straightArrowRot270;

    static Image roundArrowRot270;
    static Image roundArrowMirrorH;
    static Image roundArrowMirrorV;
    static Image straightArrowAlt;

    static Image roundArrowAlt;
    static Image finishLine;

    static Image menuBackground;
    static Image menuText;
    static Image menuTextAlt;

    static Image transmissionImage;
    static Image transPanel;
    static Image fontImage;

    /**
     * Cleared and refilled in state 26 through downloader.loadLevelList. The download list draws
     * one row per element, and the state 24 cursor wraps over its size.
     */
    static Vector downloadEntries = new Vector(); // entries of the current download page
    /**
     * Ranges from 0 to 4 and is wrapped by left and right on the car row of state 33. Value 0
     * shows car2Image, and 1 to 4 show car1, car3, car4 and car5.
     */
    static int carIndex = 0; // selected car
    /**
     * Index i is drawn beside Menu.cityNames[i] in drawHighScores, so there is one best entry per
     * city.
     */
    static String[] playerNames = new String[9]; // top 9 player names
    /**
     * Read as whole seconds. drawHighScores turns 125 into 2 and 5 and prints "2:5", with no zero
     * padding.
     */
    static int[] lapTimes = new int[9]; // top 9 lap times

    /**
     * Counts paints in the wait states 25, 26, 43 and 101. The delayed work runs once it passes 3,
     * or reaches 3 in state 43. This keeps the please-wait screen up for a few frames before a
     * blocking call runs inside paint.
     */
    int frameCounter = 0; // frames waited before a delayed action
    /**
     * Built by cycleLetter and at most five upper-case letters long. A successful submit does not
     * clear it, so state 42 can later post again without new name entry.
     */
    static String typedName = ""; // name typed by user
    /**
     * State 42 offers posting only while this is above 0.
     */
    static int finalScore = 0; // score shown for posting
    /**
     * Passed unchanged to scoreBoard.paintScores in state 44.
     */
    static short postResult;
    static short quizStatus;
    /**
     * Set to 1 when posting straight after name entry and to 2 when a name was already typed. It
     * is then passed to submitScore.
     */
    static int requestType;

    /**
     * Ranges from 0 to 11, with five entries per page. Page p row r selects overall index p*5+r,
     * so page 2 row 3 is index 13.
     */
    int downloadPage; // current download page

    Vector menuItems = new Vector(); // menu list
    /**
     * Wall-clock bounds of one repaint-and-flush in run. Their difference decides how long that
     * frame still waits.
     */
    long frameStart;
    long frameEnd;
    long frameTime; // time spent on the last frame

    /**
     * On confirm in the car select screen, 0 sets RaceGame.inputLocked to true and 1 sets it to
     * false.
     */
    int transmissionMode; // 0=manual, 1=automatic
    /**
     * Left edge of each main menu label inside menuText, indexed by position in Menu.mainMenu.
     * drawMainMenu reads indices 0 up to mainMenu.length-1, so this array must have at least that
     * many entries.
     */
    int[] buttonX = {
        11, 30, 59, 28, 37, 69, 47, 69
    };

    /**
     * Clip width of each label, indexed the same way as buttonX. For example, entry 2 is drawn at
     * x 59 through a 106-pixel-wide window.
     */
    int[] buttonWidth = {
        131, 131, 106, 131, 107, 83, 87, 75
    };
    /**
     * Frame counter for drawCursor's two-frame arrow animation. It is a byte, so it wraps after
     * 127.
     */
    byte cursorTick = 0;
    /**
     * State 4 moves it in steps of 2, giving 0, 2, 4, 6 and 8.
     */
    int scrollOffset = 0; // first row shown in the high score list

    /**
     * Zero or negative; each step moves the scrolled text up 17 pixels. State 6 stops at -47, and
     * state 66 stops at a limit based on the number of lines.
     */
    byte synopsisScroll = 0;
    /**
     * Caret blink counter shared by the three name entry screens. The caret shows while it is
     * below 15, and the counter resets once it reaches 30.
     */
    byte cursorBlink = 0;
    /**
     * The text box geometry is recomputed at the top of each name entry draw, so these fields only
     * carry values between the lines of one paint.
     */
    int boxWidth;

    byte boxHeight;
    int boxX;
    int boxY;
    /**
     * Runs the same 30-frame cycle as cursorBlink for the minimum-length note, which shows during
     * the first 15 frames.
     */
    int noteBlink = 0;
    static byte nameAction = 0; // 1=post score, 2=save record, 3=save city

    /**
     * Time of the previous letter key in cycleLetter. The same key pressed again within 1000 ms
     * cycles the last letter instead of adding a new one.
     */
    static long lastKeyTime = 0L;
    static int lastKey = 0; // last key pressed on keypad

    /**
     * Position within keyChars of the last letter typed. Cycling the same key starts from here.
     */
    static int charIndex;
    static String keyChars = ""; // chars mapped to current key

    // builds and starts loading screen
    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true); // full screen
        // Every layout uses this fixed size.
        screenWidth = 176;
        screenHeight = 220;

        menuItems = new Vector();
        // This anonymous Runnable's instance initializer runs on the constructor thread. It loads
        // the logo synchronously, then starts a worker thread that runs the rest of the setup in
        // run below. The object is not stored anywhere; only the worker thread holds it.
        new Runnable() {
            GameCanvas game;
            Thread worker;

            {
                game = GameCanvas.this;

                // load splash screen
                try {
                    // Loaded before the worker starts, so the first state 0 paint can draw it. A
                    // failure is swallowed and leaves logoImage null.
                    GameCanvas.logoImage = Image.createImage("/logo");
                } catch (Exception ex) {}

                // start loading thread
                worker = new Thread(this);
                worker.start();
            }

            // background loading thread
            public final void run() {
                try {
                    // Selecting the loading screen first makes paint show the progress bar while
                    // loadAssets runs.
                    GameCanvas.state = 0;
                    // Blocking image load. It catches its own exceptions, so the setup steps below
                    // still run after an image has failed.
                    game.loadAssets();
                    GameCanvas.sound = new SoundPlayer();
                    // RaceGame, SaveStore and QuizScreen each receive this canvas as a constructor
                    // argument.
                    game.race = new RaceGame(game);

                    // load saved records
                    GameCanvas.records = new SaveStore(game);
                    game.quiz = new QuizScreen(game);
                    // Saves, settings and the stored city load in this order. An exception in any
                    // of them, or earlier in this block, jumps to the empty catch. State then
                    // stays 0 and the game thread is never started, so the loading screen remains.
                    GameCanvas.records.loadSaves();

                    SaveStore.initSettingsStore();
                    SaveStore.loadSettings();
                    SaveStore.initTrackStore();
                    SaveStore.loadCity();

                    // go to intro screen
                    GameCanvas.state = 1;
                    // Background music starts on this worker thread once the title screen is
                    // active.
                    GameCanvas.sound.playBackground();

                    // start main game thread
                    game.gameThread = new Thread(game);
                    // From here on, run drives all repainting, and this worker thread's job ends.
                    game.gameThread.start();
                } catch (Exception ex) {}
            }
        };
        // Runs on the constructor thread, while the worker started above may still be loading.
        downloader = new Downloader();

        // reset player names
        for (int index = 0; index < 9; index++) {
            // Placeholder name for each of the nine table rows until it is replaced.
            playerNames[index] = "***";
        }

    }

    // main game loop - manages frame rate and screen updates
    public final void run() {
        // The outer loop restarts the frame loop after any exception from the inner one, so the
        // game thread never ends on its own.
        while (true) {
            try {
                while (true) {
                    // record frame start time
                    frameStart = System.currentTimeMillis();
                    // repaint only queues a request, and serviceRepaints blocks until paint has
                    // run. frameTime therefore covers the whole paint, including any load or
                    // network call made inside paint.
                    repaint(0, 0, screenWidth, screenHeight);
                    serviceRepaints();
                    frameEnd = System.currentTimeMillis();
                    frameTime = frameEnd - frameStart;

                    // target frame rate based on game mode
                    int delay = 1;
                    // Menus use a 1 ms minimum frame, and the race uses 100 ms, so at most about
                    // 10 frames a second. For example, a 30 ms race paint is followed by a 70 ms
                    // wait.
                    if (state == 3) {
                        delay = 100;
                    } // slower during race

                    // sync frame timing
                    if (frameTime < delay) {
                        // Waiting on the canvas's monitor acts as a timed sleep for the rest of
                        // the frame. A notify on the canvas would end it early.
                        synchronized (this) {
                            wait(delay - frameTime);
                        }
                    } else {
                        // A frame that already used up its time only yields, so slow paints run
                        // back to back.
                        Thread.yield();
                    }
                    // A second flush, so that a repaint queued during the wait, such as one caused
                    // by a key press, is drawn before the next frame is timed.
                    serviceRepaints();
                }
            } catch (Exception ex) {
                // After the stack trace is printed, the outer loop starts a fresh frame loop.
                ex.printStackTrace();
            }
        }
    }

    // loads all game images step by step, updating progress bar
    public final void loadAssets() {
        // Each loadStep++ advances the progress bar, and the short sleeps give the paint thread a
        // chance to draw it. There are 20 increments, and paint fills one box per two steps, so
        // the last step fills all 12. A failed image ends the method at that point: it prints the
        // step reached, and every later image and the score board stay null.
        try {
            // The font image is loaded first because drawBitmapText, used by most screens, draws
            // from it.
            fontImage = Image.createImage("/font.png");
            titleImage = Image.createImage("/title.png");
            loadStep++; // step 1
            Thread.sleep(5L);
            repaint();

            // load arrow cursors
            arrowCursor = Image.createImage("/arrows.png");
            loadStep++;
            Thread.sleep(5L);
            repaint();
            scrollCursor = Image.createImage("/scrollcursor.png");
            loadStep++;
            repaint();

            // finish line image
            Thread.sleep(5L);
            loadStep++;
            repaint();
            finishLine = Image.createImage("/tracks/finishline.png");
            loadStep++;
            repaint();

            // straight and round arrows
            Thread.sleep(5L);
            straightArrow = Image.createImage("/arrows/straight.png");
            roundArrow = Image.createImage("/arrows/round.png");
            // transformed copies of the arrows
            straightArrowRot90 = Image.createImage(straightArrow, 0, 0, straightArrow.getWidth(), straightArrow.getHeight(), 6);
            roundArrowRot90 = Image.createImage(roundArrow, 0, 0, roundArrow.getWidth(), roundArrow.getHeight(), 6);
            straightArrowRot180 = Image.createImage(straightArrow, 0, 0, straightArrow.getWidth(), straightArrow.getHeight(), 3);
            roundArrowRot180 = Image.createImage(roundArrow, 0, 0, roundArrow.getWidth(), roundArrow.getHeight(), 3);
            straightArrowRot270 = Image.createImage(straightArrow, 0, 0, straightArrow.getWidth(), straightArrow.getHeight(), 5);
            roundArrowRot270 = Image.createImage(roundArrow, 0, 0, roundArrow.getWidth(), roundArrow.getHeight(), 5);
            // mirrored versions
            // Transform 2 is TRANS_MIRROR and 1 is TRANS_MIRROR_ROT180. The 7 and 4 below are
            // TRANS_MIRROR_ROT90 and TRANS_MIRROR_ROT270.
            roundArrowMirrorH = Image.createImage(roundArrow, 0, 0, roundArrow.getWidth(), roundArrow.getHeight(), 2);
            roundArrowMirrorV = Image.createImage(roundArrow, 0, 0, roundArrow.getWidth(), roundArrow.getHeight(), 1);
            straightArrowAlt = Image.createImage(straightArrow, 0, 0, straightArrow.getWidth(), straightArrow.getHeight(), 7);
            roundArrowAlt = Image.createImage(roundArrow, 0, 0, roundArrow.getWidth(), roundArrow.getHeight(), 4);
            loadStep++;
            Thread.sleep(5L);
            repaint();
            loadStep++;
            repaint();

            // menu background
            menuBackground = Image.createImage("/menu_bg.png");
            Thread.sleep(5L);
            loadStep++;
            repaint();
            loadStep++;
            repaint();
            Thread.sleep(5L);

            // load all block images
            for (int index = 0; index < 12; index++) {
                // All 12 slots are filled before the next step. One missing file stops the whole
                // method here, leaving the rest of the blocks and all later images null.
                blockImages[index] = Image.createImage("/blocks/" + (index + 1) + ".png");
            }
            Thread.sleep(5L);
            loadStep++;
            repaint();
            menuText = Image.createImage("/menu_txt.png");
            loadStep++;
            Thread.sleep(5L);
            repaint();
            numbersImage = Image.createImage("/numbers");
            loadStep++;
            Thread.sleep(5L);
            repaint();
            Thread.sleep(5L);
            loadStep++;
            repaint();
            menuTextAlt = Image.createImage("/menu_txt1.png");
            Thread.sleep(5L);
            loadStep++;
            repaint();
            Thread.sleep(5L);
            loadStep++;
            repaint();
            Thread.sleep(5L);
            gamePanel = Image.createImage("/game-panel.png");
            loadStep++;
            repaint();
            Thread.sleep(5L);
            loadStep++;
            repaint();
            transmissionImage = Image.createImage("/transmission.png");
            loadStep++;
            repaint();
            Thread.sleep(5L);
            transPanel = Image.createImage("/trans_panel.png");
            loadStep++;
            Thread.sleep(5L);
            repaint();
            Thread.sleep(5L);
            loadStep++;
            repaint();
            Thread.sleep(5L);
            this.scoreBoard = new ScoreBoard();
        } catch (Exception ex) {
            // loadStep keeps the value it had reached. The loader thread then goes on with the
            // sound, race and save setup as usual.
            System.out.println("error is here" + loadStep);
        }
    }

     // loads 5 car sprite sheets and their rotated versions
     public final void loadCarImages() {
        try {

            // Each car loads only while its base image is null, so a repeat call skips cars
            // already present. The transforms are the same as for the arrows: 6, 3 and 5.
            if (car2Image == null) {
                car2Image = Image.createImage("/car/2.png");
                car2Rot90 = Image.createImage(car2Image, 0, 0, car2Image.getWidth(), car2Image.getHeight(), 6);
                car2Rot180 = Image.createImage(car2Image, 0, 0, car2Image.getWidth(), car2Image.getHeight(), 3);
                car2Rot270 = Image.createImage(car2Image, 0, 0, car2Image.getWidth(), car2Image.getHeight(), 5);
            }

            // Collecting between cars lets the heap free space before the next sprite and its
            // three copies are made.
            System.gc();
            if (car1Image == null) {
                car1Image = Image.createImage("/car/1.png");
                car1Rot90 = Image.createImage(car1Image, 0, 0, car1Image.getWidth(), car1Image.getHeight(), 6);
                car1Rot180 = Image.createImage(car1Image, 0, 0, car1Image.getWidth(), car1Image.getHeight(), 3);
                car1Rot270 = Image.createImage(car1Image, 0, 0, car1Image.getWidth(), car1Image.getHeight(), 5);
            }

            if (car3Image == null) {
                car3Image = Image.createImage("/car/3.png");
                car3Rot90 = Image.createImage(car3Image, 0, 0, car3Image.getWidth(), car3Image.getHeight(), 6);
                car3Rot180 = Image.createImage(car3Image, 0, 0, car3Image.getWidth(), car3Image.getHeight(), 3);
                car3Rot270 = Image.createImage(car3Image, 0, 0, car3Image.getWidth(), car3Image.getHeight(), 5);
            }

            if (car4Image == null) {
                car4Image = Image.createImage("/car/4.png");
                car4Rot90 = Image.createImage(car4Image, 0, 0, car4Image.getWidth(), car4Image.getHeight(), 6);
                car4Rot180 = Image.createImage(car4Image, 0, 0, car4Image.getWidth(), car4Image.getHeight(), 3);
                car4Rot270 = Image.createImage(car4Image, 0, 0, car4Image.getWidth(), car4Image.getHeight(), 5);
            }

            if (car5Image == null) {
                car5Image = Image.createImage("/car/5.png");
                car5Rot90 = Image.createImage(car5Image, 0, 0, car5Image.getWidth(), car5Image.getHeight(), 6);
                car5Rot180 = Image.createImage(car5Image, 0, 0, car5Image.getWidth(), car5Image.getHeight(), 3);
                car5Rot270 = Image.createImage(car5Image, 0, 0, car5Image.getWidth(), car5Image.getHeight(), 5);
            }
        } catch (Exception error) {
            // An exception leaves the rest of the current car and all later cars unset. A later
            // call retries only the cars whose base image is still null.
            System.out.println("error is here...2");
        }
    }

    // loads the 3 track background images
    public final void loadTrackImages() {
        try {
            // Uses the same lazy pattern as loadCarImages, with one image per track and a
            // collection after each. Errors are dropped without any message.
            if (trackImages[0] == null) {
                trackImages[0] = Image.createImage("/tracks/1.png");
            }

            System.gc();
            if (trackImages[1] == null) {
                trackImages[1] = Image.createImage("/tracks/2.png");
            }

            System.gc();
            if (trackImages[2] == null) {
                trackImages[2] = Image.createImage("/tracks/3.png");
            }

            System.gc();
        } catch (Exception error) {}
    }

    // called by system when app goes to background - pause race
    protected final void hideNotify() {
        // Only an active race is paused; any other screen is just repainted. State 9 shows the
        // main menu with the extra first entry, which resumes the race.
        if (state == 3) {
            paused = true;
            state = 9;
        }
        repaint();
    }

     // main render method - draws current screen based on game state
     protected final void paint(Graphics gfx) {
        // Resetting the font each paint undoes any font a screen switched to during the previous
        // paint.
        gfx.setFont(smallFont);
        gfx.setColor(150, 152, 150);
        // Grey background first; most screens then cover it completely.
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        // State values: 0 loading, 1 title, 2 main menu, 9 paused menu, 3 race, 4 high scores, 5
        // options, 6 help, 66 intro synopsis, 7 about, 22 play mode, 23 built-in cities, 24
        // download list, 25 map download, 26 list download, 27 connection error, 33 car select, 42
        // score, 43 posting, 44 score board, 55, 56 and 57 name entry, 81 custom cities, 82 track
        // editor, 100 quiz and 101 quiz loading.
        if (state == 0) {
            // loading screen: logo and progress bar
            gfx.setColor(0xffffff);
            gfx.fillRect(0, 0, screenWidth, screenHeight);
            // Anchor 17 is Graphics.HCENTER|TOP. The logo's top is placed half its height above
            // the screen middle, so the image is centred both ways.
            gfx.drawImage(logoImage, screenWidth / 2, screenHeight / 2 - logoImage.getHeight() / 2, 17);

// draw loading bars - increments for each loadStep
            gfx.setColor(0x3C84BE);
            // Outlines 12 boxes, each 10 by 8, on a 12-pixel pitch from x 18 to x 150.
            for (int c = 0; c < 8 * 17; c += 12) {
                gfx.drawRect(18 + c, screenHeight - 36, 10, 8);
            }
            // A box is filled while j is under loadStep*6+18. At step 0 the limit is 18, so two
            // boxes are filled already. At step 5 the limit is 48, giving four boxes. At step 20
            // the limit is 138, filling all twelve.
            for (int j = 0; j < loadStep * 6 + 18; j += 12) {
                gfx.fillRect(18 + j, screenHeight - 36, 10, 8);
            }

            gfx.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            gfx.setColor(0x000000);
            gfx.drawString("www.gamestudio.example", screenWidth / 2, screenHeight - 17, 17);

            gfx.setColor(0xff9900);
            // Border from x 15 to x 163, drawn around the whole row of boxes.
            gfx.drawRect(15, screenHeight - 38, 148, 12);
        } else if (state == 1) {
            // intro screen with title image and pressjoystick
            gfx.setColor(255, 255, 0);
            gfx.fillRect(0, 0, screenWidth, screenHeight);
            // Anchor 20 is Graphics.TOP|LEFT, which every other image draw here also uses.
            gfx.drawImage(titleImage, 0, 6, 20);
            gfx.setColor(255, 0, 0);
            gfx.drawString("PRESS JOYSTICK", screenWidth / 2, screenHeight - 15, 17);
        } else if (state == 2 || state == 9) {
            // States 2 and 9 share one drawing. The paused flag decides whether the extra first
            // entry appears.
            drawMainMenu(gfx);
        } else if (state == 22) {
            drawPlayModeMenu(gfx);
        } else if (state == 23) {
            this.drawCityMenu(gfx);
        } else if (state == 24) {
            drawDownloadList(gfx);
        } else if (state == 25) {
            // The please-wait screen shows for three paints. On the fourth, the race is set up and
            // the map is fetched, both inside paint, so the frame loop waits for them.
            drawPleaseWait(gfx);
            frameCounter++;
            if (frameCounter > 3) {
                race.startRace(cursor, 1);
                String imported;
                // The index is page*5+row, so page 1 row 4 gives 9. A null result switches to the
                // error screen, and frameCounter is left as it was.
                if ((imported = downloader.loadMap((downloadPage * 5) + cursor)) == null) {
                    state = 27;
                    return;
                }

                // The fetched map text is applied to the track before car select (state 33) opens
                // with the cursor reset.
                race.track.loadSavedMap(imported);
                Runtime.getRuntime().gc();
                cursor = 0;
                frameCounter = 0;
                state = 33;
            }
        } else if (state == 26) {
            // Wait state for the download list.
            drawPleaseWait(gfx);
            frameCounter++;
            if (frameCounter > 3) {
                downloadEntries.removeAllElements();
                // This branch never changes state itself. While the state stays 26, the list is
                // cleared and fetched again every fourth frame.
                downloader.loadLevelList(downloadPage);
                frameCounter = 0;
            }
        } else if (state == 55) {
            // States 55, 56 and 57 differ only in their title and prompt. keyPressed sends the
            // keys of all three to handleTextKey, and nameAction decides what submitting does.
            drawRankingNameEntry(gfx);
        } else if (state == 56) {
            drawHighScoreNameEntry(gfx);
        } else if (state == 57) {
            drawTrackNameEntry(gfx);
        } else if (state == 42) {
            // Score screen. Back is on the left soft key, and Post is on the right soft key when
            // the score is positive.
            drawMenuBackground(gfx);
            gfx.setColor(255, 255, 255);
            gfx.drawString("Your current score", screenWidth / 2, 80, 17);
            gfx.drawString("" + finalScore, screenWidth / 2, 98, 17);
            // keyPressed applies the same finalScore > 0 test before it acts on the right soft key
            // here.
            if (finalScore > 0) {
                drawBitmapText("Post", ((screenWidth - 40) + 0), screenHeight - 15, gfx, 0);
                gfx.drawString("Do you want to", screenWidth / 2, 120, 17);
                gfx.drawString("post your score?", screenWidth / 2, 138, 17);
            }
            drawBitmapText("Back", (4 + 0), screenHeight - 15, gfx, 0);
        } else if (state == 43) {
            // This screen alone uses the system face. The change lasts only until the next paint.
            gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            drawMenuBackground(gfx);
            gfx.setColor(255, 255, 255);
            gfx.drawString("Connecting", screenWidth / 2, 85, 17);
            frameCounter++;
            // With >= 3 the post runs on the third paint, one frame earlier than in the other wait
            // states.
            if (frameCounter >= 3) {
                frameCounter = 0;
                // Called from inside paint, so the Connecting screen stays up and the frame loop
                // waits until this call returns.
                scoreBoard.submitScore(finalScore, typedName, requestType);
            }
        } else if (state == 44) {
            drawMenuBackground(gfx);
            gfx.setColor(255, 255, 255);
            gfx.drawString(Menu.mainMenu[2], screenWidth / 2, 78, 17);
            // Title from Menu.mainMenu[2], then the score board's own drawing for the latest
            // result.
            scoreBoard.paintScores(gfx, postResult);
        } else if (state == 27) {
            drawConnectionError(gfx);
        } else if (state == 3) {
            // During the race, the race object draws the whole screen.
            race.paint(gfx);
        } else if (state == 33) {
            drawCarSelect(gfx);
        } else if (state == 4) {
            drawHighScores(gfx);
        } else if (state == 5) {
            drawOptions(gfx);
        } else if (state == 6) {
            drawHelp(gfx);
        } else if (state == 66) {
            drawSynopsis(gfx);
        } else if (state == 7) {
            drawAbout(gfx);
        } else if (state == 81) {
            drawCityList(gfx);
        } else if (state == 82) {
            // The custom track editor draws itself. Its keys go to race.track.handleKey.
            race.track.drawBoard(gfx);
        } else if (state == 100) {
            // Quiz screen. Its keys go to quiz.handleKey.
            quiz.paint(gfx);
        } else if (state == 101) {
            // Loads the quiz question for the entry chosen in state 24, on the fourth paint as in
            // state 25.
            drawPleaseWait(gfx);
            frameCounter++;
            if (frameCounter > 3) {
                // Uses the same page*5+row index as the map download in state 25. This branch
                // leaves the state as it is.
                quiz.loadQuestion((downloadPage * 5) + cursor);
                frameCounter = 0;
            }
        }
    }

    // common background fill for menu screens
    public final void drawMenuBackground(Graphics gfx) {
        // Yellow fill, then the menu artwork at x 0, y 6 from its top-left corner. Every
        // menu-style screen starts with this.
        gfx.setColor(255, 255, 0);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        gfx.drawImage(menuBackground, 0, 6, 20);
    }

    // city list menu built from menuItems
    public final void drawCityList(Graphics gfx) {
        // Text starts where the centred main menu entry 2 label would start, so the list screens
        // share one left edge. Rows sit 16 pixels apart from y 100, and the arrow is drawn 3
        // pixels lower at 103+row*16.
        drawMenuBackground(gfx);
        gfx.setColor(0x00FFFFFF);
        int menuX = ((screenWidth / 2) - (smallFont.stringWidth(Menu.mainMenu[2]) / 2)) + 0;
        int itemY = 100;
        drawCursor(gfx, menuX, 103, cursor);
        for (int i = 0; i < menuItems.size(); i++) {
        	String menuText = (String) menuItems.elementAt(i);
            // Both branches draw the same way; only the arrow from drawCursor marks the selected
            // row.
            if (i == cursor) {
                gfx.drawString(menuText, menuX, itemY, 20);
            } else {
                gfx.drawString(menuText, menuX, itemY, 20);
            }
            itemY += 16;
        }

        gfx.setColor(255, 0, 0);
        drawBitmapText("Select", (4 + 0), screenHeight - 15, gfx, 0);
        drawBitmapText("Menu", ((screenWidth - 40) + 0), screenHeight - 15, gfx, 0);
    }

    // play mode menu: built-in, downloaded or custom cities
    public final void drawPlayModeMenu(Graphics gfx) {
        drawMenuBackground(gfx);
        gfx.setColor(0x00FFFFFF);
        int itemX = ((screenWidth - 150) / 2) + 0;
        int itemY = 100;
        // menuTextAlt holds a 20-pixel band per row, and a 150 by 10 window shows part of it. For
        // row 1 at y 116, the image top goes to 96, showing rows 20 to 29; selected, it goes to
        // 86, showing rows 30 to 39.
        for (int i = 0; i < 3; i++) {
            if (i == cursor) {
                gfx.setClip(itemX, itemY, 150, 10);
                gfx.drawImage(menuTextAlt, itemX, (itemY - (i * 20)) - 10, 20);
                gfx.setClip(0, 0, screenWidth, screenHeight);
            } else {
                gfx.setClip(itemX, itemY, 150, 10);
                gfx.drawImage(menuTextAlt, itemX, itemY - (i * 20), 20);
                gfx.setClip(0, 0, screenWidth, screenHeight);
            }
            itemY += 16;
        }

        gfx.setColor(255, 0, 0);
        drawBitmapText("Select", (4 + 0), screenHeight - 15, gfx, 0);
        drawBitmapText("Menu", ((screenWidth - 40) + 0), screenHeight - 15, gfx, 0);
    }

    // select a city to race in
    public final void drawCityMenu(Graphics gfx) {
        drawMenuBackground(gfx);
        // Same left edge as the other lists, but rows start at y 80 and the arrow at y 83.
        int menuX = ((screenWidth / 2) - (smallFont.stringWidth(Menu.mainMenu[2]) / 2)) + 0;
        int itemY = 80;
        gfx.setColor(0x00FFFFFF);
        drawCursor(gfx, menuX, 83, cursor);
        // Lists all names except the last two, because keyPressed writes the downloaded and custom
        // city names into slots 7 and 8.
        for (int i = 0; i < Menu.cityNames.length - 2; i++) {
            gfx.setColor(0x00FFFFFF);
            if (i == cursor) {
                gfx.drawString(Menu.cityNames[i], menuX, itemY, 20);
            } else {
                gfx.drawString(Menu.cityNames[i], menuX, itemY, 20);
            }
            itemY += 16;
        }

        gfx.setColor(255, 0, 0);
        drawBitmapText("Select", (4 + 0), screenHeight - 15, gfx, 0);
        drawBitmapText("Menu", ((screenWidth - 40) + 0), screenHeight - 15, gfx, 0);
    }

    // pick which track to download
    public final void drawDownloadList(Graphics gfx) {
        drawMenuBackground(gfx);
        // Same layout as drawCityMenu, with one row per downloaded entry, drawn with its string
        // value.
        int startX = ((screenWidth / 2) - (smallFont.stringWidth(Menu.mainMenu[2]) / 2)) + 0;
        int startY = 80;
        gfx.setColor(0x00FFFFFF);
        drawCursor(gfx, startX, 83, cursor);
        for (int i = 0; i < downloadEntries.size(); i++) {
            if (i == cursor) {
                gfx.drawString("" + downloadEntries.elementAt(i), startX, startY, 20);
            } else {
                gfx.drawString("" + downloadEntries.elementAt(i), startX, startY, 20);
            }
            startY += 16;
        }

        drawBitmapText("Select", (4 + 0), screenHeight - 15, gfx, 0);
        // Pages 0 to 10 show Next, and the last page, 11, shows Menu. This matches the right soft
        // key handling in state 24.
        if (downloadPage < 11) {
            drawBitmapText("Next", ((screenWidth - 40) + 0), screenHeight - 15, gfx, 0);
        } else {
            drawBitmapText("Menu", ((screenWidth - 40) + 0), screenHeight - 15, gfx, 0);
        }
    }

    // transmission and car selection screen
    public final void drawCarSelect(Graphics gfx) {
        drawMenuBackground(gfx);
        gfx.setColor(255, 255, 255);
        // panelX is 20 on the 176-pixel screen. The transmissionImage bands are 10 pixels tall and
        // are cut by 136 by 10 windows.
        int panelX = ((screenWidth - 136) / 2) + 0;
        // With cursor 0, the window at y 70 shows rows 10 to 19 and the one at y 135 shows rows 30
        // to 39. With cursor 1, they show rows 0 to 9 and 20 to 29. The highlighted band therefore
        // moves to the selected row.
        if (cursor == 0) {
            gfx.setClip(panelX, 70, 136, 10);
            gfx.drawImage(transmissionImage, panelX, 60, 20);
            gfx.setClip(panelX, 135, 136, 10);
            gfx.drawImage(transmissionImage, panelX, 105, 20);
        } else {
            gfx.setClip(panelX, 70, 136, 10);
            gfx.drawImage(transmissionImage, panelX, 70, 20);
            gfx.setClip(panelX, 135, 136, 10);
            gfx.drawImage(transmissionImage, panelX, 115, 20);
        }

        gfx.setClip(0, 0, screenWidth, screenHeight);
        // Two 110 by 29 frames at x 33, y 86 and y 148: one behind the car and one behind the
        // transmission label.
        gfx.setClip((screenWidth / 2) - 55, 86, 110, 29);
        gfx.drawImage(transPanel, (screenWidth / 2) - 55, 86, 20);
        gfx.setClip((screenWidth / 2) - 55, 148, 110, 29);
        gfx.drawImage(transPanel, (screenWidth / 2) - 55, 148, 20);
        gfx.setColor(255, 255, 255);
        // The 14 by 25 window shows only the top-left part of the car image. These car fields are
        // filled by loadCarImages.
        gfx.setClip((screenWidth / 2) - 6, 88, 14, 25);
        // Index 0 shows the car2 slot, so before any swap the first choice is car 2.
        if (carIndex == 0) {
            gfx.drawImage(car2Image, (screenWidth / 2) - 6, 88, 20);
        } else if (carIndex == 1) {
            gfx.drawImage(car1Image, (screenWidth / 2) - 6, 88, 20);
        } else if (carIndex == 2) {
            gfx.drawImage(car3Image, (screenWidth / 2) - 6, 88, 20);
        } else if (carIndex == 3) {
            gfx.drawImage(car4Image, (screenWidth / 2) - 6, 88, 20);
        } else if (carIndex == 4) {
            gfx.drawImage(car5Image, (screenWidth / 2) - 6, 88, 20);
        }

        gfx.setClip(0, 0, screenWidth, screenHeight);
        gfx.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The label follows transmissionMode, which the left and right keys toggle on row 1.
        if (transmissionMode == 0) {
            gfx.drawString("Manual", screenWidth / 2, 151, 17);
        } else {
            gfx.drawString("Automatic", screenWidth / 2, 151, 17);
        }

        drawBitmapText("Select", (4 + 0), screenHeight - 15, gfx, 0);
        drawBitmapText("Menu", ((screenWidth - 40) + 0), screenHeight - 15, gfx, 0);
    }

    // shown while data is downloading
    public final void drawPleaseWait(Graphics gfx) {
        drawMenuBackground(gfx);
        gfx.setColor(255, 255, 255);
        gfx.drawString("Please wait..", screenWidth / 2, 100, 17);
        gfx.drawString("Downloading data", screenWidth / 2, 115, 17);
    }

    // error msg when network fails
    public final void drawConnectionError(Graphics gfx) {
        drawMenuBackground(gfx);
        gfx.setColor(255, 255, 255);
        gfx.drawString("Error connecting to", screenWidth / 2, 100, 17);
        gfx.drawString("the server", screenWidth / 2, 115, 17);
        gfx.setColor(0, 0, 0);
        gfx.drawString("PRESS JOYSTICK", screenWidth / 2, screenHeight - 15, 17);
    }

     // main menu; the paused menu also shows the first entry
     private void drawMainMenu(Graphics gfx) {
        // When not paused, entry 0 is skipped and the list starts lower, at y 110 instead of 98.
        // The cursor counts only the rows shown, so it is compared with i-startIndex.
        drawMenuBackground(gfx);
        int startIndex = 1;
        if (paused) {
            startIndex = 0;
        }
        int menuY = 110;
        if (startIndex == 0) {
            menuY = 98;
        }
        // The label strip has a 20-pixel band per menu index. For index 1 at y 110, the image top
        // goes to 90 and the window shows rows 20 to 29; selected, it goes to 80 and shows rows 30
        // to 39.
        for (int i = startIndex; i < Menu.mainMenu.length; i++) {
            if ((i - startIndex) == cursor) {
                gfx.setClip(buttonX[i] + 0, menuY, buttonWidth[i], 10);
                gfx.drawImage(menuText, buttonX[i] + 0, (menuY - (i * 20)) - 10, 20);
                gfx.setClip(0, 0, screenWidth, screenHeight);
            } else {
                gfx.setClip(buttonX[i] + 0, menuY, buttonWidth[i], 10);
                gfx.drawImage(menuText, buttonX[i] + 0, menuY - (i * 20), 20);
                gfx.setClip(0, 0, screenWidth, screenHeight);
            }
            // Rows are 12 pixels apart, closer than the 16-pixel lists drawn with drawCursor.
            menuY += 12;
        }

        drawBitmapText("Select", (4 + 0), screenHeight - 15, gfx, 0);
    }

    // draws selection cursor arrow next to highlighted menu item
    final void drawCursor(Graphics gfx, int x, int y, int row) {
        // The arrow image holds two 9-pixel frames side by side, cut by a 9 by 9 window at x-11.
        cursorTick++; // animate cursor every few frames
        if (cursorTick % 5 == 0) {
            // Every fifth call draws the image at x-11 to show its first frame. Other calls shift
            // it 9 pixels left to show the second frame.
            gfx.setClip(x - 11, y + (row * 16), 9, 9);
            gfx.drawImage(arrowCursor, x - 11, y + (row * 16), 20);
        } else {
            gfx.setClip(x - 11, y + (row * 16), 9, 9);
            gfx.drawImage(arrowCursor, -9 + x - 11, y + (row * 16), 20);
        }

        gfx.setClip(0, 0, screenWidth, screenHeight);
    }

     // high score table, two cities per page
     private void drawHighScores(Graphics gfx) {
        drawMenuBackground(gfx);
        gfx.setColor(0x00FFFFFF);
        gfx.drawString(Menu.mainMenu[3], screenWidth / 2, 70, 17);
        int slot = 0;
        // Shows rows scrollOffset and scrollOffset+1, capped at 9. At offset 8 only city 8 is
        // drawn.
        for (int i = this.scrollOffset; i < (this.scrollOffset + 2 < 9 ? this.scrollOffset + 2 : 9); i++) {
            // Example: 125 seconds gives 2 and 5, printed as "2:5".
            int minutes = lapTimes[i] / 60;
            int seconds = lapTimes[i] % 60;
            if (slot == 0) {
                gfx.drawString("" + Menu.cityNames[i], screenWidth / 2, 88 + (slot * 32), 17);
                gfx.drawString("" + playerNames[i], (screenWidth / 2) - 60, 88 + (slot * 32) + 20, 20);
                gfx.drawString("" + minutes + ":" + seconds, (screenWidth / 2) - 18, 88 + (slot * 32) + 20, 20);
            } else {
                // The second city block sits 4 pixels lower, at y 124, with its name row at y 144.
                gfx.drawString("" + Menu.cityNames[i], screenWidth / 2, (88 + 4) + (slot * 32), 17);
                gfx.drawString("" + playerNames[i], (screenWidth / 2) - 60, (88 + 4) + (slot * 32) + 20, 20);
                gfx.drawString("" + minutes + ":" + seconds, (screenWidth / 2) - 18, (88 + 4) + (slot * 32) + 20, 20);
            }
            slot++;
        }

        // Marks the left and right paging that state 4 handles.
        gfx.drawString("<<          >>", screenWidth / 2, 163, 17);
        gfx.setColor(0, 0, 0);
        gfx.drawString("PRESS JOYSTICK", screenWidth / 2, screenHeight - 15, 17);
    }

    // scrolling synopsis text
    private void drawSynopsis(Graphics gfx) {
        drawMenuBackground(gfx);
        gfx.setColor(0x00FFFFFF);
        gfx.drawString("SYNOPSIS", screenWidth / 2, 75, 17);
        int lineY = 95;
        int lineCount = 0;
        // Text outside y 95 to 205 is clipped, which keeps the title and the bottom prompt clear
        // while scrolling.
        gfx.setClip(0, 95, screenWidth, screenHeight - 110);
        for (int c = 0; c < synopsisLines.length; c++) {
            if (synopsisLines[c] != null) {
                // Lines are 18 pixels apart, but one scroll step moves 17 pixels, so a scroll of
                // -3 lifts all text 51 pixels. Null lines are skipped without leaving a gap.
                gfx.drawString(synopsisLines[c], 5, lineY + (synopsisScroll * 17), 20);
                lineY += 18;
            }
        }

        gfx.setClip(0, 0, screenWidth, screenHeight);
        gfx.setColor(0, 0, 0);
        gfx.drawString("PRESS JOYSTICK", screenWidth / 2, screenHeight - 15, 17);
    }

     // scrolling help text
     private void drawHelp(Graphics gfx) {
        drawMenuBackground(gfx);
        gfx.setColor(0x00FFFFFF);
        gfx.drawString(Menu.mainMenu[5], (screenWidth / 2) + 3, 75, 17);
        int startY = 95;
        // Same scrolling layout as drawSynopsis, with a 4-pixel margin and the help title taken
        // from Menu.mainMenu[5].
        gfx.setClip(0, 95, screenWidth, screenHeight - 110);
        for (int offset = 0; offset < synopsisLines.length; offset++) {
            if (synopsisLines[offset] != null) {
                gfx.drawString(synopsisLines[offset], 4, (startY + (synopsisScroll * 17)), 20);
                startY += 18;
            }
        }

        gfx.setClip(0, 0, screenWidth, screenHeight);
        // Small scroll hint image at the bottom left, drawn after the clip is restored.
        gfx.drawImage(scrollCursor, 2, screenHeight - 10, 20);
        gfx.setColor(0, 0, 0);
        gfx.drawString("PRESS JOYSTICK", screenWidth / 2, screenHeight - 15, 17);
    }

     // about / credits text
     private void drawAbout(Graphics gfx) {
        drawMenuBackground(gfx);
        gfx.setColor(0x00FFFFFF);
        gfx.drawString(Menu.mainMenu[6], screenWidth / 2, 75, 17);
        gfx.setColor(0, 0, 0);
        gfx.drawString("PRESS JOYSTICK", screenWidth / 2, screenHeight - 15, 17);
        gfx.setColor(0x00FFFFFF);
        int creditsY = 95;
        // No clip and no scroll offset here; each non-null line is centred 18 pixels below the one
        // before.
        for (int c = 0; c < synopsisLines.length; c++) {
            if (synopsisLines[c] != null) {
                gfx.drawString(synopsisLines[c], screenWidth / 2, creditsY, 17);
                creditsY += 18;
            }
        }
    }

    // name entry for a high score
    public final void drawHighScoreNameEntry(Graphics gfx) {
        // On the 176-pixel screen, the box is 146 wide at x 15 and y 110, and it is drawn 18
        // pixels tall.
        boxWidth = screenWidth - 30;
        boxHeight = 13;
        boxY = 110;
        boxX = (screenWidth - boxWidth) >> 1;
        drawMenuBackground(gfx);
        gfx.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        gfx.setColor(0x00FFFFFF);
        gfx.drawString("HIGH SCORE", screenWidth >> 1, 75, 17);
        gfx.drawString("Enter Name :", boxX, boxY - 18, 20);
        drawTextBox(gfx, boxX, boxY, boxWidth, boxHeight + 5);
        drawBitmapText(typedName, boxX + 2, boxY + 2, gfx, 0);
        // The caret sits one 9-pixel glyph per letter to the right; three letters put it at
        // 15+6+27 = 48. It is hidden once the name is five letters long, since cycleLetter adds no
        // more.
        if (cursorBlink < 15 && typedName.length() < 5) {
            gfx.drawString("|", (boxX + 6) + (typedName.length() * 9), boxY + 1, 20);
        } else if (cursorBlink >= 30) {
            cursorBlink = 0;
        }
        cursorBlink++;
        gfx.setColor(0, 0, 0);
        // Shown during the first 15 frames of each 30-frame cycle. The minimum of 3 matches the
        // length test in submitName.
        if (noteBlink < 15) {
            gfx.drawString("Note: Enter Minimum 3", screenWidth / 2, (screenHeight / 2) + 55, 17);
            gfx.drawString("      Alphabets.", screenWidth / 2, (screenHeight / 2) + 70, 17);
        }
        if (noteBlink >= 30) {
            noteBlink = 0;
        }
        noteBlink++;
        // The labels match the soft keys in handleTextKey: left clears the name and right submits
        // it.
        drawBitmapText("Clear", (2 + 0), screenHeight - 15, gfx, 0);
        drawBitmapText("Submit", ((screenWidth - 55) + 0), screenHeight - 15, gfx, 0);
    }

    // name entry before posting a score
    public final void drawRankingNameEntry(Graphics gfx) {
        // Same layout and blink logic as drawHighScoreNameEntry; only the title differs.
        boxWidth = screenWidth - 30;
        boxHeight = 13;
        boxY = 110;
        boxX = (screenWidth - boxWidth) >> 1;

        drawMenuBackground(gfx);
        gfx.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        gfx.setColor(0x00FFFFFF);
        gfx.drawString("RANKING", screenWidth >> 1, 75, 17);
        gfx.drawString("Enter Name :", boxX, boxY - 18, 20);
        drawTextBox(gfx, boxX, boxY, boxWidth, boxHeight + 5);

        drawBitmapText(typedName, boxX + 2, boxY + 2, gfx, 0);
        if (cursorBlink < 15 && typedName.length() < 5) {
            gfx.drawString("|", (boxX + 6) + (typedName.length() * 9), boxY + 1, 20);
        } else if (cursorBlink >= 30) {
            cursorBlink = 0;
        }
        cursorBlink++;
        gfx.setColor(0, 0, 0);
        if (noteBlink < 15) {
            gfx.drawString("Note: Enter Minimum 3", screenWidth / 2, (screenHeight / 2) + 55, 17);
            gfx.drawString("      Alphabets.", screenWidth / 2, (screenHeight / 2) + 70, 17);
        }
        if (noteBlink >= 30) {
            noteBlink = 0;
        }
        noteBlink++;
        drawBitmapText("Clear", (2 + 0), screenHeight - 15, gfx, 0);
        drawBitmapText("Submit", ((screenWidth - 55) + 0), screenHeight - 15, gfx, 0);
    }

    // name entry for a custom track
    public final void drawTrackNameEntry(Graphics gfx) {
        // Same layout and blink logic as drawHighScoreNameEntry; only the title and prompt differ.
        boxWidth = screenWidth - 30;
        boxHeight = 13;
        boxY = 110;
        boxX = (screenWidth - boxWidth) >> 1;
        drawMenuBackground(gfx);
        gfx.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        gfx.setColor(0x00FFFFFF);
        gfx.drawString("TRACK NAME", screenWidth >> 1, 75, 17);
        gfx.drawString("Enter Track Name :", boxX, boxY - 18, 20);
        drawTextBox(gfx, boxX, boxY, boxWidth, boxHeight + 5);
        drawBitmapText(typedName, boxX + 2, boxY + 2, gfx, 0);
        if (cursorBlink < 15 && typedName.length() < 5) {
            gfx.drawString("|", (boxX + 6) + (typedName.length() * 9), boxY + 1, 20);
        } else if (cursorBlink >= 30) {
            cursorBlink = 0;
        }
        cursorBlink++;
        gfx.setColor(0, 0, 0);
        if (noteBlink < 15) {
            gfx.drawString("Note: Enter Minimum 3", screenWidth / 2, (screenHeight / 2) + 55, 17);
            gfx.drawString("      Alphabets.", screenWidth / 2, (screenHeight / 2) + 70, 17);
        }
        if (noteBlink >= 30) {
            noteBlink = 0;
        }
        noteBlink++;
        drawBitmapText("Clear", (2 + 0), screenHeight - 15, gfx, 0);
        drawBitmapText("Submit", ((screenWidth - 55) + 0), screenHeight - 15, gfx, 0);
    }

    // Performs the name action after the name is entered
    final void submitName() {
        // Names shorter than 3 characters are ignored and the screen stays. nameAction 1 posts
        // through state 43 with requestType 1. 2 saves a record with the race time and level,
        // reloads the table and shows state 42. 3 saves LevelMap.saveData and goes to state 3.
        if (typedName.length() > 2) {
            // Reached from the score screen. The post then runs from paint in state 43.
            if (nameAction == 1) {
                frameCounter = 0;
                requestType = 1;
                state = 43;
            } else if (nameAction == 2) {
                // Stores the last race time and level with the typed name, using RaceGame's static
                // values.
                records.saveEntry(RaceGame.raceSeconds, RaceGame.level, typedName);
                records.loadSaves();
                paused = false;
                cursor = 0;
                state = 42;
            } else if (nameAction == 3) {
                // Stores the edited map data under the typed name, then returns to state 3, where
                // the race object takes paint and keys.
                SaveStore.saveCity(LevelMap.saveData, typedName);
                cursor = 0;
                state = 3;
            }
        }
    }

    // Handles the text interaction
    public final void handleTextKey(int keyCode) {
        // Unmapped keys leave this null and only the listed letter keys call cycleLetter, so the
        // null value is never read.
        keyChars = null;
        switch (keyCode) {
            default:
                break;

            // Key codes 50 to 57 are Canvas.KEY_NUM2 to KEY_NUM9, the characters '2' to '9'. In
            // name entry these keys type letters instead of moving a cursor.
            case 50: // 2
                keyChars = "abc";
                cycleLetter(keyCode);
                break;

            case 51: // 3
                keyChars = "def";
                cycleLetter(keyCode);
                break;

            case 52: // 4
                keyChars = "ghi";
                cycleLetter(keyCode);
                break;

            case 53: // 5
                keyChars = "jkl";
                cycleLetter(keyCode);
                break;

            case 54: // 6
                keyChars = "mno";
                cycleLetter(keyCode);
                break;

            case 55: // 7
                keyChars = "pqrs";
                cycleLetter(keyCode);
                break;

            case 56: // 8
                keyChars = "tuv";
                cycleLetter(keyCode);
                break;

            case 57: // 9
                keyChars = "wxyz";
                cycleLetter(keyCode);
                break;

            // Clearing also makes the next key append instead of cycle, because cycleLetter cycles
            // only while the name is non-empty.
            case -6: // LEFT SOFT KEY
                typedName = "";
                break;

            case -7: // RIGHT SOFT KEY
                submitName();
                break;
        }
    }

    // Goes thru each letter
    public final void cycleLetter(int keyCode) {
        // Appends below need a length under 5, so names built here never reach this limit.
        if (typedName.length() > 5) {
            return;
        }
        long keyDelay = System.currentTimeMillis() - lastKeyTime;
        lastKeyTime = System.currentTimeMillis();
        // Multi-tap: pressing key 2 three times within a second each gives "A", "B" and "C", and a
        // fourth press wraps back to "A".
        if (lastKey == keyCode && typedName.length() > 0) {
            if (keyDelay <= 1000L) {
                // Keys 55 and 57 carry four letters (pqrs, wxyz), so their index wraps after 3;
                // all other keys wrap after 2.
                if (keyCode != 55 && keyCode != 57) {
                    if (charIndex < 2) {
                        charIndex = charIndex + 1;
                    } else {
                        charIndex = 0;
                    }
                } else if (charIndex < 3) {
                    charIndex = charIndex + 1;
                } else {
                    charIndex = 0;
                }
                // Replaces the last letter instead of adding one, so cycling never changes the
                // name's length.
                typedName = typedName.substring(0, typedName.length() - 1) + keyChars.charAt(charIndex);
            } else if (typedName.length() < 5) {
                charIndex = 0;
                typedName = typedName + keyChars.charAt(charIndex);
            }
        } else if (typedName.length() < 5) {
            charIndex = 0;
            typedName = typedName + keyChars.charAt(charIndex);
        }
        // Remembered for the next call. Because keyPressed sets keyLock, a held key does not
        // repeat letters.
        lastKey = keyCode;
        // keyChars is lower case, so this upper-cases the new letter; the bitmap font only has
        // upper-case glyphs anyway.
        typedName = typedName.toUpperCase();
    }

    // filled text box with a white border
    final void drawTextBox(Graphics gfx, int x, int y, int width, int height) {
        gfx.setColor(0xA5A96);
        gfx.fillRect(x, y, width, height);
        gfx.setColor(0x00FFFFFF);
        gfx.drawRect(x, y, width, height);
    }

    // draws text with the bitmap font, 9x9 pixels per glyph
    static final void drawBitmapText(String string, int x, int y, Graphics gfx, int mode) {
        // Upper-casing first lets lower-case input share the letter cases below.
        string = string.toUpperCase();
        int srcX = 0;
        int srcY = 0;
        int cursorShift = 0;
        for (int c = 0; c < string.length(); 
                ) {
            // The font sheet is a grid of 9 by 9 cells: A to M on row 0, N to Z on row 9, digits
            // on row 18, and symbols on rows 18 and 27. A character with no case reuses the
            // previous character's cell, or the cell at 0,0 if it is the first.
            switch (string.charAt(c)) {
                case 32: // ' '
                    srcX = 126;
                    srcY = 36;
                    break;

                case 33: // '!'
                    srcX = 99;
                    srcY = 18;
                    break;

                case 34: // '"'
                case 39: // '\''
                    srcX = 108;
                    srcY = 27;
                    break;

                case 35: // '#'
                    srcX = 9;
                    srcY = 27;
                    break;

                case 37: // '%'
                    srcX = 81;
                    srcY = 27;
                    break;

                case 38: // '&'
                    srcX = 0;
                    srcY = 27;
                    break;

                case 40: // '('
                case 60: // '<'
                case 91: // '['
                case 123: // '{'
                    srcX = 45;
                    srcY = 27;
                    break;

                case 41: // ')'
                case 62: // '>'
                case 93: // ']'
                case 125: // '}'
                    srcX = 54;
                    srcY = 27;
                    break;

                case 42: // '*'
                    srcX = 18;
                    srcY = 27;
                    break;

                case 43: // '+'
                    srcX = 0;
                    srcY = 27;
                    break;

                case 44: // ','
                    srcX = 99;
                    srcY = 31;
                    cursorShift = 4;
                    break;

                case 45: // '-'
                    srcX = 27;
                    srcY = 31;
                    cursorShift = 4;
                    break;

                case 46: // '.'
                    srcX = 90;
                    srcY = 31;
                    cursorShift = 7;
                    break;

                case 47: // '/'
                    srcX = 108;
                    srcY = 18;
                    break;

                case 48: // '0'
                case 49: // '1'
                case 50: // '2'
                case 51: // '3'
                case 52: // '4'
                case 53: // '5'
                case 54: // '6'
                case 55: // '7'
                case 56: // '8'
                case 57: // '9'
                    // Digits run left to right from x 0, so '7' uses the cell at x 63, y 18.
                    srcX = (string.charAt(c) - 48) * 9;
                    srcY = 18;
                    break;

                case 58: // ':'
                    srcX = 90;
                    srcY = 27;
                    break;

                case 59: // ';'
                    srcX = 99;
                    srcY = 27;
                    break;

                case 61: // '='
                    srcX = 27;
                    srcY = 27;
                    break;

                case 63: // '?'
                    srcX = 90;
                    srcY = 18;
                    break;

                case 64: // '@'
                    srcX = 63;
                    srcY = 27;

                    break;

                case 65: // 'A'
                case 66: // 'B'
                case 67: // 'C'
                case 68: // 'D'
                case 69: // 'E'
                case 70: // 'F'
                case 71: // 'G'
                case 72: // 'H'
                case 73: // 'I'
                case 74: // 'J'
                case 75: // 'K'
                case 76: // 'L'
                case 77: // 'M'
                    // Example: 'C' is 67, giving (67-65)*9 = 18 on row 0.
                    srcX = (string.charAt(c) - 65) * 9;
                    srcY = 0;
                    break;

                case 78: // 'N'
                    // 'N' starts the second row at x 0; the cases below continue it, so 'P' is
                    // (80-78)*9 = 18 on row 9.
                    srcX = (string.charAt(c) - 78) * 9;
                    srcY = 9;
                    break;

                case 79: // 'O'
                case 80: // 'P'
                case 81: // 'Q'
                case 82: // 'R'
                case 83: // 'S'
                case 84: // 'T'
                case 85: // 'U'
                case 86: // 'V'
                case 87: // 'W'
                case 88: // 'X'
                case 89: // 'Y'
                case 90: // 'Z'
                    // 'Z' lands at (90-78)*9 = 108, the 13th cell of row 9.
                    srcX = (string.charAt(c) - 78) * 9;
                    srcY = 9;
                    break;

                case 169: // '\u00a9'
                    srcX = 72;
                    srcY = 27;
                    break;
            }
            // A 9 by 9 window at the glyph's screen position, with the whole sheet drawn shifted
            // by the cell offset, shows only that cell. The window and the sheet move down
            // together by cursorShift, so comma, dash and period appear lower while their source
            // rows stay the same.
            gfx.setClip(x + (c * 9), y + cursorShift, 9, 9);
            gfx.drawImage(fontImage, (x + (c * 9)) - srcX, (y - srcY) + cursorShift, 20);
            // The shift applies to only one character.
            cursorShift = 0;
            c = c + 1;
}
        // Restores the full-screen clip for whatever is drawn next.
        gfx.setClip(0, 0, screenWidth, screenHeight);
    }

    // options screen
    private void drawOptions(Graphics gfx) {
        drawMenuBackground(gfx);
        // optionX is 21. Each row is a 150 by 10 window, and the sheet position picks which band
        // of menuTextAlt shows through it.
        int optionX = ((screenWidth - 134) / 2) + 0;
        // With the window at y 100, drawing at -20 shows sheet rows 120 to 129, while drawing at 0
        // shows rows 100 to 109. This way the first label reflects optionToggle.
        if (optionToggle == 0) {
            gfx.setClip(optionX, 100, 150, 10);
            gfx.drawImage(menuTextAlt, optionX, -20, 20);
        } else {
            gfx.setClip(optionX, 100, 150, 10);
            gfx.drawImage(menuTextAlt, optionX, 0, 20);
        }
        gfx.setClip(optionX, 116, 150, 10);
        gfx.drawImage(menuTextAlt, optionX, 36, 20);
        gfx.setClip(optionX, 132, 150, 10);
        gfx.drawImage(menuTextAlt, optionX, 72, 20);
        // The highlighted band is drawn over the normal one. For example, for cursor 1 drawing at
        // 26 shows rows 90 to 99 in the y 116 window.
        if (cursor == 0) {
            if (optionToggle == 0) {
                gfx.setClip(optionX, 100, 150, 10);
                gfx.drawImage(menuTextAlt, optionX, -30, 20);
            } else {
                gfx.setClip(optionX, 100, 150, 10);
                gfx.drawImage(menuTextAlt, optionX, -10, 20);
            }
        } else if (cursor == 1) {
            gfx.setClip(optionX, 116, 150, 10);
            gfx.drawImage(menuTextAlt, optionX, 26, 20);
        } else if (cursor == 2) {
            gfx.setClip(optionX, 132, 150, 10);
            gfx.drawImage(menuTextAlt, optionX, 62, 20);
        }
        gfx.setClip(0, 0, screenWidth, screenHeight);
        drawBitmapText("Select", (4 + 0), screenHeight - 15, gfx, 0);
    }

    // Handles many functions when a key is pressed
    protected final void keyPressed(int keyCode) {
        // Select and left soft key stop the sound in any state, even before the key lock and
        // loading-state checks.
        if (keyCode == -5 || keyCode == -6) {
            SoundPlayer.stopSound();
        }
        // Drops any press that arrives before the previous one is released.
        if (keyLock != 0) {
            return;
        }
        // Keys are ignored while loading, so nothing can reach objects the loader has not created
        // yet.
        if (state == 0 || state == -1) {
            return;
        }
        // The lock is set even when the state ignores the key, so every accepted press must be
        // released before the next one counts.
        keyLock = 1;
        switch (state) {
            case 1: // '\001'
                if (keyCode == -6 || keyCode == -5) {
                    SoundPlayer.stopSound();
                    // The title and logo images are used only before the menus, so they are
                    // released here.
                    titleImage = null;
                    logoImage = null;
                    Runtime.getRuntime().gc();
                    // While intro showings remain, the first exit from the title goes to the short
                    // synopsis (state 66), and that screen later leads to the main menu.
                    if (introsLeft > 0) {
                        if (synopsisLines != null) {
                            synopsisLines = null;
                        }
                        System.gc();
                        Runtime.getRuntime().gc();
                        synopsisLines = Menu.wrapText("Maneuver your car using keys 4 and 6 to make it move left and right respectively. Use key 2 to keep the accelerator on in a manual transmission mode. So get, set and go on your way to set a new league in racing altogether. ");
                        introsLeft--;
                        SaveStore.saveSettings();
                        state = 66;
                        return;
                    }
                    state = 2;
                    cursor = 0;
                }
                break;

            case 2: // '\002'
                if (keyCode == -1 || keyCode == 50) {
                    // Not paused, the menu shows mainMenu.length-1 rows, so the cursor wraps
                    // between 0 and length-2.
                    if (cursor <= 0) {
                        cursor = (byte) (Menu.mainMenu.length - 2);
                    } else {
                        cursor = (byte) (cursor - 1);
                    }
                } else if (keyCode == -2 || keyCode == 56) {
                    if (cursor >= Menu.mainMenu.length - 2) {
                        cursor = 0;
                    } else {
                        cursor = (byte) (cursor + 1);
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    // Cursor values here are one below the menu index, because entry 0 is hidden
                    // when not paused. Cursor 0 opens play mode, and cursor 6 exits the game.
                    switch (cursor) {
                        case 0: // '\0'
                            cursor = 0;
                            state = 22;
                            break;

                        case 1: // '\001'
                            state = 42;
                            break;

                        case 2: // '\002'
                            sound.playHiscore();
                            scrollOffset = 0;
                            state = 4;
                            break;

                        case 3: // '\003'
                            state = 5;
                            cursor = 0;
                            break;

                        case 4: // '\004'
                            if (synopsisLines != null) {
                                synopsisLines = null;
                            }
                            System.gc();
                            Runtime.getRuntime().gc();
                            synopsisScroll = 0;
                            synopsisLines = Menu.wrapText("If racing on race tracks wasn't enough, here is a chance for you to prove yourself. This ultimate car race based accross various cities in the world, gives you a chance to show your mettle to the world. Accelerate the limits keeping along, an immaculate control to speed along the cities defying the other racers a chance to even be near your league. Maneuver your car using keys 4 and 6 to make it move left and right respectively. Use key 2 to keep the accelerator on in a manual transmission mode or to start acceleration in the automatic transmission mode. To create your own city use Key 5 to select and confirm and Key 4 and Key 6 to change the Track blocks. Use Joystick to Submit new city. Be careful not to trudge out of the tracks too much else the speed of the car reduces in the next lap, at the same time bonus speed is added if you manage to complete the lap without much collisions. By default, there are seven cities to choose from. In addition to this 60 new cities are available for download. To get the visa to play in the downloaded city you have to answer the question asked correctly. So get, set and go Downtown in the pursuit of your victory!. ");
                            state = 6;
                            break;

                        case 5: // '\005'
                            if (synopsisLines != null) {
                                synopsisLines = null;
                            }
                            System.gc();
                            Runtime.getRuntime().gc();
                            synopsisLines = Menu.wrapText("Down Town Pursuit v1.1.1      For more information, feedback please email at support@gamestudio.example.   Copyright Game Studio 2004. ");
                            state = 7;
                            break;

                        case 6: // '\006'
                            midlet.exitGame();
                            break;
                    }
                }
                break;

            case 3: // '\003'
                race.handleKeyPress(keyCode);
                break;

            case 4: // '\004'
                if (keyCode == -5 || keyCode == -6) {
                    midlet.recordSubmitted = false;
                    // Returning sets the cursor back to the high scores entry: 2 in the normal
                    // menu, or 3 when paused because of the extra row.
                    state = paused ? 9 : 2;
                    cursor = (byte) (paused ? 3 : 2);
                } else if (keyCode == -3 || keyCode == 52) {
                    // scrollOffset moves through 0, 2, 4, 6 and 8. At 8 the right key does
                    // nothing, because 8 is not under 7.
                    if (scrollOffset > 0) {
                        scrollOffset = scrollOffset - 2;
                    }
                } else if (keyCode == -4 || keyCode == 54) {
                    if (scrollOffset < 7) {
                        scrollOffset += 2;
                    }
                }
                break;

            case 5: // '\005'
                // Wraps over the entries of Menu.optionsMenu. drawOptions draws three rows, one
                // for each cursor value it handles.
                if (keyCode == -1 || keyCode == 50) {
                    if (cursor <= 0) {
                        cursor = (byte) (Menu.optionsMenu.length - 1);
                    } else {
                        cursor = (byte) (cursor - 1);
                    }
                } else if (keyCode == -2 || keyCode == 56) {
                    if (cursor >= Menu.optionsMenu.length - 1) {
                        cursor = 0;
                    } else {
                        cursor = (byte) (cursor + 1);
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    switch (cursor) {
                        case 0: // '\0'
                            // Flips the value and calls saveSettings straight away; the screen
                            // stays on options.
                            optionToggle = optionToggle == 0 ? 1 : 0;
                            SaveStore.saveSettings();
                            break;

                        case 1: // '\001'
                            // After deleting, the high score table is shown. scrollOffset keeps
                            // its previous value here.
                            records.deleteAllSaves();
                            state = 4;
                            break;

                        case 2: // '\002'
                            state = paused ? 9 : 2;
                            cursor = (byte) (paused ? 4 : 3);
                            break;
                    }
                }
                break;

            case 6: // '\006'
                if (keyCode == -1 || keyCode == 50) {
                    if (synopsisScroll < 0) {
                        synopsisScroll = (byte) (synopsisScroll + 1);
                    }
                } else if (keyCode == -2 || keyCode == 56) {
                    // Lowest scroll is -47, which lifts the help text by 47*17 = 799 pixels.
                    if (synopsisScroll > -47) {
                        synopsisScroll = (byte) (synopsisScroll - 1);
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    // Leaving resets the scroll and frees the text before returning to the entry
                    // that opened help.
                    synopsisScroll = 0;
                    synopsisLines = null;
                    System.gc();
                    Runtime.getRuntime().gc();
                    state = paused ? 9 : 2;
                    cursor = (byte) (paused ? 5 : 4);
                }
                break;

            case 7: // '\007'
                if (keyCode == -5 || keyCode == -6) {
                    synopsisLines = null;
                    System.gc();
                    Runtime.getRuntime().gc();
                    state = paused ? 9 : 2;
                    cursor = (byte) (paused ? 6 : 5);
                }
                break;

            // Same entries as state 2, but the first row is shown, so each cursor value is the
            // menu index itself and the wrap covers the full length.
            case 9: // '\t'
                if (keyCode == -1 || keyCode == 50) {
                    if (cursor <= 0) {
                        cursor = (byte) (Menu.mainMenu.length - 1);
                    } else {
                        cursor = (byte) (cursor - 1);
                    }
                } else if (keyCode == -2 || keyCode == 56) {
                    if (cursor >= Menu.mainMenu.length - 1) {
                        cursor = 0;
                    } else {
                        cursor = (byte) (cursor + 1);
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    switch (cursor) {
                        case 0: // '\0'
                            // Resuming clears paused and hands paint and keys back to the race
                            // without touching its state.
                            paused = false;
                            state = 3;
                            break;

                        case 1: // '\001'
                            cursor = 0;
                            state = 22;
                            break;

                        case 2: // '\002'
                            state = 42;
                            break;

                        case 3: // '\003'
                            sound.playHiscore();
                            scrollOffset = 0;
                            state = 4;
                            break;

                        case 4: // '\004'
                            state = 5;
                            cursor = 0;
                            break;

                        case 5: // '\005'
                            if (synopsisLines != null) {
                                synopsisLines = null;
                            }
                            System.gc();
                            Runtime.getRuntime().gc();
                            synopsisLines = Menu.wrapText("If racing on race tracks wasn't enough, here is a chance for you to prove yourself. This ultimate car race based accross various cities in the world, gives you a chance to show your mettle to the world. Accelerate the limits keeping along, an immaculate control to speed along the cities defying the other racers a chance to even be near your league. Maneuver your car using keys 4 and 6 to make it move left and right respectively. Use key 2 to keep the accelerator on in a manual transmission mode or to start acceleration in the automatic transmission mode. To create your own city use Key 5 to select and confirm and Key 4 and Key 6 to change the Track blocks. Use Joystick to Submit new city. Be careful not to trudge out of the tracks too much else the speed of the car reduces in the next lap, at the same time bonus speed is added if you manage to complete the lap without much collisions. By default, there are seven cities to choose from. In addition to this 60 new cities are available for download. To get the visa to play in the downloaded city you have to answer the question asked correctly. So get, set and go Downtown in the pursuit of your victory!. ");
                            state = 6;
                            break;

                        case 6: // '\006'
                            if (synopsisLines != null) {
                                synopsisLines = null;
                            }
                            System.gc();
                            Runtime.getRuntime().gc();
                            synopsisLines = Menu.wrapText("Down Town Pursuit v1.1.1      For more information, feedback please email at support@gamestudio.example.   Copyright Game Studio 2004. ");
                            state = 7;
                            break;

                        case 7: // '\007'
                            midlet.exitGame();
                            break;
                    }
                }
                break;

            case 22: // '\026'
                // Three fixed rows: built-in cities, downloaded cities and custom cities.
                if (keyCode == -1 || keyCode == 50) {
                    if (cursor <= 0) {
                        cursor = 2;
                    } else {
                        cursor = (byte) (cursor - 1);
                    }
                } else if (keyCode == -2 || keyCode == 56) {
                    cursor = (byte) (cursor + 1);
                    if (cursor > 2) {
                        cursor = 0;
                        return;
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    switch (cursor) {
                        case 0: // '\0'
                            cursor = 0;
                            // Built-in cities list; the race starts after a city is picked.
                            state = 23;
                            Runtime.getRuntime().gc();
                            break;

                        case 1: // '\001'
                            cursor = 0;
                            // Downloading starts from page 0, and the list is fetched from paint
                            // in state 26.
                            downloadPage = 0;
                            state = 26;
                            Runtime.getRuntime().gc();
                            break;

                        case 2: // '\002'
                            cursor = 0;
                            state = 81;
                            Runtime.getRuntime().gc();
                            break;
                    }
                } else if (keyCode == -7) {
                    paused = false;
                    state = 2;
                    cursor = 0;
                }
                break;

            case 23: // '\027'
                if (keyCode == -1 || keyCode == 50) {
                    if (cursor <= 0) {
                        // The wrap limit cityNames.length-3 matches the rows drawn by
                        // drawCityMenu.
                        cursor = (byte) (Menu.cityNames.length - 3);
                    } else {
                        cursor = (byte) (cursor - 1);
                    }
                } else if (keyCode == -2 || keyCode == 56) {
                    cursor = (byte) (cursor + 1);
                    if (cursor > (byte) (Menu.cityNames.length - 3)) {
                        cursor = 0;
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    // The second argument is 0 for a built-in city. The download path passes 1 and
                    // the custom path passes 5.
                    race.startRace(cursor, 0);
                    cursor = 0;
                    state = 33;
                    Runtime.getRuntime().gc();
                } else if (keyCode == -7) {
                    paused = false;
                    state = 2;
                    cursor = 0;
                }
                break;

            case 24: // '\030'
                if (keyCode == -1 || keyCode == 50) {
                    if (cursor <= 0) {
                        // Wraps over the current page's entries.
                        cursor = (byte) (downloadEntries.size() - 1);
                    } else {
                        cursor = (byte) (cursor - 1);
                    }
                    Runtime.getRuntime().gc();
                } else if (keyCode == -2 || keyCode == 56) {
                    cursor = (byte) (cursor + 1);
                    if (cursor > (byte) (downloadEntries.size() - 1)) {
                        cursor = 0;
                    }
                    Runtime.getRuntime().gc();
                } else if (keyCode == -5 || keyCode == -6) {
                    // Slot 7 of cityNames holds the chosen download with a leading asterisk, and
                    // settings are saved straight after.
                    Menu.cityNames[7] = "*" + downloadEntries.elementAt(cursor);
                    SaveStore.saveSettings();
                    frameCounter = 0;
                    // The quiz question loads from paint in state 101 for index
                    // downloadPage*5+cursor.
                    state = 101;
                } else if (keyCode == -7) {
                    // The right soft key moves to the next page up to page 11; on the last page it
                    // returns to the main menu.
                    if (downloadPage < 11) {
                        downloadPage++;
                        cursor = 0;
                        state = 26;
                    } else {
                        paused = false;
                        state = 2;
                        cursor = 0;
                        Runtime.getRuntime().gc();
                    }
                    Runtime.getRuntime().gc();
                }
                break;

            case 27: // '\033'
                // Any select returns to the main menu with paused cleared.
                if (keyCode == -5 || keyCode == -6) {
                    paused = false;
                    cursor = 0;
                    state = 2;
                }
                break;

            case 33: // '!'
                // Two rows: 0 is the car and 1 is the transmission.
                if (keyCode == -1 || keyCode == 50) {
                    if (cursor <= 0) {
                        cursor = 1;
                    } else {
                        cursor = (byte) (cursor - 1);
                    }
                    Runtime.getRuntime().gc();
                } else if (keyCode == -2 || keyCode == 56) {
                    cursor = (byte) (cursor + 1);
                    if (cursor > 1) {
                        cursor = 0;
                    }
                    Runtime.getRuntime().gc();
                } else if (keyCode == -3 || keyCode == 52) {
                    // Left on the transmission row toggles the mode; on the car row it steps
                    // carIndex down, wrapping from 0 to 4.
                    if (cursor != 0) {
                        if (transmissionMode == 1) {
                            transmissionMode = 0;
                        } else {
                            transmissionMode = 1;
                        }
                    } else {
                        carIndex--;
                        if (carIndex < 0) {
                            carIndex = 4;
                        }
                    }
                } else if (keyCode == -4 || keyCode == 54) {
                    if (cursor != 0) {
                        if (transmissionMode == 0) {
                            transmissionMode = 1;
                        } else {
                            transmissionMode = 0;
                        }
                    } else {
                        carIndex++;
                        if (carIndex > 4) {
                            carIndex = 0;
                        }
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    // the chosen car's images are swapped into the car2 slots
                    Image swap = null;
                    // Example: carIndex 3 exchanges the four car4 fields with the four car2
                    // fields. carIndex 0 matches no case and leaves every field in place.
                    switch (carIndex) {
                        case 1: // '\001'
                            swap = car1Image;
                            car1Image = car2Image;
                            car2Image = swap;
                            swap = car1Rot90;
                            car1Rot90 = car2Rot90;
                            car2Rot90 = swap;
                            swap = car1Rot180;
                            car1Rot180 = car2Rot180;
                            car2Rot180 = swap;
                            swap = car1Rot270;
                            car1Rot270 = car2Rot270;
                            car2Rot270 = swap;
                            break;

                        case 2: // '\002'
                            swap = car3Image;
                            car3Image = car2Image;
                            car2Image = swap;
                            swap = car3Rot90;
                            car3Rot90 = car2Rot90;
                            car2Rot90 = swap;
                            swap = car3Rot180;
                            car3Rot180 = car2Rot180;
                            car2Rot180 = swap;
                            swap = car3Rot270;
                            car3Rot270 = car2Rot270;
                            car2Rot270 = swap;
                            break;

                        case 3: // '\003'
                            swap = car4Image;
                            car4Image = car2Image;
                            car2Image = swap;
                            swap = car4Rot90;
                            car4Rot90 = car2Rot90;
                            car2Rot90 = swap;
                            swap = car4Rot180;
                            car4Rot180 = car2Rot180;
                            car2Rot180 = swap;
                            swap = car4Rot270;
                            car4Rot270 = car2Rot270;
                            car2Rot270 = swap;
                            break;

                        case 4: // '\004'
                            swap = car5Image;
                            car5Image = car2Image;
                            car2Image = swap;
                            swap = car5Rot90;
                            car5Rot90 = car2Rot90;
                            car2Rot90 = swap;
                            swap = car5Rot180;
                            car5Rot180 = car2Rot180;
                            car2Rot180 = swap;
                            swap = car5Rot270;
                            car5Rot270 = car2Rot270;
                            car2Rot270 = swap;
                            break;
                    }
                    swap = null;
                    Runtime.getRuntime().gc();
                    // Manual mode sets RaceGame.inputLocked to true, and automatic sets it to
                    // false, before the race state starts.
                    switch (transmissionMode) {
                        case 0: // '\0'
                            RaceGame.inputLocked = true;
                            break;

                        case 1: // '\001'
                            RaceGame.inputLocked = false;
                            break;
                    }
                    // From here, paint and key presses go to the race object.
                    state = 3;
                } else if (keyCode == -7) {
                    paused = false;
                    state = 2;
                    cursor = 0;
                    Runtime.getRuntime().gc();
                }
                break;

            case 42: // '*'
                // The left soft key returns to the score entry: 1 in the normal menu, 2 in the
                // paused one.
                if (keyCode == -6) {
                    state = paused ? 9 : 2;
                    cursor = (byte) (paused ? 2 : 1);
                } else if (keyCode == -7 && finalScore > 0) {
                    // Without a stored name, the player first goes to name entry (state 55), which
                    // later posts with requestType 1. With a name already typed, the post goes
                    // straight to state 43 with requestType 2.
                    if (typedName.length() == 0) {
                        state = 55;
                        typedName = "";
                        nameAction = 1;
                        return;
                    }
                    frameCounter = 0;
                    requestType = 2;
                    state = 43;
                }
                break;

            case 44: // ','
                if (keyCode == -6) {
                    Runtime.getRuntime().gc();
                    System.gc();
                    state = paused ? 9 : 2;
                    cursor = (byte) (paused ? 2 : 1);
                } else if (keyCode == -7) {
                    Runtime.getRuntime().gc();
                    System.gc();
                    // The right soft key only moves the board from page 0 to page 1; it never goes
                    // back.
                    if (scoreBoard.page == 0) {
                        scoreBoard.page = 1;
                    }
                }
                break;

            // All three name entry states use the same letter keys. Each press is taken by
            // handleTextKey alone, so navigation keys do nothing here.
            case 55: // '7'
            case 56: // '8'
            case 57: // '9'
                handleTextKey(keyCode);
                break;

            case 66: // 'B'
                if (keyCode == -1 || keyCode == 50) {
                    if (synopsisScroll < 0) {
                        synopsisScroll = (byte) (synopsisScroll + 1);
                    }
                } else if (keyCode == -2 || keyCode == 56) {
                    // The limit depends on the line count. With 10 lines it is -128, so scroll
                    // stops at -4, because -4*32 is not above -128.
                    if (synopsisScroll * 32 > -((synopsisLines.length + 6) * 8)) {
                        synopsisScroll = (byte) (synopsisScroll - 1);
                    }
                } else if (keyCode == -5 || keyCode == -6) {
                    // The intro synopsis always leads to the main menu, since it is only reached
                    // from the title.
                    state = 2;
                    synopsisLines = null;
                    System.gc();
                    Runtime.getRuntime().gc();
                    cursor = 0;
                }
                break;

            case 81: // 'Q'
                if (keyCode == -1 || keyCode == 50) {
                    if (cursor <= 0) {
                        cursor = (byte) (menuItems.size() - 1);
                    } else {
                        cursor = (byte) (cursor - 1);
                    }
                    Runtime.getRuntime().gc();
                } else if (keyCode == -2 || keyCode == 56) {
                    cursor = (byte) (cursor + 1);
                    if (cursor > (byte) (menuItems.size() - 1)) {
                        cursor = 0;
                    }
                    Runtime.getRuntime().gc();
                } else if (keyCode == -5 || keyCode == -6) {
                    // Row 0 starts a fresh board in the track editor. The other rows load the
                    // stored custom map into a race.
                    if (cursor < 1) {
                        race.track.resetBoard();
                        state = 82;
                    } else {
                        // Slot 8 of cityNames holds the chosen custom city name, then
                        // LevelMap.saveData is loaded into the track before car select.
                        Menu.cityNames[8] = "" + menuItems.elementAt(cursor);
                        race.startRace(0, 5);
                        race.track.loadSavedMap(LevelMap.saveData);
                        Runtime.getRuntime().gc();
                        cursor = 0;
                        state = 33;
                    }
                } else if (keyCode == -7) {
                    paused = false;
                    state = 2;
                    cursor = 0;
                    Runtime.getRuntime().gc();
                }
                break;

            case 82: // 'R'
                // Every key in the editor goes to the track, including the submit that leads to
                // name entry.
                race.track.handleKey(keyCode);
                break;

            case 100: // 'd'
                // The quiz gets every key while its screen is shown.
                quiz.handleKey(keyCode);
                break;
            }
    }


    // passes repeated keys on outside the loading screens
    protected final void keyRepeated(int keyCode) {
        // Same loading-state check as keyPressed.
        if (state == 0 || state == -1) {
            return;
        }
        // keyLock is still 1 while the key is held, so keyPressed drops these repeats before
        // acting.
        keyPressed(keyCode);
    }

    // unlocks key handling and passes releases to the race
    protected final void keyReleased(int keyCode) {
        if (state == 0 || state == -1) {
            return;
        }
        // Only a release that follows an accepted press unlocks keys, and only that release is
        // passed on to the race.
        if (keyLock == 1) {
            if (state == 3) {
                // The race gets key releases only during state 3.
                race.handleKeyRelease(keyCode);
            }
            keyLock = 0;
        }
    }
}
