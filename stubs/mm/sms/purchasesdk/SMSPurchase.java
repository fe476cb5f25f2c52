package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in of the MM SMS billing SDK: it sends no SMS and takes no payment. Every order
 * answers unpaid (BILL_UNPAID) unless a test's own call to answerNextOrder sets the next
 * answer.
 */
public class SMSPurchase {

	public static final int INIT_OK = 100;
	public static final int BILL_PAID = 1001;
	public static final int BILL_UNPAID = 1002;
	public static final int BILL_1201 = 1201;

	private static SMSPurchase instance;
	private static int nextAnswer = BILL_UNPAID;
	private int trades;

	public static SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	/** For tests only: the answer to the next order, BILL_PAID or BILL_1201. */
	public static void answerNextOrder(int code) {
		nextAnswer = code;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "init done (billing stand-in)";
		case BILL_PAID:
			return "paid";
		case BILL_UNPAID:
			return "unpaid (the billing stand-in takes no payment)";
		case BILL_1201:
			return "order ended with code 1201";
		default:
			return "unknown code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String paycode, final OnSMSPurchaseListener listener) {
		final int code = nextAnswer;
		nextAnswer = BILL_UNPAID;
		final HashMap<String, String> info = new HashMap<String, String>();
		if (code == BILL_PAID) {
			info.put("Paycode", paycode);
			info.put("TradeID", "trade" + (++trades));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, info);
			}
		});
	}
}
