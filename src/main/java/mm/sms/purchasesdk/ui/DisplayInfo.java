package mm.sms.purchasesdk.ui;

import android.content.res.Resources;

/**
 * Density is read once at class load from the system resources; it can be overwritten.
 */
public class DisplayInfo {

	/** The screen's density, from the display metrics. */
	public static float density = Resources.getSystem().getDisplayMetrics().density;
}
