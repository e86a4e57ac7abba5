/*
 * Offers an app update. The caller passes "update_url" and a "version_detail" parcel, and the
 * screen shows the new version, its HTML release notes and a download bar aimed at
 * Constants.BOOK_PATH plus the URL's file name. Pressing the update button starts that download. A
 * GOUP_RENEW_ACTION broadcast, or a download-finished broadcast for the same URL, posts a message
 * to handler. The handler offers the downloaded file to the package installer when it parses as a
 * package with this app's own name, then returns RESULT_CANCELED with "bubble_dismiss" and
 * finishes. The receiver lives from onCreate to onDestroy, where the download is also stopped.
 */
package com.lorlaro.phone.activity.UserSetting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.model.user.VersionDetail;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.phone.fragment.SettingsFragment;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ScaleView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class SettingGoupActivity extends BaseDialogActivity {

	private Context mContext;
	/**
	 * Where the update file is expected; set in onCreate and replaced by a finished download's
	 * path only when that path lies inside BOOK_PATH.
	 */
	private String mfilePath;

	public static final String GOUP_RENEW_ACTION = "goup_action";
	@ViewInject(R.id.setting_goup_btn)
	private ScaleButtonView goUpBtn;

	@ViewInject(R.id.goup_title)
	private TextView goupTitle;

	@ViewInject(R.id.goup_version)
	private TextView goupVersion;

	@ViewInject(R.id.goup_content)
	private WebView goupContent;

	@ViewInject(R.id.sv_progressBar)
	private ScaleView sv_progressbar;

	private VersionDetail detail = null;
	private String mUpdateUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_settings_goup);
		mContext = this;
		goupTitle.getPaint().setFakeBoldText(Boolean.TRUE);
		goUpBtn.setClickable(true);
		goUpBtn.requestFocus();
		goupVersion.setText("当前版本:" + Utils.getVersionName(this));
		// Both extras must be present; bundle, detail and mUpdateUrl are used below without
		// checks.
		Bundle bundle = getIntent().getExtras();

		mUpdateUrl = getIntent().getStringExtra("update_url");
		detail = bundle.getParcelable("version_detail");

		goupTitle.setText(getString(R.string.setting_go_up)
				+ getString(R.string.version_code_text)
				+ detail.getAppVersion());
		goupContent.getSettings().setJavaScriptEnabled(true);
		goupContent.getSettings().setDefaultTextEncodingName("UTF-8");
		goupContent.setBackgroundColor(Color.TRANSPARENT);
		// Concatenating with "" turns a null explanation into the text "null" rather than failing.
		goupContent.loadDataWithBaseURL(null, detail.getAppExplain() + "", "text/html",
				"utf-8", null);

		sv_progressbar.setRename(true);//表示可修改文件名
		sv_progressbar.setClickable(false);
		sv_progressbar.setSupportResume(false);
		int defaultProgress = 0;
		long bookSize = 10;
		// File name is the part after the last slash, e.g. "a/b/app.apk" gives "app.apk"; with no
		// slash the whole URL is used.
		String fileName = mUpdateUrl.substring(mUpdateUrl.lastIndexOf("/") + 1);
		mfilePath = Constants.BOOK_PATH + File.separator + fileName;
		sv_progressbar.setBookUrlAndLocalPath(mUpdateUrl, mfilePath);
		sv_progressbar.initDownloadState(bookSize, defaultProgress, false);
		sv_progressbar.setTag(R.id.main_view, "undownload");
		sv_progressbar.setImage(R.drawable.download_progress);
		
		registerBroadcastReceiver();
	}

	/**
	 * One receiver is registered under two filters; the single unregisterReceiver in onDestroy
	 * drops both.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter(GOUP_RENEW_ACTION);
		registerReceiver(mBroadcastReceiver, intentFilter);

		IntentFilter filter = new IntentFilter("action.book.download.finished");
		registerReceiver(mBroadcastReceiver, filter);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0x7fffffff) {
				PackageManager pm = getPackageManager();
				// The file is parsed as a package archive; a null result or another package name
				// skips the installer, but the result is still set and the screen still finishes.
				PackageInfo info = pm.getPackageArchiveInfo(mfilePath,
						PackageManager.GET_ACTIVITIES);
				if (info != null && getPackageName().equals(info.packageName)) {
					Intent i = new Intent();
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setAction(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(new File(mfilePath)),
							"application/vnd.android.package-archive");
					startActivity(i);
				}
				Intent intent = new Intent(SettingGoupActivity.this,SettingsFragment.class);
				intent.putExtra("bubble_dismiss", true);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		};
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String intentAction = intent.getAction();
			if (intentAction.equals(GOUP_RENEW_ACTION)) {
				handler.sendEmptyMessage(0x7fffffff);
			} else if ("action.book.download.finished"
					.equals(intentAction)) {

				String url = intent
						.getStringExtra("book_url");
				// Finish broadcasts for other URLs are ignored.
				if (mUpdateUrl.equals(url)) {
					String file = intent
							.getStringExtra("book_path");

					if (file != null && isInBookPath(file)) {
						mfilePath = file;
					}

					handler.sendEmptyMessage(0x7fffffff);
				}
			}
		}
	};

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test, and the trailing
	 * separator rejects BOOK_PATH itself and its siblings; with base /s/books, "/s/books/x.apk"
	 * passes while "/s/books/../x.apk" and "/s/booksX/x.apk" fail. An IOException counts as
	 * outside.
	 */
	private boolean isInBookPath(String path) {
		try {
			String base = new File(Constants.BOOK_PATH).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@OnClick(R.id.setting_goup_btn)
	public void goupVersion(View view) {
		// Does nothing without version details, and will not start while external storage is not
		// mounted.
		if (detail != null) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(mContext, "SD卡不可用", Toast.LENGTH_LONG).show();
			} else {
				sv_progressbar.setVisibility(View.VISIBLE);
				sv_progressbar.onClick(null);
				// The button is disabled once the download starts, so it cannot be started again
				// from here.
				goUpBtn.setClickable(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		sv_progressbar.stopDownload();
	}

	public void deleteFile() {
		File file = new File(mfilePath);
		if (file.exists()) {
			file.delete();
		}
	}

}
