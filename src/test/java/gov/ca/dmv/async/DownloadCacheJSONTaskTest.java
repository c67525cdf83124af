/*
 * Runs DownloadCacheJSONTask on the AsyncTask pool against an HttpServer on loopback, which is
 * started fresh before each test and stopped after it. The server counts its /feed.json requests
 * in the body it returns, so a test can tell a cached copy from a new download. The run helper
 * blocks on the task, then drains the main looper so the listener's result lands in the shared
 * json and status fields.
 */
package gov.ca.dmv.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * The JSON cache that every feed goes through, against a small local server that counts its hits.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCacheJSONTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * Volatile because the server's handler thread increments it while the test thread reads it.
     */
    private volatile int hits;
    private JSONObject json;
    private int status;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the real one is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // The first /feed.json request gives {"hit": 1}, the next {"hit": 2}, and so on.
                // /lines.txt gives two lines and /broken.json gives text that is not JSON. Any
                // other path gets a null body, which becomes a 404.
                String body = path.equals("/feed.json") ? "{\"hit\": " + (++hits) + "}"
                        : path.equals("/lines.txt") ? "one~1\ntwo~2" : path.equals("/broken.json") ? "not json" : null;
                byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
                // A length of -1 tells HttpServer that no body follows, which is the case for the
                // empty 404.
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void run(int cacheTimeInMinutes, boolean plainText, String path) throws Exception {
        json = null;
        // The MIN_VALUE sentinel lets the assertion below tell "listener never ran" apart from any
        // real status.
        status = Integer.MIN_VALUE;
        DownloadCacheJSONTask task = new DownloadCacheJSONTask(context, cacheTimeInMinutes, plainText, new DownloadCacheJSONTask.TaskListener() {
            @Override
            public void onFinished(JSONObject jsonObject, int resultStatus) {
                json = jsonObject;
                status = resultStatus;
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, base + path);
        // get waits only for the background part of the task. The listener is posted to the main
        // looper, so without the idle that follows, status would still hold the sentinel.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("listener called on the main thread", status != Integer.MIN_VALUE);
    }

    @Test
    public void freshCopyIsUsedWithinItsLifetimeAndStaleCopyIsFetchedAgain() throws Exception {
        run(5, false, "/feed.json");
        assertTrue(DownloadCacheJSONTask.isSuccessResult(status));
        assertEquals(1, json.getInt("hit"));

        run(5, false, "/feed.json");
        assertTrue(DownloadCacheJSONTask.isSuccessResult(status));
        assertEquals("served from the cache", 1, json.getInt("hit"));
        // One hit after two runs shows the second run never reached the server.
        assertEquals(1, hits);

        // Six minutes later the 5-minute copy is stale.
        for (File file : new File(context.getCacheDir(), "json").listFiles()) {
            // Backdating every cached file works only because the task judges a copy's age by its
            // modification time.
            file.setLastModified(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6));
        }
        run(5, false, "/feed.json");
        assertTrue(DownloadCacheJSONTask.isSuccessResult(status));
        assertEquals(2, json.getInt("hit"));
    }

    @Test
    public void plainTextIsWrapped() throws Exception {
        run(5, true, "/lines.txt");
        assertTrue(DownloadCacheJSONTask.isSuccessResult(status));
        // The plain-text body is stored whole under "text", newline included.
        assertEquals("one~1\ntwo~2", json.getString("text"));
    }

    @Test
    public void failureGivesNullAndNonSuccessStatus() throws Exception {
        run(5, false, "/missing.json");
        assertNull(json);
        assertFalse(DownloadCacheJSONTask.isSuccessResult(status));

        // A body that fails to parse gives the same null and failure status as a missing file.
        run(5, false, "/broken.json");
        assertNull(json);
        assertFalse(DownloadCacheJSONTask.isSuccessResult(status));
    }
}
