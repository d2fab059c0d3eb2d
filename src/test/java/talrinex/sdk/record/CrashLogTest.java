/*
 * Throws an uncaught exception on a fresh thread after the record SDK starts. It checks that a
 * crash log is written to the app's crash directory and that the exception still reaches the
 * handler installed before start, with the log already on disk by then. A second crash must still
 * leave one file, its name now ending in -f_2 instead of -f_1.
 */
package talrinex.sdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.support.util.RecordUtil;

import org.evtevio.lt.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void crashIsLoggedCountedAndHandedOn() throws Exception {
        final List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
        final File dir = TestHost.app().getDir("crash", 0);
        final List<Integer> logsWhenHandedOn = new CopyOnWriteArrayList<Integer>();
        // This handler is set before start, so the SDK's handler receives the crash first and must
        // pass it on; the handler here counts the log files at that moment.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            logsWhenHandedOn.add(dir.list().length);
            handedOn.add(ex);
        });
        TestHost.setNetwork(false);
        GXRecordHelper.start(TestHost.app());
        final RuntimeException crash = new RuntimeException("boom");

        crashIn(crash);
        assertTrue(TestHost.waitFor(() -> dir.list().length == 1 && dir.list()[0].endsWith("-f_1")));
        final String log = RecordUtil.readFile(dir.listFiles()[0]);
        assertTrue(log, log.contains("versionName=1.0") && log.contains("java.lang.RuntimeException: boom"));
        assertEquals(crash, handedOn.get(0));
        assertEquals("the log is saved before the crash is handed on", 1, (int) logsWhenHandedOn.get(0));

        crashIn(crash);
        assertTrue(TestHost.waitFor(() -> dir.list().length == 1 && dir.list()[0].endsWith("-f_2")));
    }

    private static void crashIn(final RuntimeException crash) throws InterruptedException {
        final Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join returns only after the uncaught handler has run, since the handler runs on the
        // dying thread.
        thread.join();
    }
}
