/*
 * Plays bundled MIDI resources through one static Player shared by all instances, which stopSound
 * stops, frees and clears.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer {
    static Player player;

    public SoundPlayer() {
    }

    public static final void stopSound() {
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            } catch (Exception e) {
                System.out.println("Here error in stopping sounds   " + e);
            }
        }
    }

    public final void playSound(String resource, String type, int loops) {
        // Sound plays only while GameCanvas.optionToggle is 0; any exception while creating or
        // starting the player is printed and otherwise ignored.
        if (GameCanvas.optionToggle == 0) {
            try {
                InputStream stream;
                player = Manager.createPlayer(stream = getClass().getResourceAsStream(resource), type);
                player.realize();
                player.prefetch();
                // The loops argument goes to setLoopCount, so the background and win tunes play 10
                // times and the high-score tune once.
                player.setLoopCount(loops);
                player.start();
            } catch (Exception e) {
                System.out.println(" Error in playing Sounds    " + e);
            }
        }
    }

    public final void playBackground() {
        playSound("/snds/bg.mid", "audio/midi", 10);
    }

    public final void playHiscore() {
        playSound("/snds/Hiscore.mid", "audio/midi", 1);
    }

    public final void playWinSound() {
        playSound("/snds/gamewin.mid", "audio/midi", 10);
    }
}
