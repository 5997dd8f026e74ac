/*
 * Runs the README's start commands end to end. It pulls the pack server command and the StartApp
 * command out of README.md, starts the server as a child process on a free port, and waits until
 * it answers. It then runs StartApp with the README's server and deep link, and checks that the
 * linked pack became active and that a cover screenshot was written. Finally it clears the start
 * properties and stops the server, whatever the outcome.
 */
package com.velradex.epix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.talravo.velradex.ReaderModule;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** README's start commands: the stub pack server, then the start example with a link to the pack only it has. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadmeStartTest {

    @Test
    public void readmeCommandsOpenTheServedPack() throws Exception {
        String readme = new String(Files.readAllBytes(Paths.get("README.md")), "UTF-8");
        String port;
        // Port 0 asks the system for a free port. The socket is closed right away so that the
        // child server can bind that number instead.
        try (ServerSocket free = new ServerSocket(0)) {
            port = String.valueOf(free.getLocalPort());
        }
        // Both patterns match only lines indented by four spaces, as in a Markdown code block. The
        // start pattern captures the server URL and the single-quoted deep link, neither of which
        // may contain whitespace.
        Matcher serve = Pattern.compile("\n {4}(java stubs/packserver/PackServer\\.java .*)\n").matcher(readme);
        Matcher start = Pattern.compile("\n {4}mvn -B test -Dtest=StartApp -Dstart\\.server=(\\S+) -Dstart\\.uri='(\\S+)'\n").matcher(readme);
        assertTrue(serve.find() && start.find());

        // The README's port 8000 is swapped for the free port. The command is then split on single
        // spaces, so no argument can contain a space.
        List<String> command = new ArrayList<>(Arrays.asList(serve.group(1).replace("8000", port).split(" ")));
        // The first word is replaced by the java binary of the JVM running this test.
        command.set(0, System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        Process server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/packserver.log")).start();
        try {
            String home = start.group(1).replace("8000", port);
            // Polls servers.json every 100 ms for at most 300 tries, about 30 seconds. If the
            // server never answers, the loop just ends and the start runs anyway.
            for (int i = 0; i < 300 && !answers(home + "servers.json"); i++) {
                Thread.sleep(100);
            }
            // The old screenshot is deleted first, so the isFile check below proves that this run
            // wrote it.
            new File("target/screens/CoverActivity.png").delete();
            // StartApp reads these properties, so they must be set before its test method is
            // called directly.
            System.setProperty("start.server", home);
            System.setProperty("start.uri", start.group(2));
            new StartApp().start();
            assertEquals("bistria", ReaderModule.instance.activePack.meta.id);
            assertTrue(new File("target/screens/CoverActivity.png").isFile());
        } finally {
            System.clearProperty("start.server");
            System.clearProperty("start.uri");
            server.destroy();
        }
    }

    /**
     * Any exception, such as a refused connection while the server is still starting, counts as
     * not answering.
     */
    private static boolean answers(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
