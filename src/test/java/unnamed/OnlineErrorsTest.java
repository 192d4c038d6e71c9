/*
 * Starts a local HttpServer on the port named by the JAD's entry point and retries the bind while
 * an earlier server may still hold it, then starts the MIDlet and a RequestQueue on it. Each test
 * sets the shared reply before it enqueues a request. The handler always answers 200 with those
 * bytes, so only the payload decides success or failure. The ResponseHandler callbacks push
 * strings onto calls, and next takes them in order with a 10-second wait, which pairs each enqueue
 * with one callback.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The online error paths: RequestQueue with Util's HTTP helper, on the MIDlet's own entry point
 * (the JAD's 127.0.0.1:8099), against a server in this test that gives the reply each case needs.
 */
public class OnlineErrorsTest {

    private static HttpServer server;
    /**
     * Volatile because the test thread writes it and the server thread reads it.
     */
    private static volatile byte[] reply;
    private static RequestQueue queue;
    private static final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void start() throws Exception {
        // Up to 51 binds, 200 ms apart (about 10 s), before the BindException is rethrown.
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8099), 0);
            } catch (java.net.BindException e) {
                if (attempt == 50) throw e;
                Thread.sleep(200);
            }
        }
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                // The request body is read to its end before any reply is sent.
                while (in.read() != -1) {
                }
                // In this API a length of 0 would mean a chunked reply, but every reply here
                // carries at least the 22-byte header and status.
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        Rig.startAndHold();
        queue = new RequestQueue(Phone.midlet, "test");
    }

    @AfterClass
    public static void stop() {
        queue.stop();
        server.stop(0);
    }

    /** The reply header Util.readResponse skips, then the status the command reads. */
    private static DataOutputStream replyWith(ByteArrayOutputStream bytes, int status) throws IOException {
        // Header: 8 (long) + 4 + 2 (an empty UTF string is only its length) + 4 = 18 bytes, then
        // the 4-byte status.
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(0);
        out.writeInt(0);
        out.writeUTF("");
        out.writeInt(0);
        out.writeInt(status);
        return out;
    }

    private static String next() throws InterruptedException {
        // poll returns null after 10 s with no callback, and the assertion turns that into a
        // failure.
        String call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", call);
        return call;
    }

    /**
     * Only the nickname and high-score callbacks record anything; the others are not reached by
     * these tests.
     */
    private static final ResponseHandler handler = new ResponseHandler() {
        public void onHighScores(ResultList payload) {
            calls.add("onHighScores " + payload.itemCount);
        }
        public void onHighScoresFailed() {
            calls.add("onHighScoresFailed");
        }
        public void onNickname(String message) {
            calls.add("onNickname " + message);
        }
        public void onNicknameFailed(int code) {
            calls.add("onNicknameFailed " + code);
        }
        public void onRecommended(Vector entries) {
        }
        public void onRecommendedFailed() {
        }
        public void onScoreSubmitted(String reason) {
        }
        public void onSubmitFailed() {
        }
        public void onRegistered(String name, String playerId) {
        }
        public void onRegisterFailed(String message, int code) {
        }
        public void onRated(int score) {
        }
        public void onRateFailed() {
        }
    };

    /**
     * After status 0, the page holds a UTF tag, three ints, a row count of 2, then per row an int,
     * a name ("P0", "P1"), a score (500, 499) and a rank text ("1", "2"). When cut is set, the
     * last 5 bytes are dropped: the final row's rank text (3 bytes) and half its score, so reading
     * ends mid-row.
     */
    private static byte[] scorePage(boolean cut) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = replyWith(bytes, 0);
        out.writeUTF("scores");
        out.writeInt(1);
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(2);
        for (int i = 0; i < 2; i++) {
            out.writeInt(i);
            out.writeUTF("P" + i);
            out.writeInt(500 - i);
            out.writeUTF(String.valueOf(i + 1));
        }
        byte[] whole = bytes.toByteArray();
        byte[] sent = new byte[cut ? whole.length - 5 : whole.length];
        System.arraycopy(whole, 0, sent, 0, sent.length);
        return sent;
    }

    @Test
    public void serverErrorCodesTakeTheFailurePath() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Status -40 with an empty message is expected to reach onNicknameFailed with that code,
        // while status 3 with "Sam" reaches onNickname.
        replyWith(bytes, -40).writeUTF("");
        reply = bytes.toByteArray();
        queue.enqueueNickname(handler);
        assertEquals("not registered", "onNicknameFailed -40", next());

        bytes = new ByteArrayOutputStream();
        replyWith(bytes, 3).writeUTF("Sam");
        reply = bytes.toByteArray();
        queue.enqueueNickname(handler);
        assertEquals("onNickname Sam", next());

        bytes = new ByteArrayOutputStream();
        // Status -1 with no page after it must end in the failure callback, not an exception.
        replyWith(bytes, -1);
        reply = bytes.toByteArray();
        queue.enqueueHighScores("", 0, handler);
        assertEquals("onHighScoresFailed", next());
    }

    @Test
    public void aBrokenScorePageTakesTheFailurePath() throws Exception {
        reply = scorePage(false);
        queue.enqueueHighScores("", 0, handler);
        // The whole page yields itemCount 2, one for each row written.
        assertEquals("onHighScores 2", next());
        reply = scorePage(true);
        queue.enqueueHighScores("", 0, handler);
        assertEquals("onHighScoresFailed", next());
    }
}
