/*
 * Fetches the server's current promoted activity each time the service is started, and shows a
 * notification when that activity is not already stored in the local database. onStartCommand
 * calls getActivity, which builds a request from the cached or newly computed device type and the
 * user id and posts it asynchronously. The reply reaches mOnHttpCompletedListener, which passes a
 * usable detail to checkNotify. checkNotify calls createNotify only when its lookup finds no
 * stored row. mNm is set in onCreate, which runs before any onStartCommand, so it is ready when a
 * reply arrives.
 */
package com.lorlaro.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.yhhj.ActivityDetail;
import com.lorlaro.model.yhhj.ActivityPutBean;
import com.lorlaro.phone.BookApplication;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.yhhj.VoteActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;

/**
 * 新活动的自动同步服务
 * 
 */
public class ActivityService extends Service {
	public static final String TAG = "ActivityService";
	PendingIntent mPd;
	/**
	 * Fixed notification id, so each new activity notification replaces the one already shown
	 * instead of stacking.
	 */
	static final int mId = 0xffff;
	NotificationManager mNm;

	PostAsyncTask.OnHttpCompletedListener mOnHttpCompletedListener = new PostAsyncTask.OnHttpCompletedListener() {
		@Override
		public void onCompleted(IData bean) {
			// Replies of any other type are ignored, and a detail without a command name counts as
			// no activity.
			if (bean instanceof ActivityPutBean) {
				ActivityPutBean pb = (ActivityPutBean) bean;
				ActivityDetail ad = pb.getDetail();
				if (ad != null && ad.getCmdName() != null) {
					Log.i(TAG, "Put Activity.");
					checkNotify(ad);
				} else {
					Log.i(TAG, "No Activity.");
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent i) {
		// Returning null means the service cannot be bound and runs only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "ActivityService has created.");
		initNotify();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "ActivityService has started.");
		// Every start sends a new request, including repeated starts while the service is already
		// running.
		getActivity();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 重新获取在线的活动
	 */
	private void getActivity() {
		Map<String, String> params = new HashMap<String, String>();
		BookApplication ba = (BookApplication) getApplicationContext();
		String type = ba.getDeviceType();
		// The device type is computed from the screen only once, because resolution stores it in
		// the application and later calls reuse it.
		if (TextUtils.isEmpty(type))
			type = resolution();
		params.put("deviceType", type);
		params.put("userId", ba.getUserId_2());

		PostAsyncTask task = new PostAsyncTask(getBaseContext(),
				ActivityPutBean.class, Constants.SERVER_ADDR);
		// The request runs from a service with no screen of its own, so no loading indicator is
		// shown.
		task.showLoading(false);
		task.setOnHttpCompletedListener(mOnHttpCompletedListener);
		String cmd = Utils.joinStringBuffer("activityListSong", params);
		Log.i(TAG, "cmd:" + cmd);
		task.execute(cmd);
	}

	/**
	 * 判断是否新活动或者是新上过的活动，如果是新活动则显示通知提示
	 * 
	 * @param ad
	 */
	private void checkNotify(ActivityDetail ad) {
		DbUtils db = DbUtils.create(getBaseContext(), "lorlaro.db");
		db.configAllowTransaction(true);
		try {
			// Looks for a stored row that matches this detail; a match means the activity was seen
			// before, and it is only logged.
			ActivityDetail itemImported = db.findFirst(ad);
			Log.i(TAG, "has activity puted ? "
					+ (itemImported != null ? true : false));
			if (itemImported == null) {// 从在线活动表中取不到跟自己业务数据相关的数据
				createNotify(ad);
			} else {
				Log.i(TAG, "Entiy from database : " + itemImported.toString());
			}
		} catch (DbException e) {
			// On a database error the failure is only printed and no notification appears.
			e.printStackTrace();
		}

	}

	private void initNotify() {
		mNm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * 生成通知信息
	 * 
	 * @param activity
	 */
	private void createNotify(ActivityDetail activity) {
		Intent it = new Intent(this, VoteActivity.class);
		it.putExtra("activity", activity);
		it.putExtra("is_put_activity", true);
		mPd = PendingIntent.getActivity(getBaseContext(), 0, it,
				Intent.FLAG_ACTIVITY_NEW_TASK);

		Notification nf = new Notification();
		nf.icon = R.drawable.ic_launcher;
		nf.tickerText = activity.getAName();
		// Auto-cancel removes the notification once the user taps it, and VoteActivity then opens
		// with the detail and the is_put_activity flag.
		nf.flags |= Notification.FLAG_AUTO_CANCEL;
		nf.setLatestEventInfo(getBaseContext(), activity.getAName(),
				activity.getCname(), mPd);
		mNm.notify(mId, nf);
	}

	/**
	 * 根据当前屏幕的宽高比获取设备类型 deviceType，并保存到应用中
	 */
	private String resolution() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		WindowManager mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);
		mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		int width = mDisplayMetrics.widthPixels;
		int height = mDisplayMetrics.heightPixels;
		// 屏幕的宽高比
		double rate = (double) width / height;
		// 宽高比 4:3
		double defaultRate = 4.0d / 3.0d;
		// 宽高比 16:9
		double changeRate = 16.0d / 9.0d;
		// Another example: 1024x768 gives a rate of 1.33, equal to 4:3, so the result is "7"; a
		// tie also falls to the else branch and yields "7".
		String type = "";
		// The nearer of the two shapes wins: "8" for 16:9 (e.g. 1280x800, rate 1.6), "7" for 4:3.
		if (Math.abs(rate - defaultRate) > Math.abs(rate - changeRate)) {
			type = "8";
		} else {
			type = "7";
		}
		 ((BookApplication) getApplication()).setDeviceType(type);
		return type;
	}

}
