/*
 * With a 1500 ms report interval, an event and an action recorded while online must come in one
 * Server.aspx upload. Unlike the zero-interval case, where each record travels as its own upload,
 * here the first decrypted piece must hold both records together.
 */
package talrinex.sdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrovik.core.AsyncRecordTracker;

import org.evtevio.lt.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import recordserver.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class PeriodicReportTest {

    @Test
    public void recordsAreBatchedAndSentAfterTheInterval() throws Exception {
        TestHost.metaData().putInt(RecordConstants.KEY_REPORT_TIME, 1500);
        final RecordServer server = TestHost.startServer();
        TestHost.setNetwork(true);
        GXRecordHelper.start(TestHost.app());
        final AsyncRecordTracker tracker = AsyncRecordTracker.getInstance(TestHost.app());

        tracker.beginEvent("boss", "dragon");
        tracker.endEvent("boss", "dragon");
        tracker.handleAction("share");

        // Only one upload is awaited, and both contains checks look at records.get(0), so both
        // records must share that single piece.
        final List<RecordServer.Upload> uploads = TestHost.await(server, "Server.aspx", 1);
        assertEquals(1, uploads.size());
        final String batch = uploads.get(0).records.get(0);
        assertTrue(batch, batch.contains("\"Key\":\"boss\",\"Value\":\"dragon\""));
        assertTrue(batch, batch.contains("\"Key\":\"share\""));
        server.stop();
    }
}
