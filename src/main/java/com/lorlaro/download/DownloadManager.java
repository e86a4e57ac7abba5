/*
 * Bound Android service that runs HTTP file downloads through one shared xUtils HttpUtils, keyed
 * by a caller-chosen id. Each active download is a DownloadService, registered in
 * mDownloadServiceList when it starts and removed on stop, failure or success. This means one id
 * can't run twice at once but can run again afterwards. Clients bind, call getService, then
 * download. The per-download callback passes every event to that download's listeners; with rename
 * set it downloads under a temporary name and moves the result to the requested path on success.
 */
package com.lorlaro.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lorlaro.common.MD5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManager extends Service{
	final String TAG = "DownloadService";
	
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Applied to the shared HttpUtils each time a client calls getService, so two requests run at
	 * once.
	 */
	private int mPoolSize = 2;
	HashMap<String,DownloadManager.DownloadService> mDownloadServiceList = new HashMap<String,DownloadManager.DownloadService>();
	HttpUtils http = new HttpUtils();

	public class LocalBinder extends Binder {
		public DownloadManager getService() {
			http.configRequestThreadPoolSize(mPoolSize);
			return DownloadManager.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId){
		Log.i(TAG, "onStartCommand flags:" + flags +", startId:" + startId);
		return START_STICKY;
	}

	/* DownloadService -- download a lorlaro item */
	public void download(String id, String url, String filepath, boolean rename,
			OnDownloadListener listener){
		// A request for an id already in progress is ignored, listener included; to follow a
		// running download, use getDownloadService and setOnDownloadListener.
		if(!mDownloadServiceList.containsKey(id)){
			new DownloadService().download(id, url, filepath, rename, listener);
		}
	}
	
	public void stopDownload(String id){
		DownloadService ds = getDownloadService(id);
		if(ds != null){
			ds.stop();
		}
	}
	
	public DownloadService getDownloadService(String id){
		return mDownloadServiceList.get(id);
	}
	
	public class DownloadService {
		ArrayList<OnDownloadListener> listener = new ArrayList<OnDownloadListener>();
		HttpHandler<File> handler = null;
		String id = null;
		String originFilePath = null;
		boolean rename = false;
		public void setOnDownloadListener(OnDownloadListener l){
			if(!listener.contains(l)){
				listener.add(l);
			}
		}
		
		public void deleteListener(OnDownloadListener l){
			listener.remove(l);
		}
		
		public void download(String id, String url, String filepath, boolean rename, OnDownloadListener listener){
			originFilePath = filepath;
			this.rename = rename;
			// download to a temporary name derived from the url; renamed back on success
			if(rename && filepath != null){
				int index = filepath.lastIndexOf("/") + 1;
				filepath = filepath.substring(0, index) + MD5.md5(url) + ".lorlaro";
			}
			if(!mDownloadServiceList.containsKey(id)){
				this.listener.add(listener);
				this.id = id;
				// The fourth argument passes the rename flag on; the download is entered in the
				// map only after the request has been issued.
				handler = http.download(url, filepath, true, rename, callBack);
				mDownloadServiceList.put(id, this);
			}
		}
		
		/**
		 * Only a started download is unregistered, and its listeners are not notified here.
		 */
		public void stop(){
			if(handler != null){
				handler.stop();
				mDownloadServiceList.remove(id);
			}
		}
		
		RequestCallBack<File> callBack = new  RequestCallBack<File>(){

			@Override
			public void onStart() {
				for(OnDownloadListener l : listener){
					l.onStart();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				for(OnDownloadListener l : listener){
					l.onLoading(total, current);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mDownloadServiceList.remove(id);
				for(OnDownloadListener l : listener){
					l.onFailure(error, msg);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Unregistering first lets a listener that reacts to success start the same id
				// again.
				mDownloadServiceList.remove(id);
				if(rename){
					File file = responseInfo.result;
					if(file != null){
						String newName = file.getAbsolutePath();
						// The move happens only while the result still has the temporary .lorlaro
						// name. renameTo's result is not checked, so responseInfo.result points at
						// the original path whether or not the move worked.
						if(newName.endsWith(".lorlaro")){
							File oldFile = new File(originFilePath);
							file.renameTo(oldFile);
							responseInfo.result = oldFile;
						}
					}
				}
				for(OnDownloadListener l : listener){
					l.onSuccess(responseInfo);
				}
			}
			
		};
	}
	
	public interface OnDownloadListener{

		public void onStart();
		public void onLoading(long total, long current);
		public void onFailure(HttpException error, String msg);
		public void onSuccess(ResponseInfo<File> responseInfo);
		
	}

}
