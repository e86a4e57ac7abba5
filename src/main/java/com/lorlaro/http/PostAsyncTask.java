package com.lorlaro.http;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorlaro.common.Utils;
import com.lorlaro.model.IData;
import com.lorlaro.model.ModelImpl;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.LoadingDialogActivity;
import com.lorlaro.views.ToastExt;

/**
 * AsyncTask POST请求
 * 
 */
public class PostAsyncTask extends AsyncTask<String, Integer, String> {

	public static final String TAG = "PostAsyncTask";

	public Context mContext;
	public Class<?> cls = null;
	public ModelImpl mode;
	private IData mData;
	public String mUrl;
	private boolean mShowLoading = true;// 是否需要显示dialog，默认为需要显示
	private OnHttpCompletedListener mOnHttpCompletedListener = null;
	private BaseHttpCompletedListener mBaseHttpCompletedListener = null;
	/**
	 * Shared by every PostAsyncTask so that one loading screen stays up until all requests that
	 * opened it have finished.
	 */
	public static int mRequestSize = 0;
	/**
	 * Whether this task raised mRequestSize; only then does it lower it again.
	 */
	private boolean mCounted = false;

	public PostAsyncTask(Context context, Class<?> cls, String url,
			OnHttpCompletedListener l) {
		mContext = context;
		this.cls = cls;
		mUrl = url;
		mOnHttpCompletedListener = l;
	}

	public PostAsyncTask(Context context, Class<?> cls, String url) {
		mContext = context;
		this.cls = cls;
		mUrl = url;
	}

	public PostAsyncTask(Context context, String url) {
		mContext = context;
		cls = null;
		mUrl = url;
	}

	boolean networkEnable = true;

	private int requestCode = -1;

	/**
	 * @param requestCode
	 *            the requestCode to set
	 */
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * @return the requestCode
	 */
	public int getRequestCode() {
		return requestCode;
	}

	public void showLoading(boolean t) {
		mShowLoading = t;
	}

	public void setOnHttpCompletedListener(OnHttpCompletedListener l) {
		mOnHttpCompletedListener = l;
	}

	public void setBaseHttpCompletedListener(BaseHttpCompletedListener l) {
		mBaseHttpCompletedListener = l;
	}

	/**
	 * Runs on both the background and the UI thread; the lock is on the class, like the counter.
	 */
	public void showDiaglog(boolean show) {
		Log.i(TAG, "Context = " + mContext.toString()
				+ ", show = " + show + ", mRequestSize = " + mRequestSize);
		synchronized (PostAsyncTask.class) {
			if (show) {
				if (mShowLoading) {
					// Counted only when the loading screen is shown, so a task with mShowLoading
					// false never raises the count.
					mRequestSize++;
					mCounted = true;
					Intent intent = new Intent(mContext,
							LoadingDialogActivity.class);
					mContext.startActivity(intent);
				}
			} else {
				// Only a task that raised the count lowers it, so a task that never showed the
				// loading screen does not close another task's.
				if (mCounted && mRequestSize > 0) {
					mRequestSize--;
					mCounted = false;
				}
				if (mRequestSize <= 0) {
					if (null != LoadingDialogActivity.SELF) {
						LoadingDialogActivity.SELF.finish();
					}

				}
			}
		}
	}

	/**
	 * Lowers the count when the task is cancelled, because onPostExecute does not run then.
	 */
	protected void onCancelled(String result) {
		showDiaglog(false);
		super.onCancelled();
	}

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
	protected String doInBackground(String... params) {
		String result = null;
		// With no network the loading screen is never opened and the count is not raised.
		if (!networkEnable)
			return result;
		// Called from the background thread, so the loading activity starts from there.
		showDiaglog(true);
		HttpPostRequest request = new HttpPostRequest(mContext, mUrl);
		result = request.request(params);
		return result;
	}

	/**
	 * 通知子线程中的消息
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Without cls nothing is parsed and no listener is called; the loading screen is still
		// closed.
		if (cls != null) {
			mode = new ModelImpl(cls);
			mData = mode.doParser(result);

			if (mOnHttpCompletedListener != null) {
				mOnHttpCompletedListener.onCompleted(mData);
			}

			if (mBaseHttpCompletedListener != null) {
				// Both overloads run: first the parsed data, then the raw string, each with the
				// same requestCode.
				mBaseHttpCompletedListener.onCompleted(mData, requestCode);
				mBaseHttpCompletedListener.onCompleted(result, requestCode);
			}
		}
		showDiaglog(false);
	}

	/**
	 * @param result
	 *            doInBackground的方法返回的结果 result case by your self.
	 */
	public IData doParser(String result) {
		// Ignores its argument and returns what onPostExecute last parsed.
		return mData;
	}

	/*****************************
	 * OnHttpCompletedListener
	 ***********************************/
	public interface OnHttpCompletedListener {
		public void onCompleted(IData result);
	}

	public interface BaseHttpCompletedListener {
		public void onCompleted(IData result, int requestCode);

		public void onCompleted(String result, int requestCode);
	}

	/**
	 * Empty defaults so a subclass overrides only the overloads it needs; being an inner class, it
	 * needs a PostAsyncTask instance to be created.
	 */
	public abstract class SimpleHttpCompletedListener implements
			BaseHttpCompletedListener {
		@Override
		public void onCompleted(IData result, int requestCode) {
		}

		@Override
		public void onCompleted(String result, int requestCode) {
		}
	}
}
