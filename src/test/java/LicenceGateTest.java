import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** Job 9 of shared/JOBS.md: GameMidlet itself, started by the host, meets the licence check. */
public class LicenceGateTest {

    static String text(Displayable page) {
        StringBuffer text = new StringBuffer();
        if (page instanceof Form) {
            for (int i = 0; i < ((Form) page).size(); i++) {
                if (((Form) page).get(i) instanceof StringItem) {
                    text.append(((StringItem) ((Form) page).get(i)).getText());
                }
            }
        }
        return text.toString();
    }

    static Vector<?> commands(Displayable page) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return (Vector<?>) getCommands.invoke(page);
    }

    @Test
    public void job9_authenticateIsRefusedAndOnlyExitIsOffered() throws Exception {
        HttpServer server = ServerStandIn.start(0, new File("stubs"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Game.start("GameMidlet");
            Game.waitFor("the authenticate page", () -> text(Game.host().getCurrent()).contains("authenticate"));
            Displayable page = Game.host().getCurrent();
            Command authenticate = (Command) commands(page).elementAt(0);
            assertEquals("Authenticate", authenticate.getLabel());
            Game.host().commandAction(authenticate, page);
            Game.waitFor("the refusal page", () -> text(Game.host().getCurrent()).contains("could not be authenticated"));
            Vector<?> offered = commands(Game.host().getCurrent());
            assertEquals(1, offered.size());
            assertEquals("Exit", ((Command) offered.elementAt(0)).getLabel());
            assertTrue(((GameMidlet) Game.midlet).canvas == null);
            Game.host().commandAction((Command) offered.elementAt(0), Game.host().getCurrent());
            Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
        } finally {
            server.stop(0);
        }
    }
}
