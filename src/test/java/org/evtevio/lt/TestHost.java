package org.evtevio.lt;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import recordserver.RecordServer;

/**
 * The host that the tests run the app on: the record server stand-in, the network, the process
 * state and the app's meta-data.
 */
public final class TestHost {
    public static final String APP_ID = "lt-app";
    public static final String APP_KEY = "lt-key";
    /**
     * Each wait gives up after 20 s, and the test then fails on its own asserts.
     */
    public static final long WAIT_MS = 20000;

    private TestHost() {
    }

    /** Starts the record server stand-in and points the client at it as its proxy. */
    public static RecordServer startServer() throws Exception {
        // Port 0 lets the system choose a free port, which getPort reads back.
        final RecordServer server = RecordServer.start(0, APP_ID, APP_KEY);
        // HttpURLConnection reads these properties, so http requests reach this server whatever
        // host their URLs name. https requests don't use them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // the user grants the phone state that RecordManager.fillParams reads
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setNetwork(final boolean connected) {
        final ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Always Wi-Fi. Only the connected state changes, which is what isNetworkAvailable checks.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    public static void setForeground(final boolean foreground) {
        final ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app().getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        final ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    /**
     * Waits until the condition holds, at most WAIT_MS; tells whether it does. Robolectric's clock
     * stands still unless a test moves it, so it is moved on meanwhile, and with it the delayed
     * messages of the record SDK's worker.
     */
    public static boolean waitFor(final BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // 100 ms of device time for each 50 ms of wall time, so delayed messages run about
            // twice as fast as real time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Checked once more, so a condition met right at the deadline still counts.
        return condition.getAsBoolean();
    }

    /** Waits for count uploads to the page, at most WAIT_MS; gives those that came. */
    public static List<RecordServer.Upload> await(final RecordServer server, final String page, final int count)
            throws InterruptedException {
        waitFor(() -> server.uploadsTo(page).size() >= count);
        // Read again after the wait. It may hold fewer than count uploads after a timeout, or
        // more.
        return server.uploadsTo(page);
    }

    /** The app's meta-data, as RecordManager reads it when the record SDK starts. */
    public static Bundle metaData() {
        // Changes to this Bundle are seen by the app the next time RecordManager reads it.
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData;
    }
}
