package mm.sms.purchasesdk;

import java.util.HashMap;

/** Stand-in of the MM SMS billing SDK's listener: the answers that SMSPurchase gives. */
public interface OnSMSPurchaseListener {

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}
