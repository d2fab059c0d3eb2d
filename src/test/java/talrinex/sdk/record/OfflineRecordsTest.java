/*
 * While the network is off, a charge and a page record must be kept in the app's "record" file,
 * and nothing may reach Server.aspx. Turning the network on and broadcasting a connectivity change
 * must bring exactly one first-open request. A second broadcast, sent while in the background,
 * must bring one Server.aspx upload carrying the server-given user id and the two records in
 * order. It must also bring a StartLog, and the file must be deleted afterwards.
 */
package talrinex.sdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.support.util.RecordUtil;

import org.evtevio.lt.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import recordserver.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineRecordsTest {

    @Test
    public void recordsKeptOfflineArriveAfterConnectivityInTheBackground() throws Exception {
        final RecordServer server = TestHost.startServer();
        TestHost.setNetwork(false);
        final Context context = TestHost.app();
        // The test reads the SDK's record file directly from this directory and name.
        final File recordFile = new File(context.getDir("talrinex", 0), "record");

        GXRecordHelper.start(context);
        GXRecordHelper.charge(context, "20", "高富帅礼包");
        GXRecordHelper.onPageStart("shop");
        GXRecordHelper.onPageEnd("shop");
        // The stored pieces are separated by '+', so two pieces means both the charge and the page
        // record were kept. The check is polled because the writes may land after the calls
        // return.
        assertTrue(TestHost.waitFor(() -> RecordUtil.readFile(recordFile) != null
                && RecordUtil.readFile(recordFile).split("\\+").length == 2));
        assertEquals(0, server.uploadsTo("Server.aspx").size());

        TestHost.setNetwork(true);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the receivers that sendBroadcast queued under Robolectric.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestHost.await(server, "UserFirstOpen.aspx", 1).size());

        TestHost.setForeground(false);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        final List<RecordServer.Upload> uploads = TestHost.await(server, "Server.aspx", 1);
        assertEquals(1, uploads.size());
        // "1" is the first id the server's counter hands out, so the upload must carry the id
        // returned by the earlier first open.
        assertEquals("1", uploads.get(0).params.get("UserId"));
        final List<String> records = uploads.get(0).records;
        assertEquals(2, records.size());
        // The charge's item name is expected under the key OrderNo, and it must come before the
        // page record.
        assertTrue(records.get(0), records.get(0).contains("\"Key\":\"OrderNo\",\"Value\":\"高富帅礼包\""));
        assertTrue(records.get(1), records.get(1).contains("\"Key\":\"page\",\"Value\":\"shop\""));
        assertEquals(1, TestHost.await(server, "StartLog.aspx", 1).size());
        assertTrue(TestHost.waitFor(() -> !recordFile.exists()));
        server.stop();
    }
}
