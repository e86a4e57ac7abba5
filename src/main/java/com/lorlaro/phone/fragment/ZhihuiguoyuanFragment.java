/*
 * Shows a grid of books that are fetched 20 per page, starting on first visibility or whenever the
 * static isDataChange flag is set before onResume. ZHGYTask's onPostExecute replaces or appends
 * the list depending on isFirst and isAdd, and while the server's total exceeds the loaded count
 * it immediately requests the next page, so every page loads in a chain. The adapter shares the
 * same list object, so each notifyDataSetChanged shows the latest contents. Tapping a book opens
 * the reader or a book dialog depending on VIP status and the book's type.
 */
package com.lorlaro.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.book.BooksContentBean;
import com.lorlaro.model.book.BooksContentDetail;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.activity.book.BookDialogActivity;
import com.lorlaro.phone.activity.read.ReadPageActivity;
import com.lorlaro.views.ScaleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fragment 智慧果园展示界面
 */
public class ZhihuiguoyuanFragment extends BaseFragment {

	/**
	 * Static flag other code can set; the next onResume reloads from page 1 and clears it.
	 */
	public static boolean isDataChange = false;
	private GridView zhgygridView;
	private ZHGYAdapter zhgyadapter;
	private List<BooksContentDetail> mzhgyList = new ArrayList<BooksContentDetail>();
	/**
	 * Shared instance returned by getInstance; the context argument there is not used.
	 */
	private static ZhihuiguoyuanFragment mZhihuiguoyuanFragment = null;
	/**
	 * True until a result has replaced the list; onResume sets it again to force a reload.
	 */
	private boolean isFirst = true;
	/**
	 * Set when a follow-up page is requested, so that page's result is appended instead of
	 * replacing the list.
	 */
	private boolean isAdd = false;
	/**
	 * Total record count taken from the first response; it decides when the page chain stops.
	 */
	private  int mTotalNum = 0;
	private int mCurrPageNo = 0;
	public static ZhihuiguoyuanFragment getInstance(Context context) {
		if (mZhihuiguoyuanFragment == null) {
			mZhihuiguoyuanFragment = new ZhihuiguoyuanFragment();
		}
		return mZhihuiguoyuanFragment;
	}
	
	private AbsListView.OnScrollListener scrollistener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			
		}

		@SuppressLint("NewApi") @Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout rllayout = (RelativeLayout) inflater.inflate(R.layout.zhihuiguoyuan_fragment, container, false);
		zhgygridView = rllayout.findViewById(R.id.zhgy_fragment_gridview);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.book_default_pic);
		// The adapter holds mzhgyList itself, not a copy, so changes to the list appear after
		// notifyDataSetChanged.
		zhgyadapter = new ZHGYAdapter(getActivity(), mzhgyList);
		zhgygridView.setAdapter(zhgyadapter);
		return rllayout;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Fetches only while isFirst is set, so later visibility changes do not refetch.
		if (isVisibleToUser && isFirst ) {
			mzhgyList.clear();
			sendZHGYRequest(1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isDataChange) {
			isFirst = true;
			mzhgyList.clear();
			sendZHGYRequest(1);
	        isDataChange = false;
	    }
	}

	@SuppressLint("NewApi") public  Map<String, String>   getMap(int pagerNo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", ((FullScreenActivity) getActivity()).getUserId_2());
		map.put("deviceType", ((FullScreenActivity) getActivity()).getDeviceType());
		map.put("pageNo",String.valueOf(pagerNo));
		// Page size 20 sets how many requests the chain in onPostExecute needs.
		map.put("pageSize","20");
		return map;
	}

	@SuppressLint("NewApi") public void sendZHGYRequest(int pageNO ) {
		// Each page overwrites this field, so onDestroy can cancel only the latest request.
		task = new ZHGYTask(getActivity(), BooksContentBean.class, Constants.SERVER_ADDR);
		task.showLoading(false);
		task.execute(new String[] { Utils.joinStringBuffer("gainsList",getMap(pageNO)) });
	}

	public class ZHGYAdapter extends BaseAdapter {

		private Context mContext;
		private List<BooksContentDetail> list;
		private LayoutInflater inflater;

		public ZHGYAdapter(Context mContext, List<BooksContentDetail> list) {
			super();
			this.mContext = mContext;
			this.list = list;
			inflater = LayoutInflater.from(mContext);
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
			ViewHolder mHolder;
			// A recycled view keeps its ViewHolder in its tag, so findViewById runs only for newly
			// inflated rows.
			if (null == convertView) {
				mHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.zhgygriview_item, null);
				mHolder.zhgy_item= convertView.findViewById(R.id.zhgy_Item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mBitmapUtils.display(mHolder.zhgy_item.getImage(),mzhgyList.get(position).getBookpic());
			BooksContentDetail book = list.get(position);
			// onlyType is parsed as an int; a non-numeric value throws NumberFormatException.
			int	status =Integer.valueOf(book.getOnlyType());
			
			// Local download path: the book directory plus the zip file name.
			String pathName = Constants.BOOK_PATH + File.separator + book.getZipName();
			long filesize =0;
			String size =book.getZipSize();
			// A missing zip size is treated as 0.
			if(size !=null){
				filesize = Long.valueOf(size);
			}
			mHolder.zhgy_item.setBookUrlAndLocalPath(book.getZipPath(), pathName);
			mHolder.zhgy_item.setCateIdAndBookId(book.getCateId(), book.getBookId());
			// Types 3 and 6 hide the title and its background; other types show the book's gains
			// followed by a text resource.
			if(status == 3 || status == 6){ 
				// 不显示阅读币
				mHolder.zhgy_item.initDownloadState(filesize,status, true);
				mHolder.zhgy_item.showTitle(false);
				mHolder.zhgy_item.showTitleBackground(false);
				
			}else{
				// 阅读币显示放在初始化控件之后
				mHolder.zhgy_item.initDownloadState(filesize,status, false);
				// 显示阅读币
				mHolder.zhgy_item.showTitle(true);
				mHolder.zhgy_item.showTitleBackground(true);
				mHolder.zhgy_item.setTitle(book.getGains() +getActivity().getString(R.string.pay_zhihuiguo_text));
			}
			// A new listener on each bind captures the current position, so recycled views open
			// the right book.
			mHolder.zhgy_item.setOnClickListener(new BtnClickListener(position));
			return convertView;
		}
		
		public class ViewHolder {
			public ScaleView zhgy_item;
		}
		
		private class BtnClickListener implements View.OnClickListener {

			private int position;

			public BtnClickListener(int pos) {
				position = pos;
			}
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				BooksContentDetail detail =  list.get(position);
				// VIP users always open the reader; other users open it only for types 3 and 6 and
				// get the book dialog otherwise, with the book passed under "bookContentKey".
				if (isVipUser()) { //VIP用户，直接进入阅读页面
					intent = new Intent(getActivity(), ReadPageActivity.class);
				} else { // 普通用户
					if("3".equals(detail.getOnlyType()) || "6".equals(detail.getOnlyType())) { // 类型为3或6时进入阅读页面
						intent = new Intent(getActivity(), ReadPageActivity.class);
					}else { // 其他类型进入书籍对话框
						intent = new Intent(getActivity(), BookDialogActivity.class);
					}
				}
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("bookContentKey", detail);  
				intent.putExtras(mBundle);
				getActivity().startActivity(intent);
				
			}
		}
	}
	class ZHGYTask extends PostAsyncTask {

		public ZHGYTask(Context context, Class<?> mclass, String serverAddr) {
			super(context, mclass, serverAddr);
		}

		@SuppressLint("NewApi") @Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = doParser(result);
			if (data != null && data instanceof BooksContentBean) {
				BooksContentBean bean = (BooksContentBean) data;
				if (bean != null && bean.getDetail() != null) {
					mCurrPageNo =Integer.parseInt(bean.getPageNo());
					// The first result replaces the list and clears isFirst, so later pages go
					// through the isAdd branch.
					if (isFirst && !isAdd) {
						mzhgyList.clear();
						mzhgyList.addAll(bean.getDetail());
						
						mTotalNum =Integer.parseInt(bean.getTotalRecordNum());
						isFirst = false;
						zhgyadapter.notifyDataSetChanged();
						
					}
					if(isAdd){
						mzhgyList.addAll(bean.getDetail());
						isAdd = false;
						zhgyadapter.notifyDataSetChanged();
					}
					
					// With 45 records: after page 1 there are 20 loaded, so page 2 is requested;
					// after it, 40, so page 3; at 45 the chain stops.
					if(mTotalNum > mzhgyList.size()){
						isAdd = true;
					     sendZHGYRequest(mCurrPageNo + 1);
					}
				}
			}
		}
	}

	private ZHGYTask task = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the last started request if it is still running.
		if(task != null) task.cancel(true);
	}
	
	
}
