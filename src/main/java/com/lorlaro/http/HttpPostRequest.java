/*
 * Sends a blocking POST whose body is chosen from the varargs, and returns the UTF-8 response text
 * only on status 200. It returns null for an odd-length pair list, a non-200 status or any
 * exception. A null params array sends no body, while an empty one sends an empty form.
 */
package com.lorlaro.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HttpPost网络请求
 * 
 */
public class HttpPostRequest {
	private Context mContext = null;
	private static final String TAG = "HttpPostRequest";
	private String mUrl = null;

	public HttpPostRequest(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	
	public String request(String... params) {
		String result = null;
		try {
			HttpClient httpClient = HttpEngine.getHttpClient(mContext);
			HttpEntityEnclosingRequestBase http = new HttpPost(mUrl);

			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			if (params != null) {
				int count = params.length;

				// A single argument is sent raw, so request("{\"a\":1}") posts exactly that text
				// as UTF-8.
				if (count == 1) {
					http.setEntity(new StringEntity(params[0], "UTF-8"));
				} else {
					// Arguments are name/value pairs: ("a","1","b","2") becomes a=1&b=2, while
					// ("a","1","b") returns null without sending.
					if (count % 2 != 0) {
						Log.e(TAG, "parames error.");
						return null;
					}

					for (int i = 0; i < count; i += 2) {
						nameValuePairList.add(new BasicNameValuePair(
								params[i], params[i + 1]));
					}
					http.setEntity(new UrlEncodedFormEntity(nameValuePairList,
							"UTF-8"));
				}
			}

			HttpResponse response = httpClient.execute(http);

			// Only exactly 200 counts as success, so other 2xx codes also give null.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				result = null;
				Log.d(TAG, "Error Response" + response.getStatusLine().toString());
			}
		} catch (IOException e) {
			result = null;
			Log.d(TAG, "http request error");
			e.printStackTrace();
		} catch (Exception e) {
			// result is only set after a successful read, so any other exception also leads to
			// null.
			Log.d(TAG, e.getMessage() + "");
		}

		return result;
	}
}
