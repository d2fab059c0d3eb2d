/*
 * Calls IAPListener's query and unsubscribe callbacks directly, with the network off, and checks
 * that each one closes the ordering dialog opened by AppActivity.order and prints its result to
 * System.out.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.evtevio.lt.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BillingCallbacksTest {

    @Test
    public void queryAndUnsubscribePrintTheirResultAndDismissTheDialog() throws Exception {
        TestHost.setNetwork(false);
        final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        final IAPListener listener = new IAPListener(activity, new IAPHandler(activity));
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        // System.out is swapped for a UTF-8 buffer so the printed results can be searched; the
        // finally block restores it even when an assertion fails.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            AppActivity.order(IAPListener.RoleUpgrade);
            final HashMap<String, String> info = new HashMap<String, String>();
            info.put("OrderId", "A-17");
            listener.onQueryFinish(101, info);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // A second order opens a new dialog, so the unsubscribe callback has its own dialog to
            // close.
            AppActivity.order(IAPListener.RoleUpgrade);
            listener.onUnsubscribeFinish(401);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setOut(out);
        }
        final String text = printed.toString("UTF-8");
        assertTrue(text, text.contains("查询成功,该商品已购买,OrderID ： A-17"));
        assertTrue(text, text.contains("退订结果："));
    }
}
