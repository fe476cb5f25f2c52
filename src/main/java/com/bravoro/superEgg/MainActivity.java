/*
 * Unity host activity that sets up SMS billing when created and places orders for Unity. Order
 * stores the Unity callback target in static fields and posts the paycode to OrderHandler, which
 * calls smsOrder with the shared IAPListener. That listener later reports the outcome to the
 * stored target and calls dismissProgressDialog.
 */
package com.bravoro.superEgg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import mm.sms.purchasesdk.SMSPurchase;

public class MainActivity extends UnityPlayerActivity {
	
	/**
	 * The Unity GameObject name and method that IAPListener sends the billing status to. Because
	 * they are static, each order call overwrites the target of any earlier pending order.
	 */
	public static String name;
	public static String function;

	public SMSPurchase purchase;
	private IAPListener mListener;
	Handler orderHandler=new OrderHandler();

	// 短信计费的数字分配号码和key
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";

	private ProgressDialog mProgressDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");
		IAPHandler iapHandler = new IAPHandler(this);
		mListener = new IAPListener(this, iapHandler);
		purchase = SMSPurchase.getInstance();

		try {
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY");
			// Any exception from setup is only printed; onCreate continues either way.
			purchase.smsInit(this, mListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void order(String paycode,String name,String function){
		try{
			Log.e(MainActivity.class.getSimpleName(), "paycode:"+paycode);
			Message message =new Message();
			message.what =1;
			message.getData().putString("paycode", paycode);
			
			MainActivity.name = name;
			MainActivity.function = function;
			
			// Posting through the Handler runs smsOrder on the thread that built orderHandler,
			// here the main thread because the field is set while the activity is constructed,
			// rather than on the caller's thread.
			orderHandler.sendMessage(message);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		class OrderHandler extends Handler{
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					final String paycode = msg.getData().getString("paycode");
					
					Log.e(MainActivity.class.getSimpleName(), "paycode:"+paycode);
					purchase.smsOrder(MainActivity.this, paycode, mListener);
				default:
					break;
				}
			}
		}
		
	// 提示
	public void dismissProgressDialog() {
		// The guard lets this be called whether the dialog was ever shown or not.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
