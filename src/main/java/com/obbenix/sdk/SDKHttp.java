/*
 * Performs one POST request per instance on a new thread and passes the response body to a
 * listener. Require builds the instance, starts its thread and returns it at once. The listener
 * receives that same instance, so a caller can match a response to the request it stored. The
 * listener is called on the worker thread, with null as the result when the URL or the connection
 * fails.
 */
package com.obbenix.sdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class SDKHttp implements Runnable {
	
	/**
	 * Encodes as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c"; it returns "" only if the
	 * encoding were unsupported.
	 */
	public static String Encode(final String content) {
		String ret = "";
		try {
			ret = URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static SDKHttp Require(final String url, final SDKHttpListener callback, final Object userToken) {
		final SDKHttp ret = new SDKHttp(url, callback, userToken);
		// Returns before the request finishes; the callback may fire even before the caller stores
		// the returned handle.
		new Thread(ret).start();
		return ret;
	}
	
	private SDKHttp(final String address, final SDKHttpListener callback, final Object userToken) {
		Log.d(SDKPlatforms.LOG_TAG, "HTTP:" + address);
		url_ = address;
		listener_ = callback;
		userToken_ = userToken;
	}

	@Override
	public void run() {

		try {
			URL url = new URL(url_);
			connection_ = (HttpURLConnection) url.openConnection();

			// Only the connect timeout is set, at 5000 ms; no body is written even though the
			// method is POST.
			connection_.setConnectTimeout(5 * 1000);
			connection_.setRequestMethod("POST");

			InputStream inputStream = connection_.getInputStream();

			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();
			String line;

			// Lines are joined without separators, so a body of "a\nb" reaches the listener as
			// "ab".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			reader.close();
			Log.d("Unity_SDKHttp", sb.toString());
			if (listener_ != null) {
				// Called before the finally block disconnects, with the user token passed back
				// unchanged.
				listener_.OnHttpCallback(this, sb.toString(), userToken_);
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			if (listener_ != null) {
				listener_.OnHttpCallback(this, null, userToken_);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (listener_ != null) {
				listener_.OnHttpCallback(this, null, userToken_);
			}
		} finally {
			if (connection_ != null) {
				connection_.disconnect();
			}
		}
	}

	private HttpURLConnection connection_;
	private String url_;
	private SDKHttpListener listener_;
	private Object userToken_;
}
