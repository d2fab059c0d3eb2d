/*
 * Broadcast receiver for connectivity changes. When the broadcast reports a connection, it passes
 * the action to the AsyncRecordTracker singleton; every received action is logged.
 */
package talrinex.sdk.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.telrovik.core.AsyncRecordTracker;

/**
 * 网络状态改变
 *
 */
public class NetConnectReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i("Talrinex:record", "connection-------------------------------------" + "action --------------------" + action);
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// A broadcast without this extra reads as false and is treated as connected.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if(!noConnectivity){//表示网络连接畅通
				AsyncRecordTracker tracker = AsyncRecordTracker.getInstance(context);
				tracker.handleAction(action);
			}
		}
	}
}
