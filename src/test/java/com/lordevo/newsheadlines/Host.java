package com.lordevo.newsheadlines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part in the tests and the start: the stub news server (stubs/server) as a process of
 * its own, once per JVM, the activities started as Android starts them, and the main looper run
 * until the app has done its work. As a rule of a test, it starts the server before each test, and
 * after it makes the server reachable again and closes the test's activities.
 */
public final class Host extends ExternalResource {

    @Override
    protected void before() throws Exception {
        startServer();
    }

    @Override
    protected void after() {
        serverUnreachable(false);
        closeActivities();
    }

    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    /** Starts the server unless one answers already (from an earlier test, sandbox or run). */
    public static void startServer() throws Exception {
        try (Socket answer = new Socket("127.0.0.1", 80)) {
            return;
        } catch (IOException none) {
        }
        final Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/NewsServer.java", "stubs/server/news-data.txt",
                System.getProperty("newsapp.keystore", "target/newsapp.p12"), "changeit").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.equals("NewsServer ready"))
                return;
            System.err.println(line);
        }
        throw new IllegalStateException("the stub news server did not start");
    }

    /** Sends the app's requests to a closed port, as when the server can't be reached. */
    public static void serverUnreachable(boolean unreachable) {
        for (String scheme : new String[]{"http", "https"}) {
            if (unreachable) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", "9");
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    /**
     * Starts an activity as Android does (create, start, resume, visible). Activities and their
     * loads outlive a test here, so tests close them with closeActivities in @After.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Returns to an activity from the one it started for a result, as Android does: it stops while
     * the other runs, then starts again and gets the result just before it resumes.
     */
    public static void returnResult(Activity activity, Intent request, int resultCode) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().restart();
                shadowOf(activity).receiveResult(request, resultCode, null);
                controller.resume();
            }
        }
    }

    /** Turns the screen: Android builds the activity again from the state it saved. */
    public static Activity rotate(Activity activity) {
        for (ActivityController<?> controller : started)
            if (controller.get() == activity)
                return controller.recreate().get();
        return null;
    }

    public static void closeActivities() {
        for (ActivityController<?> controller : started)
            controller.pause().stop().destroy();
        started.clear();
    }

    /** Runs the main looper, 200 ms of its clock at a time, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 300)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }
}
