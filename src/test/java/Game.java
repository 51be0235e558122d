import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a MIDlet in MicroEmulator's headless host, in this JVM. Keys go through the host's event
 * queue, as a player's do, so they reach GameCanvas.keyPressed/keyReleased on the thread that paints.
 */
final class Game {
    static MIDlet midlet;
    static GameCanvas canvas;

    static void start(String midletClass) {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != null);
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game behind the licence check and waits for its canvas. */
    static void startBehindLicence() {
        start("TestMidlet");
        waitFor("initScreens", () -> TestMidlet.started != null);
        canvas = TestMidlet.started.canvas;
    }

    /** Back to the main menu between jobs, as if the last one had been left there. */
    static void menu() {
        onGameThread(() -> {
            canvas.paused = false;
            canvas.cursor = 0;
            GameCanvas.state = 2;
        });
    }

    static DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases each key in turn, and returns once the game has handled them. */
    static void press(int... keys) {
        for (int key : keys) {
            host().keyPressed(key);
            host().keyReleased(key);
        }
        onGameThread(() -> { });
    }

    /** Runs r on the host's event thread, between two frames, and waits for it. */
    static void onGameThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        host().getDisplay().callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(60, TimeUnit.SECONDS)) {
                fail("the event thread did not run the call");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForState(int state) {
        waitFor("state " + state + " (now " + GameCanvas.state + ")", () -> GameCanvas.state == state);
    }
}
