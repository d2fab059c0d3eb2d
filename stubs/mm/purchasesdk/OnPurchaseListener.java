/*
 * Stand-in for the billing SDK's listener (mm.purchasesdk): billing is not rebuilt here. The
 * callbacks that org.cocos2dx.cpp.IAPListener overrides.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onBillingFinish(int code, HashMap info);

    void onInitFinish(int code);

    void onQueryFinish(int code, HashMap info);

    void onUnsubscribeFinish(int code);
}
