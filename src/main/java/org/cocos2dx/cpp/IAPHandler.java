/*
 * Runs on the main looper whatever thread sends to it, and acts only on INIT_FINISH messages,
 * whose obj must be a String shown as a short toast.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the billing SDK's results on the main thread.
 */
public class IAPHandler extends Handler {
	public static final int INIT_FINISH = 10000;

	private final Context context;

	public IAPHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == INIT_FINISH) {
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	}
}
