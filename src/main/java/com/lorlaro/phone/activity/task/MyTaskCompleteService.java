/*
 * Polls the server every ten minutes for a newly completed task and, when the reply carries a
 * detail, opens MytaskAlertActivity with a congratulation message built from it. The TimerTask
 * only posts a message to the Handler, and handleMessage starts the request. One parameter map is
 * shared: onCreate puts the fixed fields, while onStartCommand and getCompletedTask each overwrite
 * userId. The static fields let other screens trigger a check at once through runMyTimertask or
 * stop polling through cancelMyService.
 */
package com.lorlaro.phone.activity.task;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.task.MytaskCompleteBean;
import com.lorlaro.model.task.MytaskCompleteDetail;
import com.lorlaro.phone.BookApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MyTaskCompleteService extends Service {
	
	/**
	 * Set in onCreate; the static methods and the reply listener use it as the service Context.
	 */
	private static MyTaskCompleteService mService = null;
	
	/**
	 * Kept static so runMyTimertask can call run() directly, which posts the same message the
	 * timer does.
	 */
	private static TimerTask timerTask;
	private Timer timer = new Timer();
	private Map<String, String> params = new HashMap<String, String>();
	@Override
	public void onCreate() {
		super.onCreate();
		mService = this;
		params.put("deviceType", "7");
		params.put("toRead", "1");
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// 需要做的事:发送消息
				handler.sendEmptyMessage(Integer.MAX_VALUE);
			}
		};
		timer.schedule(timerTask, 2000, 10 * 60 * 1000); // 表示2000毫秒之后，每隔10分钟发送一次
	}

	private void getCompletedTask() {
		// Takes the user id from the application on every poll, replacing the one onStartCommand
		// stored from the intent.
		params.put("userId", ((BookApplication) getApplication()).getUserId_2());
		PostAsyncTask task = new PostAsyncTask(mService,MytaskCompleteBean.class,Constants.SERVER_ADDR,new PostAsyncTask.OnHttpCompletedListener(){

			@Override
			public void onCompleted(IData data) {
				if(data instanceof MytaskCompleteBean){
					MytaskCompleteBean bean = (MytaskCompleteBean) data;
					MytaskCompleteDetail detail = bean.getDetail();
					if(detail != null){
						Intent intent = new Intent(mService,MytaskAlertActivity.class);
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						// NEW_TASK is required to start an activity from a Service context.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The key is spelled matask_content and must match the one
						// MytaskAlertActivity reads.
						intent.putExtra("matask_content", "恭喜你，完成任务“"+detail.getTname()+"”，获得了"+detail.getGains()+"个智慧果!");
						startActivity(intent);
					}
				}
			}
			
		});
		task.showLoading(false);
		task.execute(new String[]{Utils.joinStringBuffer("userTask", params)});
	}
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Integer.MAX_VALUE) { // 后台计算要做的事
				getCompletedTask();
			}
		}
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 *执行任务
	 */
	public static void runMyTimertask(){
		timerTask.run();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			String userId = intent.getStringExtra("login_user_id");
			params.put("userId", userId);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 取消后台service
	 */
	public static void cancelMyService(){
		if(mService != null){
			mService.stopSelf();
		}
		if(timerTask != null && !timerTask.cancel()){
			timerTask.cancel();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer drops its scheduled task, so no further timed polls run.
		timer.cancel();
		Log.d("mytaskservice", "Destroy>>>>>>>>>>>>>");
	}
}
