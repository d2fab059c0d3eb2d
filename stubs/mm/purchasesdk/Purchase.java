/*
 * Stand-in for the billing SDK (mm.purchasesdk): billing is not rebuilt here and nothing is ever
 * charged. Every order is answered unpaid; only a test's own call to answerPaidForTest makes it
 * answer paid. Answers come later on the main thread, as a billing SDK's would.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class Purchase {
    static final int INIT_OK = 100;
    static final int ORDER_OK = 102;
    static final int ORDER_UNPAID = 401;

    private static final Purchase INSTANCE = new Purchase();

    private boolean paid;

    private Purchase() {
    }

    public static Purchase getInstance() {
        return INSTANCE;
    }

    /** For tests only: whether later orders are answered paid. */
    public void answerPaidForTest(final boolean paid) {
        this.paid = paid;
    }

    public void init(final Context context, final OnPurchaseListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish(INIT_OK);
            }
        });
    }

    public void order(final Context context, final String payCode, final OnPurchaseListener listener) {
        final boolean paidOrder = paid;
        answer(new Runnable() {
            @Override
            public void run() {
                if (paidOrder) {
                    final HashMap<String, String> info = new HashMap<String, String>();
                    info.put("Paycode", payCode);
                    listener.onBillingFinish(ORDER_OK, info);
                } else {
                    listener.onBillingFinish(ORDER_UNPAID, null);
                }
            }
        });
    }

    private static void answer(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static String getReason(final int code) {
        switch (code) {
        case INIT_OK:
            return "初始化成功（计费替身）";
        case ORDER_OK:
            return "订购成功";
        case ORDER_UNPAID:
            return "未付款：计费替身不收费";
        default:
            return "未知状态码 " + code;
        }
    }
}
