/*
 * Tests MainActivity's billing path: each test sets up a fresh activity, orders through
 * StartApp.order and reads the line logged under tag "Unity"; an unpaid answer sends 1, BILL_PAID
 * sends 0 and BILL_1201 sends 2.
 */
package com.bravoro.superEgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		ShadowLog.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Returns what Unity was sent for the order. */
	private String order(String paycode) throws InterruptedException {
		// Clearing first leaves only this order's Unity line; StartApp.order idles the main
		// looper, so the answer SMSPurchase posted there has already been delivered.
		ShadowLog.clear();
		StartApp.order(activity, paycode);
		assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
		return ShadowLog.getLogsForTag("Unity").get(0).msg;
	}

	@Test
	public void startInitsBilling() {
		assertTrue(activity.purchase != null);
		assertEquals("Init result:" + SMSPurchase.getReason(SMSPurchase.INIT_OK),
				ShadowLog.getLogsForTag("IAPListener").get(1).msg);
	}

	@Test
	public void unpaidOrderSendsUnityOne() throws Exception {
		assertEquals("UnitySendMessage(Shop, OnPaid, 1)", order("30000001"));
	}

	@Test
	public void billingAnswersReachUnityAndDismissTheDialog() throws Exception {
		ProgressDialog dialog = ReflectionHelpers.getField(activity, "mProgressDialog");
		dialog.show();
		SMSPurchase.answerNextOrder(SMSPurchase.BILL_PAID);
		assertEquals("UnitySendMessage(Shop, OnPaid, 0)", order("30000002"));
		assertFalse(dialog.isShowing());
		// Only the prefix is checked, since trade ids come from a counter on the SMSPurchase
		// singleton that keeps growing across orders.
		assertTrue(ShadowLog.getLogsForTag("IAPListener:").get(0).msg
				.startsWith("billing success,Paycode:30000002,tradeid:"));

		SMSPurchase.answerNextOrder(SMSPurchase.BILL_1201);
		assertEquals("UnitySendMessage(Shop, OnPaid, 2)", order("30000003"));
		// answerNextOrder covers one order only, so this one falls back to unpaid and sends 1.
		assertEquals("UnitySendMessage(Shop, OnPaid, 1)", order("30000004"));
	}
}
