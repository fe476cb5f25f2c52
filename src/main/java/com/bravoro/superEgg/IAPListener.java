/*
 * Receives callbacks from the SMS purchase SDK. Init results are only logged. Each billing result
 * is mapped to a status string, the activity's progress dialog is dismissed, and the status is
 * sent to the Unity object and method last stored by MainActivity.order.
 */
package com.bravoro.superEgg;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class IAPListener implements OnSMSPurchaseListener {

	private final String TAG = "IAPListener";

	private MainActivity context;
	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler) {
		// The cast requires the context to be a MainActivity; any other Context type throws
		// ClassCastException here.
		this.context = (MainActivity) context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		String result = "Init result:" + SMSPurchase.getReason(code);
		Log.e(TAG, result);
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "billing success";
		// Status sent to Unity: 0 = success, 1 = failure, 2 = code 1201
		String status = "0";
		// Only 1001 reports "0". With extras it appends Paycode and TradeID when they are present
		// and not blank; a null map still reports "0". Any other code logs the SDK's reason text
		// instead.
		switch (code) {
		case 1001:
			if (arg1 != null) {
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += ",Paycode:" + paycode;
				}
				String tradeid = (String) arg1.get("TradeID");
				if (tradeid != null && tradeid.trim().length() != 0) {
					result += ",tradeid:" + tradeid;
				}

				status = "0";
			}
			break;
			
		case 1201:
			result = "billing result:"+SMSPurchase.getReason(code);
			System.out.println("1201");
			status = "2";
			break;
		default:
			result = "billing result:"+SMSPurchase.getReason(code);
			status = "1";
			break;
		}
		context.dismissProgressDialog();
		Log.e("IAPListener:", result);

		// The target comes from static fields set by MainActivity.order, so it is whatever the
		// most recent order call stored.
		UnityPlayer.UnitySendMessage(MainActivity.name, MainActivity.function,status);
	}

}
