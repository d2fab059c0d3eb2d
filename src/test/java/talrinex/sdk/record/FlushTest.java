/*
 * Checks page timing records: a page begun and flushed three seconds later is sent with its name,
 * a BeginTime near the start and a Times of about three seconds. A separate test checks that
 * finish on a RecordEntry leaves its BeginTime unchanged.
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
public class FlushTest {

    @Test
    public void flushSendsAPendingPageWithItsBeginTimeAndSeconds() throws Exception {
        final RecordServer server = TestHost.startServer();
        TestHost.setNetwork(true);
        GXRecordHelper.start(TestHost.app());

        final long begun = System.currentTimeMillis();
        GXRecordHelper.onPageStart("map");
        // The sleep is real time, so the checks allow 2 to 4 seconds for Times and two seconds of
        // drift for BeginTime, which has only whole-second precision.
        Thread.sleep(3000);
        GXRecordHelper.flush();

        final List<RecordServer.Upload> uploads = TestHost.await(server, "Server.aspx", 1);
        assertEquals(1, uploads.size());
        final JSONObject page = new JSONObject(uploads.get(0).records.get(0));
        assertEquals("map", page.getString("Value"));
        final long beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(page.getString("BeginTime")).getTime();
        assertTrue(page.toString(), Math.abs(beginTime - begun) <= 2000);
        assertTrue(page.toString(), page.getLong("Times") >= 2 && page.getLong("Times") <= 4);
        server.stop();
    }

    @Test
    public void finishKeepsTheBeginTimeThatIsSet() throws Exception {
        final RecordEntry entry = new RecordEntry("Online");
        final String beginTime = new JSONObject(entry.toString()).getString("BeginTime");
        entry.finish();
        assertEquals(beginTime, new JSONObject(entry.toString()).getString("BeginTime"));
    }
}
