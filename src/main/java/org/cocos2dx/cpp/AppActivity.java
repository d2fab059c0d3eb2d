package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import talrinex.sdk.record.GXRecordHelper;

import mm.purchasesdk.Purchase;

/**
 * The game's activity: starts the record SDK and the billing SDK, and takes the game's orders.
 */
public class AppActivity extends Activity {
	/** The product being ordered, as IAPListener numbers them (1 to 12); 0 when none. */
	public static int currentProductId = 0;

	/**
	 * Static, so that order and the toasts can run without an instance. It holds the latest
	 * activity created.
	 */
	private static AppActivity activity;

	private static IAPListener iapListener;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// order, orderSuccess and orderFaild go through this field. Calling them before onCreate
		// throws NullPointerException.
		activity = this;
		GXRecordHelper.start(this);
		IAPHandler iapHandler = new IAPHandler(this);
		iapListener = new IAPListener(this, iapHandler);
		Purchase.getInstance().init(this, iapListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GXRecordHelper.onResume(this);
	}

	/**
	 * The game buys a product (1 to 12) through this; its number goes to the billing SDK as the
	 * pay code.
	 */
	public static void order(final int productId) {
		currentProductId = productId;
		// The dialog and the billing call need the UI thread, and the game may call from another
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable. It is closed only through dismissProgressDialog.
				activity.progressDialog = ProgressDialog.show(activity, null, "正在订购，请稍候...", true);
				Purchase.getInstance().order(activity, String.valueOf(productId), iapListener);
			}
		});
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static void orderSuccess() {
		Toast.makeText(activity, "订购成功", Toast.LENGTH_SHORT).show();
	}

	public static void orderFaild() {
		Toast.makeText(activity, "订购失败", Toast.LENGTH_SHORT).show();
	}
}
