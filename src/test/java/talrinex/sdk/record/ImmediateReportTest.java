/*
 * With the report time set to 0, a page, a timed event, a label and an action go through the SDK,
 * and each must reach Server.aspx as its own upload. Each upload's first decrypted piece must hold
 * exactly one JSON value. Taken together, the uploads must contain every expected key and value
 * pair, in any order.
 */
package talrinex.sdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrovik.core.AsyncRecordTracker;

import org.evtevio.lt.TestHost;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import recordserver.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class ImmediateReportTest {

    @Test
    public void timedAndSingleRecordsAreSentAtOnce() throws Exception {
        // The report time is put into the metadata before start is called, so it is already in
        // place when the SDK starts.
        TestHost.metaData().putInt(RecordConstants.KEY_REPORT_TIME, 0);
        final RecordServer server = TestHost.startServer();
        TestHost.setNetwork(true);
        GXRecordHelper.start(TestHost.app());
        final AsyncRecordTracker tracker = AsyncRecordTracker.getInstance(TestHost.app());

        // The begin and end calls are interleaved, so no record is closed before the next one
        // begins.
        GXRecordHelper.onPageStart("menu");
        tracker.beginEvent("boss", "dragon");
        tracker.beginLabel("tutorial");
        GXRecordHelper.onPageEnd("menu");
        tracker.endEvent("boss", "dragon");
        tracker.endLabel("tutorial");
        tracker.handleAction("share");

        // The label's record is expected with an empty Value, and the action is matched on its Key
        // alone.
        final String[] expected = {"\"Key\":\"page\",\"Value\":\"menu\"", "\"Key\":\"boss\",\"Value\":\"dragon\"",
                "\"Key\":\"tutorial\",\"Value\":\"\"", "\"Key\":\"share\""};
        final List<RecordServer.Upload> uploads = TestHost.await(server, "Server.aspx", expected.length);
        assertEquals(expected.length, uploads.size());
        final StringBuilder all = new StringBuilder();
        for (final RecordServer.Upload upload : uploads) {
            // Wrapping the piece in brackets and counting the array proves it holds one value: a
            // batch such as "a,b" would give length 2 and fail.
            assertEquals(1, new JSONArray("[" + upload.records.get(0) + "]").length());
            all.append(upload.records.get(0));
        }
        for (final String record : expected) {
            assertTrue(all.toString(), all.toString().contains(record));
        }
        server.stop();
    }
}
