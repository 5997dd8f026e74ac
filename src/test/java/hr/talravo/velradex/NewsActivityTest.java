/*
 * Tests NewsActivity against a real HTTP exchange. A loopback HttpServer started for each test
 * serves the feed path. A HostProxy opened in openNews carries the activity's https request for
 * its fixed feed address to that server. serve registers the handler and counts requests, and
 * openNews starts the activity from the editions list by explicit intent. await polls with real
 * sleeps while idling the main looper, since the response arrives in real time. The proxy is
 * created only once the server's port is known, and tearDown closes it before stopping the server.
 */
package hr.talravo.velradex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.velradex.epix.HostProxy;
import com.velradex.epix.Launcher;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The feed is the fixed https://firebasestorage.googleapis.com/… of NewsActivity: the test JVM's https proxy setting
 * points at a local CONNECT proxy that ends TLS with a certificate for that host (trusted by the test JVM) and hands
 * the request to a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewsActivityTest {
    /**
     * Path of the feed the activity requests; serve registers its handler under this path.
     */
    private static final String FEED = "/v0/b/YOUR_PROJECT_ID.appspot.com/o/news.json";
    /**
     * Counts requests that reached the handler, so the error test can wait until the fetch has
     * actually happened.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private HostProxy proxy;

    @Before
    public void setUp() throws Exception {
        Launcher.restart();
        // Port 0 lets the system pick a free loopback port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        if (proxy != null) proxy.close();
        server.stop(0);
    }

    @Test
    public void startedByIntentListsTheFeedsArticlesNewestKeyFirst() throws Exception {
        // The Festival key sorts after the Harbour key, so with newest key first Festival is row 0
        // and Harbour row 1.
        serve(200, "{\"articles\": {"
                + "\"2024-05-01-001\": {\"title\": \"Harbour opens\", \"summary\": \"<b>Ferries</b> run daily\","
                + " \"datetime\": \"2024-05-01T10:00:00\", \"snippets\": [{\"title\": \"Timetable\", \"text\": \"Every hour\"}]},"
                + "\"2024-05-02-002\": {\"title\": \"Festival\", \"summary\": \"Music on the square\"}}}");
        NewsActivity news = openNews(new Intent().putExtra("title", "Croatia news"));
        RecyclerView list = news.findViewById(R.id.cards_view);
        // Both the adapter count and the laid-out children must reach 2 before rows can be fetched
        // by position.
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        assertEquals("Croatia news", news.getSupportActionBar().getTitle());
        View festival = list.getLayoutManager().findViewByPosition(0);
        View harbour = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Festival", text(festival, R.id.spark_title));
        // An article without snippets hides its expander title.
        assertEquals(View.GONE, festival.findViewById(R.id.expander_title).getVisibility());
        assertEquals("Harbour opens", text(harbour, R.id.spark_title));
        // The summary's HTML is rendered, so the bold tags do not appear in the text.
        assertEquals("Ferries run daily", text(harbour, R.id.spark_summary));
        ViewGroup snippets = harbour.findViewById(R.id.snippets);
        assertEquals(1, snippets.getChildCount());
        assertEquals("Timetable", text(snippets.getChildAt(0), R.id.spark_title));

        // Snippets start collapsed, and a tap on the panel title shows them.
        assertFalse(snippets.isShown());
        harbour.findViewById(R.id.panel_title).performClick();
        assertTrue(snippets.isShown());
    }

    @Test
    public void feedThatCannotBeFetchedLeavesAnEmptyList() throws Exception {
        serve(404, "");
        NewsActivity news = openNews(new Intent());
        // After the one request, a real sleep and a further idle let the failed response reach the
        // main thread before the checks.
        await(() -> requests.get() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        // Without a title extra the action bar shows the default "News".
        assertEquals("News", news.getSupportActionBar().getTitle());
        assertEquals(0, ((RecyclerView) news.findViewById(R.id.cards_view)).getAdapter().getItemCount());
        // A failed fetch leaves the screen open with an empty list.
        assertFalse(news.isFinishing());
    }

    /** The app is running (editions list in front) when a screen of it starts NewsActivity by an explicit intent. */
    private NewsActivity openNews(Intent intent) throws Exception {
        Activity front = Launcher.launch(null);
        // The proxy gets a PKCS#12 resource holding the host certificate plus the local server's
        // port; it is kept in the field so tearDown can close it.
        proxy = new HostProxy("/news-host.p12", server.getAddress().getPort());
        front.startActivity(intent.setClass(front, NewsActivity.class));
        return (NewsActivity) Launcher.follow(front, Duration.ZERO);
    }

    private void serve(int status, String body) {
        server.createContext(FEED, ex -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // HttpServer takes -1 to mean no body and 0 to mean chunked, so an empty body must
            // pass -1.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, then it returns without failing, leaving
        // the caller's assertions to report the timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
