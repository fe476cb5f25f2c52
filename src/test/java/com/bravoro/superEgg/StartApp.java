package com.bravoro.superEgg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does and does the Unity script's part:
 * mvn -B -q test -Dtest=StartApp -Dpaycode=A,B
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("MainActivity created");
		for (final String paycode : System.getProperty("paycode", "").split(",")) {
			if (paycode.isEmpty()) continue;
			Thread unity = new Thread(new Runnable() {
				public void run() {
					activity.order(paycode, "Shop", "OnPaid");
				}
			});
			unity.start();
			unity.join();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
