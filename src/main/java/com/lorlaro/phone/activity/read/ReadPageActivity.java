/*
 * Plays one picture book, or a list of books in turn, as a page flipper with narration. Item 0 of
 * the FlipViewPager is the book detail panel, and item n shows image n-1, extracted from the
 * book's zip whenever that item is built. A worker thread extracts the foreground and background
 * mp3 files; the unzip listener clears mIsUnzipping and, in play-list mode, chains extraction of
 * the next book. While the foreground MediaPlayer plays, mHandler polls every 200 ms and compares
 * the audio position with the per-page start times from time.txt to turn pages. Server calls go
 * through ReadPageTask, whose onPostExecute branches on the type of the parsed result.
 */
package com.lorlaro.phone.activity.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.common.Cache;
import com.lorlaro.common.Constants;
import com.lorlaro.common.DeviceUuidFactory;
import com.lorlaro.common.MD5;
import com.lorlaro.common.Utils;
import com.lorlaro.common.ZipFileUtils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.book.BookUserDeviceDetail;
import com.lorlaro.model.book.BooksContentDetail;
import com.lorlaro.model.book.BooksDetailBean;
import com.lorlaro.model.book.BooksLikeBean;
import com.lorlaro.model.device.WriteDeviceInfoResult;
import com.lorlaro.model.read.WriteReadCount;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.phone.dialog.AlertDialogActivity;
import com.lorlaro.views.FlipViewPager;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.OTTMediaPlayer;

/**
 * Covers the anonymous Handler subclasses mHandler and handler below; onDestroy removes every
 * pending mHandler message and callback.
 */
@SuppressLint("HandlerLeak")
public class ReadPageActivity extends BaseActivity implements OnTouchListener{
	
	/**
	 * Broadcast action sent by ReadPageTask after a successful device binding, with the bound
	 * device in the "userDeviceDetail" extra.
	 */
	public static final String BookBindBR = "BookBindBroadcastReceiver";  //书籍绑定广播
	
	private RelativeLayout mBookBaseInfo;
	/**
	 * Set from the "bookDetail" response; its detail's getBookLike() decides which like icons are
	 * shown.
	 */
	private BooksDetailBean booksDetailBean;
	/**
	 * Set from the "likeInput" response; setFunctionTipsPos reads its getBookLike() value "1" to
	 * offer removing the favorite.
	 */
	private BooksLikeBean booksLikeBean;
	
	private Context mContext;
	
	@ViewInject(R.id.flipView)
	private FlipViewPager mFlipView;
	
	@ViewInject(R.id.screen_lock)
	private ScaleButtonView mScreenLockView;
	
	@ViewInject(R.id.controller_bottom_view)
	private RelativeLayout mCotrollerBottomView;
	
	@ViewInject(R.id.controller_panel)
	private RelativeLayout mCotrollerPanel;
	
	@ViewInject(R.id.loading)
	private RelativeLayout mLoading;
	
	@ViewInject(R.id.tips)
	private TextView mFunctionTips;
	
	@ViewInject(R.id.looper_btn)
	private ScaleButtonView mLooper;
	
	@ViewInject(R.id.play_btn)
	private ScaleButtonView mPlayAndPause;
	
	@ViewInject(R.id.operationTips)
	private TextView mOperationTips;
	
	@ViewInject(R.id.play_mode_btn)
	private ScaleButtonView mPlayMode;
	
	@ViewInject(R.id.play_over_controller)
	private LinearLayout mPlayOverController;
	
	@ViewInject(R.id.over_goback_btn)
	private ScaleButtonView mOverGoback;
	
	@ViewInject(R.id.over_like_btn)
	private ScaleButtonView mOverLike;
	
	@ViewInject(R.id.over_replay_btn)
	private ScaleButtonView mOverReplay;
	
	@ViewInject(R.id.over_looper_btn)
	private ScaleButtonView mOverLooper;
	
	@ViewInject(R.id.like_btn)
	private ScaleButtonView mLike;
	
	@ViewInject(R.id.button_con)
	private LinearLayout mControllerButtonPanel;
	
	@ViewInject(R.id.book_name)
	private TextView mBookName;
	
	/**
	 * Looked up in initContent from mBookBaseInfo, not from the content view, because that panel
	 * lives inside the pager as item 0.
	 */
	private TextView mIntro;
	private TextView mLanguage;
	private TextView mCateName;
	private TextView mProductor;
	private TextView mPrice;
	
	private ImageView mBookPic;
	private ScaleButtonView readPageBack;
	private ScaleButtonView readPageBeginButton;
	private ScaleButtonView readPageLikeButton;
	private LinearLayout read_page_left;
	private LinearLayout read_page_right;

	/**
	 * The book being shown; in play-list mode the foreground completion listener replaces it with
	 * the next entry of mPlayList.
	 */
	private BooksContentDetail mBooksContentDetail;
	
	private PageAdapter mPageAdapter;
	
	/**
	 * While true, onTouch consumes every touch and only shows the lock button, so swipes and taps
	 * cannot turn pages or open the panel.
	 */
	private boolean mScreenLock = false;
	
	/**
	 * Number of entries in mTimes; the adapter gets mTotalCount + 1 items because item 0 is the
	 * detail panel.
	 */
	private int mTotalCount = 0;
	
	/**
	 * Zero-based page index into mTimes; the pager item showing that page is mIndex + 1.
	 */
	private int mIndex = 0;
	
	/**
	 * Lets onPageSelected open the controller panel once on the first page; goToCover sets it back
	 * to true.
	 */
	private boolean mIsFirstPlay = true;
	
	/**
	 * Maps "fg" and "bg" to the extracted mp3 paths of the current book; initData fills it, and a
	 * later book overwrites the same two keys.
	 */
	private LinkedHashMap<String, String> mMp3List = new LinkedHashMap<String, String>();;
	
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Background music player, created only when bg.mp3 exists; when it is null, seekTo, pause and
	 * resume skip it.
	 */
	private OTTMediaPlayer mBgMediaPlayer;
	
	/**
	 * Checked when the foreground audio ends: true restarts from page 1 instead of showing the
	 * play-over overlay. setLooping(true) also forces isAutoPlay.
	 */
	private boolean isLooping = false;
	
	/**
	 * When false, checkTurnPage pauses the audio at the next page boundary instead of flipping;
	 * setAutoPlay(false) also clears isLooping.
	 */
	private boolean isAutoPlay = true;
	
	/**
	 * Set when the audio ends without looping; while true the DPAD left and right keys no longer
	 * flip pages.
	 */
	private boolean isPlayOver = false;
	
	/**
	 * Marks a pause made by pause() or the DPAD handlers; resume() only restarts the players when
	 * it is set.
	 */
	private boolean isPause = false;
	
	/**
	 * Display time in ms for the controller panel and lock button. Field initializers run in
	 * textual order, so this is already 3000 when the CountDownTimer fields further down read it.
	 */
	private int CONTROLLER_PANEL_DISPLAY_TIME = 3000;
	
	/**
	 * MD5 of bookId + zipName, passed as the last argument of every unFileByJni call for the
	 * current book; recomputed whenever mBooksContentDetail changes.
	 */
	private String mPassword = null;
	/** 绘本是否在解压缩绘本媒体*/
	private boolean mIsUnzipping = true;
	/** 绘本是否开始播放*/
	private boolean mBookStartPlay = false;
	
	/**
	 * True when the last page change came from the audio; onPageSelected then skips seeking.
	 * Touches and DPAD flips set it to false.
	 */
	private boolean mIsAutoTurnPage = true;
	
	/**
	 * Audio position in ms at which the next page begins; Integer.MAX_VALUE on the last page, so
	 * no automatic flip happens there.
	 */
	private int mNextPageTime = 0;
	
	/**
	 * The adapter reads only the length of this array, never its contents. It starts at 1 item
	 * (single book) or 2 items (play list) until getPageCount resizes it to mTotalCount + 1.
	 */
	private String[] mPageData = {""};
	
	/**
	 * Start time in seconds of each page, index i for page i; null when time.txt is missing or has
	 * an entry that is not a number.
	 */
	private float[] mTimes = null;
	
	/** 软引用内存分配*/
	private HashMap<String, SoftReference<ImageView>> mImageView = new HashMap<String, SoftReference<ImageView>>();
	/**
	 * Both soft-reference maps are keyed by the adapter position as a string, so instantiateItem
	 * can reuse a page's ImageView and recycle its old bitmap.
	 */
	private HashMap<String, SoftReference<Bitmap>> mBitmap = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * Sent as the "listId" extra of the like-state broadcast in returnOtherActivity.
	 */
	private String listId = "";
	private String LeiYuanMySeenActivity_Name = "LeiYuanMySeenActivity";
	
	/**
	 * Built from the device UUID; isBindDeviceAndUser compares its device name with the book's
	 * user device list.
	 */
	private BookUserDeviceDetail deviceDetail = null;
	/**
	 * Non-null means play-list mode, which changes how extraction, the back key and audio
	 * completion behave.
	 */
	ArrayList<BooksContentDetail> mPlayList = null;
	
	private int mPlayListCount = 0;
	/**
	 * Index of the book now playing; the completion listener advances it modulo mPlayListCount.
	 */
	private int mPlayListIndex = 0;
	/**
	 * Index of the next book to extract; the unzip listener walks the list once, one book after
	 * another.
	 */
	private int mPlayListExtractIndex = 0;
	
	private GestureDetector mGesture = null;
	private final static int MSG_LOADING_BOOK = 1;
	private final static int MSG_HIDE_LOADING = 2;
	private final static int MSG_SHOW_LOADING = 3;
	private final static int MSG_UPDATE_FLIPVIEW = 4;
	private final static int MSG_NEED_TURNPAGE = 5;
	/**
	 * Static, so the current extraction thread is shared across instances; unZipMedia interrupts
	 * any previous one before it starts a new thread.
	 */
	private static Thread mThread = null;
	
	/**
	 * Order matters here: the detail panel is inflated before initButton and initContent look up
	 * views in it, and mPassword is set before extraction so getTime and getImage can open the
	 * zip.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ReadPageActivity", "=====onCreate====");
		setContentView(R.layout.read_page);
		// Keeps the screen on while the book plays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mContext = this;
		mGesture = new GestureDetector(this, new GestureListener());
		DeviceUuidFactory duf = new DeviceUuidFactory(getApplicationContext());
		deviceDetail = new BookUserDeviceDetail(duf.getDeviceUuid().toString());
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// Inflated without a parent because the pager adds it as item 0.
		mBookBaseInfo = (RelativeLayout) inflater.inflate(R.layout.read_page_book_detail, null);
		
		initButton();
		
		initListener();
		
		Intent intent = this.getIntent();
		if (intent != null) {
			// Either "play_list" or "bookContentKey" must be present, since mPassword is computed
			// from the chosen book right after.
			mPlayList = (ArrayList<BooksContentDetail>) intent.getSerializableExtra("play_list");
			if (mPlayList != null) {
				// Two items (cover plus one page) let MSG_UPDATE_FLIPVIEW jump straight to item 1
				// in play-list mode before the real page count is known.
				mPageData = new String[2];
				mPlayListCount = mPlayList.size();
				mBooksContentDetail = mPlayList.get(mPlayListIndex);
			} else {
				mPageData = new String[1];
				mBooksContentDetail = (BooksContentDetail) intent
						.getSerializableExtra("bookContentKey");
			}
			mPassword = MD5.md5(mBooksContentDetail.getBookId() + mBooksContentDetail.getZipName());
			initContent();
		}
		
		mPageAdapter = new PageAdapter(mContext, mPageData);
		mFlipView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mFlipView.setAdapter(mPageAdapter);
		mFlipView.setOnTouchListener(this);
		mFlipView.setOnPageChangeListener(mViewFlipListener);
		mPageAdapter.setData(mPageData);
		// Handled after onCreate returns. In play-list mode startPlay finds no "fg" entry yet and
		// does nothing, so the read count is written and playback starts later from the unzip
		// listener.
		mHandler.sendEmptyMessage(MSG_UPDATE_FLIPVIEW);
		
		// In single-book mode the worker thread also runs initData, which reads time.txt and
		// resizes the adapter before the mp3 extraction.
		unZipMedia(mBooksContentDetail);
		initMediaPlayer();
		
		// Loads the book detail to set the like icons; the result arrives in
		// ReadPageTask.onPostExecute.
		loadData();
		
		// Grows the tip from zero to full size around the horizontal centre of its bottom edge in
		// 200 ms; fillAfter keeps the final scale. The hide animation below is the reverse.
		mTipsVisibleAnim = new ScaleAnimation(0, 1.0F, 0F, 1.0F, Animation.RELATIVE_TO_SELF,
				0.5F, Animation.RELATIVE_TO_SELF, 1.0F);
		mTipsVisibleAnim.setFillAfter(true);
		mTipsVisibleAnim.setDuration(200);
		
		mTipsInvisibleAnim = new ScaleAnimation(1.0F, 0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF,
				0.5F, Animation.RELATIVE_TO_SELF, 1.0F);
		mTipsInvisibleAnim.setFillAfter(true);
		mTipsInvisibleAnim.setDuration(200);
		
		// Sizes the detail panel columns on a later pass of the main looper instead of inside
		// onCreate.
		handler.sendEmptyMessage(0);
	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			setBookInfoColumnWidths();
		};
	};
	
	/**
	 * Gives the left and right columns of the detail panel half of the screen width minus 100 px
	 * each; for example, a 1920 px wide screen gives (1920-100)/2 = 910 px per column. Both
	 * columns must have RelativeLayout parameters for the casts to work.
	 */
	private void setBookInfoColumnWidths(){
		if(mBookBaseInfo != null){
			read_page_left = mBookBaseInfo.findViewById(R.id.read_page_left);
			read_page_right = mBookBaseInfo.findViewById(R.id.read_page_right);
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();   
	        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	        int width= mDisplayMetrics.widthPixels;
	        int layoutWidth=(width-100)/2;
	        RelativeLayout.LayoutParams linearLeftParams = (RelativeLayout.LayoutParams) read_page_left.getLayoutParams();
	        linearLeftParams.width = layoutWidth;
	        read_page_left.setLayoutParams(linearLeftParams);
	        RelativeLayout.LayoutParams linearRightParams = (RelativeLayout.LayoutParams) read_page_right.getLayoutParams();
	        linearRightParams.width = layoutWidth;
	        read_page_right.setLayoutParams(linearRightParams);
		}
	}
	
	/**
	 * Fills the detail panel from mBooksContentDetail. A null book only shows a toast and leaves
	 * the text views empty.
	 */
	private void initContent(){
		mIntro=mBookBaseInfo.findViewById(R.id.intro);
		mIntro.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		mLanguage=mBookBaseInfo.findViewById(R.id.bookDialogYY);
		mCateName=mBookBaseInfo.findViewById(R.id.bookDialogleibie);
		mProductor=mBookBaseInfo.findViewById(R.id.bookDialogCBS);
		mPrice=mBookBaseInfo.findViewById(R.id.bookDialogDX);
		
		mBookPic=mBookBaseInfo.findViewById(R.id.book_pic);
		
		if (mBooksContentDetail != null) {
			mIntro.setText(mBooksContentDetail.getIntroductionzh());
			mBookName.setText(mBooksContentDetail.getNamezh());
			
			mLanguage.setText(mBooksContentDetail.getLanguage());
			mCateName.setText(mBooksContentDetail.getCateName());
			mProductor.setText(mBooksContentDetail.getBookSupper());
			mPrice.setText(mBooksContentDetail.getPrice()+getString(R.string.book_price_subfix));
			
			// The same drawable is shown while loading and when loading fails.
			mBitmapUtils.configDefaultLoadingImage(R.drawable.read_big_pic_defaul);
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.read_big_pic_defaul);
			mBitmapUtils.display(mBookPic, mBooksContentDetail.getBookpicBig());
		}else {
			Toast.makeText(getBaseContext(), getString(R.string.get_book_detail_failed), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Every controller and play-over button shares mOnClickListener, which dispatches by view id.
	 * Only the four controller buttons also show a tip when they gain focus.
	 */
	private void initListener() {
		mLooper.setOnClickListener(mOnClickListener);
		mPlayAndPause.setOnClickListener(mOnClickListener);
		mPlayMode.setOnClickListener(mOnClickListener);
		mLike.setOnClickListener(mOnClickListener);
		
		mOverGoback.setOnClickListener(mOnClickListener);
		mOverLike.setOnClickListener(mOnClickListener);
		mOverReplay.setOnClickListener(mOnClickListener);
		mOverLooper.setOnClickListener(mOnClickListener);
		
		mLooper.setOnFocusChangeListener(mOnFocusChangeListener);
		mPlayAndPause.setOnFocusChangeListener(mOnFocusChangeListener);
		mPlayMode.setOnFocusChangeListener(mOnFocusChangeListener);
		mLike.setOnFocusChangeListener(mOnFocusChangeListener);
	}
	
	private Animation mTipsVisibleAnim;
	
	private Animation mTipsInvisibleAnim;
	
	/**
	 * Centres the tip on the focused button: leftMargin = left + (width - tipWidth) / 2, so a
	 * button at 400 px that is 80 px wide gives 380 px for a 120 px tip. A negative result falls
	 * back to a fixed 467 px. The text describes what a click would do, the opposite of the
	 * current state, and the tip hides after 2 seconds.
	 */
	private void setFunctionTipsPos(View view) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mFunctionTips.getLayoutParams();
		lp.leftMargin = view.getLeft() + (view.getWidth() - mFunctionTips.getWidth()) / 2;
		if (lp.leftMargin < 0) {
			lp.leftMargin = 467;
		}
		mFunctionTips.setLayoutParams(lp);
		
		switch (view.getId()) {
		case R.id.looper_btn:
			if (isLooping) {
				mFunctionTips.setText(getString(R.string.player_controller_onetime));
			} else {
				mFunctionTips.setText(getString(R.string.player_controller_looper));
			}
			break;
		case R.id.like_btn:
			if (booksLikeBean != null && "1".equals(booksLikeBean.getBookLike())) {
				mFunctionTips.setText(getString(R.string.player_controller_del_favorite));
			} else {
				mFunctionTips.setText(getString(R.string.player_controller_favorite));
			}
			break;
		case R.id.play_btn:
			// mMediaPlayer exists from onCreate until onDestroy, which is when these buttons can
			// be focused.
			if (mMediaPlayer.isPlaying()) {
				mFunctionTips.setText(getString(R.string.player_controller_pause));
			} else {
				mFunctionTips.setText(getString(R.string.player_controller_play));
			}
			break;
		case R.id.play_mode_btn:
			if (isAutoPlay) {
				mFunctionTips.setText(getString(R.string.player_controller_manulplay));
			} else {
				mFunctionTips.setText(getString(R.string.player_controller_autoplay));
			}
			break;
		default:
			break;
		}
		
		mFunctionTips.setVisibility(View.VISIBLE);
		mFunctionTips.startAnimation(mTipsVisibleAnim);
		hideFunctionTips();
	}
	
	/**
	 * mFunctionTipsTimer animates the tip out 2 seconds after start.
	 */
	private void hideFunctionTips() {
		mFunctionTipsTimer.start();
	}
	
	/**
	 * Looping implies auto play, and setAutoPlay(false) clears looping, so these setters never
	 * leave looping on while auto play is off. The icon shows the mode a click would switch to.
	 */
	private void setLooping(boolean isLooping) {
		this.isLooping = isLooping;
		if (this.isLooping) {
			this.isAutoPlay = true;
			mLooper.setImageResource(R.drawable.onetime);
			showOperationTips(getString(R.string.player_controller_set_looper));
		} else {
			mLooper.setImageResource(R.drawable.looper);
			showOperationTips(getString(R.string.player_controller_set_onetime));
		}
	}
	
	private void setAutoPlay(boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
		if (this.isAutoPlay) {
			mPlayMode.setImageResource(R.drawable.manual);
			showOperationTips(getString(R.string.player_controller_set_autoplay));
		} else {
			this.isLooping = false;
			mPlayMode.setImageResource(R.drawable.auto);
			showOperationTips(getString(R.string.player_controller_set_manulplay));
		}
	}
	
	/**
	 * 显示正在加载动画
	 */
	private void showLoading(boolean isShow) {
		// Only changes visibility when the loader is not already visible, so repeated retries from
		// nextPage do not touch it again.
		if (isShow) {
			if (mLoading.getVisibility() != View.VISIBLE) {
				mLoading.setVisibility(View.VISIBLE);
			}
		} else {
			mLoading.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 判断是否需要自动翻页
	 */
	private void checkTurnPage() {
		// 当前页己播放时间
		if (mMediaPlayer != null) {
			// Runs every 200 ms from MSG_NEED_TURNPAGE. With mTimes {0, 4.5, 9.2} and mIndex 0,
			// mNextPageTime is 4500; at position 4520 auto mode raises mIndex to 1 before
			// flipping, so onPageSelected sees mIndex == position - 1 and does not seek, while
			// manual mode pauses and leaves mIndex unchanged.
			int curr = mMediaPlayer.getCurrentPosition();
			int next = mIndex + 1; // 下一页的索引
			if (next < mTotalCount) {
				mNextPageTime = Math.round(mTimes[next] * 1000); // 自动翻页需要到达的时间
			} else {
				mNextPageTime = Integer.MAX_VALUE;
			}
			if (curr >= mNextPageTime) {
				if (isAutoPlay) {
					mIndex += 1;
					mIsAutoTurnPage = true;
					nextPage();
				} else {
					pause();
				}
			}
		}
	}
	
	/**
	 * Shows a result message and hides it again 2 seconds later through mFunctionResultTimer.
	 */
	private void showOperationTips(String str) {
		mOperationTips.setText(str);
		mOperationTips.setVisibility(View.VISIBLE);
		mOperationTips.startAnimation(mTipsVisibleAnim);
		mFunctionResultTimer.start();
	}
	
	/**
	 * Rebuilds the page count from time.txt: 12 times give 13 adapter items. It may run on the
	 * extraction thread, so the pager refresh is posted to mHandler instead of being done here.
	 */
	private int getPageCount() {
		mTimes = getTime();
		mTotalCount = mTimes == null ? 0 : mTimes.length;
		mPageData = new String[mTotalCount + 1];
		mPageAdapter.setData(mPageData);
		mHandler.sendEmptyMessage(MSG_UPDATE_FLIPVIEW);
		return mTotalCount;
	}
	
	/**
	 * Sets up the times and mp3 paths for the current book; "book.zip" maps to
	 * BOOK_PATH/book/fg.mp3 and bg.mp3. Unlike getBookExtractDir, the substring here needs a '.'
	 * in the zip name.
	 */
	private void initData() {
		if (mBooksContentDetail != null) {
			getPageCount();
			String name = mBooksContentDetail.getZipName();
			if (name != null) {
				name = name.substring(0, name.lastIndexOf("."));
				String fg = Constants.BOOK_PATH + File.separator + name + File.separator + "fg.mp3";
				String bg = Constants.BOOK_PATH + File.separator + name + File.separator + "bg.mp3";
				mMp3List.put("fg", fg);
				mMp3List.put("bg", bg);
			}			
		}
	}
	
	/**
	 * Drops the text after the last '.' when that dot is not the first character: "book.zip"
	 * becomes BOOK_PATH/book, while "book" and ".zip" are kept whole.
	 */
	private String getBookExtractDir(String zipName) {
		String bookDir;
		int i = zipName.lastIndexOf(".");
		if (i > 0) {
			bookDir = zipName.substring(0, i);
		} else {
			bookDir = zipName;
		}
		return Constants.BOOK_PATH + File.separator + bookDir;
	}
	
	/**
	 * Extracts the two mp3 entries of one book on a new thread and reports the end through
	 * mOnUnZipFileCompletedListener. In play-list mode the loader is shown only for the first
	 * book; in single mode mIsUnzipping is raised and initData runs first. Exceptions in the
	 * thread are swallowed, and then no completion callback is made.
	 */
	private void unZipMedia(final BooksContentDetail book) {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		mThread = new Thread(){
			public void run() {
				try {
					if (mPlayList != null) {
						if (mPlayListExtractIndex == 0) {
							mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
						}
					} else {
						mIsUnzipping = true;
						initData();
					}
					startTime = System.currentTimeMillis();
					Log.i("ReadPageActivity", "unzip start time : " + startTime);
					ZipFileUtils zip = new ZipFileUtils();
					zip.setOnUnZipFileCompletedListener(mOnUnZipFileCompletedListener);
					
					zip.unFileByJni(Constants.BOOK_PATH
							+ File.separator
							+ book.getZipName(), getBookExtractDir(book.getZipName()), "music/fg.mp3,music/bg.mp3", 2, MD5.md5(book.getBookId() + book.getZipName()));
				} catch (Exception e) {
				}
			}
		};
		mThread.start();
	}
	
	/**
	 * Start time of the current extraction, used only to log how long it took.
	 */
	long startTime = 0;
	/**
	 * On a completed extraction it clears mIsUnzipping and hides the loader. In play-list mode the
	 * first book triggers initData and a startPlay posted to the main thread, then the next book
	 * is extracted until mPlayListExtractIndex reaches mPlayListCount. In single mode, if the
	 * begin button was already pressed, it replaces the pending 500 ms retry with an immediate
	 * flip. An incomplete result changes nothing.
	 */
	ZipFileUtils.OnUnZipFileCompletedListener mOnUnZipFileCompletedListener = new ZipFileUtils.OnUnZipFileCompletedListener() {

		@Override
		public void OnUnZipFileCompleted(String fileName, boolean isCompleted) {
			if (isCompleted) {
				Log.i("ReadPageActivity", "unzip end time : " + (System.currentTimeMillis() - startTime));
				mIsUnzipping = false;
				mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
				if (mPlayList != null) {
					if (mPlayListExtractIndex == 0) {
						initData();
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								startPlay();
							}
						});
					}
					mPlayListExtractIndex++;
					if (mPlayListCount > mPlayListExtractIndex) {
						BooksContentDetail book = mPlayList.get(mPlayListExtractIndex);
						unZipMedia(book);
					}
				} else {
					if (mBookStartPlay) {
						mHandler.removeMessages(MSG_LOADING_BOOK);
						mHandler.sendEmptyMessage(MSG_LOADING_BOOK);
					}
				}
			}
		}
	};
	
	/**
	 * The completion listener decides what happens at the end of the foreground audio: next book,
	 * loop, or the play-over overlay.
	 */
	private void initMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
	}
	
	/**
	 * Plays bg.mp3 through an OTTMediaPlayer given its own SurfaceView. Its completion calls
	 * startPlayBg again, so the background track repeats independently of the foreground.
	 */
	private void initBgMediaPlayer() {
		mBgMediaPlayer = new OTTMediaPlayer(this, new SurfaceView(this));
		mBgMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(IMediaPlayer mp) {
				Log.i("ReadPageActivity", "backgroud music onCompletion and restart");
				startPlayBg();
			}
		});
	}
	
	/**
	 * Extracts time.txt next to the book, reads it through Cache.getCacheData, deletes the
	 * extracted copy and parses comma-separated seconds: "0,4.5,9.2" gives three pages. Any entry
	 * that is not a number returns null, which makes the page count 0.
	 */
	private float[] getTime() {
		if (mBooksContentDetail == null) {
			return null;
		}
		ZipFileUtils zip = new ZipFileUtils();
		String path = getBookExtractDir(mBooksContentDetail.getZipName());
		String file = path + File.separator + "time.txt";
		zip.unFileByJni(Constants.BOOK_PATH + File.separator + mBooksContentDetail.getZipName(), path, "time.txt", 1,mPassword);

		String timeStr = Cache.getCacheData(file);
		if (timeStr != null) {
			Utils.deleteFile(new File(file));

			String[] strArray = timeStr.split(",");
			int len = strArray.length;
			float[] fs = new float[len];
			try {
				for (int i = 0; i < len; i++) {
					fs[i] = Float.valueOf(strArray[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return fs;
		}
		return null;
	}
	
	/**
	 * 获取图片资源
	 * @param index 图片索引
	 */
	private Bitmap getImage(int index) {
		// index is zero-based, so pager item 3 asks for images/2.jpg. The extracted jpg is deleted
		// right after decoding; a missing file or a null book gives null.
		if (mBooksContentDetail == null) {
			return null;
		}
		
		Bitmap bitmap = null;
		
		ZipFileUtils zip = new ZipFileUtils();
		String path = getBookExtractDir(mBooksContentDetail.getZipName());
		String file = path + File.separator + index + ".jpg";
		zip.unFileByJni(Constants.BOOK_PATH + File.separator + mBooksContentDetail.getZipName(), path, "images/" + index + ".jpg", 1, mPassword);

		File jpg = new File(file);
		if (jpg.exists()) {
			bitmap = BitmapFactory.decodeFile(file);
			jpg.delete();
		}
		return bitmap;
	}
	
	/**
	 * Moves the audio to the start of page index, converting seconds to ms. When the background
	 * track is shorter and its length is known, its position wraps: a seek of 70000 ms with a
	 * 30000 ms track goes to 10000 ms. It then resumes, which only has an effect after a pause.
	 * Requires mTimes to be non-null and index to be within range.
	 */
	private void seekTo(int index) {
		float fTime = mTimes[index];
		if (mMediaPlayer != null) {
			Log.i("ReadPageActivity", "seekTo = " + fTime + " seconds");
			int seek = Math.round(fTime * 1000);
			mMediaPlayer.seekTo(seek);
			//背景音乐短于前景音乐，执行循环播放的逻辑
			if (mBgMediaPlayer != null) {
				int bgLen = mBgMediaPlayer.getDuration();
				int fgLen = mMediaPlayer.getDuration();
				if (bgLen < fgLen && bgLen > 0) {
					mBgMediaPlayer.seekTo(seek % bgLen);
				} else {
					mBgMediaPlayer.seekTo(seek);
				}
			}
			
			if(!mMediaPlayer.isPlaying()){
				resume();
			}
		}
	}
	
	/**
	 * Plays bg.mp3 only if it has been extracted; otherwise it drops the player reference so later
	 * calls skip background music.
	 */
	private void startPlayBg() {	
		try {
			String url = mMp3List.get("bg");
			if (url != null && new File(url).exists()) {
				if (mBgMediaPlayer == null) {
					initBgMediaPlayer();
				}
				mBgMediaPlayer.setVideoPath(url);
				mBgMediaPlayer.start();
			} else {
				if (mBgMediaPlayer != null) {
					mBgMediaPlayer = null;
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restarts the foreground audio from page 0 and only acts once fg.mp3 exists. reset() must
	 * come before setDataSource on a used player, and prepare() is synchronous, so start() follows
	 * directly. Afterwards it starts background music, begins the page-turn polling, clears the
	 * play-over state and restarts the panel hide timer if the panel is open.
	 */
	private void startPlay() {
		try {
			if (mMediaPlayer == null) {
				initMediaPlayer();
			}
			String url = mMp3List.get("fg");
			Log.i("readpage", url + "");
			if (url != null && new File(url).exists()) {
				mIndex = 0;
				mNextPageTime = mIndex + 1 < mTotalCount ? Math.round(mTimes[mIndex + 1] * 1000) : Integer.MAX_VALUE;
				mMediaPlayer.reset();
				File file = new File(url);
				FileInputStream fis = new FileInputStream(file);
				mMediaPlayer.setDataSource(fis.getFD());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				fis.close();
				
				startPlayBg();
				
				mHandler.sendEmptyMessage(MSG_NEED_TURNPAGE);
				
				isPlayOver = false;
				mPlayAndPause.setImageResource(R.drawable.pause);
				if (mCotrollerPanel.getVisibility() == View.VISIBLE) {
					mControllerPanelTimer.cancel();
					mControllerPanelTimer.start();
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Main-thread dispatcher for the worker thread and the retry timers.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADING_BOOK:
				nextPage();
				break;
			case MSG_HIDE_LOADING:
				showLoading(false);
				break;
			case MSG_SHOW_LOADING:
				showLoading(true);
				break;
			// Sent by getPageCount, including each book change in play-list mode (completion, then
			// initData, then getPageCount); that is how the next book jumps to page 1, restarts
			// its audio and records a read.
			case MSG_UPDATE_FLIPVIEW:
				mPageAdapter.notifyDataSetChanged();
				if (mPlayList != null) {
					mFlipView.setCurrentItem(1, false);
					startPlay();
					writeReadCount();
				}
				break;
			case MSG_NEED_TURNPAGE:
				// Polling re-posts itself only while a later page exists and the cover is not
				// showing; once it stops, only startPlay or a manual flip in onPageSelected
				// restarts it.
				if (mIndex < (mTotalCount - 1)
						&& mFlipView.getCurrentItem() != 0) {
					checkTurnPage();
					this.sendEmptyMessageDelayed(MSG_NEED_TURNPAGE, 200);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Item 0 resets everything to the cover. The first flip after the begin button starts the
	 * audio. A manual flip to another page syncs mIndex, the next flip time, the polling and the
	 * audio position. Automatic flips already set mIndex, so the sync is skipped.
	 */
	private FlipViewPager.OnPageChangeListener mViewFlipListener = new FlipViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				goToCover();
			} else if (mBookStartPlay) {
				mBookStartPlay = false;
				startPlay();
				Log.i("ReadPageActivity", "duration = " + mMediaPlayer.getDuration());
			} else if (mIndex != position - 1) {
				// 手动翻页时同步播放进度
				if (!mIsAutoTurnPage) {
					mIndex = position - 1;
					if (mIndex + 1 < mTotalCount) {
						int next = mIndex + 1;
						mNextPageTime = Math.round(mTimes[next] * 1000);
						mHandler.sendEmptyMessage(MSG_NEED_TURNPAGE);
					}
					seekTo(mIndex);
				}
				if (mIndex == 0 && mIsFirstPlay) {
					mIsFirstPlay = false;
					showControllerPanel(true);
				} else {
					showControllerPanel(false);
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * Focus on a controller button shows its tip, placed by setFunctionTipsPos.
	 */
	private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				setFunctionTipsPos(v);
			}
		}
	};
	
	/**
	 * Hides the lock button 3 seconds after the last restart; the 1 s ticks do nothing.
	 */
	CountDownTimer mScreenLockTimer = new CountDownTimer(CONTROLLER_PANEL_DISPLAY_TIME, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			mScreenLockView.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Closes the controller panel 3 seconds after the last restart; touches and keys restart it.
	 */
	CountDownTimer mControllerPanelTimer = new CountDownTimer(CONTROLLER_PANEL_DISPLAY_TIME, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			showControllerPanel(false);
		}
	};
	
	/**
	 * Animates the function tip out 2 seconds after it is shown.
	 */
	CountDownTimer mFunctionTipsTimer = new CountDownTimer(2000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
		@Override
		public void onFinish() {
			mFunctionTips.startAnimation(mTipsInvisibleAnim);
			mFunctionTips.setVisibility(View.INVISIBLE);
		}
	};
	
	/**
	 * Animates the operation result message out 2 seconds after it is shown.
	 */
	CountDownTimer mFunctionResultTimer = new CountDownTimer(2000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
		@Override
		public void onFinish() {
			mOperationTips.startAnimation(mTipsInvisibleAnim);
			mOperationTips.setVisibility(View.INVISIBLE);
		}
	};
	
	/**
	 * Wires the detail panel buttons to mOnClickListener and gives the begin button focus.
	 */
	private void initButton() {
		 readPageBack=mBookBaseInfo.findViewById(R.id.readPageBack);
		 readPageBeginButton=mBookBaseInfo.findViewById(R.id.readPageBeginButton);
		 readPageLikeButton=mBookBaseInfo.findViewById(R.id.readPageLikeButton);
		 
		 readPageBeginButton.requestFocus();
		
		 readPageBack.setOnClickListener(mOnClickListener);
		 readPageBeginButton.setOnClickListener(mOnClickListener);
		 readPageLikeButton.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * While the media are still being extracted, it shows the loader and schedules one retry in
	 * 500 ms, removing any queued retry first so only one stays pending. The unzip listener can
	 * cut that wait short. Otherwise it moves to the next item.
	 */
	private void nextPage() {
		if (mIsUnzipping) {
			showLoading(true);
			mHandler.removeMessages(MSG_LOADING_BOOK);
			mHandler.sendEmptyMessageDelayed(MSG_LOADING_BOOK, 500);
		} else {
			Log.i("FlipView", "nextPage");
			mFlipView.setCurrentItem(mFlipView.getCurrentItem() + 1);
		}
	}
	
	/**
	 * Controller buttons change a mode, close the panel and resume. The over_* buttons act on the
	 * play-over overlay.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.looper_btn:
				setLooping(!isLooping);
				showControllerPanel(false);
				resume();
				break;
			case R.id.play_btn:
				if (mMediaPlayer.isPlaying()) {
					pause();
				}
				else {
					showControllerPanel(false);
					resume();
					// resume() only restarts after a pause, so the "play" message appears only if
					// the audio is actually running again.
					if (mMediaPlayer.isPlaying()) {
						showOperationTips(getString(R.string.player_controller_set_play));
					}
				}
				break;
			case R.id.play_mode_btn:
				setAutoPlay(!isAutoPlay);
				showControllerPanel(false);
				resume();
				break;
			case R.id.like_btn:
				likeButton();
				showControllerPanel(false);
				resume();
				break;
			case R.id.over_goback_btn:
				mHandler.removeMessages(MSG_NEED_TURNPAGE);
				finish();
				break;
			case R.id.over_like_btn:
				likeButton();
				break;
			case R.id.over_replay_btn:
				showPlayOverController(false);
				mFlipView.setCurrentItem(1, false);
				startPlay();
				break;
			case R.id.over_looper_btn:
				showPlayOverController(false);
				setLooping(true);
				mFlipView.setCurrentItem(1, false);
				startPlay();
				break;
			case R.id.readPageLikeButton:
				likeButton();
				break;
			case R.id.readPageBeginButton:
				// If the device is not bound yet, the bind request is sent instead, and its
				// success path in ReadPageTask repeats the four steps below. mBookStartPlay tells
				// onPageSelected to start the audio when page 1 arrives.
				if (isBindDeviceAndUser()) {
					mBookStartPlay = true;
					setMusicSt(false);
					nextPage();
					writeReadCount();
				}
				break;
			case R.id.readPageBack:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 显示控制面板
	 */
	private void showControllerPanel(boolean isShow) {
		// Opening refreshes the icons and restarts the 3 second hide timer; the lock button only
		// appears in auto-play mode. Closing also hides the function tip and the lock button.
		if (isShow) {
			setControllerButtonState();
			mCotrollerPanel.setVisibility(View.VISIBLE);
			mControllerPanelTimer.cancel();
			mControllerPanelTimer.start();
			if (isAutoPlay) {
				mScreenLockView.setVisibility(View.VISIBLE);
				mScreenLockTimer.cancel();
				mScreenLockTimer.start();
			}
		} else {
			mFunctionTips.setVisibility(View.INVISIBLE);
			mScreenLockView.setVisibility(View.GONE);
			mCotrollerPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示播放结束后的cover页
	 * @param isShow
	 */
	private void showPlayOverController(boolean isShow) {
		// Closes the controller panel before showing the overlay and puts focus on its go-back
		// button.
		if (isShow) {
			showControllerPanel(false);
			mPlayOverController.setVisibility(View.VISIBLE);
			mOverGoback.requestFocus();
		} else {
			mPlayOverController.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each icon shows the action its button would take, not the current state.
	 */
	private void setControllerButtonState() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mPlayAndPause.setImageResource(R.drawable.pause);
		} else {
			mPlayAndPause.setImageResource(R.drawable.play);
		}
		if (isLooping) {
			mLooper.setImageResource(R.drawable.onetime);	
		} else {
			mLooper.setImageResource(R.drawable.looper);
		}
		if (isAutoPlay) {
			mPlayMode.setImageResource(R.drawable.manual);
		} else {
			mPlayMode.setImageResource(R.drawable.auto);
		}
	}

	/**
	 * In play-list mode it moves to the next book in a cycle (index 2 of 3 goes to 0), recomputes
	 * mPassword, reloads the like state and calls initData, which leads to MSG_UPDATE_FLIPVIEW
	 * restarting playback. Otherwise it loops from page 1 or marks play over, stops polling and
	 * shows the overlay unless the cover is showing.
	 */
	OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			if (mPlayList != null) {
				mPlayListIndex = ++mPlayListIndex % mPlayListCount;
				mBooksContentDetail = mPlayList.get(mPlayListIndex);
				mPassword = MD5.md5(mBooksContentDetail.getBookId() + mBooksContentDetail.getZipName());
				loadData();
				initData();
			} else {
				if (isLooping) {
					mFlipView.setCurrentItem(1, false);
					startPlay();
				} else {
					isPlayOver = true;
					mHandler.removeMessages(MSG_NEED_TURNPAGE);
					//未到最后一页也显示弹窗
					if (mFlipView.getCurrentItem() != 0){
						showPlayOverController(true);
					}
				}
			}
		}
	};

	/**
	 * Pauses the foreground audio; background music is paused only in auto-play mode.
	 */
	@Override
	protected void onPause() {
		pause();
		super.onPause();
	}
	
	/**
	 * resume() acts only if a pause happened, and never while the cover is showing.
	 */
	@Override
	protected void onResume() {
		setMusicSt(false);
		if (mFlipView.getCurrentItem() != 0) {
			resume();
		}
		super.onResume();
	}
	
	/**
	 * Pending messages go first so no queued callback reaches the released players. After the
	 * players are released, every .mp3 under BOOK_PATH is deleted; the filter also accepts
	 * directories and matches ".mp3" without regard to case. Then cached page bitmaps are
	 * recycled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		if (mThread != null) {
			// Interrupts the extraction thread if it is alive or has not been interrupted yet.
			if (mThread.isAlive() || !mThread.isInterrupted()) {
				mThread.interrupt();
				mThread = null;
			}
		}
		mBookStartPlay = false;
		
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		if (mBgMediaPlayer != null) {
			mBgMediaPlayer.stopPlayback();
			mBgMediaPlayer = null;
		}
		setMusicSt(true);
		FileFilter filter = new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				}
				return pathname.getName().toLowerCase().endsWith(".mp3");
			}
		};
		Utils.deleteFile(new File(Constants.BOOK_PATH), filter);
		recycleBitmap(mFlipView, R.id.book);
		if (mFlipView != null) {
			mFlipView = null;
		}
		if (mContext != null) {
			mContext = null;
		}
		recycleImage();
		if (mBookPic != null) {
			mBookPic = null;
		}
		if (mBooksContentDetail != null) {
			mBooksContentDetail = null;
		}
		if (mBookBaseInfo != null) {
			mBookBaseInfo = null;
		}
		if (mPlayList != null) {
			mPlayList.clear();
			mPlayList = null;
		}
		if (mMp3List != null) {
			mMp3List.clear();
			mMp3List = null;
		}
		if (mBitmapUtils != null) {
			mBitmapUtils.clearMemoryCache();
		}
		System.gc();
	}
	
	/**
	 * Recycles every page bitmap that is still softly reachable and clears both maps. mImageView
	 * becomes null, so getImageView returns null afterwards.
	 */
	private void recycleImage() {
		if (mBitmap != null) {
			Bitmap bitmap = null;
			SoftReference<Bitmap> sr = null;
			Iterator<String> it = mBitmap.keySet().iterator();
			while (it.hasNext()) {
				sr = mBitmap.get(it.next());
				if (sr != null) {
					bitmap = sr.get();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
			mBitmap.clear();
			if (mImageView != null) {
				mImageView.clear();
				mImageView = null;
			}
		}
	}
	
	/**
	 * Cancelling the panel timer keeps the panel open while paused.
	 */
	private void pause() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
			mPlayAndPause.setImageResource(R.drawable.play);
			mFunctionTips.setText(getString(R.string.player_controller_play));
			mControllerPanelTimer.cancel();
		}
		if (mBgMediaPlayer != null && mBgMediaPlayer.isPlaying()) {
			if (isAutoPlay) {
				mBgMediaPlayer.pause();
			}
		}
	}
	
	/**
	 * Restarts both players only after a recorded pause, so it does nothing when the audio was
	 * never paused or was stopped by goToCover.
	 */
	private void resume() {
		if (isPause) {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
				isPause = false;
			}
			if (mBgMediaPlayer != null) {
				mBgMediaPlayer.start();
			}
			mPlayAndPause.setImageResource(R.drawable.pause);
		}
	}
	
	/**
	 * Returns true at once when the "bindDevice" preference is set, the book is null or
	 * getNowPrice() is "0". Otherwise it looks for this device's name in the book's user device
	 * list: a match saves the preference and returns true; no match, or no list, sends the bind
	 * request and returns false.
	 */
	private boolean isBindDeviceAndUser(){
        boolean bindDevice = sharedPreferences.getBoolean("bindDevice", false);
        if(!bindDevice && mBooksContentDetail != null && !"0".equals(mBooksContentDetail.getNowPrice())){
            if(mBooksContentDetail.getUserDeviceList() != null){
                ArrayList<BookUserDeviceDetail>  deviceDetailList = mBooksContentDetail.getUserDeviceList();

                for(BookUserDeviceDetail bookUserDeviceDetail : deviceDetailList){
                    if(deviceDetail.getDeviceName().equals(bookUserDeviceDetail.getDeviceName())){
                        editor.putBoolean("bindDevice", true);
                        editor.commit();
                        return true ;
                    }
                }
                bindDeviceAndUser();
                return false;
            }else{
                bindDeviceAndUser();
                return false ;
            }
        }else{
            return true ;
        }
    }
	
	/**
	 * Sends the "userDriveBinding" request; ReadPageTask handles the WriteDeviceInfoResult.
	 */
	private void bindDeviceAndUser(){
        Map<String , String> bindParams = new HashMap<String , String>() ;
        bindParams.put("deviceType", getDeviceType());
        bindParams.put("userId",getUserId_2());
        bindParams.put("deviceName", deviceDetail.getDeviceName());
        ReadPageTask tast = new ReadPageTask(mContext,WriteDeviceInfoResult.class,Constants.SERVER_ADDR);
        tast.showLoading(true);
        tast.execute(Utils.joinStringBuffer("userDriveBinding",bindParams));
    }
	
	/**
	 * Posts one request and parses the reply into the class given to the constructor. The branch
	 * taken depends on that result type; WriteReadCount results match no branch and are ignored.
	 */
	class ReadPageTask extends PostAsyncTask{

		public ReadPageTask(Context ctx, Class<?> c, String uri) {
			super(ctx, c, uri);
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
			IData data = doParser(result);
			if (data != null) {
				if (data instanceof BooksDetailBean) {
					booksDetailBean=(BooksDetailBean) data;
					if(booksDetailBean.getDetail()!=null &&!"".equals(booksDetailBean.getDetail())){
						// A bookLike of 0 shows the not-liked icons; any other number shows the
						// liked ones on all three like buttons.
						if(Integer.valueOf(booksDetailBean.getDetail().getBookLike())==0){
							readPageLikeButton.setImageResource(R.drawable.read_like_selector);
							mLike.setImageResource(R.drawable.like);
							mOverLike.setImageResource(R.drawable.like);
						}else{
							readPageLikeButton.setImageResource(R.drawable.read_liked_selector);
							mLike.setImageResource(R.drawable.readbook_iliked);
							mOverLike.setImageResource(R.drawable.readbook_iliked);
						}
					}
				} else if (data instanceof BooksLikeBean) {
					// Updates the three like icons, broadcasts the new state to
					// returnOtherActivity's receivers and shows the server's result note.
					booksLikeBean = (BooksLikeBean) data;
					 if(Integer.valueOf(booksLikeBean.getBookLike())==0){
						readPageLikeButton.setImageResource(R.drawable.read_like_selector);
						mLike.setImageResource(R.drawable.like);
						mOverLike.setImageResource(R.drawable.like);
						returnOtherActivity("0");
					 }else{
						readPageLikeButton.setImageResource(R.drawable.read_liked_selector);
						mLike.setImageResource(R.drawable.readbook_iliked);
						mOverLike.setImageResource(R.drawable.readbook_iliked);
						returnOtherActivity("1");
					 }
					 showOperationTips(booksLikeBean.getResultNote());
				} else if (data instanceof WriteDeviceInfoResult) {
                    WriteDeviceInfoResult bindDeviceDetail = (WriteDeviceInfoResult) data;
                    // A result of "0" is treated as success: the device is added to the book's
                    // list, the preference is saved, BookBindBR is broadcast and reading starts as
                    // if the begin button had passed the check. Any other result opens
                    // AlertDialogActivity with the server's note.
                    if("0".equals(bindDeviceDetail.getResult())){
                        if(mBooksContentDetail.getUserDeviceList() == null){
                            ArrayList<BookUserDeviceDetail> detailList = new ArrayList<BookUserDeviceDetail>() ;
                            detailList.add(deviceDetail) ;
                            mBooksContentDetail.setUserDeviceList(detailList);
                        }else{
                            mBooksContentDetail.getUserDeviceList().add(deviceDetail);
                        }
                        editor.putBoolean("bindDevice", true);
                        editor.commit();
                        Intent intent = new Intent(BookBindBR);
                        intent.putExtra("userDeviceDetail", deviceDetail);
                        sendBroadcast(intent);
    					mBookStartPlay = true;
    					setMusicSt(false);
    					nextPage();
    					writeReadCount();
                    }else{
                    	Intent intent = new Intent(mContext,
                                AlertDialogActivity.class);
                        intent.putExtra("dialog_title", getString(R.string.dialog_title));
                        intent.putExtra("dialog_content", bindDeviceDetail.getResultNote());
                        ReadPageActivity.this.startActivity(intent);
                    }
                }
			}
		}
	}
	
	/**
	 * Result code OK for request 0 sends the same bind request as bindDeviceAndUser, but with
	 * deviceType "7".
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Map<String , String> bindParams = new HashMap<String , String>() ;
            bindParams.put("deviceType", "7");
            bindParams.put("userId",getUserId_2());
            bindParams.put("deviceName", deviceDetail.getDeviceName());
            ReadPageTask tast = new ReadPageTask(mContext,WriteDeviceInfoResult.class,Constants.SERVER_ADDR);
            tast.showLoading(true);
            tast.execute(Utils.joinStringBuffer("userDriveBinding",bindParams));
        }
    }
	
	/**
	 * Toggles the lock state; the icon and side effects come from setLockImage.
	 */
	public void screenLock(View v) {
		mScreenLock = !mScreenLock;
		setLockImage(mScreenLock);
	}
	
	/**
	 * Locking closes the panel and resumes playback.
	 */
	private void setLockImage(boolean isScreenLock) {
		if (isScreenLock) {
			showControllerPanel(false);
			mScreenLockView.setImageResource(R.drawable.lock);
			resume();
		} else {
			mScreenLockView.setImageResource(R.drawable.unlock);
		}
	}
	
	/**
	 * Jumps to the detail panel without animation and stops both players, so playing again needs
	 * startPlay. It then restores the default modes: auto play on, looping off, unlocked, with no
	 * panel or overlay.
	 */
	private void goToCover() {
		mFlipView.setCurrentItem(0, false);
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		if (mBgMediaPlayer != null && mBgMediaPlayer.isPlaying()) {
			mBgMediaPlayer.stopPlayback();
		}
		
		mIndex = 0;
		mIsFirstPlay = true;
		isAutoPlay = true;
		isLooping = false;
		isPlayOver = false;
		mScreenLock = false;
		setLockImage(false);
		mScreenLockView.setVisibility(View.GONE);
		showControllerPanel(false);
		showPlayOverController(false);
	}
	
	/**
	 * Returns to the cover, the same as the back key on a page.
	 */
	public void back(View v) {
		goToCover();
	}
	
	/**
	 * Stops page-turn polling first. In play-list mode back always leaves; otherwise from a page
	 * it returns to the cover and from the cover it finishes.
	 */
	@Override
	public void onBackPressed() {
		mHandler.removeMessages(MSG_NEED_TURNPAGE);
		if (mPlayList != null) {
			finish();
		} else {
			if (mFlipView.getCurrentItem() != 0) {
				goToCover();
			} else {
				finish();
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Item count comes from the length of mData only. Item 0 is the shared detail panel, and item
	 * n decodes images/(n-1).jpg each time it is built. destroyItem does not detach views, so
	 * addView can throw for a view that still has a parent; that exception is only logged.
	 */
	class PageAdapter extends PagerAdapter {
		
		private int mSize = 0;
		LayoutInflater inflater;
		private String[] mData;
		
		public PageAdapter(Context context) {
			this(context, null);
		}
		
		public PageAdapter(Context context, String[] data) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = data;
			mSize = mData == null ? 0 : mData.length;
		}
		
		public void setData(String[] data) {
			mData = data;
			mSize = mData == null ? 0 : mData.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v = null;
			if (position == 0) {
				v = mBookBaseInfo;
			} else {
				// Reuses the ImageView cached for this position if it is still reachable,
				// recycling its previous bitmap before decoding the new one.
				ImageView iv = getImageView(position + "");
				if (iv == null) {
					iv = (ImageView) inflater.inflate(R.layout.readpage_item, null);
					mImageView.put(position + "", new SoftReference<ImageView>(iv));
				} else {
					iv.setImageBitmap(null);
					SoftReference<Bitmap> wr = mBitmap.get(position + "");
					if (wr != null) {
						Bitmap bitmap = wr.get();
						if (bitmap != null) {
							bitmap.recycle();
							System.gc();
						}
					}
				}
				Bitmap bitmap = getImage(position - 1);
				iv.setImageBitmap(bitmap);
				mBitmap.put(position + "", new SoftReference<Bitmap>(bitmap));
				v = iv;
			}
			try {
				container.addView(v);
			} catch (Exception e) {
				Log.i("ReadPageActivity", "error message : " + e.getMessage());
			}

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
	
	/**
	 * Returns null when the map has been cleared, the key is absent or the view was collected.
	 */
	private ImageView getImageView(String key) {
		ImageView iv = null;
		SoftReference<ImageView> sr = null;
		if (mImageView != null) {
			sr = mImageView.get(key);
			if (sr != null) {
				iv = sr.get();
			}
		}
		return iv;
	}

	/**
	 * The play-over overlay consumes every touch. When locked, touches only show the lock button
	 * for 3 seconds. Otherwise the touch is marked as manual and passed to the gesture detector,
	 * and returning false lets the pager handle swipes.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mPlayOverController.getVisibility() != View.VISIBLE) {
			if (mScreenLock) {
				if (mScreenLockView.getVisibility() != View.VISIBLE) {
					mScreenLockView.setVisibility(View.VISIBLE);
					mScreenLockTimer.cancel();
					mScreenLockTimer.start();
				}
			} else {
				mIsAutoTurnPage = false;
				mGesture.onTouchEvent(ev);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * On a page with no overlay, a single tap toggles the controller panel and shows or hides the
	 * lock button, which appears only in auto-play mode. Other taps go to the default handler.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mFlipView.getCurrentItem() != 0) {
				if (mPlayOverController.getVisibility() != View.VISIBLE) {
					if (mScreenLockView.getVisibility() != View.VISIBLE
							&& isAutoPlay) {
						mScreenLockView.setVisibility(View.VISIBLE);
						mScreenLockTimer.cancel();
						mScreenLockTimer.start();
					} else {
						mScreenLockView.setVisibility(View.GONE);
					}
					if (mCotrollerPanel.getVisibility() != View.VISIBLE) {
						showControllerPanel(true);
					} else {
						showControllerPanel(false);
					}
				} else {
					return super.onSingleTapUp(e);
				}
			} else {
				return super.onSingleTapUp(e);
			}
			return true;
		}
	}

	/**
	 * A key press on a page while the panel is open restarts the hide timer only while audio
	 * plays. LEFT and RIGHT flip pages only when the controller button row is gone and play is not
	 * over; otherwise they go to the default focus handling. LEFT is consumed and ignored on the
	 * first page in play-list mode. RIGHT does not pause the audio on the last page (selected ==
	 * mTotalCount). CENTER and ENTER open the panel and pause.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isHandle = true;
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mFlipView.getCurrentItem() != 0
					&& mCotrollerPanel.getVisibility() == View.VISIBLE) {
				mControllerPanelTimer.cancel();
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mControllerPanelTimer.start();
				}
			}
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (!mFlipView.isScrolling()
						&& !(mFlipView.getCurrentItem() == 1 && mPlayList != null)) {
					if (mFlipView.getCurrentItem() != 0
							&& mControllerButtonPanel.getVisibility() == View.GONE
							&& !isPlayOver) {
						if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
							isPause = true;
						}
						mIsAutoTurnPage = false;
						mFlipView.setCurrentItem(mFlipView.getCurrentItem() - 1, true);
						return isHandle;
					}
				} else {
					return isHandle;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!mFlipView.isScrolling()) {
					int selected = mFlipView.getCurrentItem();
					if (selected != 0
							&& mControllerButtonPanel.getVisibility() == View.GONE
							&& !isPlayOver) {
						if (selected != mTotalCount && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
							isPause = true;
						}
						mIsAutoTurnPage = false;
						nextPage();
						return isHandle;
					}
				} else {
					return isHandle;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				if (mFlipView.getCurrentItem() != 0
						&& mControllerButtonPanel.getVisibility() == View.GONE
						&& mPlayOverController.getVisibility() != View.VISIBLE) {
					showControllerPanel(true);
					pause();
					return isHandle;
				}
				break;
			default:
				break;
			}
		}
		isHandle = super.dispatchKeyEvent(event);
		return isHandle;
	}
	
	/**
	 * While the pager animates, every touch is consumed. A press on a page with the panel open
	 * restarts its 3 second timer.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isHandle = false;
		if (mFlipView.isScrolling()) {
			isHandle = true;
		} else {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (mFlipView.getCurrentItem() != 0
						&& mCotrollerPanel.getVisibility() == View.VISIBLE) {
					mControllerPanelTimer.cancel();
					mControllerPanelTimer.start();
				}
			}
			isHandle = super.dispatchTouchEvent(ev);
		}
		return isHandle;
	}
	
	/**
	 * 写入阅读次数记录
	 */
	private void writeReadCount(){
		// Posts a "playInput" request with count "1" and raises the local "read_count" preference
		// by one, whatever the server replies.
		Map<String , String> params = readInputParams(getUserId_2()
				,mBooksContentDetail.getCateId(),mBooksContentDetail.getBookId(),"1");
        ReadPageTask tast = new ReadPageTask(mContext,WriteReadCount.class,Constants.SERVER_ADDR);
        tast.showLoading(false);
        tast.execute(Utils.joinStringBuffer("playInput",params));
        long count = sharedPreferences.getLong("read_count", 0);
        editor.putLong("read_count", ++count).commit() ;
	}
	
	/**
	 * Requests the current book's detail; the like icons are set when the BooksDetailBean arrives.
	 */
	private void loadData(){
		Map<String , String> map = setMap(getUserId_2(),mBooksContentDetail.getCateId(),mBooksContentDetail.getBookId());
		ReadPageTask task=new ReadPageTask(mContext,BooksDetailBean.class,Constants.SERVER_ADDR);
		task.showLoading(false);
		task.execute(Utils.joinStringBuffer("bookDetail", map));
	}
	
	private void likeButton(){
		// For user id "2" it only shows a toast and sends nothing.
		if(getUserId_2().equals("2")){
			ToastExt.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		}else{
			Map<String , String> map = setMap(getUserId_2(),mBooksContentDetail.getCateId(),mBooksContentDetail.getBookId());
			ReadPageTask task=new ReadPageTask(mContext,BooksLikeBean.class,Constants.SERVER_ADDR);
			task.showLoading(false);
			task.execute(Utils.joinStringBuffer("likeInput",map));
		}
	}
	
	/**
	 * 广播点赞状态
	 */
	private void returnOtherActivity(String likeFlag){
		// The action is the LeiYuanMySeenActivity_Name string; likeFlag is "0" or "1", matching
		// the icons just set.
		Intent mIntent=new Intent(LeiYuanMySeenActivity_Name);
		mIntent.putExtra("listId", listId);
		mIntent.putExtra("likeFlag", likeFlag);
		sendBroadcast(mIntent);
		
	}
	
	/**
	 * Shared parameters for the "bookDetail" and "likeInput" requests, always with deviceType "1".
	 */
	private Map<String , String> setMap(String userId, String cateId,String bookId){
		Map<String , String> params = new HashMap<String , String>();
		params.put("deviceType", "1");
		params.put("userId", userId);
		params.put("cateId", cateId);
		params.put("bookId", bookId);
		return params;
	}
	
	/**
	 * Same as setMap plus a count, and "operId" when getMarketInfo() returns a value.
	 */
	private Map<String , String> readInputParams(String userId, String cateId,String bookId,String counts){
        Map<String , String> params = new HashMap<String , String>();
        params.put("deviceType","1");
        params.put("userId", userId);
        params.put("cateId", cateId);
        params.put("bookId", bookId);
        params.put("counts", counts);
        if (getMarketInfo() != null) {
        	params.put("operId", getMarketInfo().getId());
		}
        return params;
    }
	
	/**
	 * List adapter with two view types: position 0 returns the shared detail panel, and other
	 * positions reuse convertView only when it is an ImageView, otherwise they inflate
	 * readpage_item. getItem and getItemId return fixed values.
	 */
	class ReadPageAdapter extends BaseAdapter {
		
		private final int HOME_TYPE = 0;
		private final int BOOK_TYPE = 1;
		private final int TYPE_COUNT = 2;
		
		private LayoutInflater mLayoutInflater;
		private String[] mData;
		
		public ReadPageAdapter(Context context) {
			this(context, null);
		}
		
		public ReadPageAdapter(Context context, String[] data) {
			mData = data;
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setData(String[] data) {
			mData = data;
		}
		
		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}
		
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return HOME_TYPE;
			} else {
				return BOOK_TYPE;
			}
		}
		@Override
		public int getCount() {
			return mData == null ? 0 : mData.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (position == 0) {
				v = mBookBaseInfo;
			} else {
				if (convertView == null || !(convertView instanceof ImageView)) {
					v = mLayoutInflater.inflate(R.layout.readpage_item, null);
				} else {
					v = convertView;
				}
			}
			return v;
		}
		
	}
	
}
