package com.bravoro.superEgg;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.renmelin.service.DataHandler;
import com.renmelin.service.UnityArray;

import example.stats.StatsServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android does and does the Unity script's part, then the game script's
 * DataHandler part against the statistics service stand-in:
 * mvn -B -q test -Dtest=StartApp -Dpaycode=A,B -Dscore=N -Ddata=TEXT
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** A Unity script calls order from a thread of its own; the main looper then runs. */
	static void order(final MainActivity activity, final String paycode) throws InterruptedException {
		// The order is placed from a thread other than main, as a Unity script does.
		Thread unity = new Thread(new Runnable() {
			public void run() {
				activity.order(paycode, "Shop", "OnPaid");
			}
		});
		unity.start();
		unity.join();
		// The billing reply is posted to the main looper, so the looper must be idled after the
		// join or Unity is never sent a message.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("MainActivity created");
		// An empty property splits into one empty string and "A,,B" leaves a gap; both are
		// skipped.
		for (String paycode : System.getProperty("paycode", "").split(",")) {
			if (!paycode.isEmpty()) order(activity, paycode);
		}

		StatsServer server = StatsServer.start();
		try {
			// a phone's active network always reports its type
			ReflectionHelpers.setField(((ConnectivityManager) activity.getSystemService(
					Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "WIFI");
			DataHandler data = DataHandler.getInstance(activity);
			System.out.println("AppStart: " + data.AppStart());
			// A non-numeric score throws NumberFormatException before SaveScore is called.
			int score = Integer.parseInt(System.getProperty("score", "100"));
			System.out.println("SaveScore(" + score + "): " + data.SaveScore(1, score, false));
			for (UnityArray row : data.GetScoreListForUnity(1, 10)) {
				System.out.println("GetScoreListForUnity: " + Arrays.toString(row.getArray()));
			}
			System.out.println("GetRankAndScore: " + Arrays.toString(data.GetRankAndScore(1)));
			String text = System.getProperty("data", "saved game");
			System.out.println("SaveAppData(" + text + "): " + data.SaveAppData(1, text));
			System.out.println("LoadAppData: " + data.LoadAppData(1));
			System.out.println("getCurrTime: " + data.getCurrTime());
		} finally {
			// The server holds port 80 until stopped; a second start while it is bound fails.
			server.stop();
		}
	}
}
