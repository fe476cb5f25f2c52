/*
 * Reports app sessions, purchases, saved data and scores to a remote HTTP service, and reads back
 * saved data, score lists, rank and server time. A single instance builds the shared request
 * fields once from the device id or Wi-Fi MAC, manifest meta-data, and a token derived from both.
 * Each call adds its own fields, posts through HttpUtil and reads a JSON reply whose Result must
 * be SUCCESS. The Async methods run these calls on new threads through TaskRunnable, which
 * serialises them on the instance lock. Session and pay flags set by the start calls are reused by
 * the matching pause and end calls.
 */
package com.renmelin.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataHandler {
	/**
	 * These codes are compared with the reply's Result field; PARSEFAILED is produced locally by
	 * getReceiveCode when the last reply has no readable Result.
	 */
	public static final int PARSEFAILED = -1;
	public static final int SUCCESS = 0;
	public static final int PARAMERROR = 1;
	public static final int AUTHENTICATIONFAILED = 2;
	public static final int ACCOUNTERROR = 3;
	public static final int EMPTYDATA = 4;
	public static final int SERVERERROR = 5;
	/**
	 * The payment status values share numbers with the result codes above, for example PAYSUCCESS
	 * and PARAMERROR are both 1.
	 */
	public static final int PAYSUCCESS = 1;
	public static final int PAYFAIL = 2;
	public static final int PAYCANCEL = 3;
	private static final String TAG = DataHandler.class.getSimpleName();
	private static final String SERVICEURL = "http://data.stats.example/HttpDataService/HttpService/";
	/**
	 * Task selectors read by TaskRunnable.run; each Async method passes exactly one of them.
	 */
	private static final int DATA_STARTAPP = 0;
	private static final int DATA_RESUME = 1;
	private static final int DATA_PAUSE = 2;
	private static final int DATA_PAYSTART = 3;

	private static final int DATA_PAYEND = 4;
	private static final int DATA_SAVEAPPDATA = 5;
	private static final int DATA_SAVESCORE = 6;
	/**
	 * Static identity fields filled by initParams and sent with every request by getParams.
	 */
	private static String account = "";
	private static String appId = "";
	private static String fid = "";
	private static String userToken = "";
	private static DataHandler dataHandle = null;
	/**
	 * Set by PayStart and sent again by PayEnd, so an end report pairs with the latest start.
	 */
	private String payflag = "";
	/**
	 * Holds the body or status text of the last openUrl call, shared across threads;
	 * getReceiveCode parses it.
	 */
	private String receiveString = "";
	/**
	 * The session flag is "s" plus the current time string. It is renewed on start and on a resume
	 * after a long pause, and reused by pause reports.
	 */
	private String sessionflag = "";
	/**
	 * A resume starts a new session only after a longer pause. For example, 31 s after the last
	 * pause report gives 31000 > 30000 and reports, while 20 s does not.
	 */
	private int sessionContinueSeconds = 30;
	/**
	 * Milliseconds of the last pause report, or of the last new session opened by a resume. It
	 * stays 0 until the first pause, which stops AppResume from reporting.
	 */
	private long sessionPause = 0;
	private Context context = null;
	private HttpUtil httpUtil = null;

	private DataHandler(Context context) {
		this.context = context;
		httpUtil = new HttpUtil(this.context);
		initParams();
	}

	/**
	 * Lazy singleton without locking; the first caller's context is kept and later contexts are
	 * ignored.
	 */
	public static DataHandler getInstance(Context context) {
		if (dataHandle == null) {
			dataHandle = new DataHandler(context);
		}
		return dataHandle;
	}

	/**
	 * A fresh list is built on each call so callers can append their own fields without affecting
	 * other requests.
	 */
	private List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId", appId));
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("userToken", userToken));
		params.add(new BasicNameValuePair("model", Build.MODEL != null ? Build.MODEL
				: ""));
		params.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
		return params;
	}

	/**
	 * Returns null both when offline and when HttpUtil gives no bytes; receiveString records which
	 * case happened ("null" versus the network message).
	 */
	private byte[] openUrl(String url, List<NameValuePair> postData) {
		byte[] bytes;
		if (httpUtil.isConnect()) {
			bytes = httpUtil.openUrl(url, postData);
			if (bytes != null) {
				receiveString = new String(bytes);
			} else {
				receiveString = "null";
			}
		} else {
			receiveString = "The network unavailable";
			bytes = null;
		}
		return bytes;
	}

	public boolean isConnect() {
		return httpUtil.isConnect();
	}

	/**
	 * Fire-and-forget: each Async method starts a new thread and discards the result, so failures
	 * reach only the log through TaskRunnable.
	 */
	public void AsyncStartApp() {
		Thread thread = new Thread(new TaskRunnable(DATA_STARTAPP));
		thread.start();
	}

	public void AsyncResumeApp() {
		Thread thread = new Thread(new TaskRunnable(DATA_RESUME));
		thread.start();
	}

	public void AsyncPauseApp() {
		Thread thread = new Thread(new TaskRunnable(DATA_PAUSE));
		thread.start();
	}

	/**
	 * Arguments travel as strings in varMap and are parsed back to numbers in TaskRunnable.run.
	 */
	public void AsyncPayStart(int point, int fee) {
		HashMap<String, String> varMap = new HashMap<String, String>();
		varMap.put("point", String.valueOf(point));
		varMap.put("fee", String.valueOf(fee));
		Thread thread = new Thread(new TaskRunnable(DATA_PAYSTART, varMap));
		thread.start();
	}

	public void AsyncPayEnd(int point, int fee, int status) {
		HashMap<String, String> varMap = new HashMap<String, String>();
		varMap.put("point", String.valueOf(point));
		varMap.put("fee", String.valueOf(fee));
		varMap.put("status", String.valueOf(status));
		Thread thread = new Thread(new TaskRunnable(DATA_PAYEND, varMap));
		thread.start();
	}

	public void AsyncSaveAppData(int type, String data) {
		HashMap<String, String> varMap = new HashMap<String, String>();
		varMap.put("type", String.valueOf(type));
		varMap.put("data", data);
		Thread thread = new Thread(new TaskRunnable(DATA_SAVEAPPDATA, varMap));
		thread.start();
	}

	/**
	 * The map key here is "isAppend", but SaveScore posts the value under "append".
	 */
	public void AsyncSaveScore(int type, int score, boolean isAppend) {
		HashMap<String, String> varMap = new HashMap<String, String>();
		varMap.put("type", String.valueOf(type));
		varMap.put("score", String.valueOf(score));
		varMap.put("isAppend", String.valueOf(isAppend));
		Thread thread = new Thread(new TaskRunnable(DATA_SAVESCORE, varMap));
		thread.start();
	}

	/**
	 * Starts a new session flag before posting. Returns true only if Result is SUCCESS and
	 * Description ends with "Success", and false when no bytes came back. Any other Result throws
	 * DataNetException. The request methods below handle replies the same way.
	 */
	public boolean AppStart() throws DataNetException, JSONException {
		String url = SERVICEURL + "RecordStartInfo";
		sessionflag = "s" + Util.getCurTimeStr();
		boolean bSuccess = false;
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("flag", sessionflag));
		byte[] data = openUrl(url, params);
		if (data != null) {
			JSONObject jo = new JSONObject(new String(data));
			if (jo.getInt("Result") == SUCCESS) {
				bSuccess = jo.getString("Description").endsWith("Success");
			} else {
				throw new DataNetException("HTTP DATA SERVICE Exception");
			}
		}
		return bSuccess;
	}

	public boolean AppResume() throws DataNetException, JSONException {
		String url = SERVICEURL + "RecordResumeInfo";
		boolean bSuccess = false;
		// Skipped, returning false, if no pause has been recorded or the pause lasted at most
		// sessionContinueSeconds. For example, paused at t=0 and resumed at t=45000 ms exceeds
		// 30000, so it reports.
		if (sessionPause != 0
				&& (System.currentTimeMillis() - sessionPause) > (sessionContinueSeconds * 1000)) {
			// Resetting the pause time stops a second resume right after this one from reporting
			// again.
			sessionPause = System.currentTimeMillis();
			sessionflag = "s" + Util.getCurTimeStr();
			List<NameValuePair> params = getParams();
			params.add(new BasicNameValuePair("flag", sessionflag));
			byte[] data = openUrl(url, params);
			if (data != null) {
				JSONObject jo = new JSONObject(new String(data));
				if (jo.getInt("Result") == SUCCESS) {
					bSuccess = jo.getString("Description").endsWith("Success");
				} else {
					throw new DataNetException("HTTP DATA SERVICE Exception");
				}
			}
		}
		return bSuccess;
	}

	public boolean AppPause() throws DataNetException, JSONException {
		String url = SERVICEURL + "RecordPauseInfo";
		boolean bSuccess = false;
		// A pause within 5 s of the last recorded pause or new session is dropped. While
		// sessionPause is still 0, the first pause always passes.
		if (System.currentTimeMillis() - sessionPause > 5000) {
			sessionPause = System.currentTimeMillis();
			List<NameValuePair> params = getParams();
			params.add(new BasicNameValuePair("flag", sessionflag));
			byte[] data = openUrl(url, params);
			if (data != null) {
				JSONObject jo = new JSONObject(new String(data));
				if (jo.getInt("Result") == SUCCESS) {
					bSuccess = jo.getString("Description").endsWith("Success");
				} else {
					throw new DataNetException("HTTP DATA SERVICE Exception");
				}
			}
		}
		return bSuccess;
	}

	/**
	 * Sends only the fee, with no flag. TaskRunnable has no case for this method.
	 */
	public boolean RecordPayInfo(int fee) throws DataNetException,
			JSONException {
		String url = SERVICEURL + "RecordPayInfo";
		boolean bSuccess = false;
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("fee", String.valueOf(fee)));
		byte[] data = openUrl(url, params);
		if (data != null) {
			JSONObject jo = new JSONObject(new String(data));
			if (jo.getInt("Result") == SUCCESS) {
				bSuccess = jo.getString("Description").endsWith("Success");
			} else {
				throw new DataNetException("HTTP DATA SERVICE Exception");
			}
		}
		return bSuccess;
	}

	public boolean PayStart(int point, int fee) throws DataNetException,
			JSONException {
		String url = SERVICEURL + "RecordPayStart";
		// The new pay flag is "p" plus the current time string, and PayEnd reuses it.
		payflag = "p" + Util.getCurTimeStr();
		boolean bSuccess = false;
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("flag", payflag));
		params.add(new BasicNameValuePair("point", String.valueOf(point)));
		params.add(new BasicNameValuePair("fee", String.valueOf(fee)));
		byte[] data = openUrl(url, params);
		if (data != null) {
			JSONObject jo = new JSONObject(new String(data));
			if (jo.getInt("Result") == SUCCESS) {
				bSuccess = jo.getString("Description").endsWith("Success");
			} else {
				throw new DataNetException("HTTP DATA SERVICE Exception");
			}
		}
		return bSuccess;
	}

	public boolean PayEnd(int point, int fee, int status)
			throws DataNetException, JSONException {
		String url = SERVICEURL + "RecordPayEnd";
		boolean bSuccess = false;
		List<NameValuePair> params = getParams();
		// Reuses the flag of the latest PayStart, or sends an empty string if none has run yet.
		params.add(new BasicNameValuePair("flag", payflag));
		params.add(new BasicNameValuePair("point", String.valueOf(point)));
		params.add(new BasicNameValuePair("fee", String.valueOf(fee)));
		params.add(new BasicNameValuePair("status", String.valueOf(status)));
		byte[] data = openUrl(url, params);
		if (data != null) {
			JSONObject jo = new JSONObject(new String(data));
			if (jo.getInt("Result") == SUCCESS) {
				bSuccess = jo.getString("Description").endsWith("Success");
			} else {
				throw new DataNetException("HTTP DATA SERVICE Exception");
			}
		}
		return bSuccess;
	}

	public boolean SaveAppData(int type, String data) throws DataNetException,
			JSONException {
		String url = SERVICEURL + "SaveAppData";
		boolean bSuccess = false;
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("data", data));
		byte[] rdata = openUrl(url, params);
		if (rdata != null) {
			JSONObject jo = new JSONObject(new String(rdata));
			if (jo.getInt("Result") == SUCCESS) {
				bSuccess = jo.getString("Description").endsWith("Success");
			} else {
				throw new DataNetException("HTTP DATA SERVICE Exception");
			}
		}
		return bSuccess;
	}

	/**
	 * Returns the Description text as the stored data, or "" when no bytes came back.
	 */
	public String LoadAppData(int type) throws DataNetException, JSONException {
		String url = SERVICEURL + "LoadAppData";
		String data = "";
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		byte[] rdata = openUrl(url, params);
		if (rdata != null) {
			JSONObject jo = new JSONObject(new String(rdata));
			if (jo.getInt("Result") == SUCCESS) {
				data = jo.getString("Description");
			} else {
				throw new DataNetException("HTTP DATA SERVICE Exception");
			}
		}
		return data;
	}

	public boolean SaveScore(int type, int score, boolean isAppend)
			throws DataNetException, JSONException {
		String url = SERVICEURL + "SaveScore";
		boolean bSuccess = false;
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("score", String.valueOf(score)));
		params.add(new BasicNameValuePair("append", String.valueOf(isAppend)));
		byte[] rdata = openUrl(url, params);
		if (rdata != null) {
			JSONObject jo = new JSONObject(new String(rdata));
			if (jo.getInt("Result") == SUCCESS) {
				bSuccess = jo.getString("Description").endsWith("Success");
			} else {
				throw new DataNetException("HTTP DATA SERVICE Exception");
			}
		}
		return bSuccess;
	}

	public String[][] GetScoreList(int type, int num)
			throws DataNetException, JSONException {
		String url = SERVICEURL + "GetScoreList";
		String[][] data = null;
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		params.add(new BasicNameValuePair("num", String.valueOf(num)));
		byte[] rdata = openUrl(url, params);
		if (rdata != null) {
			JSONObject jo = new JSONObject(new String(rdata));
			if (jo.getInt("Result") == SUCCESS) {
				// Description holds a JSON array as a string, so it is parsed a second time. Each
				// element becomes a {NickName, Score} row; for example
				// [{"NickName":"a","Score":7}] gives {{"a","7"}}.
				String arrayStr = jo.getString("Description");
				JSONArray ja = new JSONArray(arrayStr);
				data = new String[ja.length()][2];
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					data[i][0] = jsonObject.getString("NickName");
					data[i][1] = String.valueOf(jsonObject.getInt("Score"));
				}
			} else {
				throw new DataNetException("HTTP DATA SERVICE Exception");
			}
		}
		return data;
	}
	
	/**
	 * Wraps each row in a UnityArray; the result stays null when GetScoreList got no bytes.
	 */
	public UnityArray[] GetScoreListForUnity(int type, int num)
			throws DataNetException, JSONException {
		String[][] dataArr = GetScoreList(type,num);
		UnityArray[] uArr = null;
		if (dataArr != null) {
			uArr = new UnityArray[dataArr.length];
			for(int i=0;i<dataArr.length;i++){
				uArr[i] = new UnityArray(dataArr[i]);
			}
		}
		return uArr;
	}
	

	public String[] GetRankAndScore(int type) throws DataNetException,
			JSONException {
		String url = SERVICEURL + "GetRankAndScore";
		String[] data = null;
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		byte[] rdata = openUrl(url, params);
		if (rdata != null) {
			JSONObject jo = new JSONObject(new String(rdata));
			if (jo.getInt("Result") == SUCCESS) {
				String str = jo.getString("Description");
				// Description is itself a JSON object string, and the result is {Rank, Score} as
				// strings.
				JSONObject jsonObject = new JSONObject(str);
				data = new String[] {
						String.valueOf(jsonObject.getInt("Rank")),
						String.valueOf(jsonObject.getInt("Score")) };
			} else {
				throw new DataNetException("HTTP DATA SERVICE Exception");
			}
		}
		return data;
	}

	public String getCurrTime() throws DataNetException, JSONException {
		String url = SERVICEURL + "GetServerTime";
		String data = null;
		List<NameValuePair> params = getParams();
		byte[] rdata = openUrl(url, params);
		if (rdata != null) {
			JSONObject jo = new JSONObject(new String(rdata));
			if (jo.getInt("Result") == SUCCESS) {
				data = jo.getString("Description");
			} else {
				throw new DataNetException("HTTP DATA SERVICE Exception");
			}
		}
		return data;
	}

	public String getReceiveString() {
		return receiveString;
	}

	/**
	 * Parses the last reply again. Offline text or "null" is not JSON, so either one gives
	 * PARSEFAILED. The value only matches the caller's own request when calls are serialised, as
	 * they are in TaskRunnable.
	 */
	public int getReceiveCode() {
		int code = PARSEFAILED;
		try {
			code = new JSONObject(receiveString).getInt("Result");
		} catch (JSONException e) {
		}
		return code;
	}

	private void initParams() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		account = tm.getDeviceId();
		// The meta-data prefix is stripped, so "appid:123" becomes "123"; a missing key gives the
		// default "0000".
		appId = GetKEY("SERVICE_APPID").replace("appid:", "").trim();
		fid = GetKEY("SERVICE_FID").replace("fid:", "").trim();
		// If there is no device id, the account falls back to the Wi-Fi MAC without colons plus
		// "000". If the Wi-Fi info is null, the account stays null or empty.
		if (account == null || account.equals("")) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiMan.getConnectionInfo();
			if (info != null) {
				String macAddress = info.getMacAddress();
				account = macAddress.replace(":", "") + "000";
			}
		}
		// The token is derived from account and appId, and it stays empty if encryption throws.
		userToken = encryptAppCode(account, appId);
	}

	private static String encryptAppCode(String imeiCode, String appId) {
		String token = "";
		try {
			token = EncryptToolkit.encrypt(imeiCode, appId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Returns "0000" when the key is absent or the lookup throws. A null meta-data bundle throws
	 * inside the try and also gives "0000".
	 */
	private String GetKEY(String key) {
		String value = "0000";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			value = metaData.getString(key, value);
		} catch (Exception e) {
			Log.e(TAG, TAG + " initParams error");
			Log.e(TAG, e.getMessage());
		}
		return value;
	}

	/**
	 * Carries one task selector and its string arguments to a background thread.
	 */
	class TaskRunnable implements Runnable {
		private int what = -1;
		private HashMap<String, String> varMap = null;

		public TaskRunnable(int what) {
			this.what = what;
		}

		public TaskRunnable(int what, HashMap<String, String> varMap) {
			this.what = what;
			this.varMap = varMap;
		}

		public void run() {
			// Locking the outer instance runs tasks one at a time, so receiveString, the flags and
			// sessionPause are not interleaved. Methods called directly on the instance are not
			// covered by this lock.
			synchronized (DataHandler.this) {
				try {
					switch (what) {
					case DATA_STARTAPP:
						DataHandler.this.AppStart();
						break;
					case DATA_RESUME:
						DataHandler.this.AppResume();
						break;
					case DATA_PAUSE:
						DataHandler.this.AppPause();
						break;
					case DATA_PAYSTART:
						DataHandler.this.PayStart(Integer.parseInt(varMap
								.get("point")), Integer.parseInt(varMap.get("fee")));
						break;
					case DATA_PAYEND:
						DataHandler.this.PayEnd(Integer.parseInt(varMap
								.get("point")), Integer.parseInt(varMap.get("fee")),
								Integer.parseInt(varMap.get("status")));
						break;
					case DATA_SAVEAPPDATA:
						DataHandler.this.SaveAppData(Integer.parseInt(varMap
								.get("type")), varMap.get("data"));
						break;
					case DATA_SAVESCORE:
						DataHandler.this.SaveScore(Integer.parseInt(varMap
								.get("type")), Integer.parseInt(varMap
								.get("score")), Boolean.parseBoolean(varMap
								.get("isAppend")));
						break;
					}
				} catch (DataNetException e) {
					Util.printErr(TAG, "TaskRunnable DataNetException:["
							+ e.getMessage() + "]");
				} catch (JSONException e) {
					Util.printErr(TAG, "TaskRunnable JSONException:["
							+ e.getMessage() + "]");
				} catch (Exception e) {
					Util.printErr(TAG, "TaskRunnable Exception:[" + e.getMessage()
							+ "]");
				}
				// Logged after every task, including a skipped resume or pause, whose
				// receiveString is left over from an earlier request.
				Util.printStr(TAG, "WATH:" + what + " CODE:" + getReceiveCode()
						+ " RESULT:" + getReceiveString());
			}
		}
	}
}
