/*
 * With the online status on and a 1500 ms interval, the network stays off for over 2.5 s after
 * onResume, then comes back. A single upload must then carry an "Online" record whose BeginTime
 * falls between start and send. Its Times field must match the seconds elapsed since BeginTime,
 * within one.
 */
package talrinex.sdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.evtevio.lt.TestHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;

import recordserver.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineRecordTest {

    @Test
    public void onlineRecordKeptOfflineGoesOutWithItsBeginTimeAndSeconds() throws Exception {
        TestHost.metaData().putBoolean(RecordConstants.STATUS_ONLINE, true);
        TestHost.metaData().putInt(RecordConstants.KEY_REPORT_TIME, 1500);
        final RecordServer server = TestHost.startServer();
        TestHost.setNetwork(false);
        // The 1000 ms slack allowed on this bound covers BeginTime being formatted to whole
        // seconds. For example, begun at 12:00:00.700 gives a BeginTime of 12:00:00, which is 700
        // ms earlier.
        final long begun = System.currentTimeMillis();
        GXRecordHelper.start(TestHost.app());
        GXRecordHelper.onResume(TestHost.app());
        // an interval and more offline: the "Online" record is kept
        TestHost.waitFor(() -> System.currentTimeMillis() - begun > 2500);
        TestHost.setNetwork(true);

        final List<RecordServer.Upload> uploads = TestHost.await(server, "Server.aspx", 1);
        final long sent = System.currentTimeMillis();
        assertEquals(1, uploads.size());
        final JSONObject online = new JSONObject(uploads.get(0).records.get(0));
        assertEquals("Online", online.getString("Key"));
        final long beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(online.getString("BeginTime")).getTime();
        assertTrue(online.toString(), beginTime >= begun - 1000 && beginTime <= sent);
        // Example: BeginTime 12:00:00 and sent 12:00:03.400 give 3400 / 1000 = 3 by integer
        // division, so a Times of 2, 3 or 4 passes.
        assertTrue(online.toString(), Math.abs(online.getLong("Times") - (sent - beginTime) / 1000) <= 1);
        server.stop();
    }
}
