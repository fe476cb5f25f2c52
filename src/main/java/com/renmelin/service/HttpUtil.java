/*
 * Checks for an active network and sends form-encoded HTTP POST requests, returning the response
 * body as bytes. isConnect looks up the active network and sets the isProxy flag when the network
 * is mobile and a default proxy host and port exist. openUrl reads that flag to route its request
 * through the same proxy, so isConnect has to run before openUrl for the proxy to apply. openUrl
 * is synchronized on the instance, so concurrent calls on one HttpUtil run one after another.
 */
package com.renmelin.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class HttpUtil {
	

	private static String TAG = HttpUtil.class.getSimpleName();

	/**
	 * Application Context
	 */
	private Context context = null;
	/**
	 * Proxy flag
	 */
	private boolean isProxy = false;
	
	public HttpUtil(Context context){
		this.context = context;
	}
	
	/**
	 * is network be connect
	 * @return
	 */
	public boolean isConnect(){
		// Starts true and turns false only when there is no active network; a mobile network
		// without a proxy still counts as connected.
		boolean isConnect = true;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo(); 
		if(info != null) {
			String type = info.getTypeName().toUpperCase();		// Check connect type
			if(type.equals("MOBILE")){
				// WAP
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getPort(context);
				if(host != null && port != -1) isProxy = true;
			}
		}else isConnect = false;
		return isConnect;
	}

	/**
	 * HttpNetWork open
	 * @param url
	 * @param postData
	 * @return
	 */
	public synchronized byte[] openUrl(String url, List<NameValuePair> postData) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Set TimeOut
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 45 * 1000);
			// If PROXY ip and port != null then set proxy ip and port (WAP)
			if (isProxy) {
				// Host and port are read again here rather than kept from isConnect, and the proxy
				// is set only if both are still present.
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getPort(context);
				if (host != null && port != -1) {
					HttpHost proxy = new HttpHost(host, port);
					httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
			HttpPost httpMethod = new HttpPost(url);
			// With null postData the POST is sent with no body.
			if (postData != null) httpMethod.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));

			HttpResponse httpResponse = httpClient.execute(httpMethod);
			int response_code = httpResponse.getStatusLine().getStatusCode();
			// Only status 200 returns the body; any other status returns the text HttpCode[code],
			// for example HttpCode[404], so callers tell the two apart by content.
			if (response_code == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				ByteArrayOutputStream httpbaos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int readLen = 0;
				// Copies 1024-byte chunks until read returns -1 at end of stream.
				while ((readLen = is.read(buffer)) > 0) {
					httpbaos.write(buffer, 0, readLen);
				}
				return httpbaos.toByteArray();
			} else {
				// Error code response \u53ef\u4EE5\u901A\u8FC7 response code \u6765\u5224\u65AD
				return ("HttpCode" + "[" + response_code + "]").getBytes();
			}
		} catch (Exception ex) {
			// Any failure, including timeouts and I/O errors, is logged here and ends in the null
			// return below.
			Log.e(TAG, "Exception:" + ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}
}
