/*
 * Starts the activity against the local record server with the network up and checks that both
 * SDKs start: the billing SDK's init result is toasted, and one first-open upload arrives carrying
 * the app id, spread id, platform and a timestamped record.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import org.evtevio.lt.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import recordserver.RecordServer;

/** The app starts: also the README's command that runs the app on its host. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsBillingAndRecordSdk() throws Exception {
        final RecordServer server = TestHost.startServer();
        TestHost.setNetwork(true);

        Robolectric.buildActivity(AppActivity.class).setup();
        // Idling the main looper runs the posted messages, including the init-result toast that
        // IAPHandler shows.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化结果："));
        final List<RecordServer.Upload> opens = TestHost.await(server, "UserFirstOpen.aspx", 1);
        assertEquals(1, opens.size());
        assertEquals(TestHost.APP_ID, opens.get(0).params.get("APPID"));
        assertEquals("100", opens.get(0).params.get("SpreadId"));
        assertEquals("Android" + Build.VERSION.RELEASE, opens.get(0).params.get("PPlatform"));
        // The first record must be a yyyy-MM-dd HH:mm:ss timestamp.
        assertTrue(opens.get(0).records.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        server.stop();
    }
}
