/*
 * Makes six record calls with the network up and checks that the server gets six Server.aspx
 * uploads in call order. Each upload is one group of records whose GroupId counts up from 1 and
 * which holds the key/value pairs of that call.
 */
package talrinex.sdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.evtevio.lt.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import recordserver.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class DataRecordsTest {

    @Test
    public void eachCallSendsOneGroupOfRecords() throws Exception {
        final RecordServer server = TestHost.startServer();
        TestHost.setNetwork(true);
        final Context context = TestHost.app();

        GXRecordHelper.charge(context, "6", "超值礼包2");
        GXRecordHelper.setUserInfo(context, "s1", "一区", "login", "gamer", "g9");
        GXRecordHelper.record(context, new GxBaseData.GxChargeInfo("1", "o-1", "卡"));
        GXRecordHelper.consume(context, "5", "金币");
        GXRecordHelper.goodsValue(context, "2", "药水", 3);
        GXRecordHelper.record(context, "{\"Level\":\"7\"}");

        // Row i lists the fragments that upload i must contain; for example, charge called without
        // a type must carry the ChargeType in the first row, and goodsValue's last argument must
        // go as Count.
        final String[][] expected = {
                {"\"Key\":\"Charge\",\"Value\":\"6\"", "\"Key\":\"ChargeType\",\"Value\":\"短信\""},
                {"\"Key\":\"GamerID\",\"Value\":\"g9\"", "\"Key\":\"ServerName\",\"Value\":\"一区\""},
                {"\"Key\":\"OrderNo\",\"Value\":\"o-1\"", "\"Key\":\"ChargeType\",\"Value\":\"卡\""},
                {"\"Key\":\"Consume\",\"Value\":\"5\"", "\"Key\":\"Name\",\"Value\":\"金币\""},
                {"\"Key\":\"UseUp\",\"Value\":\"2\"", "\"Key\":\"Count\",\"Value\":\"3\""},
                {"\"Key\":\"Level\",\"Value\":\"7\""},
        };
        final List<RecordServer.Upload> uploads = TestHost.await(server, "Server.aspx", expected.length);
        assertEquals(expected.length, uploads.size());
        for (int i = 0; i < expected.length; i++) {
            final String group = uploads.get(i).records.get(0);
            // The trailing comma stops GroupId 1 from also matching 10 or any later id that starts
            // with 1.
            assertTrue(group, group.contains("\"GroupId\":" + (i + 1) + ","));
            for (final String record : expected[i]) {
                assertTrue(group, group.contains(record));
            }
        }
        server.stop();
    }
}
