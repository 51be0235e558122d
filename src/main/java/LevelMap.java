import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the 6 by 6 race track (tiles, the zones of each cell and the list of moves) and the editor
 * board (grid, cells, cursor) from which a track is built.
 */
final class LevelMap {
    GameCanvas canvas;
    int mapCols = 6; // colums and rows on a map
    int mapRows = 6;
    int tileSize = 100; // size of each tile meaning 100 = (width,height)
    int[][] tiles; // the 2d array stores the layout of tiles for a level
    /**
     * Track types as decimal strings, in path order. applyZones compares entry segment + 1 with
     * the type of the cell a car is in.
     */
    Vector moves = new Vector();
    int cellIndex = 0; // Index for each cell of the array

    static int offsetX = 0; // drawing offset of the map
    static int offsetY = 0;

    static int pathLength; // number of entries in the path
    static Rect panel; // The Finish line
    Hashtable cellZones = new Hashtable(); // zones for each cell
    static String saveData = "#MAUJ#"; // serialized map built by computeSolution

    public static int boardWidth = 6; // board size
    public static int boardHeight = 6;

    int boardX = 10;
    int boardY = 30;
    int[][] grid;
    int cursorX, cursorY;
    int selectState = 0;
    int savedValue = 0;
    String message = "";
    Tile[][] cells;
    int messageTimer = 0;
    boolean messageVisible;
    int blinkCounter = 0;
    int walkX = 0;
    int walkY = 0;

    /**
     * The zones of one cell, kept in the order added; applyZones tests them in that order.
     */
    static final class CellZones {
        Vector zones = new Vector(); //  this class is a group of rectangles

        final void addCell(Rect zone) {
            this.zones.addElement(zone);
        }
    }

    public LevelMap(GameCanvas parent) {
        canvas = parent;
    }

    /**
     * Inits the tile grid
     */

    final void resetBoard() {
        // Indexed [column][row], like tiles.
        grid = new int[boardWidth][boardHeight];
        int x;
        int y;
        for (x = 0; x < boardWidth; x++) {
            for (y = 0; y < boardHeight; y++) {
                grid[x][y] = 0; // puts 0's

            }
        }
        // These three cells are the fixed start and finish column. computeSolution starts its walk
        // above (0, 1) and ends it at (0, 3).
        grid[0][1] = 8; // then puts the fixed tiles in the first column
        grid[0][2] = 8;
        grid[0][3] = 8;
        selectState = 0;
        cursorX = 0;
        cursorY = 0;
        cells = new Tile[boardWidth][boardHeight];
        for (x = 0; x < boardWidth; x++) {
            for (y = 0; y < boardHeight; y++) {
                int posX = boardX + x * Tile.tileWidth;
                int posY = boardY + y * Tile.tileHeight;
                cells[x][y] = new Tile(grid[x][y], posX, posY, x, y);
            }
        }

        // frame 1 locks these cells: handleKey only selects a cell whose frame is 0.
        cells[0][1].frame = 1;
        cells[0][2].frame = 1;
        cells[0][3].frame = 1;

    }

    /**
     * Resets scrolling and the finish panel, then chooses by mode. Mode 5 returns before any map
     * is read, so tiles and moves keep their current contents. Other modes read /maps/<level>.txt.
     */
    final void startLevel(int level, int mode) {
        offsetY = 0;
        offsetX = 0;
        // panel is set before the mode test so editor races get it too. Its y of 150 matches where
        // drawTiles puts the finish image.
        panel = new Rect(0, 150, 100, 10); // always the same place for the finishLine
        if (mode == 5) { // if in level editor no path needed to be loaded
            RaceGame.level = 8; // game is level 8
            return;
        }
        loadMapResource(level);
        if (mode == 0) { // and if mode is zero, loads map from file
            loadMapResource(level);
        } else {
            RaceGame.level = 7; // other modes
        }
    }

    /**
     * Expects the layout written by computeSolution: marker, 36 comma-terminated tile numbers,
     * "#", comma-terminated moves, marker. Both markers must be present; without the second,
     * substring(0, -1) throws. Numbers are parsed untrimmed, so spaces or line breaks make
     * parseInt throw.
     */
    public final void loadSavedMap(String fileData) { // loads a map from a saved string
        tiles = new int[mapCols][mapRows]; // resizes the tiles[][] array

        fileData = fileData.substring(fileData.indexOf("#MAUJ#") + 6,
                                      fileData.length()); // Removes everything before #MAUJ#
        String mapString = fileData.substring(0,
                                              fileData.indexOf("#MAUJ#")); // everything between #MAUJ# and #MAUJ#

        int col = 0; // col of the array
        int row = 0; // row of the array

        cellZones.clear(); // remove all zones
        moves = new Vector(); // empty the vector to add the solution to
        System.gc();

        int i;

        String num = "";
        for (i = 0; i < mapString.indexOf("#"); i++) {

            if (mapString.charAt(i) == ',') { // if charAt(i) is a comma
                this.tiles[col][row] = Integer.parseInt(num); // parse the tile to int
                num = ""; // reset num

                buildCellZones(col, row, this.tiles[col][row]); // call buildCellZones

                col++; // advance to the next cell on the grid
                // A row fills six columns before moving down, matching tiles[col][row] and the
                // order computeSolution writes. A 37th tile before "#" would index row 6 and
                // throw.
                if (col > 5) { // if there is no col left
                    col = 0; // reset col
                    row++; // advance to the next row
                }

            } else { // add the charAt to num if the whole number hasn't been read
                num += "" + mapString.charAt(i);
            }
        }

        num = ""; // reset num
        for (i = mapString.indexOf("#") + 1; i < mapString.length(); i++) {
            if (mapString.charAt(i) == ',') { // if charAt(i) is a comma

                moves.addElement(num); // add the move
                num = ""; // reset num

            } else { // add the charAt to num if the whole number hasn't been read
                num += "" + mapString.charAt(i);
            }
        }
        // Entries keep their raw text; applyZones parses them again on each use.
        pathLength = moves.size();
    }

    /**
     * Loads the solution and the layout of tiles; level corresponds to the file
     * name
     */

    public final void loadMapResource(int level) {
        this.tiles = new int[mapCols][mapRows]; // resize the array
        int col = 0; // col of the array
        int row = 0; // row of the array

        cellZones.clear(); // reset cellZones
        moves = new Vector(); // reset moves

        System.gc();

        try { // try to get the resource and open it
            InputStream in = this.getClass().getResourceAsStream("/maps/" + level + ".txt");
            String num = "";
            byte[] array = new byte[1];
            while (in.read(array) != -1) { // reads the file
                if (new String(array).equals(",")) { // if the byte is a comma
                    this.tiles[col][row] = Integer.parseInt(num.trim()); // parse the tile to int
                    this.buildCellZones(col, row, this.tiles[col][row]); // call buildCellZones
                    num = ""; // reset num
                    col++; // go to next cell on the grid
                    if (col > 5) { // if there is no more cells left
                        col = 0; // reset col
                        row++; // go to next row
                    }
                } else if (new String(array).equals("#")) {
                    while (in.read(array) != -1) { // read the solution

                        if (new String(array).equals(",")) {
                            // Going through parseInt stores each move as plain decimal text
                            // without whitespace. Text after the last comma is dropped.
                            moves.addElement("" + Integer.parseInt(num.trim()));
                            num = "";
                        } else if (!new String(array).equals("#")) {
                            num = num + new String(array);
                        }
                    }
                    break;
                } else if (!new String(array).equals("#")) {
                    num = num + new String(array);
                }
            }
            pathLength = moves.size();
            in.close();
            Runtime.getRuntime().gc(); // free memory
        } catch (IOException iOException) {
            iOException.printStackTrace(); // print the exception
        }
    }

    /**
     * Determines which cell of the array the car is in and checks its cellzones, earlier calculated by buildCellZones
     * parameter racer whose car is being calculated
     */

    final void applyZones(Racer racer) {
        // For any drawX of 0 or more this works out to drawX / tileSize. For drawX 250: 250 / 100
        // - 1 = 1, and 250 - 100 = 150 is positive, so col becomes 2. For drawX 200: 2 - 1 = 1,
        // and 200 - 100 = 100, so col is 2 again. The remainder test is positive for every such
        // drawX, so the minus one and the increment cancel.
        int col = racer.drawX / this.tileSize - 1; // cell column from the position
        if (racer.drawX - col * this.tileSize > 0) { // if the remainder is bigger than 0
            col++;
        }
        // Six rows of 100 pixels end at 600, so a larger drawY would give row 6. The car's own
        // drawY is written back, which holds it in the bottom row.
        if (racer.drawY >= 600) { // keep the row inside the map
            racer.drawY = 597;
        }
        int row = racer.drawY / this.tileSize - 1;
        if (racer.drawY - row * this.tileSize > 0) {
            row++;
        }
        // Cells are numbered row by row, six per row: col 2, row 3 gives 2 + 18 = 20. This must
        // stay the same numbering as cellIndex in buildCellZones, because the decimal string of it
        // is the Hashtable key.
        int arrayIndex = col + row * 6;

        // 35 is the last of the 36 cells.
        if (arrayIndex > 35)
            arrayIndex = 35;

        // A cell with no entry makes the else branch below turn the car one step on every call.
        // This happens for type 0 and any type outside 1 to 12, which buildCellZones skips.
        CellZones cZones = (CellZones) this.cellZones.get(Integer.toString(arrayIndex)); // get the zones of this cell

        if (cZones != null) {
            // Every zone that contains the car acts, with no early exit, and in the order
            // buildCellZones added them. So on one frame a turn zone is applied first and the
            // full-tile zone added last follows it.
            for (int i = 0; i < cZones.zones.size(); i++) {
                Rect zone = (Rect) cZones.zones.elementAt(i);
                if (zone.contains(racer.drawX, racer.drawY)) {
                    // Kind 1 turns the car one heading step up per call, and kind 2 turns it one
                    // step down. A car staying in the zone turns a single step each frame until
                    // heading equals the zone's heading.
                    if (zone.kind == 1) {
                        if (racer.heading != zone.heading) { // if the car is not facing
                                                        // the zone's direction
                            racer.heading++; // rotate one step
                        }
                        if (racer.isPlayer) { // if is player slow down
                            if (!racer.drifting) {
                                racer.bonusTimer++; // add one bonus point because of drifting
                                racer.drifting = true;
                                racer.driftTimer = 0; // reset drifting timer
                            }
                            // Only the player is stopped and marked as drifting here. Computer
                            // cars keep their speed and are steered in the kind 3 block below.
                            racer.speed = 0; // brake
                            racer.accelerating = false;
                            racer.turnSide = 1; // set vehicle as turning to one side

                        }

                    } else if (zone.kind == 2) { // if zone is 2
                        if (racer.heading != zone.heading) {
                            racer.heading--;
                        }
                        if (racer.isPlayer) {
                            if (!racer.drifting) {
                                racer.bonusTimer++;
                                racer.drifting = true;
                                racer.driftTimer = 0;
                            }
                            racer.speed = 0;
                            racer.accelerating = false;
                            racer.turnSide = 2;
                        }
                    } else if (zone.kind == 3) { // target zone
                        racer.cellType = zone.id; // track type of the cell
                        racer.cellHeading = zone.heading; // orientation
                        // Computer cars are adjusted only inside the band from a third to a half
                        // of the zone's width and height. So the nudge happens on a few frames per
                        // cell, not across the whole tile.
                        if (!racer.isPlayer
                            && (racer.drawY > zone.y + zone.height / 3) // if the car is in the middle
                                && (racer.drawY < zone.y + zone.height / 2)
                                && (racer.drawX > zone.x + zone.width / 3)
                                && (racer.drawX < zone.x + zone.width / 2)) {
                            racer.wheelOffset = RaceGame.randomInt(1, 6); 
                            // Only one heading step per call, so the car lines up with cellHeading over
                            // several frames.
                            if (racer.cellType == 1 || racer.cellType == 2 || racer.cellType == 4) { // for track types 1, 2 and 4
                                if (racer.heading < racer.cellHeading) { // if facing another direction
                                    racer.heading++; // rotate once to that direction
                                } else if (racer.heading > racer.cellHeading) {
                                    racer.heading--;
                                }
                            }
                        }
                        // The segment advances only when this cell's type equals the next entry in
                        // moves. The size bound keeps elementAt(segment + 1) inside the vector.
                        // computeSolution records one entry per run of equal types, so a run of
                        // equal tiles counts as one segment.
                        if ((racer.segment < this.moves.size() - 1)
                            && (racer.cellType == Integer.parseInt((String) this.moves.elementAt(racer.segment + 1)))) {
                            racer.segment++; // advance to the next path segment
                            racer.score++;

                        }
                        if ((racer.segment < this.moves.size() - 1) && racer.isPlayer) {
                            this.canvas.race.faceIndex = Integer.parseInt((String) this.moves.elementAt(racer.segment + 1));
                        }
                    }
                }
            }
        } else { // if the function didn't find anything in cellZones, the car
                 // rotates one step
            racer.heading++;
        }
    }

    /**
     * Creates the zones of a cell for the given track type (1-12) and stores
     * them in cellZones under the cell index
     */

    public final void buildCellZones(int col, int row, int trackType) {
        // The same numbering as applyZones: col + row * 6. A second call for the same cell
        // replaces its entry in the Hashtable.
        this.cellIndex = col + row * 6;
        int colPos = col * this.tileSize;
        int rowPos = row * this.tileSize;
        // Values outside 1 to 12, including 0, match no case. Such a cell gets no entry, and
        // applyZones keeps turning a car inside it.
        switch (trackType) {
            case 1 : // There are many different cases, one for each different kind of tile
                CellZones zones = new CellZones(); // create CellZones
                // Positions are offsets from the tile corner (colPos, rowPos). Each case ends with
                // a zone spanning the whole 100 by 100 tile, so any car in the cell meets it.
                zones.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 101,
                                       21, 1, 3));
                zones.addCell(new Rect(trackType, colPos + 0, rowPos + 15, 16,
                                       85, 1, 3));
                zones.addCell(new Rect(trackType, colPos + 15, rowPos + 15, 28,
                                       26, 1, 3));
                zones.addCell(new Rect(trackType, colPos + 84, rowPos + 84, 17,
                                       17, 2, 3));
                zones.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                       100, 3, 3));
                this.cellZones.put("" + this.cellIndex, zones);
                Runtime.getRuntime().gc();
                break;
            case 2 :
                CellZones zones7 = new CellZones();
                zones7.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                        18, 1, 6));
                zones7.addCell(new Rect(trackType, colPos + 84, rowPos + 16, 16,
                                        85, 1, 6));
                zones7.addCell(new Rect(trackType, colPos + 51, rowPos + 18, 33,
                                        29, 1, 6));
                zones7.addCell(new Rect(trackType, colPos + 0, rowPos + 84, 17,
                                        17, 2, 3));
                zones7.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                        100, 3, 6));
                this.cellZones.put("" + this.cellIndex, zones7);
                Runtime.getRuntime().gc();
                break;
            case 3 :
                CellZones zones5 = new CellZones();
                zones5.addCell(new Rect(trackType, colPos + 84, rowPos + 0, 16,
                                        100, 1, 9));
                zones5.addCell(new Rect(trackType, colPos + 0, rowPos + 83, 84,
                                        18, 1, 9));
                zones5.addCell(new Rect(trackType, colPos + 50, rowPos + 50, 34,
                                        34, 1, 9));
                zones5.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 17,
                                        17, 2, 6));
                zones5.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                        100, 3, 9));
                this.cellZones.put("" + this.cellIndex, zones5);
                Runtime.getRuntime().gc();
                break;
            case 4 :
                CellZones zones9 = new CellZones();
                zones9.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 20,
                                        100, 1, 0));
                zones9.addCell(new Rect(trackType, colPos + 15, rowPos + 81, 85,
                                        19, 1, 0));
                zones9.addCell(new Rect(trackType, colPos + 15, rowPos + 43, 32,
                                        40, 1, 0));
                zones9.addCell(new Rect(trackType, colPos + 84, rowPos + 0, 17,
                                        17, 2, 9));
                zones9.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                        100, 3, 9));
                this.cellZones.put("" + this.cellIndex, zones9);
                Runtime.getRuntime().gc();
                break;
            case 5 :
                CellZones zones13 = new CellZones();
                zones13.addCell(new Rect(trackType, colPos + 0, rowPos + 84,
                                         100, 17, 2, 3));
                zones13.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                         15, 1, 3));
                zones13.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                         100, 3, 3));
                this.cellZones.put("" + this.cellIndex, zones13);
                Runtime.getRuntime().gc();
                break;
            case 6 :
                CellZones zones10 = new CellZones();
                zones10.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 15,
                                         100, 2, 6));
                zones10.addCell(new Rect(trackType, colPos + 84, rowPos + 0, 16,
                                         100, 1, 6));
                zones10.addCell(new Rect(trackType, colPos + 0, rowPos + 0,
                                         100, 100, 3, 6));
                this.cellZones.put("" + this.cellIndex, zones10);
                Runtime.getRuntime().gc();
                break;
            case 7 :
                CellZones zones3 = new CellZones();
                zones3.addCell(new Rect(trackType, colPos + 0, rowPos + 84, 100,
                                        17, 1, 9));
                zones3.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                        15, 2, 9));
                zones3.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                        100, 3, 9));
                this.cellZones.put("" + this.cellIndex, zones3);
                Runtime.getRuntime().gc();
                break;
            case 8 :
                CellZones zones6 = new CellZones();
                zones6.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 15,
                                        100, 1, 0));
                zones6.addCell(new Rect(trackType, colPos + 84, rowPos + 0, 16,
                                        100, 2, 0));
                zones6.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                        100, 3, 0));
                this.cellZones.put("" + this.cellIndex, zones6);
                Runtime.getRuntime().gc();
                break;
            case 9 :
                CellZones zones12 = new CellZones();
                zones12.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 20,
                                         100, 2, 3));
                zones12.addCell(new Rect(trackType, colPos + 15, rowPos + 81,
                                         85, 19, 2, 3));
                zones12.addCell(new Rect(trackType, colPos + 15, rowPos + 43,
                                         32, 40, 2, 3));
                zones12.addCell(new Rect(trackType, colPos + 84, rowPos + 0, 17,
                                         17, 1, 3));
                zones12.addCell(new Rect(trackType, colPos + 0, rowPos + 0,
                                         100, 100, 3, 3));
                this.cellZones.put("" + this.cellIndex, zones12);
                Runtime.getRuntime().gc();
                break;
            case 10 :
                CellZones zones11 = new CellZones();
                zones11.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                         18, 2, 9));
                zones11.addCell(new Rect(trackType, colPos + 84, rowPos + 16,
                                         16, 85, 2, 9));
                zones11.addCell(new Rect(trackType, colPos + 51, rowPos + 18,
                                         33, 29, 2, 9));
                zones11.addCell(new Rect(trackType, colPos + 0, rowPos + 84, 17,
                                         17, 1, 9));
                zones11.addCell(new Rect(trackType, colPos + 0, rowPos + 0,
                                         100, 100, 3, 9));
                this.cellZones.put("" + this.cellIndex, zones11);
                Runtime.getRuntime().gc();
                break;
            case 11 :
                CellZones zones8 = new CellZones();
                zones8.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 101,
                                        21, 2, 6));
                zones8.addCell(new Rect(trackType, colPos + 0, rowPos + 15, 16,
                                        85, 2, 6));
                zones8.addCell(new Rect(trackType, colPos + 15, rowPos + 15, 30,
                                        30, 2, 6));
                zones8.addCell(new Rect(trackType, colPos + 84, rowPos + 84, 17,
                                        17, 1, 6));
                zones8.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                        100, 3, 6));
                this.cellZones.put("" + this.cellIndex, zones8);
                Runtime.getRuntime().gc();
                break;
            case 12 :
                CellZones zones4 = new CellZones();
                zones4.addCell(new Rect(trackType, colPos + 84, rowPos + 0, 16,
                                        100, 2, 9));
                zones4.addCell(new Rect(trackType, colPos + 0, rowPos + 83, 84,
                                        18, 2, 9));
                zones4.addCell(new Rect(trackType, colPos + 50, rowPos + 50, 34,
                                        34, 2, 9));
                zones4.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 17,
                                        17, 1, 9));
                zones4.addCell(new Rect(trackType, colPos + 0, rowPos + 0, 100,
                                        100, 3, 9));
                this.cellZones.put("" + this.cellIndex, zones4);
                Runtime.getRuntime().gc();
        }
        System.gc();
    }

    /**
     * Draws the visible track tiles and the finish line
     */

    public final void drawTiles(Graphics g) {
        for (int y = 0; y < mapRows; y++) {
            for (int x = 0; x < mapCols; x++) {
                int drawX = offsetX + tileSize * x;
                int drawY = offsetY + tileSize * y;

                // A tile is drawn when any of its four corners lies on screen, bounds included.
                if (isOnScreen(drawX, drawY)
                    || isOnScreen(drawX, drawY + tileSize)
                    || isOnScreen(drawX + tileSize, drawY)
                    || isOnScreen(drawX + tileSize, drawY + tileSize)) {
                    // The x shift of 0, -100 or -200 below chooses which 100-pixel-wide slice of
                    // the track image falls inside this clip.
                    g.setClip(drawX, drawY, 100, 100); // sets the clip to the size of the tile

                    switch (this.tiles[x][y]) {
                        case 0 :
                            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                            g.drawImage(GameCanvas.trackImages[0], -200 + drawX,
                                        drawY, 20);
                            break;
                        case 1 :
                            g.drawImage(GameCanvas.trackImages[0], 0 + drawX,
                                        drawY, 20);
                            break;
                        case 2 :
                            g.drawImage(GameCanvas.trackImages[0], -100 + drawX,
                                        drawY, 20);
                            break;
                        case 3 :
                            g.drawImage(GameCanvas.trackImages[1], -200 + drawX,
                                        drawY, 20);
                            break;
                        case 4 :
                            g.drawImage(GameCanvas.trackImages[1], 0 + drawX,
                                        drawY, 20);
                            break;
                        case 5 :
                            g.drawImage(GameCanvas.trackImages[1], -100 + drawX,
                                        drawY, 20);
                            break;
                        case 6 :
                            g.drawImage(GameCanvas.trackImages[2], 0 + drawX,
                                        drawY, 20);
                            break;
                        case 7 :
                            g.drawImage(GameCanvas.trackImages[1], -100 + drawX,
                                        drawY, 20);
                            break;
                        case 8 :
                            g.drawImage(GameCanvas.trackImages[2], 0 + drawX,
                                        drawY, 20);
                            break;
                        case 9 :
                            g.drawImage(GameCanvas.trackImages[1], 0 + drawX,
                                        drawY, 20);
                            break;
                        case 10 :
                            g.drawImage(GameCanvas.trackImages[0], -100 + drawX,
                                        drawY, 20);
                            break;
                        case 11 :
                            g.drawImage(GameCanvas.trackImages[0], 0 + drawX,
                                        drawY, 20);
                            break;
                        case 12 :
                            g.drawImage(GameCanvas.trackImages[1], -200 + drawX,
                                        drawY, 20);
                            break;
                    }
                    // Restores the full-screen clip so later drawing is not confined to the last
                    // tile.
                    g.setClip(0, 0, GameCanvas.screenWidth,
                              GameCanvas.screenHeight);
                }
            }
        }
        // y 150 matches panel, set in startLevel.
        g.drawImage(GameCanvas.finishLine, 16 + offsetX, 150 + offsetY, 20);
    }

    final boolean isOnScreen(int x, int y) {
        boolean visible = false;
        if (x >= 0 && x <= GameCanvas.screenWidth && y >= 0
            && y <= GameCanvas.screenHeight)
            visible = true;

        return visible;
    }

    /**
     * Draws the editor board, the cursor, the soft key labels and the message
     * box
     */

    public final void drawBoard(Graphics g) {
        int x;
        int y;
        for (x = 0; x < boardWidth; x++) {
            for (y = 0; y < boardHeight; y++) {
                this.cells[x][y].draw(g, this.grid[x][y]);
                g.setColor(0);
                g.drawRect(boardX + x * Tile.tileWidth, boardY + y * Tile.tileHeight, Tile.tileWidth, Tile.tileHeight);
            }
        }
        drawCursor(g);

        GameCanvas.drawBitmapText("Submit",
                            4, GameCanvas.screenHeight - 15,
                            g, 0);
        GameCanvas.drawBitmapText("Menu", GameCanvas.screenWidth
                                                       - 40, GameCanvas.screenHeight
                                                                                  - 15,
                            g, 0);
        if (this.messageVisible) {
            // The timer counts drawn frames, so a message stays up for 20 draws.
            this.messageTimer++;
            if (this.messageTimer >= 20) {
                this.messageVisible = false;
                this.messageTimer = 0;
            }
            g.setColor(0);
            g.fillRect(GameCanvas.screenWidth / 2 - 48, GameCanvas.screenHeight
                                                                           / 2 - 6,
                       96, 20);
            g.setColor(255, 0, 0);
            g.drawRect(GameCanvas.screenWidth / 2 - 48, GameCanvas.screenHeight
                                                                           / 2 - 6,
                       96, 20);
            g.setColor(255, 255, 255);
            // 17 is Graphics.TOP | Graphics.HCENTER, which centres the text on the box.
            g.drawString("" + this.message, GameCanvas.screenWidth / 2,
                         GameCanvas.screenHeight / 2 - 5, 17);
        }

    }

    /**
     * Draws the cursor rectangle; it blinks while a cell is selected
     */

    public final void drawCursor(Graphics graphic) {
        graphic.setColor(255, 0, 0);
        if (this.selectState == 0) {
            graphic.drawRect(this.boardX + this.cursorX * Tile.tileWidth,
                             this.boardY + this.cursorY * Tile.tileHeight, Tile.tileWidth, Tile.tileHeight);
            return;
        }
        if (this.selectState == 1) {
            // blinkCounter cycles through 0 to 12. The outline shows when it is a multiple of 3,
            // that is on 5 of every 13 frames.
            this.blinkCounter++;
            if (this.blinkCounter > 12)
                this.blinkCounter = 0;

            if (this.blinkCounter % 3 == 0)
                graphic.drawRect(this.boardX + this.cursorX * Tile.tileWidth,
                                 this.boardY + this.cursorY * Tile.tileHeight, Tile.tileWidth, Tile.tileHeight);

        }
    }

    /**
     * Checks whether the tile at the walk position connects to the previous
     * tile; if so copies it into the track and moves the walk position on
     */

    final boolean stepPath(int tileType, int nextType) {
        // Each tile type accepts three successor types, and the step taken depends only on the
        // successor. Type 5 steps x+1, 2 steps y+1, 12 steps y-1; 9 steps x+1, 6 steps y+1, 3
        // steps x-1; 4 steps y-1, 7 steps x-1, 11 steps y+1; 1 steps x+1, 8 steps y-1, 10 steps
        // x-1. Types 1, 5 and 9 share one successor set, as do 2, 6, 11; 3, 7, 10; and 4, 8, 12.
        // Type 0 or any other value returns false.
        switch (tileType) {
            case 1 :
                if (nextType == 5 || nextType == 2 || nextType == 12) {
                    // The value at the walk position is copied and given zones before the position
                    // moves, so the tile recorded is the successor itself.
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 5) {
                        this.walkX++;
                    } else if (nextType == 2) {
                        this.walkY++;
                    } else if (nextType == 12) {
                        this.walkY--;
                    }
                    return true;
                }
                return false;

            case 2 :
                if (nextType == 6 || nextType == 9 || nextType == 3) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 6) {
                        this.walkY++;
                    } else if (nextType == 9) {
                        this.walkX++;
                    } else if (nextType == 3) {
                        this.walkX--;
                    }
                    return true;
                }
                return false;

            case 3 :
                if (nextType == 4 || nextType == 7 || nextType == 11) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 4) {
                        this.walkY--;
                    } else if (nextType == 7) {
                        this.walkX--;
                    } else if (nextType == 11) {
                        this.walkY++;
                    }
                    return true;
                }
                return false;

            case 4 :
                if (nextType == 8 || nextType == 1 || nextType == 10) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 8) {
                        this.walkY--;
                    } else if (nextType == 1) {
                        this.walkX++;
                    } else if (nextType == 10) {
                        this.walkX--;
                    }
                    return true;
                }
                return false;

            case 5 :
                if (nextType == 2 || nextType == 5 || nextType == 12) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 2) {
                        this.walkY++;
                    } else if (nextType == 5) {
                        this.walkX++;
                    } else if (nextType == 12) {
                        this.walkY--;
                    }
                    return true;
                }
                return false;

            case 6 :
                if (nextType == 6 || nextType == 9 || nextType == 3) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 6) {
                        this.walkY++;
                    } else if (nextType == 9) {
                        this.walkX++;
                    } else if (nextType == 3) {
                        this.walkX--;
                    }
                    return true;
                }
                return false;

            case 7 :
                if (nextType == 7 || nextType == 11 || nextType == 4) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 4) {
                        this.walkY--;
                    } else if (nextType == 7) {
                        this.walkX--;
                    } else if (nextType == 11) {
                        this.walkY++;
                    }
                    return true;
                }
                return false;

            case 8 :
                if (nextType == 8 || nextType == 1 || nextType == 10) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 1) {
                        this.walkX++;
                    } else if (nextType == 8) {
                        this.walkY--;
                    } else if (nextType == 10) {
                        this.walkX--;
                    }
                    return true;
                }
                return false;

            case 9 :
                if (nextType == 5 || nextType == 2 || nextType == 12) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 2) {
                        this.walkY++;
                    } else if (nextType == 5) {
                        this.walkX++;
                    } else if (nextType == 12) {
                        this.walkY--;
                    }
                    return true;
                }
                return false;

            case 10 :
                if (nextType == 4 || nextType == 7 || nextType == 11) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 4) {
                        this.walkY--;
                    } else if (nextType == 7) {
                        this.walkX--;
                    } else if (nextType == 11) {
                        this.walkY++;
                    }
                    return true;
                }
                return false;

            case 11 :
                if (nextType == 6 || nextType == 9 || nextType == 3) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 6) {
                        this.walkY++;
                    } else if (nextType == 9) {
                        this.walkX++;
                    } else if (nextType == 3) {
                        this.walkX--;
                    }
                    return true;
                }
                return false;

            case 12 :
                if (nextType == 8 || nextType == 1 || nextType == 10) {
                    this.tiles[this.walkX][this.walkY] = this.grid[this.walkX][this.walkY];
                    buildCellZones(this.walkX, this.walkY,
                                   this.tiles[this.walkX][this.walkY]);
                    if (nextType == 1) {
                        this.walkX++;
                    } else if (nextType == 8) {
                        this.walkY--;
                    } else if (nextType == 10) {
                        this.walkX--;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    public final void computeSolution() {
        saveData = "#MAUJ#"; // Just reset saveData
        this.message = "";

        // Each submit rebuilds the track from empty tiles, zones and moves.
        this.tiles = new int[mapCols][mapRows]; // reset tiles because when this function starts the path should be reset
        cellZones.clear(); // reset the cellZones
        moves = new Vector(); // reset moves

        this.walkX = 0; // reset walkX and walkY
        this.walkY = 0;
        int tileType = 8; // set the first tileType to 8 (because the first tile is always 8)
        int nextType;
        // The walk starts at (0, 0), just above the fixed start tile at (0, 1). So grid[0][0] must
        // be a type that stepPath accepts after 8.
        nextType = this.grid[this.walkX][this.walkY]; // set the first next type

        this.tiles[0][1] = 8; // set the start tile of the newly initialized tiles array
        buildCellZones(0, 1, 8); // and create zones for it

        this.moves.addElement("8"); // add the first tile to moves

        while (stepPath(tileType, nextType)) { // while stepPath returns true aka does it's job
            if (this.walkX < 0 || this.walkX > 5 || this.walkY < 0
                || this.walkY > 5) { // if the walk left the board
                this.message = "Error in map"; // show error message and set the other stuff together with the message
                this.messageVisible = true;
                this.messageTimer = 0;
                return;
            }
            // Only changes of type are recorded. Types 8, 1, 1, 5 along the walk give moves "8",
            // "1", "5".
            if (tileType != nextType) // if the tiles are not the same
                this.moves.addElement("" + nextType); // add the next type to moves
            this.message = ""; // reset message, if there were an error from before
            tileType = nextType; // set current tileType to the last next type
            nextType = this.grid[this.walkX][this.walkY]; // get the next type
            if ((this.walkX == 0) && (this.walkY == 3)) { // if you reach the end of the path
                if ((this.walkX != 0) && (this.walkY != 3)) { // another safety check
                    this.message = "Error in map";
                    this.messageVisible = true;
                    this.messageTimer = 0;
                    return;
                }
                this.tiles[0][2] = 8; // set the last tiles to 8 and calculate zones for them
                buildCellZones(0, 2, 8);
                this.tiles[0][3] = 8;
                buildCellZones(0, 3, 8);

                this.moves.addElement("8"); // add the last move

                pathLength = this.moves.size();
                this.canvas.race.startRace(0, 5); // start a race in editor mode
                // serialize tiles and moves into saveData
                for (int y = 0; y < boardHeight; y++) {
                    for (int x = 0; x < boardWidth; x++) {
                        saveData = saveData + this.tiles[x][y] + ",";
                    }
                }
                saveData = saveData + "#";
                for (int i = 0; i < this.moves.size(); i++) {
                    saveData = saveData + this.moves.elementAt(i) + ",";
                }
                saveData = saveData + "#MAUJ#";
                GameCanvas.nameAction = 3;
                GameCanvas.typedName = "";
                GameCanvas.state = 57;
                return; // return
            }
        }
        // Reached when stepPath refuses a successor, that is, when the chain of tiles breaks
        // before (0, 3).
        this.message = "Error in map";
        this.messageVisible = true;
        this.messageTimer = 0;
    }

    /**
     * Editor input. 53, 52, 54, 50 and 56 are the codes of keys 5, 4, 6, 2 and 8; the negative
     * codes are the soft and arrow keys named below. While a cell is selected, left and right
     * change its value and up and down do nothing.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == 53) {
            if (this.selectState == 0) { // If no cell is selected
                if (this.cells[this.cursorX][this.cursorY].frame == 0) { // If the cell is not one of the fixed cells
                    this.savedValue = this.grid[this.cursorX][this.cursorY];
                    // savedValue holds the cell's value while it is selected. Left and right
                    // change it together with grid, so confirming writes the same number.
                    this.selectState = 1;
                }
            } else if (this.selectState == 1) { // If cell is selected
                this.grid[this.cursorX][this.cursorY] = this.savedValue; // Set the
                                                               // current value
                                                               // of the cell
                this.selectState = 0; // Release the selected cell, go back to free movement

            }
        } else if ((keyCode == -3) || (keyCode == 52)) { // 4 or left key
            if (this.selectState == 0) { // without having a cell selected
                if (this.cursorX > 0) { // if cursor is inside board
                    this.cursorX--; // move left in the board
                }
            } else if (this.selectState == 1) { // If cell is selected
                this.savedValue--; // Subtract 1 from this cell
                this.grid[this.cursorX][this.cursorY]--;
                // Values wrap within 0 to 12: one below 0 becomes 12.
                if ((this.savedValue < 0) || (this.grid[this.cursorX][this.cursorY] < 0)) {
                    this.savedValue = 12;
                    this.grid[this.cursorX][this.cursorY] = 12;
                }
            }
        } else if ((keyCode == -4) || (keyCode == 54)) { // right or 6
            if (this.selectState == 0) { // without having a cell selected
                if (this.cursorX < boardHeight - 1) { // if cursor is inside the board
                    this.cursorX++; // go right
                }
            } else if (this.selectState == 1) { // If cell is selected
                this.savedValue++; //  Add 1 to this cell
                this.grid[this.cursorX][this.cursorY]++;
                // One above 12 becomes 0.
                if ((this.savedValue > 12) || (this.grid[this.cursorX][this.cursorY] > 12)) {
                    this.savedValue = 0;
                    this.grid[this.cursorX][this.cursorY] = 0;
                }
            }
        } else if ((keyCode == -1) || (keyCode == 50)) { // up or 2
            if (this.selectState == 0) { // without having a cell selected
                if (this.cursorY > 0) { // if cursor is inside board

                    this.cursorY--; // go up
                }
            }
        } else if ((keyCode == -2) || (keyCode == 56)) { // down or 8
            if (this.selectState == 0) { // without having a cell selected
                if (this.cursorY < boardWidth - 1) {
                    this.cursorY++; // go down
                }
            }
        } else if (((keyCode == -6) || (keyCode == -5))
                   && (!this.canvas.midlet.busy)) { // submit code
            this.computeSolution();
        } else if ((keyCode == -7) && (!this.canvas.midlet.busy)) { // exit editor
            this.canvas.paused = false;
            GameCanvas.state = 2;
            this.canvas.cursor = 0;
        }
    }

}
