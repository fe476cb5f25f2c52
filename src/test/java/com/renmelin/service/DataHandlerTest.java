package com.renmelin.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import example.stats.StatsServer;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {

	private static StatsServer server;
	private ConnectivityManager cm;
	private DataHandler handler;
	private String account;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StatsServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// a phone's active network always reports its type
		ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "WIFI");
		handler = DataHandler.getInstance(app);
		account = ReflectionHelpers.getStaticField(DataHandler.class, "account");
	}

	/**
	 * record(1) is the newest kept call and record(3) the third newest; the server keeps only
	 * Record* methods, so saves, loads and queries in between do not shift the count.
	 */
	private Map<String, String> record(int fromEnd) {
		List<Map<String, String>> records = server.getRecords();
		return records.get(records.size() - fromEnd);
	}

	@Test
	public void sessionStatistics() throws Exception {
		assertTrue(handler.AppStart());
		Map<String, String> start = record(1);
		assertEquals("RecordStartInfo", start.get("method"));
		assertEquals("10001", start.get("appId"));
		assertEquals("1", start.get("fid"));
		// The token can be recomputed because EncryptToolkit.encrypt is AES/ECB with a key from
		// SHA-256 of the app id, so the same account and app id give the same text.
		assertEquals(EncryptToolkit.encrypt(account, "10001"), start.get("userToken"));

		ReflectionHelpers.setField(handler, "sessionPause", 0L);
		assertTrue(handler.AppPause());
		assertEquals(start.get("flag"), record(1).get("flag"));
		// resumed within 30 s: the session goes on and nothing is posted
		assertFalse(handler.AppResume());
		assertEquals("RecordPauseInfo", record(1).get("method"));

		// Backdating the pause by 31 s puts the resume past the 30 s window, so it counts as a new
		// session, returns true and posts RecordResumeInfo.
		ReflectionHelpers.setField(handler, "sessionPause", System.currentTimeMillis() - 31000);
		assertTrue(handler.AppResume());
		assertEquals("RecordResumeInfo", record(1).get("method"));
	}

	@Test
	public void paymentStatistics() throws Exception {
		assertTrue(handler.PayStart(3, 600));
		assertTrue(handler.PayEnd(3, 600, DataHandler.PAYSUCCESS));
		assertTrue(handler.RecordPayInfo(600));
		// The three calls post three records: record(3) is PayStart, record(2) is PayEnd and
		// record(1) is RecordPayInfo; start and end share a flag, and PAYSUCCESS is posted as
		// status 1.
		Map<String, String> start = record(3);
		Map<String, String> end = record(2);
		assertEquals("RecordPayStart", start.get("method"));
		assertEquals("600", start.get("fee"));
		assertEquals(start.get("flag"), end.get("flag"));
		assertEquals("1", end.get("status"));
		assertEquals("RecordPayInfo", record(1).get("method"));
	}

	@Test
	public void cloudSave() throws Exception {
		assertTrue(handler.SaveAppData(1, "level=3&coins=20"));
		assertEquals("level=3&coins=20", handler.LoadAppData(1));
		try {
			// Slot 99 was never saved, so the server answers EMPTYDATA and LoadAppData throws,
			// leaving that code in getReceiveCode.
			handler.LoadAppData(99);
			fail("data that was never saved");
		} catch (DataNetException e) {
			assertEquals(DataHandler.EMPTYDATA, handler.getReceiveCode());
		}
	}

	@Test
	public void leaderboardAppendsOrReplaces() throws Exception {
		// On type 2, rival saves 300; this account saves 200, which replaces because it has no
		// score yet, then 150 with append, giving 350 and rank 1. Saving 100 without append
		// replaces 350, so rival's 300 leads, GetScoreList(2, 1) cuts the list to one row, and the
		// rank is 2: one plus the count of strictly higher scores.
		ReflectionHelpers.setStaticField(DataHandler.class, "account", "rival");
		assertTrue(handler.SaveScore(2, 300, false));
		ReflectionHelpers.setStaticField(DataHandler.class, "account", account);
		assertTrue(handler.SaveScore(2, 200, false));
		assertTrue(handler.SaveScore(2, 150, true));
		assertArrayEquals(new String[] { account, "350" }, handler.GetScoreListForUnity(2, 10)[0].getArray());
		assertArrayEquals(new String[] { "1", "350" }, handler.GetRankAndScore(2));

		assertTrue(handler.SaveScore(2, 100, false));
		String[][] list = handler.GetScoreList(2, 1);
		assertEquals(1, list.length);
		assertArrayEquals(new String[] { "rival", "300" }, list[0]);
		assertArrayEquals(new String[] { "2", "100" }, handler.GetRankAndScore(2));
	}

	@Test
	public void asyncSaveScoreKeepsAppend() throws Exception {
		assertTrue(handler.SaveScore(3, 40, false));
		handler.AsyncSaveScore(3, 2, true);
		// AsyncSaveScore gives no result, so the test polls every 100 ms for about 5 s until the
		// score leaves 40; append adds 2, giving 42.
		String score = "40";
		for (int i = 0; i < 50 && score.equals("40"); i++) {
			Thread.sleep(100);
			score = handler.GetRankAndScore(3)[1];
		}
		assertEquals("42", score);
	}

	@Test
	public void serverTime() throws Exception {
		assertTrue(handler.getCurrTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void networkAndLastAnswer() throws Exception {
		// After a call the handler keeps the server's raw JSON reply and its Result code; with no
		// active network the calls fail and it keeps a fixed text with PARSEFAILED.
		assertTrue(handler.isConnect());
		handler.getCurrTime();
		assertEquals(DataHandler.SUCCESS, handler.getReceiveCode());
		assertTrue(handler.getReceiveString().startsWith("{"));

		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			assertFalse(handler.isConnect());
			assertFalse(handler.AppStart());
			assertEquals(null, handler.getCurrTime());
			assertEquals("The network unavailable", handler.getReceiveString());
			assertEquals(DataHandler.PARSEFAILED, handler.getReceiveCode());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	@Test
	public void startsWithoutServiceKeysInManifest() throws Exception {
		// Removing SERVICE_FID and clearing the cached dataHandle makes getInstance build a new
		// handler, which must still post appId 10001; clearing again afterwards stops later tests
		// from reusing that handler.
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("SERVICE_FID");
		ReflectionHelpers.setStaticField(DataHandler.class, "dataHandle", null);
		try {
			assertTrue(DataHandler.getInstance(app).AppStart());
			assertEquals("10001", record(1).get("appId"));
		} finally {
			ReflectionHelpers.setStaticField(DataHandler.class, "dataHandle", null);
		}
	}
}
