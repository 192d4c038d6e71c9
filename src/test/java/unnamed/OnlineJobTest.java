package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixtatec.wsc20082d.WSC20082D;

/**
 * Job 11: online scores as an operator build (platformId 242) runs them, against the stand-in
 * server stubs/server/ScoreServer.java on the JAD's UNITYENTRYPOINT (127.0.0.1:8099): register a
 * name, submit a score, fetch the top page and the page around the player, rate the game.
 */
public class OnlineJobTest {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        for (int attempt = 0; ; attempt++) {
            server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/server/ScoreServer.java", "8099").redirectErrorStream(true).start();
            final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Its first line comes once it is bound; a port still held elsewhere ends it instead.
            String line = out.readLine();
            if (line != null && line.startsWith("ScoreServer listening")) {
                Thread drain = new Thread(new Runnable() {
                    public void run() {
                        try {
                            while (out.readLine() != null) {
                            }
                        } catch (IOException e) {
                        }
                    }
                });
                drain.setDaemon(true);
                drain.start();
                break;
            }
            server.destroy();
            if (attempt == 20) fail("the score server did not start: " + line);
            Thread.sleep(500);
        }
        new Socket("127.0.0.1", 8099).close();
        // Eleven other players, all above the score this player will submit.
        for (int i = 1; i <= 11; i++) {
            DataInputStream in = request("rival" + i, "addHighScore", 1000 + 100 * i, "", "Rival" + i);
            assertTrue(in.readInt() >= 0);
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
    }

    /** One request in the game's format; returns the reply after its skipped header. */
    private static DataInputStream request(String user, String command, Object... args) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(90001);
        out.writeUTF(user);
        out.writeInt(1);
        out.writeInt(1);
        out.writeUTF("");
        out.writeInt(0);
        out.writeInt(1);
        out.writeUTF(command);
        for (Object a : args) {
            if (a instanceof Integer) out.writeInt((Integer) a);
            else out.writeUTF((String) a);
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8099/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(bytes.toByteArray());
        assertEquals(200, c.getResponseCode());
        DataInputStream in = new DataInputStream(c.getInputStream());
        in.readLong();
        in.readInt();
        in.readUTF();
        in.readInt();
        return in;
    }

    private static int mode() {
        return (Integer) Rig.get(ChatScreen.class, "screenMode");
    }

    /** Waits for a ChatScreen mode with no request running and no key waiting. */
    private static void inMode(final int mode) throws InterruptedException {
        Phone.waitFor("online mode " + mode, new Phone.Condition() {
            public boolean holds() {
                return GameLevel.currentScreen == 18 && mode() == mode
                        && !(Boolean) Rig.get(ChatScreen.class, "countdownActive")
                        // the key that led here is taken (a key pressed before would be dropped)
                        && GameSettings.pendingScreenKey == Integer.MAX_VALUE;
            }
        });
    }

    @Test
    public void registerSubmitFetchAndRate() throws Exception {
        WSC20082D.platformId = 242;
        Phone.start();
        Phone.toSoundQuestion();
        Phone.press(-6);                 // sound on: an operator build goes on to log in (mode 9)
        inMode(9);                       // the server does not know this user: guest rows 221, 260
        Phone.press(53);                 // 221: enter a name
        inMode(6);
        Phone.press(55, 4);              // S
        Phone.press(42);
        Phone.press(50);                 // A
        Phone.press(42);
        Phone.press(54);                 // M
        Phone.press(-6);                 // register (dialog 4)
        inMode(5);
        assertFalse(WSC20082D.firstRun);
        assertEquals("SAM", GameLevel.onlineName);
        DataInputStream in = request("player1", "LookupUserProp", "nickname");
        assertEquals(1, in.readInt());
        assertEquals("SAM", in.readUTF());

        Phone.press(-6);                 // on through the splashes to the main menu
        for (int i = 0; i < 20 && GameLevel.currentScreen != 0; i++) {
            Phone.press(53);
        }
        Phone.at(0);
        // The end of a match leaves a new score pending.
        GameLevel.resetGame(500);
        GameLevel.newScorePending = true;
        for (int i = 0; i < 12 && GameLevel.selectedItem != 4; i++) {
            Phone.press(56);
        }
        assertEquals(4, GameLevel.selectedItem);
        Phone.press(53);                 // the operator's item: the online menu (mode 0)
        inMode(0);
        Phone.press(53);                 // 255: submit the pending score, fetch the top page ...
        inMode(1);                       // ... and, the player being below it, the page around him
        assertFalse(GameLevel.newScorePending);
        assertEquals(12, GameLevel.onlineRank);          // the player's rank
        assertEquals(12, GameLevel.rankedPlayers);      // players ranked
        String[] top = (String[]) Rig.get(ChatScreen.class, "topNames");
        int[] topScores = (int[]) Rig.get(ChatScreen.class, "topScores");
        assertEquals(10, top.length);
        assertEquals("Rival11", top[0]);
        assertEquals(2100, topScores[0]);
        assertEquals("Rival2", top[9]);
        String[] around = (String[]) Rig.get(ChatScreen.class, "aroundNames");
        int[] aroundScores = (int[]) Rig.get(ChatScreen.class, "aroundScores");
        int[] aroundRanks = (int[]) Rig.get(ChatScreen.class, "aroundRanks");
        int last = around.length - 1;
        assertEquals("SAM", around[last]);
        assertEquals(500, aroundScores[last]);
        assertEquals(12, aroundRanks[last]);
        Phone.press(-6);
        inMode(2);

        Phone.press(-6);                 // back to the online menu
        inMode(0);
        Phone.press(56);                 // 224: rate the game
        Phone.press(53);
        inMode(8);
        Phone.press(53);                 // the first of five rows: rating 5
        inMode(5);
        assertEquals(5, WSC20082D.rating);
        // What the server stored and ranked: the page around the player, fetched as the game does ...
        in = request("player1", "getHighScore", 1, 10, "");
        assertEquals(0, in.readInt());
        in.readUTF();
        assertEquals(12, in.readInt());  // players ranked
        in.readInt();                    // the player's row on the page
        int rank = in.readInt();
        String stats = "";
        for (int i = in.readInt(); i > 0; i--) {
            int row = in.readInt();
            String name = in.readUTF();
            int score = in.readInt();
            in.readUTF();
            if (row == rank) stats = "name=" + name + ";best score=" + score + ";rank=" + row + ";";
        }
        // ... and the ratings it holds: a rival's rating, sent as the game sends one, is the second
        in = request("rival1", "RATEGAME", 3);
        stats += "ratings=" + (in.readInt() - 1) + ";";
        assertEquals("name=SAM;best score=500;rank=12;ratings=1;", stats);

        // A top page under ten rows (a region's, which builds with the postal-code field keep in
        // extraData): the page around the player fetched before is no longer offered.
        Phone.press(-6);                 // back to the online menu, on 255
        inMode(0);
        WSC20082D.extraData = "1";
        GameLevel.resetGame(600);
        GameLevel.newScorePending = true;
        Phone.press(53);
        inMode(1);
        assertEquals(1, ((String[]) Rig.get(ChatScreen.class, "topNames")).length);
        Phone.press(-6);
        assertEquals("no page around the player to open", 1, mode());
    }
}
