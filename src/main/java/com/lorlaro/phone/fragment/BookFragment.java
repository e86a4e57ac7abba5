/*
 * Shows a paged grid of picture books from the server in three modes: the recommended list, the
 * ranking list and a chosen category. It also shows a pop-up menu of categories that is loaded by
 * a separate request. Each request method builds a parameter map and starts a PostAsyncTask
 * subclass. That task's onPostExecute parses the reply, updates the shared fields (mListViews,
 * requestFlag, homeFlag, rankFlag, pageIndex) and posts a message to handler, which rebuilds or
 * refreshes the grid adapter or the menu adapter. requestFlag records the mode on screen (0
 * recommended, 1 ranking, 2 category) and drives the title, the reload on resume, the right-hand
 * button and the broadcast updates. A receiver registered in onCreateView and unregistered in
 * onDestroy updates the book last sent to the purchase dialog, or reloads the first page after
 * login.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaro.common.Cache;
import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.common.ZipFileUtils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.book.BooksBean;
import com.lorlaro.model.book.BooksBeanDetail;
import com.lorlaro.model.book.BooksContentBean;
import com.lorlaro.model.book.BooksContentChildList;
import com.lorlaro.model.book.BooksContentDetail;
import com.lorlaro.model.book.HomeViewBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.activity.book.BookDialogActivity;
import com.lorlaro.phone.activity.read.ReadPageActivity;
import com.lorlaro.views.MainView;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ScaleView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绘本书城Fragment
 */
public class BookFragment extends BaseFragment{

	/**
	 * The grid is 5 columns by 4 rows, so each page request asks for 20 books.
	 */
	private int GRIDVIEW_COLUME = 5;
	private int GRIDVIEW_ROW = 4;
	/**
	 * Computed once when the fragment is constructed (5*4=20), so a later change to the column or
	 * row field does not update it.
	 */
	private int GRIDVIEW_PAGER_SIZE = GRIDVIEW_COLUME*GRIDVIEW_ROW;
	/**
	 * Last page of the current list loaded into the grid, counted from 1. Menu clicks reset it to
	 * 1, and a reply that replaces the list sets it from the reply's page number.
	 */
	private int pageIndex = 1;
	private Animation animation;
	private BookMenuAdapter menuAdapter;
	private AppAdapter adapter;
	private GridView menuGridView;
	private View menuLayout,book_title_bg;
	private ImageView book_top_arrows_img,book_down_arrows_img;
	/**
	 * Single shared instance handed out by getInstance.
	 */
	private static BookFragment mBookFragment = null;
	/**
	 * Backing list of the grid adapter. AppAdapter keeps this same list object, so the tasks clear
	 * it and add to it rather than replacing it, and notifyDataSetChanged is enough after a page
	 * is appended.
	 */
	private List<BooksContentDetail> mListViews;
	public static boolean isDataChanged=false;
	private GridView gridView;
	/**
	 * Extra first menu entry standing for the recommended list. BookViewTask inserts it at index 0
	 * of mList, which is why bookMenuOnClick treats position 0 as recommended.
	 */
	BooksBeanDetail booksBeanDetail;
	private List<BooksBeanDetail> mList;
	/**
	 * popMenuCateId is the category of the latest category request. oldCateId is the category
	 * whose books fill mListViews; the home tasks set it to "推荐", so any category reply after them
	 * replaces the list instead of appending to it.
	 */
	public String popMenuCateId = "4";
	private String oldCateId = "4";
	private HomeViewBean homeViewBean;
	private BooksContentBean booksContentBean;
	private BooksBean booksBean;
	/**
	 * homeFlag is false while the recommended list is shown and true for ranking and category.
	 * rankFlag is false only while ranking is shown. Both the scroll listener and AppAdapter
	 * branch on this pair.
	 */
	private boolean homeFlag = true,rankFlag = true;
	/**
	 * Id cached when the view was created. onResume compares it with the activity's current id to
	 * decide whether to reload.
	 */
	private String  userId = "0";
	/**
	 * 0 recommended, 1 ranking, 2 category; set by the task whose reply was last shown.
	 */
	private int requestFlag = 0;
	/**
	 * refreshFlag is set before a request whose reply must replace the grid contents, and the task
	 * clears it. xialaRefreshFlag is set by the scroll loaders so the handler only notifies the
	 * existing adapter instead of creating a new one.
	 */
	private boolean refreshFlag = false,xialaRefreshFlag = false;
	/**
	 * Sub-categories from the last category reply; the right-hand button lists them.
	 */
	private List<BooksContentChildList> booksContentChildList = null;
	/**
	 * Index in mListViews of the book last sent to BookDialogActivity; the broadcast receiver
	 * changes that entry's type.
	 */
	private int listId = 0;
	private String bookMenuTitle = "";
	
	/**
	 * Kept so that onDestroy can cancel whichever requests were started.
	 */
	private BooThyyTask task = null;
	private BookFreeDialogTask bookFreeDialogTask = null;
	private BookViewTask bookViewTask = null;
	private IndexListTask indexListTask = null;
	private bookRankingTask rankingTask = null;
	private FirstListTask firstListTask = null;
	
	private ScaleButtonView book_fragment_right_btn;
	/**
	 * Parallel lists of names and ids, rebuilt from booksContentChildList on every click of the
	 * right-hand button.
	 */
	private List<String> bookRightNameList;
	private List<String> bookRightCateIdList;
	
	/**
	 * Running total of the stored new-book counts, added to as menu items are bound and reset
	 * after the last item has been reported.
	 */
	private int newBookNum = 0;
	/**
	 * Suffix appended to a category id or name to form the shared-preference keys used by saveNum
	 * and BookMenuAdapter.
	 */
	private String newBookNumEditor = "newBookNumEditor";
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; the context
	 * argument is not read.
	 */
	public static BookFragment getInstance(Context context) {
		if (mBookFragment == null) {
			mBookFragment = new BookFragment();
		}
		return mBookFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.book_fragment, container, false);
		// Registered each time the view is created and unregistered in onDestroy.
		registerBoradcastReceiver();

		// Cached so onResume can detect that the activity now reports another user.
		userId = ((FullScreenActivity)getActivity()).getUserId_2();
		//菜单
		menuLayout = inflater.inflate(R.layout.book_pop_menu, null);
		setSubMenuView(menuLayout);
		menuGridView = menuLayout.findViewById(R.id.book_pop_menu_gridView);
		book_top_arrows_img = menuLayout.findViewById(R.id.book_top_arrows_img);
		book_down_arrows_img = menuLayout.findViewById(R.id.book_down_arrows_img);
		//listview
		gridView = view.findViewById(R.id.book_fragment_gridview);
		
		//右侧按钮
		book_fragment_right_btn = view.findViewById(R.id.book_fragment_right_btn);
		
		// Book covers show the same drawable while loading and when loading fails.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.book_default_pic);
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.book_default_pic);
        mListViews = new ArrayList<BooksContentDetail>();
        booksBeanDetail = new BooksBeanDetail();
        // With pageIndex 1 the first request asks for 20 recommended books, and FirstListTask
        // replaces the grid with them.
        pageIndex = 1;
        getFirstRequest("1", ""+GRIDVIEW_PAGER_SIZE*pageIndex);
		// mList stays empty until BookViewTask replaces it; OpenAnimate asks for the menu again if
		// it is still empty.
		mList = new ArrayList<BooksBeanDetail>();
		//绘本少儿接口
		initImage("1");
		setCurrentMenuTitle("推荐");
		booksContentChildList = new ArrayList<BooksContentChildList>();
		bookRightNameList = new ArrayList<String>();
		bookRightCateIdList = new ArrayList<String>();
		
		return view;
	}

	/**
	 * 侧边栏关闭后,游标背景图改变
	 */
	@Override
	public void onSubMenuClose(){
		// Closing the side menu also closes the category pop-up.
		super.onSubMenuClose();
		closeMenu();
	}
	
	/**
	 * Time of the last onResume that did its work; resumes within 3000 ms of it are ignored.
	 */
	long firstTime = 0;
	
	@Override
	public void onResume() {
		super.onResume();
		// Example: with firstTime at 10000, a resume at 12000 is skipped and one at 13000 runs.
		// Because firstTime starts at 0, the first resume always runs.
		long secondTime = System.currentTimeMillis();
		if(secondTime >= firstTime+3000){
			firstTime = System.currentTimeMillis();
			if(requestFlag == 0){
				setCurrentMenuTitle("推荐");
			}else{
				setCurrentMenuTitle(bookMenuTitle);
			}
			Log.e("BookFragment", "userId = null ? "+(userId == null));
			Log.e("BookFragment", "getActivity = null ? "+(getActivity() == null ? true : false));
			// When the cached id was "2" and the activity now reports another id, the current mode
			// is reloaded with refreshFlag set so that the reply replaces the grid, and the new id
			// is then cached.
			if( userId.equals("2") && !((FullScreenActivity)getActivity()).getUserId_2().equals("2")){
				switch (requestFlag) {
				case 0://推荐
					refreshFlag = true;
					getIndexListRequest("1", ""+GRIDVIEW_PAGER_SIZE);
					break;
				case 1://排行榜
					refreshFlag =  true;
					getBookRankingRequest();
					break;
				case 2://分类
					refreshFlag =  true;
					sendRequest(popMenuCateId, "1", ""+GRIDVIEW_PAGER_SIZE);
					break;
				default:
					break;
				}
				userId = ((FullScreenActivity)getActivity()).getUserId_2();
			}

			// Redrawing the menu recomputes each badge and the new-book total.
			if(menuAdapter != null)
				menuAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public String getTitle() {
		String title;
		if(requestFlag == 0){
			title = "推荐";
		}else{
			title = bookMenuTitle;
		}
		return title;
	}

	@Override
	public void onClickTitle(View view) {
		super.onClickTitle(view);
		((FullScreenActivity)getActivity()).playSoundEffect(1);
		book_title_bg = view;
		OpenAnimate(book_title_bg);
	}

	@SuppressLint("NewApi")
    public void OpenAnimate(View view) {
		if(menuLayout.getVisibility() != View.VISIBLE){//展开
			if(mList.size() == 0){
				initImage("1");
			}

			openSubMenu();

			menuLayout.setVisibility(View.VISIBLE);//设置可见

			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.inputodown);
			if(view != null){
				view.setBackgroundResource(R.drawable.book_all_title_close);
			}
			
		}else{//关闭
			closeSubMenu();
			menuLayout.setVisibility(View.INVISIBLE);//设置不可见
			
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.outdowntoup);
			
			if(view != null){
				view.setBackgroundResource(R.drawable.book_all_title_open);
			}
		}
		menuLayout.setAnimation(animation);
		menuLayout.startAnimation(animation);
		
		// Reset before the redraw so that the adapter's sum starts again from zero.
		newBookNum = 0;
		if(menuAdapter != null)
			menuAdapter.notifyDataSetChanged();
	}

	/**
	 * 关闭菜单,相当于OpenAnimate(View view)
	 */
	private void closeMenu(){
		if(menuLayout != null && menuLayout.getVisibility() == View.VISIBLE){
			if(book_title_bg != null){
				book_title_bg.setBackgroundResource(R.drawable.book_all_title_open);
			}
			closeSubMenu();
			menuLayout.setVisibility(View.INVISIBLE);//设置不可见
			
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.outdowntoup);
			menuLayout.setAnimation(animation);
			menuLayout.startAnimation(animation);
			
			newBookNum = 0;
			if(menuAdapter != null)
				menuAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onMenuStatusChanged(MainView.Status status) {
		if(status == MainView.Status.OPEN){
			closeMenu();
		}
	}
	
	/**
	 * Writes three preferences for the category at position in mList and commits them together:
	 * the count under id+suffix, today's formatted date under id+name+suffix, and the clicked flag
	 * under name+suffix.
	 */
	private void saveNum(String Num, int position,boolean flag){
		((FullScreenActivity)getActivity()).editor.putString(mList.get(position).getCateId()+newBookNumEditor, Num)
		.putString(mList.get(position).getCateId()+mList.get(position).getCname()+newBookNumEditor, Utils.stringToDateFormat());//加时间
		
		((FullScreenActivity)getActivity()).editor.putBoolean(mList.get(position).getCname()+newBookNumEditor, flag);
		((FullScreenActivity)getActivity()).editor.commit();
	}
	
	/**
	 * 菜单点击事件
	 * @param flag 
	 */
	private void bookMenuOnClick(int flag){
		closeMenu();
		pageIndex = 1;
		if(flag == 0){
			setCurrentMenuTitle("推荐");
			refreshFlag =  true;
			getIndexListRequest(""+pageIndex, ""+GRIDVIEW_PAGER_SIZE);
		}else{
			setCurrentMenuTitle(mList.get(flag).getCname());
			bookMenuTitle = mList.get(flag).getCname();
			// For ranking, popMenuCateId stays unchanged.
			if(mList.get(flag).getCateId().equals(Constants.BOOK_RANKING_CATEID)){
				getBookRankingRequest();
			}else{
				popMenuCateId = mList.get(flag).getCateId();
				// The button stays hidden until the category reply calls initRightMenu(true).
				initRightMenu(false);
				refreshFlag =  true;
				sendRequest(popMenuCateId, ""+pageIndex, ""+GRIDVIEW_PAGER_SIZE);
			}
		}
	}
	
    /**
     * 分类下拉加载
     */
	private void loadNextDate(){
		int itemPosition = gridView.getFirstVisiblePosition();
		int pageNow = (itemPosition+GRIDVIEW_PAGER_SIZE-1)/GRIDVIEW_PAGER_SIZE;
		if(!TextUtils.isEmpty(booksContentBean.getPages()) && pageNow < Integer.valueOf(booksContentBean.getPages()) && pageIndex == pageNow){
			xialaRefreshFlag = true;
			pageIndex++;
			sendRequest(popMenuCateId, ""+pageIndex, ""+GRIDVIEW_PAGER_SIZE);
		}
	}
	
    /**
     * 推荐下拉加载
     */
	private void loadTjNextDate(){
		int itemPosition = gridView.getFirstVisiblePosition();
		int pageNow = (itemPosition+GRIDVIEW_PAGER_SIZE-1)/GRIDVIEW_PAGER_SIZE;
		if(!TextUtils.isEmpty(homeViewBean.getPages()) && pageNow < Integer.valueOf(homeViewBean.getPages()) && pageIndex == pageNow){
			xialaRefreshFlag = true;
			pageIndex++;
			getIndexListRequest(""+pageIndex, ""+GRIDVIEW_PAGER_SIZE);
		}
	}
	
	/**
	 * 分类
	 */
	private void sendRequest(String cateId,String pageNo,String pageSize) {
		Map<String, String> params = setMap(((FullScreenActivity)getActivity()).getUserId_2(),cateId,pageNo,pageSize);
		task = new BooThyyTask(getActivity(),BooksContentBean.class,Constants.SERVER_ADDR);
		task.showLoading(false);
		task.execute(Utils.joinStringBuffer("bookList", params));
	}
	
    /**
     * Category request parameters; type is fixed at "1".
     */
    private Map<String, String> setMap(String userId,String cateId,String pageNo,String pageSize) {
        Map<String , String> params = new HashMap<String, String>();
        params.put("deviceType", ((FullScreenActivity)getActivity()).getDeviceType());
        params.put("userId", userId);
        params.put("cateId", cateId);
        params.put("type", "1");
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return params;
    }
    
    /**
     * Handles a category reply. The list is replaced when the category differs from oldCateId or
     * refreshFlag is set; otherwise the page is appended as scroll paging.
     */
    class BooThyyTask extends PostAsyncTask {
		public BooThyyTask(Context context, Class<?> clazz, String url) {
			super(context, clazz, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			IData iData = doParser(result);
			if (iData != null && iData instanceof BooksContentBean) {
				booksContentBean = (BooksContentBean) iData;
				// Both flags true marks category mode for the scroll listener and for AppAdapter.
				homeFlag = true;
				rankFlag = true;
				if(!oldCateId.equals(popMenuCateId) || refreshFlag){
					mListViews.clear();
					refreshFlag =  false;
					// Later paging continues from the page number the server reports.
					pageIndex = Integer.valueOf(booksContentBean.getPageNo());
				}
				// The previous child list is emptied, then the field is pointed at the reply's
				// list.
				booksContentChildList.clear();
				booksContentChildList = booksContentBean.getChildList();
				requestFlag = 2;
				// requestFlag is now 2, so the right-hand button appears.
				initRightMenu(true);
				if(mListViews == null){
					Log.e("mListViews", "mListViews-------->null");
				}
				if(booksContentBean == null){
					Log.e("booksContentBean", "booksContentBean-------->null");
				}
				if(booksContentBean.getDetail() == null){
					Log.e("booksContentBean.getDetail()", "booksContentBean.getDetail()-------->null");
				}else{
					mListViews.addAll(booksContentBean.getDetail());
					// Message 0 either rebuilds the grid adapter or, after a scroll load, only
					// notifies it.
					handler.sendEmptyMessage(0);
					// Remembers the category shown. The next response with a different
					// popMenuCateId is then treated as a category change.
					oldCateId = popMenuCateId;
				}
			}
		}
	}
    
    /**
     * 绘本获取到后马上进入界面
     */
    private void setMyBook(String bookId){
    	Map<String, String> params = new HashMap<String, String>();
    	params = setMap(bookId);
    	bookFreeDialogTask = new BookFreeDialogTask(getActivity(),BooksBean.class,Constants.SERVER_ADDR);
    	String joinStringBuffer = Utils.joinStringBuffer("freeToMine", params);
    	bookFreeDialogTask.execute(joinStringBuffer);
    }
    
    /**
     * Parameters for "freeToMine": device type, the activity's current user id and the book id.
     */
    private Map<String, String> setMap(String bookId) {
        Map<String , String> params = new HashMap<String, String>();
        params.put("deviceType", ((FullScreenActivity)getActivity()).getDeviceType());
        params.put("userId", ((FullScreenActivity)getActivity()).getUserId_2());
        params.put("bookId", bookId);
        return params;
    }
    
    
    /**
     * Stores the parsed reply in booksBean, the same field BookViewTask writes.
     */
    class BookFreeDialogTask extends PostAsyncTask{
    	public BookFreeDialogTask(Context context, Class<?> clazz, String url) {
			super(context, clazz, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			IData iData = doParser(result);
			if (iData != null && iData instanceof BooksBean) {
				booksBean = (BooksBean) iData;
			}
		}
    }
    
    /**
     * 绘本书城,页面图片路径接口
     */
    private void initImage(String pageNo) {
        Map<String, String> params = setMap(((FullScreenActivity)getActivity()).getUserId_2(),pageNo);
        bookViewTask = new BookViewTask(getActivity(),BooksBean.class,Constants.SERVER_ADDR);
        bookViewTask.showLoading(false);
        bookViewTask.execute(Utils.joinStringBuffer("bookRoom", params));
    }

    private Map<String, String> setMap(String userId,String pageNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceType", ((FullScreenActivity)getActivity()).getDeviceType());
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        params.put("pageSize", "12");
        return params;
    }

    /**
     * Replaces mList with the reply's entries and prepends the recommended entry with a bundled
     * asset picture, so position 0 is recommended. Message 1 then rebuilds the menu adapter on the
     * new list.
     */
    class BookViewTask extends PostAsyncTask{
    	public BookViewTask(Context context, Class<?> clazz, String url) {
			super(context, clazz, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			IData iData = doParser(result);
			if (iData != null && iData instanceof BooksBean) {
				booksBean = (BooksBean) iData;
				if(booksBean.getDetail() != null){
					booksBeanDetail.setPicPath("assets/book_tuijian_img.png");
					mList = booksBean.getDetail();
					mList.add(0, booksBeanDetail);
					handler.sendEmptyMessage(1);
				}
			}
		}
    }
    
	
	/**
	 * Message 0 refreshes the book grid and message 1 the category menu; both set the shared
	 * scroll listener.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
            	// The adapter already holds mListViews, so after an append a notify is enough.
            	if(xialaRefreshFlag){
            		xialaRefreshFlag = false;
            		adapter.notifyDataSetChanged();
            	}else{
            		adapter = new AppAdapter(getActivity(), mListViews);
       			 	gridView.setAdapter(adapter);
            	}
            	gridView.setOnScrollListener(mHLOnScrollListener);
            }else if(msg.what == 1){
            	menuAdapter = new BookMenuAdapter(getActivity(), mList);
       			 menuGridView.setAdapter(menuAdapter);
       			 // The menu grid gets the listener too, but onScroll acts only for the book grid's
       			 // id.
       			 menuGridView.setOnScrollListener(mHLOnScrollListener);
            }
        }
    };
    
    AbsListView.OnScrollListener mHLOnScrollListener = new AbsListView.OnScrollListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            
            
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	switch (view.getId()){
            case R.id.book_fragment_gridview:
            	if(homeFlag){
            		if(rankFlag){
            			loadNextDate();
            		}
            	}else{
            		loadTjNextDate();
            	}
                break;
            default:
                break;
            }
        }
    };

	/**
	 * 获取首页内容
	 **/
	private void getIndexListRequest(String page,String pageSize) {
		Map<String, String> params = setIndexListMap(((FullScreenActivity)getActivity()).getUserId_2(), page, pageSize);
		indexListTask = new IndexListTask(getActivity(),HomeViewBean.class,Constants.SERVER_ADDR);
		indexListTask.showLoading(false);
		if(!Utils.isNetworkAvailable(getActivity())){
			// getCache reads the file that saveCache wrote under the name "page" plus the page
			// number.
			indexListTask.onPostExecute(getCache(page));
		}else{
			indexListTask.execute(Utils.joinStringBuffer("indexList", params));
		}
		initRightMenu(false);
	}
	
	/**
	 * 获取首页内容
	 **/
	private void getFirstRequest(String page,String pageSize) {
		Map<String, String> params = setIndexListMap(((FullScreenActivity)getActivity()).getUserId_2(), page, pageSize);
    	firstListTask = new FirstListTask(getActivity(),HomeViewBean.class,Constants.SERVER_ADDR);
    	firstListTask.showLoading(false);
		if(!Utils.isNetworkAvailable(getActivity())){
			firstListTask.onPostExecute(getCache(page));
		}else{
			firstListTask.execute(Utils.joinStringBuffer("indexList", params));
		}
		initRightMenu(false);
	}
	
	/**
	 * Parameters for "indexList": device type, user, type "1", page number and page size.
	 */
	private Map<String, String> setIndexListMap(String userId,String pageNo,String pageSize) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceType", ((FullScreenActivity)getActivity()).getDeviceType());
        params.put("userId", userId);
        params.put("type", "1");
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return params;
    }
	
	/**
	 * 首页内容回调
	 */
	class FirstListTask extends PostAsyncTask{

		public FirstListTask(Context context, Class<?> clazz, String url) {
			super(context, clazz, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			IData iData = doParser(result);
			if (iData != null && iData instanceof HomeViewBean) {
				homeViewBean = (HomeViewBean) iData;
				if(homeViewBean.getDetail() != null){
					mListViews.clear();
					refreshFlag =  false;
					pageIndex = Integer.valueOf(homeViewBean.getPageNo());
					saveCache(result,"page"+homeViewBean.getPageNo());
					// This marker differs from category ids, so a later category reply replaces
					// the list instead of appending to it.
					oldCateId = "推荐";
					setCurrentMenuTitle("推荐");
					
					requestFlag = 0;
					initRightMenu(true);
					
					homeFlag = false;
					mListViews.addAll(homeViewBean.getDetail());
					Log.e("mListViews---->", ""+mListViews.size());
					handler.sendEmptyMessage(0);
				}
			}
		}
	}
	
	/**
	 * 首页内容回调
	 */
	class IndexListTask extends PostAsyncTask{

		public IndexListTask(Context context, Class<?> clazz, String url) {
			super(context, clazz, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			IData iData = doParser(result);
			if (iData != null && iData instanceof HomeViewBean) {
				homeViewBean = (HomeViewBean) iData;
				if(homeViewBean.getDetail() != null){
					
					if(homeFlag || refreshFlag){
						mListViews.clear();
						refreshFlag =  false;
						pageIndex = Integer.valueOf(homeViewBean.getPageNo());
					}
					saveCache(result,"page"+homeViewBean.getPageNo());
					oldCateId = "推荐";
					setCurrentMenuTitle("推荐");
					
					requestFlag = 0;
					initRightMenu(true);
					
					homeFlag = false;
					mListViews.addAll(homeViewBean.getDetail());
					Log.e("mListViews---->", ""+mListViews.size());
					handler.sendEmptyMessage(0);
				}
			}
		}
	}
	
	/**
	 * 排行榜内容
	 **/
	private void getBookRankingRequest() {
		Map<String, String> params = setBookRankingTaskMap(((FullScreenActivity)getActivity()).getUserId_2());
    	rankingTask = new bookRankingTask(getActivity(),HomeViewBean.class,Constants.SERVER_ADDR);
		rankingTask.execute(Utils.joinStringBuffer("bookRanking", params));
		initRightMenu(false);
	}
	
    private Map<String, String> setBookRankingTaskMap(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceType", ((FullScreenActivity)getActivity()).getDeviceType());
        params.put("userId", userId);
        params.put("type", "1");
        return params;
    }
	
	/**
	 * 排行榜回调
	 */
	class bookRankingTask extends PostAsyncTask{
		public bookRankingTask(Context context, Class<?> clazz, String url) {
			super(context, clazz, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			IData iData = doParser(result);
			if (iData != null && iData instanceof HomeViewBean) {
				homeViewBean = (HomeViewBean) iData;
				if(homeViewBean.getDetail() != null){
					homeFlag = true;
					rankFlag = false;
					mListViews.clear();
					requestFlag = 1;
					initRightMenu(true);
					mListViews.addAll(homeViewBean.getDetail());
					handler.sendEmptyMessage(0);
				}
			}
		}
	}
	
    /**
     * Listens for the refresh, exchange and login actions.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BookFragmentRefresh);
        myIntentFilter.addAction("BOOKEXCHANGE");
        myIntentFilter.addAction(Constants.ISLOGIN);
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
	
    /**
     * The refresh action sets type "3" and the exchange action sets type "6". These are the types
     * that AppAdapter opens straight in the reader. The entry at listId gets the new type in every
     * known mode and the grid is redrawn.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String type = null;

            if (action.equals(Constants.BookFragmentRefresh)) {
            	type = "3";
            }else if(action.equals("BOOKEXCHANGE")){
            	type = "6";
            }else if(action.equals(Constants.ISLOGIN)){
            	// Login reloads the recommended list from its first page.
            	getFirstRequest("1", ""+GRIDVIEW_PAGER_SIZE);
            }
            if(type != null){
	            switch (requestFlag) {
				case 0://推荐
					mListViews.get(listId).setOnlyType(type);
					break;
				case 1://排行榜
					mListViews.get(listId).setOnlyType(type);
					break;
				case 2://分类
					mListViews.get(listId).setOnlyType(type);
					break;
				default:
					break;
				}
	            adapter.notifyDataSetChanged();
            }
        }
    };
	
    /**
     * Writes the raw reply to a file named name under ROOT/cache/book, which getCache reads back
     * by page number.
     */
    private void saveCache(String result,String name){
    	String path = Constants.ROOT+File.separator+"cache"+File.separator+"book";
    	File file = ZipFileUtils.getFileName(path, name);
    	Cache.writeCacheData(file.getAbsolutePath(), result);
    }
    
    /**
     * Builds the same path that saveCache used for "page"+pageNo.
     */
    private String getCache(String pageNo){
    	String file = Constants.ROOT+File.separator+"cache"+File.separator+"book"+File.separator+"page"+pageNo;;
    	return Cache.getCacheData(file);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the view state and cancels pending requests so their callbacks do not run after
		// destruction.
		requestFlag = 0;
		if(firstListTask != null)firstListTask.cancel(true);
		if(task != null)task.cancel(true);
		if(bookFreeDialogTask != null)bookFreeDialogTask.cancel(true);
		if(bookViewTask != null)bookViewTask.cancel(true);
		if(indexListTask != null)indexListTask.cancel(true);
		if(rankingTask != null)rankingTask.cancel(true);
		
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 书籍列表适配器AppAdapter
	 */
	public class AppAdapter extends BaseAdapter {
		private List<BooksContentDetail> list;

		private LayoutInflater inflater;
		private Context mContext;

		/**
		 * View holder kept in the item view's tag so a recycled view skips the findViewById
		 * lookup.
		 */
		class AppItem {
			public ScaleView mAppIcon;
			public String mPkgName;
		}

		public AppAdapter(Context context, List<BooksContentDetail> list) {
			this.mContext = context;
			this.list = list;
			Log.d("mContext", "mContext=null ? "+(mContext == null));
			inflater = LayoutInflater.from(this.mContext);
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
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppItem appItem;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.book_app_item, null);
				appItem = new AppItem();
				appItem.mAppIcon = convertView.findViewById(R.id.AllApp_ItemImage);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			// The label starts as the book's numeric type; zipSize is parsed for the download
			// state.
			int label = Integer.valueOf(list.get(position).getOnlyType());
			long fileSize = Long.valueOf(list.get(position).getZipSize());
			// Local file path BOOK_PATH/zipName, given to ScaleView together with the remote zip
			// path.
			String filePath = Constants.BOOK_PATH+File.separator + list.get(position).getZipName();
			appItem.mAppIcon.setBookUrlAndLocalPath(list.get(position).getZipPath(),filePath);
			
			appItem.mAppIcon.setCateIdAndBookId(list.get(position).getCateId(), list.get(position).getBookId());
			// In ranking mode a rank is also shown, position+1, so the first item shows 1. In both
			// branches a book with price "0" gets label 12.
			if(!rankFlag && homeFlag){
				if("0".equals(list.get(position).getNowPrice())){
					label = 12;
					appItem.mAppIcon.initDownloadState(fileSize, label,true);
				}else{
					appItem.mAppIcon.initDownloadState(fileSize, label,true);
				}
				appItem.mAppIcon.showLabel(label,position+1);
				appItem.mAppIcon.setVisibility(View.VISIBLE);
			}else{
				if("0".equals(list.get(position).getNowPrice())){
					label = 12;
					appItem.mAppIcon.initDownloadState(fileSize, label,true);
				}else{
					appItem.mAppIcon.initDownloadState(fileSize, label,true);
				}
			}
			mBitmapUtils.display(appItem.mAppIcon.getImage(),list.get(position).getBookpic());
			// The position is stored in the tag because the click listener, created anew on each
			// bind, reads it back.
			appItem.mAppIcon.setTag(position);
			appItem.mAppIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// A VIP user, or a book of type 3 or 6, opens the reader. A free book is first
					// claimed with setMyBook and then opens the reader. Any other book opens
					// BookDialogActivity, and listId is recorded so the broadcast can update that
					// entry.
					int i = (Integer)view.getTag();
					Intent intent = null;
					if(isVipUser()){
						intent =  new Intent(getActivity(), ReadPageActivity.class);
					}else{
						if("3".equals(list.get(i).getOnlyType()) || "6".equals(list.get(i).getOnlyType())){
							intent =  new Intent(getActivity(), ReadPageActivity.class);
						}else{
							if("0".equals(list.get(i).getNowPrice()) && !("3".equals(list.get(i).getOnlyType()))){
								setMyBook(list.get(i).getBookId());
								intent =  new Intent(getActivity(), ReadPageActivity.class);
							}else{
								intent =  new Intent(getActivity(), BookDialogActivity.class);
								listId = i;
							}
						}
					}
					Bundle mBundle = new Bundle();
			 		// The whole entry travels to the opened activity under "bookContentKey".
			 		mBundle.putSerializable("bookContentKey", (Serializable)list.get(i));
			 		intent.putExtras(mBundle);
			 		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(intent);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * 侧边栏适配器BookMenuAdapter
	 */
	public class BookMenuAdapter extends BaseAdapter {
		private List<BooksBeanDetail> mList;
		private LayoutInflater inflater;
		private Context mContext;

		class AppItem {
			/**
			 * icon is the badge that shows the new-book count.
			 */
			public ScaleButtonView mAppIcon;
			public TextView icon;//新书
		}
		
		public BookMenuAdapter(Context context, List<BooksBeanDetail> list) {
			this.mContext = context;
			this.mList = list;
			inflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			return mList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			AppItem appItem;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.book_pop_ment_item, null);
				appItem = new AppItem();
				appItem.mAppIcon = convertView.findViewById(R.id.book_pop_menu_item_img);
				appItem.icon = convertView.findViewById(R.id.new_book_flag);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			((FullScreenActivity)mContext).mBitmapUtils.display(appItem.mAppIcon,mList.get(position).getPicPath());
			
			//设置提示新增图片显示
			if(!TextUtils.isEmpty(mList.get(position).getNewCount()) && 
					Integer.valueOf(mList.get(position).getNewCount()) >= 0){
				//判断该栏目是否点击过关闭
				boolean isOnclickFlag = ((FullScreenActivity)getActivity()).sharedPreferences.getBoolean
						(mList.get(position).getCname()+newBookNumEditor, false);
				//查询sp中关于上次栏目的数据
				String oldDate = ((FullScreenActivity)getActivity()).sharedPreferences.getString
						(mList.get(position).getCateId()+mList.get(position).getCname()+newBookNumEditor, "");
				//比较当前日期与SP中上次保存的日期
				int res = Utils.stringToDateFormat().compareTo(oldDate);
				// The date test is a string comparison of today's formatted date with the stored
				// one. A category the user has clicked whose stored date is not before today keeps
				// its badge hidden. With no stored date, a positive server count is shown and
				// stored with today's date.
				if(isOnclickFlag && !TextUtils.isEmpty(oldDate) && res <= 0){
					appItem.icon.setVisibility(View.GONE);
				}else if(TextUtils.isEmpty(oldDate)){
					if(Integer.valueOf(mList.get(position).getNewCount()) > 0){
						appItem.icon.setVisibility(View.VISIBLE);
						appItem.icon.setText(mList.get(position).getNewCount());
						
						saveNum(mList.get(position).getNewCount(), position, false);//加时间
					}
				}else{
					String oldNum = ((FullScreenActivity)getActivity()).sharedPreferences.getString
							(mList.get(position).getCateId()+newBookNumEditor, "0");
					int intValue = Integer.valueOf(oldNum);
					// Here stored and server counts combine. Example: 5 stored and a server count
					// of 3. If today is later than the stored date, the badge shows 8 and stores 8
					// with today's date. On the same day res is 0, so the badge shows the stored 8
					// without adding again.
					if(Integer.valueOf(mList.get(position).getNewCount())+intValue > 0){
						if(res > 0){
							System.out.println("s1> s2 ");
							appItem.icon.setVisibility(View.VISIBLE);
							appItem.icon.setText("" + (Integer.valueOf(mList.get(position).getNewCount()) + Integer.valueOf(oldNum)));
							
							saveNum("" + (Integer.valueOf(mList.get(position).getNewCount()) + Integer.valueOf(oldNum)), position, false);//加时间
						}else{
							System.out.println("s1 <s2 ");
							appItem.icon.setVisibility(View.VISIBLE);
							appItem.icon.setText(oldNum);
							
							saveNum(oldNum, position, false);//加时间
						}
					}
				}
			}
			//本地获取新增数字求和,CateId不能为空,且不等于排行榜
			if(!TextUtils.isEmpty(mList.get(position).getCateId()) && !mList.get(position).getCateId().equals(Constants.BOOK_RANKING_CATEID)){
				// Totals the stored counts of every bound category that has an id and is not the
				// ranking.
				newBookNum += Integer.valueOf(((FullScreenActivity)getActivity()).sharedPreferences.getString
						(mList.get(position).getCateId()+newBookNumEditor, "0"));
			}
			appItem.mAppIcon.setTag(position);
			appItem.mAppIcon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					int i = (Integer)v.getTag();
					// Ignores fast repeat taps. After switching category it stores count 0 with
					// the clicked flag and today's date, which hides the badge from then on.
					if(!Utils.isFastDoubleClick()){
						bookMenuOnClick(i);
						saveNum("0", i, true);//清零并标记为已点击
					}
				}
				
			});
			//设置总数
			if(position == getCount()-1){
				// Once the last position is bound, the sum is handed to setNewBookCount and reset.
				setNewBookCount(newBookNum);
				newBookNum = 0;
			}
			return convertView;
		}
	}
	
	//右侧按钮
	private void initRightMenu(boolean flag){
		if(requestFlag == 2 && flag){
			book_fragment_right_btn.setVisibility(View.VISIBLE);
		}else{
			book_fragment_right_btn.setVisibility(View.GONE);
		}
		
		int book_top = getActivity().getResources().getDimensionPixelSize(R.dimen.book_fragment_book_top);
		int menu_current_title_height = getActivity().getResources().getDimensionPixelSize(R.dimen.menu_current_title_height);
		book_top = book_top-menu_current_title_height;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, book_top,0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		book_fragment_right_btn.setLayoutParams(params);
		
		book_fragment_right_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation rightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.book_right_button_exit);
				// Fill-after keeps the button in its exit position until buttonClose plays the
				// enter animation.
				rightAnimation.setFillAfter(true);
				book_fragment_right_btn.startAnimation(rightAnimation);
				bookRightNameList.clear();
				bookRightCateIdList.clear();
				for(int i=0;i<booksContentChildList.size();i++){
					bookRightNameList.add(booksContentChildList.get(i).getCname());
					bookRightCateIdList.add(booksContentChildList.get(i).getCateId());
				}
				
				// BookRightActivity opens only when the current category has sub-categories.
				if(bookRightNameList.size() != 0 && bookRightCateIdList.size() != 0){
					Intent intent = new Intent(getActivity(),BookRightActivity.class);
					intent.putExtra("bookRightNameList", (Serializable)bookRightNameList);
					intent.putExtra("bookRightCateIdList", (Serializable)bookRightCateIdList);
					getActivity().startActivityForResult(intent, BookRightActivity.mBookRightResult);
				}
				
			}
		});
	} 
	
	/**
	 * Plays the enter animation that reverses the exit animation started on click.
	 */
	private void buttonClose(){
		Animation rightAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.book_right_button_enter);
		book_fragment_right_btn.startAnimation(rightAnimation);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			buttonClose();
			String cateId = data.getStringExtra("bookRightCateId");
			
			if(!TextUtils.isEmpty(cateId)){
				refreshFlag =  true;
				popMenuCateId = cateId;
				sendRequest(cateId, "1", ""+GRIDVIEW_PAGER_SIZE);
			}
			break;
		}
	}

}
