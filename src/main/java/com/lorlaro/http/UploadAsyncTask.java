/*
 * Uploads data through HttpUploadRequest on a worker thread while a shared loading activity is
 * open. mRequestSize counts, across all instances, the tasks that opened that screen, and mCounted
 * ensures each task lowers it at most once. The screen closes when the count reaches zero.
 * onPostExecute parses the result with ModelImpl when a class was given, notifies the listener and
 * then releases the loading screen. Unlike the GET and POST tasks, it does not check the network
 * first.
 */
package com.lorlaro.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorlaro.model.IData;
import com.lorlaro.model.ModelImpl;
import com.lorlaro.phone.dialog.LoadingDialogActivity;

/**
 * AsyncTask POST请求
 * 
 */
public class UploadAsyncTask extends AsyncTask<String, Integer, String> {
	public static final String TAG = "PostAsyncTask";

	public Context mContext;
	public Class<?> cls = null;
	public ModelImpl mode;
	private IData mData;
	public String mUrl;
	private boolean mShowLoading = true;// 是否需要显示dialog，默认为需要显示
	private OnHttpCompletedListener mOnHttpCompletedListener = null;
	/**
	 * Shared by every upload task and changed only under the class lock. For example, two showing
	 * tasks give 2, the first finishing leaves 1 and the screen open, and the second gives 0 and
	 * closes it.
	 */
	static int mRequestSize = 0;
	/**
	 * Whether this task raised mRequestSize; only then does it lower it again.
	 */
	private boolean mCounted = false;

	public UploadAsyncTask(Context context, Class<?> cls,
			String url, OnHttpCompletedListener l) {
		mContext = context;
		this.cls = cls;
		mUrl = url;
		mOnHttpCompletedListener = l;
	}

	public UploadAsyncTask(Context context, Class<?> cls, String url) {
		mContext = context;
		this.cls = cls;
		mUrl = url;
	}

	public UploadAsyncTask(Context context, String url) {
		mContext = context;
		cls = null;
		mUrl = url;
	}

	public void showLoading(boolean t) {
		mShowLoading = t;
	}

	public void setOnHttpCompletedListener(OnHttpCompletedListener l) {
		mOnHttpCompletedListener = l;
	}

	/**
	 * Called with true from the worker thread and with false from the UI thread, hence the lock on
	 * the class.
	 */
	public void showDiaglog(boolean show) {
		synchronized (UploadAsyncTask.class) {
			if (show) {
				if (mShowLoading) {
					mRequestSize++;
					mCounted = true;
					Intent intent = new Intent(mContext,
							LoadingDialogActivity.class);
					// NO_HISTORY keeps the loading screen off the back stack, and SINGLE_TOP
					// reuses it if already on top rather than stacking another.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					mContext.startActivity(intent);
				}
			} else {
				// A task with loading disabled never counted, so it decrements nothing but may
				// still close the screen when the count is zero.
				if (mCounted && mRequestSize > 0) {
					mRequestSize--;
					mCounted = false;
				}
				if (null != LoadingDialogActivity.SELF && mRequestSize <= 0) {
					LoadingDialogActivity.SELF.finish();
				}
			}
		}
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after cancel, so the loading screen is still
	 * released.
	 */
	protected void onCancelled(String result) {
		showDiaglog(false);
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;

		showDiaglog(true);
		HttpUploadRequest request = new HttpUploadRequest(mContext, mUrl);
		try {
			result = request.uploadFileByte(params);
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 通知子线程中的消息
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// With no class, the listener is skipped, but the loading screen is still released below.
		if (cls != null) {
			mode = new ModelImpl(cls);
			mData = mode.doParser(result);
			if (mOnHttpCompletedListener != null)
				mOnHttpCompletedListener.onCompleted(mData);
		}
		showDiaglog(false);
	}

	/**
	 * @param result
	 *            doInBackground的方法返回的结果 result case by your self.
	 */
	public IData doParser(String result) {
		// mData is only set in onPostExecute when cls is non-null; otherwise this returns null.
		return mData;
	}

	/*****************************
	 * OnHttpCompletedListener
	 ***********************************/
	public interface OnHttpCompletedListener {
		public void onCompleted(IData result);
	}
}
