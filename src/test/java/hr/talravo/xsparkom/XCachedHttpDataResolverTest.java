/*
 * Drives XCachedHttpDataResolver against MockWebServer, with a fresh cache folder for each test.
 * Responses are queued in the order the resolver is expected to ask for them. The first test
 * queues a GET that stores the body, then a HEAD that must be enough to reuse the stored file. The
 * second test queues a HEAD whose length differs, followed by a reload that breaks off during the
 * body and must leave the old copy in place.
 */
package hr.talravo.xsparkom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.talravo.xspark.provider.DataResolver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class XCachedHttpDataResolverTest {

    @Rule public TemporaryFolder cache = new TemporaryFolder();

    /**
     * Turns the callback API into a blocking call: the callback completes a future, and the wait
     * is capped at 10 seconds. A callback that never fires therefore fails the test with a
     * TimeoutException instead of hanging.
     */
    private File fetch(XCachedHttpDataResolver resolver, String url) throws Exception {
        CompletableFuture<File> result = new CompletableFuture<>();
        DataResolver.FileCallback callback = (key, file) -> result.complete(file);
        resolver.getFile(url, "", "", new WeakReference<>(callback));
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void downloadsOnceThenServesTheCachedCopyAfterAHeadCheck() throws Exception {
        String list = "{\"items\":[]}";
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(list)
                    .setHeader("Content-Type", "application/json")
                    .setHeader("Date", "Mon, 01 Jan 2024 10:00:00 GMT"));
            // Answers the HEAD with no body, a Content-Length equal to the 12 characters of the
            // list and a Last-Modified an hour before the first response's Date. The test expects
            // the resolver to accept these as unchanged.
            server.enqueue(new MockResponse()
                    .setHeader("Content-Type", "application/json")
                    .setHeader("Content-Length", list.length())
                    .setHeader("Last-Modified", "Mon, 01 Jan 2024 09:00:00 GMT"));
            server.start();
            String url = server.url("/list/servers.json").toString();
            XCachedHttpDataResolver resolver = new XCachedHttpDataResolver(new OkHttpClient(), cache.getRoot(), "http://", true);

            File downloaded = fetch(resolver, url);
            assertEquals(list, new String(Files.readAllBytes(downloaded.toPath()), "UTF-8"));
            // takeRequest hands out requests in arrival order, so each check here matches the
            // fetch just made.
            assertEquals("GET", server.takeRequest().getMethod());

            File cached = fetch(resolver, url);
            assertEquals(downloaded, cached);
            assertEquals("HEAD", server.takeRequest().getMethod());
            assertEquals(list, new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
            assertTrue(cached.getPath().startsWith(cache.getRoot().getPath()));
        }
    }

    @Test
    public void aReloadCutOffMidwayKeepsAndDeliversTheCachedCopy() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("old list"));
            // A HEAD length of 3 differs from the 8 bytes of "old list". The next response, cut
            // off during its body, is queued for the reload that follows.
            server.enqueue(new MockResponse().setHeader("Content-Length", 3));
            server.enqueue(new MockResponse().setBody("new list").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
            server.start();
            String url = server.url("/servers.json").toString();
            XCachedHttpDataResolver resolver = new XCachedHttpDataResolver(new OkHttpClient(), cache.getRoot(), "http://", true);

            fetch(resolver, url);
            File kept = fetch(resolver, url);
            assertEquals("old list", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
        }
    }
}
