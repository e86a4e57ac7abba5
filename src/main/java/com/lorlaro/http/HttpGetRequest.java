/*
 * Performs a blocking GET with the client from HttpEngine. It returns a decoded Bitmap when the
 * type is image and the body as a UTF-8 string otherwise. It returns null on failure, and is
 * called from GetAsyncTask.doInBackground after setType.
 */
package com.lorlaro.http;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorlaro.common.MD5;
import com.lorlaro.common.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * HttpGet 网络请求
 *
 */
public class HttpGetRequest {
	private String mUrl = "";
	private Context mContext = null;
	private static final String TAG = "HttpGetRequest";
	private int mType = GetAsyncTask.TYPE_STRING;// 数据返回类型

	public HttpGetRequest(Context context, String url) {
		mContext = context;
		mUrl = url;

		Log.v(TAG, "Get请求数据的URL : " + mUrl);

	}

	public void setType(int type) {
		mType = type;
	}

	public Object request() {
		Object response = null;
		String cacheFile = Utils.getCachePath(mContext) + File.separator + MD5.md5(mUrl);// 文件信息

		try {
			HttpClient client = HttpEngine.getHttpClient(mContext);
			HttpGet get = new HttpGet(mUrl);

			HttpResponse httpResponse = client.execute(get);
			// The status code is only logged, so an error page's body is still returned or
			// decoded.
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(TAG, mUrl + ":status code = " + statusCode);
			if (mType == GetAsyncTask.TYPE_IMAGE) {
				// The whole body is buffered in memory first, and decodeStream yields null when
				// the bytes are not an image.
				InputStream is = new ByteArrayInputStream(EntityUtils.toByteArray(httpResponse.getEntity()));
				response = BitmapFactory.decodeStream(is);

			} else {
				response = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
			}
		} catch (IOException e) {
			response = null;
			Log.d(TAG, "http request error");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage() + "");
		}

		return response;
	}

}
