/*
 * Drives a book cover tile: cover image, title, corner label, download progress bar and a state
 * icon. The tile also runs the book's download through the hosting activity's DownloadManager.
 * initDownloadState resets the tile. It picks the label and panel from VIP status, the purchase
 * label, whether the URL has an active download service, and whether the local file is complete. A
 * leftover temp file with no active service counts as paused and is restored through mHandler.
 * Clicks stop an active download, start a new one, or fall through to the base click. The shared
 * callBack updates progress, flashes a result icon and broadcasts completion. Most paths cast the
 * Context to FullScreenActivity.
 */
package com.lorlaro.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.MD5;
import com.lorlaro.common.Utils;
import com.lorlaro.common.ZipFileUtils;
import com.lorlaro.download.DownloadManager;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.read.WriteReadCount;
import com.lorlaro.phone.BookApplication;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.dialog.NetworkTipsDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ScaleView extends BaseScaleView {

	/**
	 * View tag key holding this tile's download state string. The values set here are "",
	 * "undownload", "downloaded" and "downloded", and onClick acts only on "undownload".
	 */
	public static final int mTagKey = R.id.main_view;

	/**
	 * Codes passed to showLabel. Each known code picks a drawable and a corner, while RANKING,
	 * UNKOWN and unlisted codes hide the label.
	 */
	public final static class Label {
		public static final int UNKOWN = 0;
		public static final int SPECIAL_OFFERS = 1; // 特卖
		public static final int ZHIHUIGUO = 2; // 知慧果
		public static final int PAIED = 3;//已购买
		public static final int RECOMMAND = 4; // 推荐
		public static final int NEW_BOOK = 5; // 新书
		public static final int ZHIHUIGUO_BUY = 6; // 知慧果购买
		public static final int PREVIEWS = 7; // 试读
		public static final int DISCOUNT = 8; // 限时折扣
		public static final int UNDOWNLOAD = 9; // 立即下载
		public static final int RANKING = 10;//排名
		public static final int PACKAGE_PAIED = 11;//包月购买
		public static final int FREE = 12;//免费
		public static final int VIP_TIMEOUT = 13;//VIP超时
	}

	/**
	 * Message codes for mHandler, which applies these visibility and icon changes on the thread
	 * whose looper the handler was created on.
	 */
	private static final int MSG_SHOW_DOWNLOAD_FINISH_ICON = 0;
	private static final int MSG_HIDE_DOWNLOAD_FINISH_ICON = 1;
	private static final int MSG_DOWNLOAD_STATE_RESUME = 2;
	private static final int MSG_DOWNLOAD_STATE_PAUSE = 3;
	private static final int MSG_DOWNLOAD_STATE_RECOVERY = 4;

	private ImageView mImage;
	private TextView mTitle;
	private ImageView mTitleBg;
	private ImageView mLabel;
	private ImageView mDownloadFinishIcon;
	private RelativeLayout mDownloadState;
	private Context mContext;
	private ImageView mDownloadProgress;
	private ImageView mState;

	private DownloadManager mDownloadService;
	
	private String mBookUrl = null;
	private String mBookLocalPath = null;
	private boolean mRename = true;
	private boolean mShowLabel = true;
	private boolean mIsMyBook = false;

	private long mDownloadedSize;
	private long mFileSize;
	private String cateId = null;
	private String bookId = null;
	private int mCurrLabel = Label.UNKOWN;
	private boolean mSupportResume = true;
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_SHOW_DOWNLOAD_FINISH_ICON:
				mDownloadFinishIcon.setVisibility(View.VISIBLE);
				break;
			case MSG_HIDE_DOWNLOAD_FINISH_ICON:
				mDownloadFinishIcon.setVisibility(View.INVISIBLE);
				break;
			case MSG_DOWNLOAD_STATE_RESUME:
				mState.setImageResource(R.drawable.book_download_resume);
				break;
			case MSG_DOWNLOAD_STATE_PAUSE:
				mState.setImageResource(R.drawable.book_download_pause);
				break;
			case MSG_DOWNLOAD_STATE_RECOVERY:
				// Until the view reports a positive measured width, store it and retry every 300
				// ms, so recoveryState never scales progress against a zero width.
				if (mTotalWidth <= 0) {
					mTotalWidth = getMeasuredWidth();
					sendEmptyMessageDelayed(MSG_DOWNLOAD_STATE_RECOVERY, 300);
				} else {
					recoveryState();
				}
				break;
			}
		}
	};

	/**
	 * Full tile width in pixels that progress is scaled against. A value of 0 means it has not
	 * been measured yet.
	 */
	int mTotalWidth = 0;
	HttpUtils http = new HttpUtils();
	HttpHandler<File> handler = null;
	
	/**
	 * One listener object per tile, registered with the download service for mBookUrl. Reusing the
	 * same instance lets deleteListenerById remove exactly what refreshListenerById or
	 * downlaodFile attached.
	 */
	DownloadManager.OnDownloadListener callBack = new DownloadManager.OnDownloadListener() {

		@Override
		public void onStart() {
			mLabel.setVisibility(View.INVISIBLE);
			mTotalWidth = getMeasuredWidth();
		}
		
		  @Override
		  public void onLoading(long total, long current) {
			if (mTotalWidth == 0) {
				mTotalWidth = getMeasuredWidth();
			}
			// The product is computed in long before dividing. For example, width 300 with current
			// 250 of total 1000 gives 75 px. A total of 0 throws ArithmeticException.
			int width = (int) (mTotalWidth * current / total);
			mDownloadedSize = current;
			setProgress(width);
		  }

		// Shows the result icon, schedules it to hide after 2000 ms and hides the progress panel.
		private void showIcon(int id) {
			mDownloadFinishIcon.setImageResource(id);
			mDownloadFinishIcon.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_DOWNLOAD_FINISH_ICON, 2000);
			showDownloadState(false);
		}
		  
		  @Override
		  public void onFailure(HttpException error, String msg) {
			  showIcon(R.drawable.download_failed);
			  if (mShowLabel) {
				  mLabel.setVisibility(View.VISIBLE);
			  }
			  Toast.makeText(getContext(), "下载失败:" + error.getExceptionCode() + ", " + msg, Toast.LENGTH_LONG).show();
		  }
		  
		  @Override
		  public void onSuccess(ResponseInfo<File> responseInfo) {
			  setTag(mTagKey, "downloded");
			  showIcon(R.drawable.download_succeed);
			  // Other components receive the book URL and, when the result file is present, its
			  // absolute path.
			  Intent intent = new Intent("action.book.download.finished");
			  File file = responseInfo.result;
			  if (file != null) {
				  intent.putExtra("book_path", file.getAbsolutePath());
			  }
			  intent.putExtra("book_url", mBookUrl);
			  mContext.sendBroadcast(intent);
			  
			  // After success, "my book" tiles and tiles with labels switched off stay unlabelled;
			  // the others redraw the last label recorded by showLabel.
			  if (mShowLabel) {
				  if (mIsMyBook) {
					  mLabel.setVisibility(View.INVISIBLE);
				  } else {
				  	showLabel(mCurrLabel);
				  }
			  } else {
				  mLabel.setVisibility(View.INVISIBLE);
			  }
			  
			  Log.i("download", "download finish.");
		  }
	};

	public ScaleView(Context context) {
		super(context);
		mContext = context;
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * The listener is detached from the old URL's service only when a different non-null URL
	 * arrives, so the old download stops updating this tile. The path is always replaced, even
	 * with null.
	 */
	public void setBookUrlAndLocalPath(String url, String path) {
		if (url != null && !url.equals(mBookUrl)) {
			deleteListenerById(mBookUrl);
			mBookUrl = url;
		}
		mBookLocalPath = path;
	}

	public void setSupportResume(boolean support) {
		mSupportResume = support;
	}
	
	public boolean isSupportResume() {
		return mSupportResume;
	}
	
	public void setBookSize(long size) {
		mFileSize = size;
	}

	/**
	 * True when the activity's DownloadManager currently holds a service for the URL. A null
	 * manager yields false.
	 */
	private boolean isDownloading(String url) {
		boolean result = false;
		DownloadManager downloader = ((FullScreenActivity)getContext()).getDownloadManager();
		if (downloader != null) {
			result = (downloader.getDownloadService(url) != null);
		}
		return result;
	}

	public void initDownloadState(long filesize, int tag, boolean showLab) {
		initDownloadState(filesize, tag, showLab, false);
	}
	
	public void initDownloadState(long filesize, int tag, boolean showLab, boolean isMyBook) {
		// ZHIHUIGUO is shown as UNKOWN, which showLabel turns into a hidden label.
		if (tag == Label.ZHIHUIGUO) {
			tag = Label.UNKOWN;
		}
		setProgress(0);
		mDownloadFinishIcon.setVisibility(View.INVISIBLE);
		showDownloadState(false);
		mFileSize = filesize;
		mShowLabel = showLab;
		mIsMyBook = isMyBook;
		setTag(mTagKey, "");

		BookApplication app = (BookApplication) mContext.getApplicationContext();
		boolean isVip = app.isVipUser();

		// Non-VIP users get only the label for books that are not bought, not bought with
		// ZHIHUIGUO and not free. No download state is checked for them.
		if (!isVip && tag != Label.PAIED && tag != Label.ZHIHUIGUO_BUY && tag != Label.FREE) {
			showLabel(tag);
		} else {
			// An active download rebinds callBack, shows the pause drawable and the panel, and
			// records the label while keeping it hidden.
			if (isDownloading(mBookUrl  )) {
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_STATE_PAUSE);
				showLabel(tag, true);
				refreshListenerById(mBookUrl);
				showDownloadState(true);
			} else {
				// An incomplete file marks the tile "undownload", and "my book" tiles switch to
				// the UNDOWNLOAD label. A complete "my book" keeps its label visible only for
				// VIP_TIMEOUT.
				if (!ZipFileUtils.isDownloaded(mBookLocalPath, mFileSize)) {
					if (isMyBook) {
						tag = Label.UNDOWNLOAD;
					}
					setTag(mTagKey, "undownload");
				} else if (isMyBook) {
					if (tag == Label.VIP_TIMEOUT) {
						mShowLabel = true;
					} else {
						mShowLabel = false;
					}
				}
				showLabel(tag);
			}

			// isPause also loads mDownloadedSize from the temp file length, which the recovery
			// message then uses to redraw progress.
			if (isPause()) {
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_STATE_RECOVERY);
			}
		}
	}
	
	/**
	 * Restores a paused download's look: the resume drawable, the progress bar rebuilt from
	 * mDownloadedSize over mFileSize through callBack, the label hidden and the panel shown. It
	 * relies on mFileSize being nonzero.
	 */
	private void recoveryState() {
		mHandler.sendEmptyMessage(MSG_DOWNLOAD_STATE_RESUME);
		callBack.onLoading(mFileSize, mDownloadedSize);
		showLabel(mCurrLabel, true);
		showDownloadState(true);
	}

	public void showLabelAfterDownload(boolean showLabel) {
		mShowLabel = showLabel;
	}

	public ImageView getImage() {
		return mImage;
	}

	public void setImage(int rid) {
		mImage.setImageResource(rid);
	}

	public TextView getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public ImageView getTitleBackground() {
		return mTitleBg;
	}

	public void setmTitleBackground(int rid) {
		mTitleBg.setImageResource(rid);
	}

	public void showTitle(boolean show) {
		if (show) {
			mTitle.setVisibility(View.VISIBLE);
		} else {
			mTitle.setVisibility(View.GONE);
		}
	}

	public void showTitleBackground(boolean show) {
		if (show) {
			mTitleBg.setVisibility(View.VISIBLE);
		} else {
			mTitleBg.setVisibility(View.GONE);
		}
	}

	public void setLabel(int rid) {
		mLabel.setImageResource(rid);
	}

	public ImageView getLabel() {
		return mLabel;
	}

	public void bringLabelToFront() {
		mLabel.bringToFront();
	}

	public void showLabel(int lab) {
		showLabel(lab, false);
	}
	
	/**
	 * mCurrLabel is recorded before the switch, even for codes that end up hidden, so onSuccess
	 * and recoveryState can redraw it. The label is visible only when mShowLabel is set and
	 * downloading is false.
	 */
	public void showLabel(int lab, boolean downloading) {
		mCurrLabel = lab;
		int rid = 0;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		switch (lab) {
		case Label.FREE:
			rid = R.drawable.label_free;
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case Label.SPECIAL_OFFERS:
			rid = R.drawable.label_tejie;
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case Label.ZHIHUIGUO:
			rid = R.drawable.label_zhihuiguo;
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case Label.PACKAGE_PAIED:
			rid = R.drawable.label_package_buy;
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
			case Label.RECOMMAND:
			rid = R.drawable.label_tuijian;
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case Label.PAIED:
			rid = R.drawable.label_paied;
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		case Label.NEW_BOOK:
			rid = R.drawable.label_new;
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case Label.ZHIHUIGUO_BUY:
			rid = R.drawable.label_zhihuiguo_paied;
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		case Label.PREVIEWS:
			rid = R.drawable.label_preview;
			// PREVIEWS clears mShowLabel, so the preview drawable is set but stays hidden, and
			// later labels stay hidden until mShowLabel is set again.
			mShowLabel = false;
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		case Label.UNDOWNLOAD:
			rid = R.drawable.label_undownload;
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		case Label.VIP_TIMEOUT:
			rid = R.drawable.label_vip_timeout;
			lp.setMargins(0, 0, 0, 0);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			break;
		case Label.RANKING:
		// Hides the label and returns without changing its layout params or drawable.
		default:
			mLabel.setVisibility(View.INVISIBLE);
			return;
		}
		
		mLabel.setLayoutParams(lp);
		if (mShowLabel && !downloading) {
			mLabel.setVisibility(View.VISIBLE);
		} else {
			mLabel.setVisibility(View.INVISIBLE);
		}
		setLabel(rid);
	}

	/**
	 * Positions 1 to 10 load drawable "ranking_<n>" by reflection on R.drawable, so position 3
	 * reads field ranking_3. Other positions change only mCurrLabel. A missing field prints a
	 * stack trace and leaves the label as it was.
	 */
	public void showLabel(int lab, int listPosition) {
		mCurrLabel = lab;
		int rid = 0;
		String name = "";
		if (listPosition > 0 && listPosition < 11) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			try {
				name = "ranking_" + listPosition;
				Class cls = Class.forName("com.lorlaro.phone.R$drawable");
				Field field = cls.getField(name);
				rid = field.getInt(null);
				mLabel.setLayoutParams(lp);
				mLabel.setVisibility(View.VISIBLE);
				setLabel(rid);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public void setImageMargin(int left, int top, int right, int bottom) {
		// Requires the image's layout params to be RelativeLayout params, otherwise the cast
		// throws.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImage.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		mImage.setLayoutParams(lp);
	}
	
	/**
	 * Showing the panel hides the label. When resume is unsupported, the state icon is set to
	 * GONE, and nothing in this class makes it visible again.
	 */
	public void showDownloadState(boolean show) {
		if (show) {
			mLabel.setVisibility(View.INVISIBLE);
			if (mDownloadState.getVisibility() != VISIBLE) {
				mDownloadState.setVisibility(VISIBLE);
			}
			if (!mSupportResume) {
				mState.setVisibility(View.GONE);
			}
		} else {
			mDownloadState.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Progress is the pixel width of the progress image, so 0 empties the bar.
	 */
	public void setProgress(int progress) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDownloadProgress.getLayoutParams();
		lp.width = progress;
		mDownloadProgress.setLayoutParams(lp);
	}

	@Override
	protected void onFinishInflate() {
		// Child views are looked up only here, so every method touching them must run after
		// inflation finishes.
		super.onFinishInflate();

		mImage = this.findViewById(R.id.image);
		mTitle = this.findViewById(R.id.title);
		mTitleBg = this.findViewById(R.id.title_bg);
		mLabel = findViewById(R.id.label);
		mDownloadFinishIcon = findViewById(R.id.download_finish);
		mDownloadState = findViewById(R.id.download_state);
		mDownloadProgress = findViewById(R.id.progress);
		mState = findViewById(R.id.state);

		bringFocusToFront();
		bringLabelToFront();
	}

	/**
	 * The manager is fetched lazily. Only a download that already has a service gets callBack
	 * attached.
	 */
	public void refreshListenerById(String url) {
		if (mDownloadService == null) {
			mDownloadService = ((FullScreenActivity)mContext).getDownloadManager();
		}
		DownloadManager.DownloadService service = mDownloadService.getDownloadService(url);
		if (service != null) {
			service.setOnDownloadListener(callBack);
		}
	}
	
	public void deleteListenerById(String url) {
		if (mDownloadService == null) {
			mDownloadService = ((FullScreenActivity)mContext).getDownloadManager();
		}
		DownloadManager.DownloadService service = mDownloadService.getDownloadService(url);
		if (service != null) {
			service.deleteListener(callBack);
		}
	}
	
	public void setRename(boolean rename) {
		mRename = rename;
	}
	
	public boolean isRename() {
		return mRename;
	}

	public void downlaodFile(String url, String destfile) {
		if (url != null) {
			Log.i("download", "source:" + url + ", destan:" + destfile);
			// The server count report is sent only for a fresh start, not when a temp file from a
			// paused download exists.
			if (!isPause()) {
				downInput();
			}
			mDownloadService = ((FullScreenActivity)mContext).getDownloadManager();
			// The URL is passed twice and callBack is attached, so progress and the result come
			// back to this tile.
			mDownloadService.download(url, url, destfile, mRename, callBack);
		}
	}

	/**
	 * Partial downloads live beside the book file, named by the MD5 of the book URL with a
	 * ".lorlaro" suffix. For example, "/a/b/book.zip" gives "/a/b/<md5>.lorlaro". This requires
	 * mBookLocalPath and mBookUrl to be set.
	 */
	private File getTempFile() {
		// With no "/" in the path, index becomes 0 and the temp file has no directory part.
		int index = mBookLocalPath.lastIndexOf("/");
		index++;
		String tempFile = mBookLocalPath.substring(0, index) + 
				MD5.md5(mBookUrl) + ".lorlaro";
		return new File(tempFile);
	}
		
	public boolean isPause() {
		File f = getTempFile();
		// Side effect: updates mDownloadedSize, which is 0 when the temp file is absent.
		mDownloadedSize = f.length();
		return f.exists() && !isDownloading(mBookUrl  );
	}
	
	public void startDownload() {
		// A complete file skips downloading: the tile is tagged "downloaded" and the base click
		// runs instead.
		if (!ZipFileUtils.isDownloaded(mBookLocalPath, mFileSize)) {
			mHandler.sendEmptyMessage(MSG_DOWNLOAD_STATE_PAUSE);
			showDownloadState(true);
			downlaodFile(mBookUrl, mBookLocalPath);
		} else {
			setTag(mTagKey, "downloaded");
			super.onClick(ScaleView.this);
		}
	}

	public void stopDownload() {
		if (mDownloadService == null) {
			mDownloadService = ((FullScreenActivity)mContext).getDownloadManager();
		}
		if (mDownloadService != null) {
			mDownloadService.stopDownload(mBookUrl);
			// With resume support, the resume drawable is shown and the temp file is kept. Without
			// it, the temp file is deleted so the next start begins from zero.
			if (mSupportResume) {
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_STATE_RESUME);
			} else {
				File f = getTempFile();
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}

	private boolean isMobileNetwork() {
		boolean ret = false;
		String net = Utils.getNetWorkName(mContext);
		// Matches the network name "mobile" case-insensitively. A null name counts as not mobile.
		if (net != null && "mobile".equals(net.toLowerCase())) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns true only on a mobile network when the tips have not been marked shown. In that case
	 * it hands mNetworkHandler to the application and opens NetworkTipsDialog, and the caller does
	 * not start the download itself.
	 */
	private boolean showNetworkTips() {
		boolean ret = isMobileNetwork();
		if (ret) {
			BookApplication app = (BookApplication) mContext.getApplicationContext();
			if (app.isShowNetworkTips()) {
				ret = false;
			} else {
				app.setHandler(mNetworkHandler);
				Intent intent = new Intent(mContext, NetworkTipsDialog.class);
				mContext.startActivity(intent);
			}
		}
		return ret;
	}

	private Handler mNetworkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 records that the tips were shown and then starts the download. Other codes
			// are ignored.
			case 0:
				((BookApplication) mContext.getApplicationContext()).setShowNetworkTips(true);
				startDownload();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		//判断是否正在下载,如果正在下载,则停止
		if (isDownloading(mBookUrl)) {
			if (mSupportResume) {    //并不是所有的书籍都支持断点续传
		  	stopDownload();
			}
		} else {
			//判断下载功能是否可用
			BookApplication app = (BookApplication)mContext.getApplicationContext();
			boolean isVip = app.isVipUser();
			// VIP users and bought books with an incomplete local file are tagged "undownload"
			// before the state is read.
			if (isVip || mCurrLabel == Label.PAIED
					|| mCurrLabel == Label.ZHIHUIGUO_BUY) {
				//未下载完成,则标记为待下载
				if (mBookLocalPath != null  
						&& !ZipFileUtils.isDownloaded(mBookLocalPath, mFileSize)) {
					setTag(mTagKey, "undownload");
				}
			}
			String state = (String)this.getTag(mTagKey);
			
			// Free books require a login through the activity, and a failed check ends the click,
			// whatever the tag.
			if (mCurrLabel == Label.FREE && mContext instanceof FullScreenActivity) {
				FullScreenActivity activity = (FullScreenActivity)mContext;
				if (!activity.checkLogin()) {
					return;
				}
			}
			
			// Only "undownload" tiles start a download, possibly after the network prompt. Every
			// other state goes to the base click.
			if ("undownload".equals(state)) {
				if (!showNetworkTips()) {
					startDownload();
				}
			} else {
				super.onClick(v);
			}
			
		}
		
	}
	/**
	 * Ids sent in the download count report made by downInput.
	 */
	public void setCateIdAndBookId(
			String cateId, String bookId){
		this.cateId = cateId;
		this.bookId = bookId;
	}
	private void downInput(){  		
		// Nothing is reported when bookId is null or empty.
		if (!TextUtils.isEmpty(bookId)) {
			Map<String, String> params = new HashMap<String, String>();
			params = 
					setMap(((FullScreenActivity)mContext).getUserId_2(), cateId, bookId);
			BooThyyTask task = new BooThyyTask(mContext, WriteReadCount.class, Constants.SERVER_ADDR);
			task.showLoading(false);
			// Posts the "downInput" request with the parameters built by setMap, without a loading
			// indicator.
			task.execute(Utils.joinStringBuffer("downInput",params));
		}
	}

	/**
	 * PostAsyncTask whose result is passed to doParser after the base class has handled it.
	 */
	class BooThyyTask extends PostAsyncTask{

		public BooThyyTask(Context context, Class<?> cls, String url) {
			super(context, cls, url);
		}		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			doParser(result);
		}
	}
	
	private Map<String, String> setMap(String userId, String cateId, String bookId) {   
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", ((FullScreenActivity)mContext).getDeviceType());
		params.put("userId", userId);
		params.put("cateId", cateId);
		params.put("bookId", bookId);
		// Each report counts one download. operId is added only when the activity has market info.
		params.put("counts", "1");		
		if(((FullScreenActivity)mContext).getMarketInfo() != null){
			params.put("operId", ((FullScreenActivity)mContext).getMarketInfo().getId());
		}		
		return params;
	}
}
