/*
 * Shows the user's own books in a paged grid and lets them switch between all books and books
 * already downloaded to local storage. Pages of the book list come from the server "mineList"
 * request, or from a per-page cache file when there is no network, and each parsed result posts
 * message 0 to the handler, which binds or refreshes the adapter. A separate request for up to
 * 10000 entries builds mPlayList, the downloaded and readable subset, and posts message 2 so the
 * side button is placed once it has been measured. The side button opens MyBookRightActivity for a
 * result, and its choice in onActivityResult decides which list the grid shows.
 */
package com.lorlaro.phone.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaro.common.Cache;
import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.common.ZipFileUtils;
import com.lorlaro.download.DownloadManager;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.book.BooksContentDetail;
import com.lorlaro.model.book.BooksSeenBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.activity.book.VipServiceActivity;
import com.lorlaro.phone.activity.read.ReadPageActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ScaleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class MyBookFragment extends BaseFragment {
	private GridView gridView;
	private AppAdapter adapter;
	/**
	 * Single shared instance handed out by getInstance.
	 */
	private static MyBookFragment mMyBookFragment;
	private TextView mybook_fragment_text;
	private int GRIDVIEW_COLUME = 5;
	private int GRIDVIEW_ROW = 4;
	/**
	 * Items requested per page: 5 columns times 4 rows gives 20.
	 */
	private int GRIDVIEW_PAGER_SIZE = GRIDVIEW_COLUME * GRIDVIEW_ROW;
	/**
	 * One-based number of the last page requested; loadNextDate compares it with the page computed
	 * from the scroll position.
	 */
	private int pageIndex = 1;
	private List<BooksContentDetail> mListViews; // 图书列表
	/**
	 * True makes handler message 0 build a new adapter; loadNextDate sets it false so that an
	 * appended page only notifies the existing adapter.
	 */
	private boolean refreshFlag = true;

	private BookListTask task = null;
	private BooksSeenBean booksSeenBean;
	/**
	 * Set after the first load in onCreateView, so later reloads happen only in setMenuVisibility.
	 */
	private boolean newRefresh = false;
	private ScaleButtonView mybook_fragment_right_btn;

	/**
	 * Message 0 follows each parsed book page; message 2 follows the full list fetched by
	 * getUndownloadBook.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (mListViews.size() > 0) {
					if (refreshFlag) {
						adapter = new AppAdapter(getActivity(), mListViews);
						gridView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						refreshFlag = true;
					}
					gridView.setOnScrollListener(mHLOnScrollListener);
				} else {
					// An empty list shows a single placeholder cell instead of an empty grid.
					gridView.setAdapter(new NullAdapter(getActivity()));
				}
			} else if(msg.what == 2){
				// retry until the right button has been measured
				if(mybook_fragment_right_btn.getMeasuredHeight() == 0){
					handler.sendEmptyMessageDelayed(2, 100);
				}else{
					initRightMenu();
				}
			}
		}
	};

	AbsListView.OnScrollListener mHLOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Called on every scroll callback; loadNextDate's own page check keeps it from
			// requesting the same page twice.
			loadNextDate();
		}
	};

	// singleton accessor
	public static MyBookFragment getInstance(Context context) {
		if (mMyBookFragment == null) {
			mMyBookFragment = new MyBookFragment();
		}
		return mMyBookFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mybook_fragment, container, false);
		pageIndex = 1;
		mListViews = new ArrayList<BooksContentDetail>();
		mybook_fragment_right_btn = view.findViewById(R.id.mybook_fragment_right_btn);
		gridView = view.findViewById(R.id.mybook_fragment_gridview);
		mybook_fragment_text = view.findViewById(R.id.mybook_fragment_text);
		mybook_fragment_text.setVisibility(View.GONE);
		// Only the first view creation loads the list here; the flag then hands reloads over to
		// setMenuVisibility.
		if(!newRefresh){
			getBookListRequest(pageIndex + "", GRIDVIEW_PAGER_SIZE + "");
			getUndownloadBook();
			newRefresh = true;
		}
		// Paired with the unregister call in onDestroy.
		registerBoradcastReceiver();
		return view;
	}

	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	// fragment是否展示
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (visible) {
			// Each time the fragment is shown after its first load, any running page request is
			// cancelled and both lists are rebuilt from page 1, so stale pages are not appended to
			// the fresh list.
			if (newRefresh) {
				if (task != null) {
					task.cancel(true);
				}
				mListViews.clear();
				mPlayList.clear();
				mybook_fragment_right_btn.setVisibility(View.INVISIBLE);
				pageIndex = 1;
				getBookListRequest(pageIndex + "", GRIDVIEW_PAGER_SIZE + "");
				getUndownloadBook();
				onResume();
			}
		}
	}

	/**
	 * Requests the next page once the first visible item has moved past the pages already loaded.
	 * With 20 per page: first visible 0 gives pageNow 0, so nothing happens; first visible 1 gives
	 * pageNow 1, which equals pageIndex 1, so page 2 is requested; first visible 21 gives pageNow
	 * 2 and loads page 3. No request is made once pageNow reaches the server's page count.
	 */
	private void loadNextDate() {
		int itemPosition = gridView.getFirstVisiblePosition();
		int pageNow = (itemPosition + GRIDVIEW_PAGER_SIZE - 1) / GRIDVIEW_PAGER_SIZE;
		if (!TextUtils.isEmpty(booksSeenBean.getPages())) {
			if (pageNow < Integer.valueOf(booksSeenBean.getPages()) && pageIndex == pageNow) {
				refreshFlag = false;
				pageIndex++;
				getBookListRequest(pageIndex + "", GRIDVIEW_PAGER_SIZE + "");
			}
		}
	}

	/**
	 * With no network the cached text for that page goes straight through onPostExecute, so cached
	 * and live results are parsed and shown by the same code.
	 */
	private void getBookListRequest(String page, String pageSize) {
	    //图书列表
	    Map<String, String> params = setMap(((FullScreenActivity)getActivity()).getUserId_2(), page, pageSize);
	    task = new BookListTask(getActivity(), BooksSeenBean.class,
	            Constants.SERVER_ADDR);
	    task.showLoading(false);
	    if (!Utils.isNetworkAvailable(getActivity())) {
	        task.onPostExecute(getCache(page));
	    } else {
	        task.execute(new String[] { Utils.joinStringBuffer("mineList", params) });
	    }
	}
	
	/**
	 * 设置请求参数
	 */
	private Map<String, String> setMap(String userId, String pageNo, String pageSize) {
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("deviceType", ((FullScreenActivity) getActivity()).getDeviceType());
	    params.put("userId", userId);
	    params.put("pageNo", pageNo);
	    params.put("pageSize", pageSize);
	    return params;
	}

	/**
	 * Writes the raw response under the Mybook cache folder, using a name such as "page2" that
	 * getCache rebuilds from the page number.
	 */
	private void saveCache(String str, String pageName) {
		String file = Constants.ROOT + File.separator + "cache" + File.separator + "Mybook";
		File cacheFile = ZipFileUtils.getFileName(file, pageName);
		Cache.writeCacheData(cacheFile.getAbsolutePath(), str);
	}

	private String getCache(String pageNo) {
		String file = Constants.ROOT + File.separator + "cache" + File.separator
				+ "Mybook" + File.separator + "page" + pageNo;
		return Cache.getCacheData(file);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.cancel(true);
		}
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}


	/**
	 * gridView下载列表
	 *
	 */
	public class AppAdapter extends BaseAdapter {
		class AppItem {
			public ScaleView mAppIcon;
		}

		private LayoutInflater inflater;

		private Context mContext;

		private List<BooksContentDetail> list;

		public AppAdapter(Context context, List<BooksContentDetail> list) {
			mContext = context;
			this.list = list;
			inflater = LayoutInflater.from(mContext);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final AppAdapter.AppItem appItem;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.book_app_item, null);
				appItem = new AppAdapter.AppItem();
				appItem.mAppIcon = convertView.findViewById(R.id.AllApp_ItemImage);
				convertView.setTag(appItem);
			} else {
				appItem = (AppAdapter.AppItem) convertView.getTag();
			}
			// The display type starts as the book's onlyType. It becomes 3 for a free book
			// (nowPrice "0"), for onlyType 3, 6 or 7, or when getVipStatus() is 1; otherwise it
			// becomes 13 when getVipStatus() is 0. Example: nowPrice "12", onlyType "1" and VIP
			// status 0 give 13.
			int onlyType = Integer.valueOf(list.get(position).getOnlyType());
			if("0".equals(list.get(position).getNowPrice()) || "3".equals(list.get(position).getOnlyType()) || "6".equals(list.get(position).getOnlyType()) || "7".equals(list.get(position).getOnlyType())|| getVipStatus() == 1){
				onlyType = 3;
			}else if(getVipStatus() == 0){
				onlyType = 13;
			}
			// The expected zip size and its local path under BOOK_PATH let the cell show whether
			// the download is complete.
			long zipSize = Long.valueOf(list.get(position).getZipSize());
			String localPath = Constants.BOOK_PATH + File.separator + list.get(position).getZipName();
			appItem.mAppIcon.setBookUrlAndLocalPath(list.get(position).getZipPath(), localPath);
			appItem.mAppIcon.initDownloadState(zipSize, onlyType, true, true);
			appItem.mAppIcon.setCateIdAndBookId(list.get(position).getCateId(), list.get(position).getBookId());
			mBitmapUtils.configDefaultLoadingImage(R.drawable.book_default_pic);	// 正在加载状态的图片
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.book_default_pic);	// 加载失败状态的图片
			mBitmapUtils.display(appItem.mAppIcon.getImage(), list.get(position).getBookpic());
			// The position is stored on the view because recycled cells keep their listener; the
			// click reads it back rather than relying on the captured value.
			appItem.mAppIcon.setTag(position);
			appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position =(Integer) v.getTag();
					Intent intent = null;
					// Free, type 3 or 6, or VIP status 1 opens the reader; VIP status 0 opens the
					// VIP service screen; any other status starts nothing.
					if("0".equals(list.get(position).getNowPrice()) || "3".equals(list.get(position).getOnlyType()) || "6".equals(list.get(position).getOnlyType()) || getVipStatus() == 1){
						intent = new Intent(getActivity(), ReadPageActivity.class);
					}else if(getVipStatus() == 0){
						intent = new Intent(getActivity(), VipServiceActivity.class);
					}
					if(null != intent){
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("bookContentKey", list.get(position));
						intent.putExtras(mBundle);
						getActivity().startActivity(intent);
					}
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * nullgridView列表
	 *
	 */
	public class NullAdapter extends BaseAdapter {
		class AppItem {
			public String mPkgName;
			public ScaleView mAppIcon;
		}

		private LayoutInflater inflater;

		private Context mContext;

		public NullAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final AppItem appItem;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.book_app_item, null);
				appItem = new AppItem();
				appItem.mAppIcon = convertView.findViewById(R.id.AllApp_ItemImage);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			appItem.mAppIcon.getImage().setImageResource(R.drawable.add_book_defaul_img);
			appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)getActivity()).go(0);
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Runs only after the button has a measured height, because that height is used in the margin.
	 */
	private void initRightMenu() {
		mybook_fragment_right_btn.setVisibility(View.VISIBLE);
		// Resets the shared selection so the dialog opens with "all books" highlighted.
		MyBookRightActivity.myBookButtonFlag = 0;
		int titleHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.menu_current_title_height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int screenHeight = mDisplayMetrics.heightPixels;
		// Centres the button vertically on the screen, then moves it up by the title height.
		// Example: screen 1080, button 200, title 100 gives a top margin of (1080 − 200) / 2 − 100
		// = 340.
		layoutParams.setMargins(0, (screenHeight - mybook_fragment_right_btn.getMeasuredHeight()) / 2 - titleHeight, 0, 0);
		layoutParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT);
		mybook_fragment_right_btn.setLayoutParams(layoutParams);
		mybook_fragment_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animationRight = AnimationUtils.loadAnimation(getActivity(), R.anim.book_right_button_exit);
				// Fill-after keeps the button in its exit position while the dialog is open;
				// buttonClose plays the enter animation to bring it back.
				animationRight.setFillAfter(true);
				mybook_fragment_right_btn.startAnimation(animationRight);
				Intent intent = new Intent(getActivity(), MyBookRightActivity.class);
				// Started through the host activity, using request code myBookRightResult.
				getActivity().startActivityForResult(intent, MyBookRightActivity.myBookRightResult);
			}
		});
	}

	private void buttonClose() {
		Animation animationRight = AnimationUtils.loadAnimation(getActivity(), R.anim.book_right_button_enter);
		mybook_fragment_right_btn.startAnimation(animationRight);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. The dialog returns RESULT_OK both on a choice and on
		// close, and close adds no myBookRightId, so closing only plays the button animation.
		switch (resultCode) {
			case Activity.RESULT_OK:
				buttonClose();
				String myBookRightId = data.getStringExtra("myBookRightId");
				if(!TextUtils.isEmpty(myBookRightId)){
					int id = Integer.valueOf(myBookRightId);
					refreshFlag = true;
					switch (id) {
						// Choice 0 clears the list and reloads from page 1; refreshFlag is true,
						// so message 0 binds a new adapter.
						case 0:
							mybook_fragment_text.setVisibility(View.GONE);
							mListViews.clear();
							pageIndex = 1;
							getBookListRequest(pageIndex + "", GRIDVIEW_PAGER_SIZE + "");
							break;
						case 1:
							// Choice 1 shows mPlayList as it was last built by the full-list
							// request and the download broadcast, and shows the empty text when
							// that list has no books.
							adapter = new AppAdapter(getActivity(), mPlayList);
							gridView.setAdapter(adapter);
							if(mPlayList.size() == 0){
								mybook_fragment_text.setVisibility(View.VISIBLE);
							}else{
								mybook_fragment_text.setVisibility(View.GONE);
							}
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Parses a list response and appends its books to mListViews, so pages accumulate in request
	 * order.
	 */
	class BookListTask extends PostAsyncTask {
		public BookListTask(Context context, Class<?> clazz,
				String url) {
			super(context, clazz, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = doParser(result);
			if (data != null && data instanceof BooksSeenBean) {
				booksSeenBean = (BooksSeenBean) data;
				if (booksSeenBean.getDetail() != null) {
					mListViews.addAll(booksSeenBean.getDetail());
				}
				// Stored under the page number from the parsed response, not the requested one,
				// and written on the offline path as well.
				saveCache(result, "page" + booksSeenBean.getPageNo());
				handler.sendEmptyMessage(0);
			}
		}
	}

	private int mUndownlaodCount = 0;
	/**
	 * Books that are fully downloaded and readable by this user, shown by choice 1.
	 */
	private ArrayList<BooksContentDetail> mPlayList = new ArrayList<BooksContentDetail>();

	private ArrayList<BooksContentDetail> mBookList = null;

	/**
	 * Handles the single large request from getUndownloadBook and rebuilds mPlayList from it.
	 */
	PostAsyncTask.OnHttpCompletedListener mOnHttpCompletedListener = new PostAsyncTask.OnHttpCompletedListener() {
		@Override
		public void onCompleted(IData data) {
			if (data != null) {
				mBookList = ((BooksSeenBean) data).getDetail();
				if (mBookList != null) {
					// The right menu is set up only after this list arrives.
					handler.sendEmptyMessage(2);
					mPlayList.clear();
					for (BooksContentDetail book : mBookList) {
						// A book still being downloaded, or one whose file is missing or not at
						// its expected size, adds to mUndownlaodCount. A complete file is kept for
						// VIP users, and for other users only when it is type 3 or 6 or free.
						if (isDownloading(book.getZipPath())) {
							mUndownlaodCount++;
						} else {
							String path = Constants.BOOK_PATH + File.separator + book.getZipName();
							long size = Long.valueOf(book.getZipSize());
							if (!ZipFileUtils.isDownloaded(path, size)) {
								mUndownlaodCount++;
							} else if (isVipUser()) {
								mPlayList.add(book);
							} else {
								if ("3".equals(book.getOnlyType()) || "6".equals(book.getOnlyType()) || "0".equals(book.getNowPrice())) {
									mPlayList.add(book);
								}
							}
						}
					}
				}
			}
		}
	};

	private void getUndownloadBook() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", ((FullScreenActivity) getActivity()).getDeviceType());
		params.put("userId", ((FullScreenActivity) getActivity()).getUserId_2());
		params.put("pageNo", "1");
		// Page 1 with a page size of 10000 is used to get the whole list in one request.
		params.put("pageSize", "10000");	// pageSize设置大一点方便获取数据
		PostAsyncTask task = new PostAsyncTask(getActivity(), BooksSeenBean.class, Constants.SERVER_ADDR, mOnHttpCompletedListener);
		task.execute(new String[] { Utils.joinStringBuffer("mineList", params) });
	}
	/**
	 * Returns false when the activity has no download manager; otherwise true only while a
	 * download service exists for the given zip path.
	 */
	private boolean isDownloading(String name) {
		DownloadManager downloadManager = ((FullScreenActivity) getActivity()).getDownloadManager();
		return null != downloadManager ? downloadManager.getDownloadService(name) != null : false;
	}

	/**
	 * When a download finishes, the matching book from the full list is added to mPlayList, unless
	 * it is already there, so the downloaded view picks it up without a new request.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.book.download.finished")) {
				String bookUrl = intent.getStringExtra("book_url");
				if (mBookList != null) {
					for (BooksContentDetail book : mBookList) {
						if (book.getZipPath().equals(bookUrl)) {
							if (!mPlayList.contains(book)) {
								mPlayList.add(book);
							}
							break;
						}
					}
				}
			}
		}
	};

	public void registerBoradcastReceiver() {
		// Both actions are registered, but only the download-finished action is acted on.
		IntentFilter myIntentFilter = new IntentFilter("BookBindBroadcastReceiver");
		myIntentFilter.addAction("action.book.download.finished");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
