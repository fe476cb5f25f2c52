package example.stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the statistics service that com.renmelin.service.DataHandler posts to
 * (http://data.stats.example/HttpDataService/HttpService/&lt;Method&gt;), written from
 * DataHandler's calls alone. It keeps in memory what it is sent and answers
 * {"Result": code, "Description": text} from that. stubs/hosts points the name at 127.0.0.1.
 */
public class StatsServer implements HttpHandler {

	private static final String PATH = "/HttpDataService/HttpService/";
	private static final int SUCCESS = 0;
	private static final int PARAMERROR = 1;
	private static final int EMPTYDATA = 4;

	private final HttpServer server;
	private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
	// appId/account/type to the saved data
	private final Map<String, String> appData = new HashMap<String, String>();
	// appId/type to each account's score
	private final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();

	/** Listens on 127.0.0.1 port 80, the port that DataHandler's SERVICEURL implies. */
	public static StatsServer start() throws IOException {
		return new StatsServer();
	}

	private StatsServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext(PATH, this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The Record* calls kept so far, each its parameters and "method". */
	public synchronized List<Map<String, String>> getRecords() {
		return new ArrayList<Map<String, String>>(records);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring(PATH.length());
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JSONObject reply;
		try {
			reply = answer(method, params);
		} catch (RuntimeException | JSONException e) {
			reply = result(PARAMERROR, method + ": " + e);
		}
		byte[] answer = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private JSONObject answer(String method, Map<String, String> params) throws JSONException {
		String account = params.get("account");
		String user = params.get("appId") + "/" + account + "/" + params.get("type");
		String boardKey = params.get("appId") + "/" + params.get("type");
		Map<String, Integer> board = scores.get(boardKey);
		switch (method) {
		case "RecordStartInfo":
		case "RecordResumeInfo":
		case "RecordPauseInfo":
		case "RecordPayInfo":
		case "RecordPayStart":
		case "RecordPayEnd":
			params.put("method", method);
			records.add(params);
			return result(SUCCESS, method + " Success");
		case "SaveAppData":
			appData.put(user, params.get("data"));
			return result(SUCCESS, method + " Success");
		case "LoadAppData":
			String data = appData.get(user);
			return data == null ? result(EMPTYDATA, "No data") : result(SUCCESS, data);
		case "SaveScore":
			if (board == null) {
				board = new HashMap<String, Integer>();
				scores.put(boardKey, board);
			}
			int score = Integer.parseInt(params.get("score"));
			Integer old = board.get(account);
			board.put(account, "true".equals(params.get("append")) && old != null ? old + score : score);
			return result(SUCCESS, method + " Success");
		case "GetScoreList":
			List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>();
			if (board != null) list.addAll(board.entrySet());
			list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
			JSONArray array = new JSONArray();
			for (Map.Entry<String, Integer> entry : list.subList(0, Math.min(list.size(), Integer.parseInt(params.get("num"))))) {
				array.put(new JSONObject().put("NickName", entry.getKey()).put("Score", entry.getValue()));
			}
			return result(SUCCESS, array.toString());
		case "GetRankAndScore":
			Integer own = board == null ? null : board.get(account);
			if (own == null) return result(EMPTYDATA, "No score");
			int rank = 1;
			for (int other : board.values()) {
				if (other > own) rank++;
			}
			return result(SUCCESS, new JSONObject().put("Rank", rank).put("Score", own).toString());
		case "GetServerTime":
			return result(SUCCESS, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		default:
			return result(PARAMERROR, "Unknown method " + method);
		}
	}

	private static JSONObject result(int code, String description) {
		try {
			return new JSONObject().put("Result", code).put("Description", description);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
