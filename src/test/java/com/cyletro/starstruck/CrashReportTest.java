/*
 * Checks crash reporting: a child JVM runs the log server script with a temporary folder as its
 * upload target, and the test waits for its first line to know it is listening. startServer also
 * installs a recording default handler, which MainMenu.start then wraps with the app's handler.
 * stopServer restores the old default and kills the server. The test throws from a fresh thread,
 * then checks the local report, the uploaded copy and the list of exceptions passed on.
 */
package com.cyletro.starstruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The started app reports an uncaught exception under tmp/ and to the stand-in log server
 * (stubs/LogServer.java, reached through the pom's hosts file). MainActivity is never destroyed
 * here: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Rule
    public TemporaryFolder received = new TemporaryFolder();

    /**
     * A copy-on-write list, because the handler adds to it from the crashing thread while the test
     * thread reads it.
     */
    private final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler previous;
    private Process server;

    @Before
    public void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LogServer.java",
                received.getRoot().getPath()).redirectErrorStream(true).start();
        // Blocks until the server prints its first line. A null line means the server exited
        // before listening, and the assert message shows what it printed instead.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("log server: " + line, line != null && line.startsWith("listening"));
        // The app's handler passes each exception on to the default it finds when installed.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Set in @Before so it is the default when the test's MainMenu.start installs the app's
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
    }

    @After
    public void stopServer() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // Ends the child process; the TemporaryFolder rule then deletes the uploaded files.
        server.destroy();
    }

    @Test
    public void backgroundCrashIsWrittenAndUploaded() throws Exception {
        MainMenu.start();
        RuntimeException crash = new RuntimeException("background crash");
        Thread thread = new Thread(() -> { throw crash; });
        thread.start();
        // The uncaught handler runs on the dying thread, so join returns only after the report is
        // written and uploaded.
        thread.join();

        // The local copy goes under the external storage root, in tmp/.
        File local = new File(Environment.getExternalStorageDirectory(), "tmp/StarStruckStacktrace.txt");
        assertTrue(Files.readString(local.toPath()).contains("RuntimeException: background crash"));
        // The upload has ended before the exception is passed on: on a device that ends the process.
        File uploaded = new File(received.getRoot(), "StarStruckStacktrace.txt");
        assertTrue(Files.readString(uploaded.toPath()).contains("RuntimeException: background crash"));
        // The log reader started with the app has not crashed: this is the only exception passed on.
        assertEquals(List.of(crash), passedOn);
    }
}
