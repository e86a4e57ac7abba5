/*
 * Runs an HTTP GET off the UI thread and hands the result to a listener. onPreExecute checks
 * connectivity on the UI thread and sets networkEnable, which doInBackground reads to skip the
 * request or pass it to HttpGetRequest with the chosen type. onPostExecute gives image results to
 * the listener unchanged, and parses string results through ModelImpl when a class was supplied.
 * setType and the listener must be set before execute, since the background and post steps read
 * them.
 */
package com.lorlaro.http;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorlaro.common.Utils;
import com.lorlaro.model.IData;
import com.lorlaro.model.ModelImpl;
import com.lorlaro.phone.R;
import com.lorlaro.views.ToastExt;

/**
 * AsyncTask GET请求
 * 
 */
public class GetAsyncTask extends AsyncTask<String, Integer, Object> {

	protected Context mContext;

	protected Class<?> cls = null;
	public ModelImpl mode;
	private IData mData;
	public String mUrl;
	private OnHttpCompletedListener mOnHttpCompletedListener = null;
	/**
	 * Also passed to HttpGetRequest, so it decides both how the body is read and how onPostExecute
	 * delivers it.
	 */
	private int mType = TYPE_STRING;// 为了图片

	public static int TYPE_IMAGE = 0;
	public static int TYPE_STRING = 1;

	public GetAsyncTask(Context context, Class<?> cls, String url) {
		mContext = context;
		this.cls = cls;
		mUrl = url;
	}

	public GetAsyncTask(Context context, Class<?> cls, String url,
			OnHttpCompletedListener l) {
		mContext = context;
		this.cls = cls;
		mUrl = url;
		mOnHttpCompletedListener = l;
	}

	/**
	 * Without a class, string results reach no listener, because onPostExecute only notifies when
	 * cls is non-null.
	 */
	public GetAsyncTask(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setOnHttpCompletedListener(OnHttpCompletedListener l) {
		mOnHttpCompletedListener = l;
	}

	/**
	 * Written on the UI thread in onPreExecute, which AsyncTask runs before doInBackground reads
	 * it.
	 */
	boolean networkEnable = true;

	@Override
	protected void onPreExecute() {
		if (!Utils.isNetworkAvailable(mContext)) {
			networkEnable = false;
			String strMsg = mContext
					.getString(R.string.network_state_disconnected);
			ToastExt.makeText(mContext, strMsg,
					Toast.LENGTH_LONG).show();
		} else {
			networkEnable = true;
		}
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(String... params) {
		Object object = null;
		// With no network, null goes to onPostExecute, so the listener or parser still gets
		// called, with null.
		if (!networkEnable)
			return object;

		HttpGetRequest request = new HttpGetRequest(mContext, mUrl);
		request.setType(mType);
		object = request.request();
		return object;
	}

	/**
	 * 通知子线程中的消息
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// Image results skip model parsing, so the listener receives the Bitmap or null directly.
		if (mType == TYPE_IMAGE) {
			if (mOnHttpCompletedListener != null)
				mOnHttpCompletedListener.onCompleted(result);
		} else {
			if (cls != null) {
				mode = new ModelImpl(cls);
				mData = mode.doParser(result);

				if (mOnHttpCompletedListener != null)
					mOnHttpCompletedListener.onCompleted(mData);
			}
		}
	}

	/**
	 * @param result
	 *            doInBackground的方法返回的结果 result case by your self.
	 */
	public Object doParser(Object result) {
		// mData is set only in onPostExecute, so before that it returns null.
		if (mType == TYPE_IMAGE) {
			return result;
		} else {
			return mData;
		}
	}

	public interface OnHttpCompletedListener {
		public void onCompleted(Object result);
	}

}
