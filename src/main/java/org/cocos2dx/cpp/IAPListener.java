/*
 * Receives the purchase SDK's callbacks and turns each result code into a readable status text
 * that is printed to standard output. A billing result updates the static order state on
 * AppActivity through orderFaild or orderSuccess. On success it records the charge through
 * GXRecordHelper, using the product index held in AppActivity.currentProductId, which must be set
 * before billing starts. Init results go to the shared IAPHandler as a message, while billing,
 * query and unsubscribe results close the activity's progress dialog.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import talrinex.sdk.record.GXRecordHelper;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	//表示商品在列表中的索引值，注意商品索引值是从1开始计
	public final static int OverbalanceBagWin1 = 1;
	public final static int OverbalanceBagWin2 = 2;
	public final static int GetRedPacketWin = 3;
	public final static int SystemMessage_ID1 = 4;
	public final static int LiLiGiftBay = 5;
	public final static int SystemMessage_ID3 = 6;
	public final static int DiversityGiftBagWin1 = 7;
	public final static int DiversityGiftBagWin2 = 8;
	public final static int RoleUpgrade = 9;
	public final static int LoginGiftBag1 = 10;
	public final static int LoginGiftBag2 = 11;
	public final static int SystemMessage_ID2 = 12;
	private IAPHandler iapHandler;

	private AppActivity context;

	/**
	 * The context is cast to AppActivity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public IAPListener(Context context, IAPHandler iapHandler) {
		this.context = (AppActivity) context;
		this.iapHandler = iapHandler;
	}

	/**
	 * The apply and download hooks take no action.
	 */
	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onBillingFinish(int code, HashMap info) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);
		// Only codes 102, 104 and 1001 count as a successful order. Any other code replaces the
		// success text with the SDK's reason and clears currentProductId to 0.
		if (code != 102 && code != 104 && code != 1001) {
			result = "订购结果：" + Purchase.getReason(code);
			AppActivity.orderFaild();
			AppActivity.currentProductId = 0;
		} else {
			if (info != null) {
				String paycode = (String) info.get("Paycode");
				// A paycode that is blank or only whitespace is left out of the text.
				if (paycode != null && paycode.trim().length() != 0) {
					result += ",Paycode:" + paycode;
				}
			}
			AppActivity.orderSuccess();
			String categoryID = "";
			// Maps the product index to a category ID and a label for the charge record; for
			// example index 7 records category "10" with its label. Index 0 or any unlisted value
			// falls to default and records nothing.
			switch (AppActivity.currentProductId) {
			case IAPListener.OverbalanceBagWin1:
				categoryID="1";
				GXRecordHelper.charge(this.context, categoryID, "超值礼包1");
				break;
			case IAPListener.OverbalanceBagWin2:
				categoryID="6";
				GXRecordHelper.charge(this.context, categoryID, "超值礼包2");
				break;
			case IAPListener.GetRedPacketWin:
				categoryID="6";
				GXRecordHelper.charge(this.context, categoryID, "红包领取");
				break;
			case IAPListener.SystemMessage_ID1:
				categoryID="6";
				GXRecordHelper.charge(this.context, categoryID, "系统礼包");
				break;
			case IAPListener.LiLiGiftBay:
				categoryID="2";
				GXRecordHelper.charge(this.context, categoryID, "体力礼包");
				break;
			case IAPListener.SystemMessage_ID3:
				categoryID="2";
				GXRecordHelper.charge(this.context, categoryID, "复活礼包");
				break;
			case IAPListener.DiversityGiftBagWin1:
				categoryID="10";
				GXRecordHelper.charge(this.context, categoryID, "结算礼包1");
				break;
			case IAPListener.DiversityGiftBagWin2:
				categoryID="30";
				GXRecordHelper.charge(this.context, categoryID, "结算礼包2");
				break;
			case IAPListener.RoleUpgrade:
				categoryID="6";
				GXRecordHelper.charge(this.context, categoryID, "一键升级");
				break;
			case IAPListener.LoginGiftBag1:
				categoryID="10";
				GXRecordHelper.charge(this.context, categoryID, "白富美礼包");
				break;
			case IAPListener.LoginGiftBag2:
				categoryID="20";
				GXRecordHelper.charge(this.context, categoryID, "高富帅礼包");
				break;
			case IAPListener.SystemMessage_ID2:
				categoryID="2";
				GXRecordHelper.charge(this.context, categoryID, "暂停礼包");
				break;
			default:break;
			}
			
		}
		// Both branches reach this line, so the dialog closes whatever the outcome.
		this.context.dismissProgressDialog();
		System.out.println(result);
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// The reason text travels as the message object with what 10000, so the handler processes
		// it on its own looper.
		Message msg = iapHandler.obtainMessage(10000);
		String result = "初始化结果：" + Purchase.getReason(code);
		msg.obj = result;
		msg.sendToTarget();
	}

	@Override
	public void onQueryFinish(int code, HashMap info) {
		Log.d(TAG, "license finish, status code = " + code);
		iapHandler.obtainMessage(10002);
		String result = "查询成功,该商品已购买";

		// Only code 101 counts as already purchased. LeftDay, OrderId and Paycode are each
		// appended only when present and not blank, in that order.
		if (code != 101) {
			result = "查询结果：" + Purchase.getReason(code);
		} else {
			String leftday = (String) info.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0) {
				result += ",剩余时间 ： " + leftday;
			}

			String orderID = (String) info.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				result += ",OrderID ： " + orderID;
			}

			String paycode = (String) info.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				result += ",Paycode:" + paycode;
			}
		}

		System.out.println(result);
		this.context.dismissProgressDialog();
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		// Unsubscribe reports just the reason for the code and has no separate success branch.
		String result = "退订结果：" + Purchase.getReason(code);
		System.out.println(result);
		this.context.dismissProgressDialog();
	}
}
