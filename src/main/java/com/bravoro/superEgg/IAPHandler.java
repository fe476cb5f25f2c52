/*
 * A Handler bound to the given activity's main looper, so its messages run on that UI thread.
 */
package com.bravoro.superEgg;

import android.app.Activity;
import android.os.Handler;

public class IAPHandler extends Handler {

	public IAPHandler(Activity context) {
		super(context.getMainLooper());
	}
}
