import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/** Jobs 10 and 11 of shared/JOBS.md, through the server stand-in, behind the licence check. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkJobsTest {
    static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static HttpServer server;
    static GameCanvas canvas;

    @BeforeClass
    public static void startGameAndServers() {
        try {
            server = ServerStandIn.start(0, new File("stubs"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Game.startBehindLicence();
        canvas = Game.canvas;
        Game.waitForState(1);
    }

    @AfterClass
    public static void stopServers() {
        server.stop(0);
    }

    /** New Race, Downloaded: the first page of cities. */
    static void toDownloadList() {
        Game.menu();
        Game.press(FIRE);
        Game.waitForState(22);
        Game.press(DOWN, FIRE);
        Game.waitForState(24);
    }

    /** Moves the quiz cursor to the first choice that is (or is not) the answer, and picks it. */
    static void answer(boolean right) {
        Question question = canvas.quiz.questionList[0];
        String[] shown = {question.choice1, question.choice2, question.choice3, question.choice4};
        int row = 0;
        while (shown[row].equals(question.answer) != right) {
            row++;
        }
        for (int i = 0; i < row; i++) {
            Game.press(DOWN);
        }
        Game.press(FIRE);
    }

    @Test
    public void job10_rightAnswerDownloadsTheTrackAndRacesIt() throws Exception {
        toDownloadList();
        assertEquals("Lisbon", GameCanvas.downloadEntries.elementAt(0));
        assertEquals(5, GameCanvas.downloadEntries.size());
        Game.press(RIGHT_SOFT);
        Game.waitFor("the next page", () -> GameCanvas.state == 24 && GameCanvas.downloadEntries.size() == 5
                && "Athens".equals(GameCanvas.downloadEntries.elementAt(0)));
        Game.press(DOWN, FIRE);
        assertEquals("*Cairo", Menu.cityNames[7]);
        Game.waitForState(100);
        assertTrue(canvas.quiz.questionList[0].lines[0].startsWith("Which"));
        answer(true);
        Game.waitForState(33);
        assertEquals("Visa Granted", canvas.quiz.message);
        assertEquals(7, RaceGame.level);
        String map = new String(Files.readAllBytes(Paths.get("stubs/wap.acme.example/game/downtown/maps/6.txt")), "ISO-8859-1");
        String[] tiles = map.substring(6, map.indexOf('#', 6)).split(",");
        for (int i = 0; i < 36; i++) {
            assertEquals(Integer.parseInt(tiles[i]), canvas.race.track.tiles[i % 6][i / 6]);
        }
        Game.press(FIRE);
        Game.waitForState(3);
    }

    @Test
    public void job10_wrongAnswerReturnsToTheMenu() {
        toDownloadList();
        Game.press(FIRE);
        Game.waitForState(100);
        answer(false);
        Game.waitForState(2);
        assertEquals("Visa Rejected", canvas.quiz.message);
    }

    @Test
    public void job10_aMissingPageShowsTheConnectionError() {
        toDownloadList();
        Game.press(RIGHT_SOFT);
        Game.waitFor("the next page", () -> GameCanvas.state == 24 && "Athens".equals(GameCanvas.downloadEntries.elementAt(0)));
        Game.press(RIGHT_SOFT);
        Game.waitForState(27);
        Game.press(FIRE);
        Game.waitForState(2);
    }

    @Test
    public void job10_aMissingQuestionOrTrackShowsTheConnectionError() {
        Game.menu();
        Game.onGameThread(() -> canvas.quiz.loadQuestion(10));
        assertEquals(27, GameCanvas.state);
        Game.onGameThread(() -> {
            canvas.downloadPage = 2;
            canvas.cursor = 0;
            canvas.frameCounter = 0;
            GameCanvas.state = 25;
        });
        Game.waitForState(27);
    }

    /** Top Racers with a score to post; the name is asked for when none is known. */
    static void post() {
        Game.menu();
        Game.onGameThread(() -> GameCanvas.finalScore = 75);
        Game.press(DOWN, FIRE);
        Game.waitForState(42);
        Game.press(RIGHT_SOFT);
    }

    @Test
    public void job11a_aTakenNameSaysItExists() throws Exception {
        try (InputStream in = new URL("http://wap.scores.example/game/score/reg.php?c=9&uid=MJG").openStream()) {
            in.read();
        }
        post();
        Game.waitForState(55);
        Game.press(54, 53, 52, RIGHT_SOFT);
        Game.waitForState(44);
        assertEquals(2, GameCanvas.postResult);
        assertEquals("", GameCanvas.typedName);
    }

    @Test
    public void job11b_aNewNameIsRegisteredAndRanked() {
        post();
        Game.waitForState(55);
        Game.press(50, 51, 52, RIGHT_SOFT);
        Game.waitForState(44);
        assertEquals(0, GameCanvas.postResult);
        assertEquals("1", canvas.scoreBoard.scores[0]);
        assertEquals("ADG", canvas.scoreBoard.names[1]);
        assertEquals("75", canvas.scoreBoard.scores[1]);
        assertEquals("MJG", canvas.scoreBoard.names[2]);
        Game.press(RIGHT_SOFT);
        assertEquals(1, canvas.scoreBoard.page);
        Game.press(LEFT_SOFT);
        Game.waitForState(2);

        post();
        Game.waitForState(44);
        assertEquals(0, GameCanvas.postResult);
        assertEquals("ADG", canvas.scoreBoard.names[1]);
    }

    @Test
    public void job11c_noServerSaysConnectionError() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            post();
            Game.waitForState(44);
            assertEquals(1, GameCanvas.postResult);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
    }

    @Test
    public void job11d_anErrorAnswerSaysConnectionError() throws Exception {
        HttpServer error = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        error.createContext("/", exchange -> {
            byte[] body = "#MAUJ#ERROR#MAUJ#".getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        error.start();
        System.setProperty("http.proxyPort", String.valueOf(error.getAddress().getPort()));
        try {
            Game.onGameThread(() -> GameCanvas.postResult = 0);
            post();
            Game.waitForState(44);
            assertEquals(1, GameCanvas.postResult);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            error.stop(0);
        }
    }
}
