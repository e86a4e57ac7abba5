/*
 * Shows the current user's liked books in a five-by-four grid that loads page by page from the
 * server's likeList action. Each BooThyyTask response is appended to both mListViews and
 * copyListViews and then passed to the handler. Depending on refreshFlag, the handler either
 * builds the adapter, rebuilds mListViews from the reloaded copy, or just refreshes after a paging
 * load. Scrolling makes loadNextDate fetch the next page once, and onResume reloads everything
 * loaded so far as one large first page. An empty result shows a single placeholder cell that
 * leads to the main menu.
 */
package com.lorlaro.phone.activity.userCenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.book.BooksBean;
import com.lorlaro.model.book.BooksContentDetail;
import com.lorlaro.model.book.BooksSeenBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.phone.activity.book.BookDialogActivity;
import com.lorlaro.phone.activity.read.ReadPageActivity;
import com.lorlaro.views.PlaybackFocusedGridView;
import com.lorlaro.views.ScaleView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLikeBookActivity extends BaseActivity {
	private int GRIDVIEW_COLUME = 5;
	private int GRIDVIEW_ROW = 4;
	/**
	 * The grid is 5 columns by 4 rows, so a page starts at 20 items; onResume can later enlarge
	 * this value.
	 */
	private int GRIDVIEW_PAGER_SIZE = GRIDVIEW_COLUME * GRIDVIEW_ROW;
	
	/**
	 * Highest page requested so far; loadNextDate asks for the next page only while the visible
	 * page equals it.
	 */
	private int pageIndex = 1;
	private List<BooksContentDetail> mListViews;
	/**
	 * Holds only the items of the current load cycle; onResume empties it so the handler can
	 * rebuild mListViews from it.
	 */
	private List<BooksContentDetail> copyListViews;
	
	// 被赞的图书
	private BooksSeenBean booksSeenBean;
	
	@ViewInject(R.id.user_like_book_gridview)
	private PlaybackFocusedGridView gridView;
	private AppAdapter adapter = null;
	/**
	 * Grid position of the book last sent to BookDialogActivity, read by the broadcast receiver.
	 */
	private int listId = 0;
	/**
	 * False while a paging request is pending, which tells the handler to keep the accumulated
	 * list and only notify.
	 */
	private boolean refreshFlag = true;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (mListViews.size() > 0 && copyListViews.size() > 0) {
					// Both lists have items, so the grid's drawable is set on each successful
					// load.
					gridView.setDrawableToGrid(getResources().getDrawable(
							R.drawable.gridview_sj));
					if (refreshFlag) {
						if (adapter == null) {
							adapter = new AppAdapter(UserLikeBookActivity.this);
							gridView.setAdapter(adapter);
						} else {
							if (adapter != null) {
								// At this point mListViews holds the old items plus the reloaded
								// ones BooThyyTask appended, so it is rebuilt from copyListViews
								// alone.
								mListViews.clear();
								mListViews.addAll(copyListViews);
							}
							adapter.notifyDataSetChanged();
							if (gridView.getAdapter() != adapter) {
								gridView.setAdapter(adapter);
							}
						}
					} else {
						adapter.notifyDataSetChanged();
						// Re-arms the full rebuild so that the next onResume load replaces the
						// list instead of extending it.
						refreshFlag = true;
					}
					// The listener is attached only here, after a response has set booksSeenBean,
					// which loadNextDate then reads.
					gridView.setOnScrollListener(mHLOnScrollListener);
				} else {
					// No items: a one-cell placeholder adapter replaces the grid content.
					NullAdapter nullAdapter = new NullAdapter(
							UserLikeBookActivity.this);
					gridView.setAdapter(nullAdapter);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_like_book);
		registerBoradcastReceiver();
		pageIndex = 1;
		mListViews = new ArrayList<BooksContentDetail>();
		copyListViews=new ArrayList<BooksContentDetail>();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		copyListViews.clear();
		// Reloads every page loaded so far in one request. For example, with pageIndex 3 and 20
		// per page it asks for pageNo 1 and pageSize 60, then keeps 60 as the page size and
		// restarts counting at page 1.
		requestLikeList("1",""+GRIDVIEW_PAGER_SIZE*pageIndex);
		GRIDVIEW_PAGER_SIZE=GRIDVIEW_PAGER_SIZE*pageIndex;
		pageIndex=1;
	}
	
	/**
	 * 页面向下移动，加载更多数据
	 */
	AbsListView.OnScrollListener mHLOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 滚动时按需加载下一屏
			loadNextDate();
		}
	};
	
	private void loadNextDate() {
		int itemPosition = gridView.getFirstVisiblePosition();
		// 计算当前显示在第几屏
		int pageNow = (itemPosition + GRIDVIEW_PAGER_SIZE - 1)
				/ GRIDVIEW_PAGER_SIZE;
		if (TextUtils.isEmpty(booksSeenBean.getPages())) {
			return;
		}
		// The pageIndex == pageNow check stops repeated onScroll calls from requesting the same
		// page again. With pageIndex 1 and a first visible position of 5, page 2 is requested once
		// and pageIndex becomes 2.
		if (pageNow < Integer.valueOf(booksSeenBean.getPages())) {
			// 如果没到最后一屏，并且还木有加载过下一屏，则加载下一屏
			if (pageIndex == pageNow) {
				refreshFlag = false;
				pageIndex++;
				requestLikeList(pageIndex + "", GRIDVIEW_PAGER_SIZE + "");
			}
		}
	}
	
	
	/**
	 * Posts likeList for the current user; the reply is handled in BooThyyTask.onPostExecute.
	 */
	private void requestLikeList(String pageNo,String pageSize) {
		Map<String, String> params = setMap(getUserId_2(),pageNo,pageSize);
		BooThyyTask jsonTask = new BooThyyTask(UserLikeBookActivity.this,BooksSeenBean.class, Constants.SERVER_ADDR);
		jsonTask.showLoading(false);
		jsonTask.execute(Utils.joinStringBuffer("likeList",params));
	}
	
	/**
	 * Builds the likeList parameters; the overload below builds the freeToMine parameters.
	 */
	private Map<String, String> setMap(String userId,String pageNo,String pageSize){
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", getDeviceType());
		params.put("userId", userId);
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		return params;
	}
	
	/**
	 * 
	 *注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BookFragmentRefresh);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.BookFragmentRefresh)) {
				// Marks the book opened through BookDialogActivity as type "3", so its next click
				// opens ReadPageActivity directly.
				mListViews.get(listId).setOnlyType("3");
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	
	/**
	 * 请求将免费图书加入我的图书
	 */
	private void setMyBook(String bookId) {
		// The request has no follow-up, because BookFreeDialogTask parses the reply but takes no
		// action on it.
		Map<String, String> params = setMap(bookId);
		BookFreeDialogTask jsonTask = new BookFreeDialogTask(this,
				BooksBean.class, Constants.SERVER_ADDR);
		jsonTask.execute(Utils.joinStringBuffer("freeToMine", params));
	}
	

	private Map<String, String> setMap(String bookId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", getDeviceType());
		params.put("userId", getUserId_2());
		params.put("bookId", bookId);
		return params;
	}

	/**
	 * 关闭按钮
	 * @param view
	 */
	public void close(View view){
		finish();
	}
	
	/**
	 * 
	 * 将免费图书加入我的图书的请求任务
	 * 
	 */
	class BookFreeDialogTask extends PostAsyncTask {
		public BookFreeDialogTask(Context ctx, Class<?> cls, String serviceUrl) {
			super(ctx, cls, serviceUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = doParser(result);
			if (data != null && data instanceof BooksBean) {

			}
		}
	}
	
	
	// 获取被赞图书列表
	class BooThyyTask extends PostAsyncTask {
		public BooThyyTask(Context ctx, Class<?> cls, String serviceUrl) {
			super(ctx, cls, serviceUrl);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = doParser(result);
			if (data != null && data instanceof BooksSeenBean) {
				// Keeps the latest bean so that loadNextDate can compare against its page count.
				booksSeenBean = (BooksSeenBean) data;
				if(booksSeenBean.getDetail()!=null){
					copyListViews.addAll(booksSeenBean.getDetail());
					// Appends to both lists; the handler then decides whether mListViews keeps
					// this append or is rebuilt from copyListViews.
					mListViews.addAll(booksSeenBean.getDetail());
				}
				handler.sendEmptyMessage(0);
			}
		}
	}
	public class AppAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public AppAdapter(Context mContext) {
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			return mListViews.size();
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
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			AppItem appItem;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.book_app_item, null);
				appItem = new AppItem();
				appItem.mAppIcon = convertView
						.findViewById(R.id.AllApp_ItemImage);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			// onlyType and zipSize must be numeric strings, since they are parsed with
			// Integer.valueOf and Long.valueOf.
			int label=Integer.valueOf(mListViews.get(position).getOnlyType());
			long fileSize = Long.valueOf(mListViews.get(position).getZipSize());
			String url = mListViews.get(position).getZipPath();
			String localPath = Constants.BOOK_PATH + File.separator
					+ mListViews.get(position).getZipName();
			appItem.mAppIcon.setBookUrlAndLocalPath(url, localPath);
			appItem.mAppIcon.setCateIdAndBookId(mListViews.get(position).getCateId(), mListViews.get(position).getBookId());
			// Free books, with nowPrice "0", are drawn with label 12 instead of their onlyType.
			if("0".equals(mListViews.get(position).getNowPrice())){
				label=12;
				appItem.mAppIcon.initDownloadState(fileSize, label, true);
			}else{
				appItem.mAppIcon.initDownloadState(fileSize, label, true);
			}
			// 获取图片
			mBitmapUtils.configDefaultLoadingImage(R.drawable.book_default_pic);
		    mBitmapUtils.configDefaultLoadFailedImage(R.drawable.book_default_pic);
			mBitmapUtils.display(appItem.mAppIcon.getImage(),mListViews.get(position).getBookpic());
			// The click handler reads the item position back from this tag.
			appItem.mAppIcon.setTag(position);
			appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					Intent intent = null;
					// Checks run in this order: VIP users and books of type 3 or 6 read directly.
					// Other free books are first added to the user's books and then read. Anything
					// else opens BookDialogActivity and records listId for the broadcast.
					if(isVipUser()){
						intent = new Intent(UserLikeBookActivity.this, ReadPageActivity.class);
					}else if("3".equals(mListViews.get(i).getOnlyType())||"6".equals(mListViews.get(i).getOnlyType())){
						intent = new Intent(UserLikeBookActivity.this, ReadPageActivity.class);
					}else if("0".equals(mListViews.get(i).getNowPrice())&&!"3".equals(mListViews.get(i).getOnlyType())){
						setMyBook(mListViews.get(i).getBookId());
						intent = new Intent(UserLikeBookActivity.this, ReadPageActivity.class);
					}else{
						intent = new Intent(UserLikeBookActivity.this, BookDialogActivity.class);
						listId = i;
					}
					Bundle mBundle = new Bundle();
					// The selected BooksContentDetail is passed under bookContentKey to whichever
					// activity was chosen.
					mBundle.putSerializable("bookContentKey", mListViews.get(i));
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class AppItem {
			public ScaleView mAppIcon;
		}
	}
	
	public class NullAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public NullAdapter(Context mContext) {
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			// Exactly one placeholder cell is shown.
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

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			AppItem appItem;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.book_app_item, null);
				appItem = new AppItem();
				appItem.mAppIcon = convertView
						.findViewById(R.id.AllApp_ItemImage);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			//添加指定的图片
			appItem.mAppIcon.getImage().setImageResource(R.drawable.add_book_defaul_img);
			appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//去主菜单
					goToMenu(0);
					finish();
				}
			});
			return convertView;
		}

		class AppItem {
			public ScaleView mAppIcon;
			public String mPkgName;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

}
