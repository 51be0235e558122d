/*
 * Represents one 25 by 25 cell of the map at a fixed pixel position and draws it as either a
 * dark-green square or one of the block images.
 */
import javax.microedition.lcdui.Graphics;

public final class Tile {
    int posX;
    int posY;
    /**
     * Shared by all tiles and public; changing them resizes only the filled square, not the drawn
     * images.
     */
    public static int tileWidth = 25;
    public static int tileHeight = 25;
    int frame = 0;

    /**
     * Only posX and posY are kept; kind and the two spare arguments are not stored.
     */
    Tile(int kind, int posX, int posY, int spare1, int spare2) {
        this.posX = posX;
        this.posY = posY;
        frame = 0;
    }

    /**
     * Index 0 paints a plain dark-green square and indices 1 to 12 draw blockImages[index - 1].
     * Any other index draws nothing.
     */
    public final void draw(Graphics graphics, int index) {
        // posX and posY are used as given, with no map offset added, and anchor 20 is Graphics.TOP
        // | Graphics.LEFT. The fill leaves the graphics color set to dark green for later drawing,
        // and blockImages needs at least 12 entries.
        if (index == 0) {
            graphics.setColor(0, 64, 0);
            graphics.fillRect(posX, posY, tileWidth, tileHeight);
        } else if (index == 1) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 2) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 3) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 4) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 5) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 6) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 7) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 8) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 9) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 10) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 11) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        } else if (index == 12) {
            graphics.drawImage(GameCanvas.blockImages[index - 1], posX, posY, 20);
        }
    }
}
