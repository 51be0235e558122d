/**
 * Holds the fixed menu labels and city names, and breaks text into lines that fit the screen width
 * in the small font.
 */
final class Menu {
    static final String[] mainMenu = {"Resume Race", "New Race", "Top Racers", "Best Racers", "Settings", "Help", "About",
            "Exit"};
    static final String[] optionsMenu = {"Sound", "Reset record", "Menu"};
    static final String[] cityNames = {"Denver", "Sydney", "Paris", "Rome", "Berlin", "Tokyo", "Oslo", "Downloaded",
            "Saved City"};

    // splits text into screen-wide lines; '*' forces a line break
    public static final String[] wrapText(String text) {
        byte lineIndex = 0;
        StringBuffer buffer = new StringBuffer();
        int lineWidth = 0;
        // Slots are the text's pixel width divided by the screen width, plus 20 spare; unused
        // slots stay null, so callers must skip null entries.
        String[] lines = new String[GameCanvas.smallFont.stringWidth(text) / GameCanvas.screenWidth + 20];
        for (int idx = 0; idx < text.length(); idx++) {
            if (text.charAt(idx) != '*') {
                buffer.append(text.charAt(idx));
            }
            // A word ends at a space, a '*' or the last character and keeps its trailing space. A
            // word past screenWidth - 5, or any '*' boundary, opens the next line, so "Hi *Go"
            // gives "Hi " then "Go", while in "ab*cd" the word "ab" itself moves down and "cd"
            // joins it.
            if (text.charAt(idx) == ' ' || text.charAt(idx) == '*' || idx == text.length() - 1) {
                if (lineWidth + GameCanvas.smallFont.stringWidth(buffer.toString()) < GameCanvas.screenWidth - 5 && text.charAt(idx) != '*') {
                    lineWidth += GameCanvas.smallFont.stringWidth(buffer.toString());
                    if (lines[lineIndex] != null) {
                        lines[lineIndex] = lines[lineIndex] + buffer;
                    } else {
                        lines[lineIndex] = buffer.toString();
                    }
                } else {
                    lineWidth = GameCanvas.smallFont.stringWidth(buffer.toString());
                    lineIndex++;
                    if (lines[lineIndex] != null) {
                        lines[lineIndex] = lines[lineIndex] + buffer.toString();
                    } else {
                        lines[lineIndex] = buffer.toString();
                    }
                }
                buffer.delete(0, buffer.length());
            }
        }
        return lines;
    }
}
