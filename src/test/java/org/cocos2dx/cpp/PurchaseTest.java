/*
 * Orders the same product twice through AppActivity.order: the billing SDK first answers unpaid,
 * then paid after answerPaidForTest(true). The unpaid path must show the failure toast, reset
 * currentProductId to 0 and close the dialog. The paid path must show the success toast, close the
 * dialog and send one record to Server.aspx holding the charge and the product's name as the order
 * number.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.evtevio.lt.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mm.purchasesdk.Purchase;
import recordserver.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void unpaidOrderFailsAndPaidOrderRecordsTheCharge() throws Exception {
        final RecordServer server = TestHost.startServer();
        TestHost.setNetwork(true);
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AppActivity.order(IAPListener.DiversityGiftBagWin1);
        // The dialog is already up before idling; the billing answer arrives only once the main
        // looper runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订购失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppActivity.currentProductId);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Purchase.getInstance().answerPaidForTest(true);
        AppActivity.order(IAPListener.DiversityGiftBagWin1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        final List<RecordServer.Upload> uploads = TestHost.await(server, "Server.aspx", 1);
        assertEquals(1, uploads.size());
        final String charge = uploads.get(0).records.get(0);
        // The upload must carry a Charge of 10 for this product.
        assertTrue(charge, charge.contains("\"Key\":\"Charge\",\"Value\":\"10\""));
        assertTrue(charge, charge.contains("\"Key\":\"OrderNo\",\"Value\":\"结算礼包1\""));
        server.stop();
    }
}
