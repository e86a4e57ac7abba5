/*
 * Fetches a list of activity entries from the server each time the fragment becomes current or
 * visible, splits them into pages of three tiles and shows those pages in a ViewPager with a row
 * of dot indicators below it. sendUrl starts a YouhuiPostAsyncTask. Its onPostExecute rebuilds the
 * views list, sets focus to the page count, draws the dots and installs a fresh adapter. Each tile
 * carries its ActivityDetail as a keyed tag, and ItemListener picks the screen to open from the
 * entry's cmdName, its purchase flag and VIP status. The page field is written by the page
 * listener and read when pages are rebuilt.
 */
package com.lorlaro.phone.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.yhhj.ActivityDetail;
import com.lorlaro.model.yhhj.YouhuiPackageBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.activity.yhhj.ViewPagerAdapter;
import com.lorlaro.phone.activity.yhhj.VoteActivity;
import com.lorlaro.phone.activity.yhhj.YouHuiDetailActivity;
import com.lorlaro.phone.activity.yhhj.YouHuiMessageActivity;
import com.lorlaro.views.ScaleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * fragment 优惠合集
 */
public class YouhuihejiFragment extends BaseFragment{
	
	private ViewPagerAdapter viewadapter;
	/**
	 * Passed to setOffscreenPageLimit, so two pages on each side of the current one stay attached.
	 */
	public static final int TOTAL_COUNT = 2;
	public static final int PAGE_ITEM = 3 ;      //每页显示的条目个数
	private List<View> views =new ArrayList<View>();
	/**
	 * Shared instance returned by getInstance; the context argument there is not used.
	 */
	private static YouhuihejiFragment mYouhuihejiFragment = null;

	// 滚动优惠合集页面图片的ViewPager
	private ViewPager youHuiViewPager ;
	
	/**
	 * Container for the dot indicators; setLayoutPoint removes and re-adds its children.
	 */
	private LinearLayout youhuiPoint ;

	
	/**
	 * Index of the last selected page, used as the current item after a reload and compared with
	 * focus in createLayoutView.
	 */
	private int page = 0 ;
	/**
	 * Number of pages, the entry count divided by three and rounded up: 7 entries give 2 full
	 * pages plus 1, so focus is 3.
	 */
	private int focus = 0 ;
	private List<ActivityDetail> beanDetailLists = null;
	/**
	 * Read from the host activity in onCreateView; ItemListener compares it with the empty string.
	 */
	private String userId = "0";
	private PostAsyncTask task = null;
	public static YouhuihejiFragment getInstance(Context context) {
		if (mYouhuihejiFragment == null) {
			mYouhuihejiFragment = new YouhuihejiFragment();
		}
		return mYouhuihejiFragment;
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){
		
		// Records the selected page and redraws the dots so the highlighted dot follows swiping.
		public void onPageSelected(int position) {
			page = position ;
			setLayoutPoint(page);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.youhuiheji_fragment, container, false);
		// The host must be a FullScreenActivity; any other activity makes this cast throw
		// ClassCastException.
		userId =((FullScreenActivity) getActivity()).getUserId_2();
		youHuiViewPager = root.findViewById(R.id.view_youhui);
		youhuiPoint = root.findViewById(R.id.youhui_point);
		
		youHuiViewPager.setOffscreenPageLimit(TOTAL_COUNT);
		youHuiViewPager.setOnPageChangeListener(onPageChangeListener);
		return root;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when getCurrentFragment() reports this fragment.
		if(getCurrentFragment() == this){
			sendUrl();
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser); 
		if (isVisibleToUser) {
			// Becoming visible goes through onResume, so the same current-fragment check applies.
			onResume();
		}
	}
	
	
	/**
	 * Values whose names are compared with an entry's cmdName; only packPage is compared in this
	 * class.
	 */
	public enum ActivityType{
		detailsPic,
		dayYear,
		packPage,
		voteShow,
		rechargeShow
	}
	
	private void sendUrl() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", ((FullScreenActivity)getActivity()).getDeviceType());
		map.put("userId", ((FullScreenActivity)getActivity()).getUserId_2());
		// Requests page 1 with size 200, so up to 200 entries arrive in one response and no
		// further pages are fetched.
		map.put("pageNo", "1");
		map.put("pageSize", "200");
		// Kept in a field so onDestroy can cancel the request.
		task = new YouhuiPostAsyncTask(getActivity(), YouhuiPackageBean.class,
				Constants.SERVER_ADDR);
		task.showLoading(false);
		task.execute(new String[] { Utils.joinStringBuffer("activityList",
				map) });
	}
	
	class YouhuiPostAsyncTask extends PostAsyncTask {

		public YouhuiPostAsyncTask(Context cont, Class<?> cls, String str) {
			super(cont, cls, str);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result leaves the existing pages untouched.
			if (result != null) {
				IData data = doParser(result);
				if (data instanceof YouhuiPackageBean) {
					YouhuiPackageBean bean = (YouhuiPackageBean)data;
					beanDetailLists = bean.getDetail();
					if (beanDetailLists != null) {
						// Cleared first so repeated loads rebuild the page list instead of
						// appending to it.
						views.clear();
						int total = beanDetailLists.size();
						// For 8 entries: num is 2 and padding is 2, so focus is 3; pages 0 and 1
						// get three tiles and page 2 gets two.
						int num = total / PAGE_ITEM;
						int padding = total % PAGE_ITEM;
						if(padding != 0){    //当不能被整除，焦点数加1
							focus = num + 1 ;
						}else {
							focus = num ;
						}
						for(int i = 0 ;i < num ;i++){
							views.add(i, createLayoutView(i, beanDetailLists,PAGE_ITEM));
						}
						
						if(padding != 0){    //当不能被整除时
							switch(padding){
								case 1:
									views.add(num, createLayoutView(num, beanDetailLists,1));
									break ;
								case 2:
									views.add(num, createLayoutView(num, beanDetailLists,2));
									break ;
								// Not reachable, since the remainder of a division by three is at
								// most 2.
								default:
									break ;
							}
						}
						setLayoutPoint(0);          //设置页面底部的焦点
						// A new adapter is built on every load from the rebuilt views list.
						viewadapter = new ViewPagerAdapter(views);
						youHuiViewPager.setAdapter(viewadapter);
						youHuiViewPager.setCurrentItem(page);
						if(viewadapter != null){
							viewadapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Inflates one page and fills its first flag tiles with entries index*3 through
	 * index*3+flag-1, so flag must not exceed the entries left from index*3; tiles beyond flag are
	 * not set up here.
	 */
	protected View createLayoutView(int index ,List<ActivityDetail> beanDetailLists ,int flag) {
		RelativeLayout rellayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.youhuiheji_item,null);
		ScaleView item01 = rellayout.findViewById(R.id.youhui_item01);
		// Proxy ids are offset by 30000 and 40000 plus the page index so each page's tiles get
		// distinct ids.
		item01.getProxy().setId(index+30000);
		ScaleView item02 = rellayout.findViewById(R.id.youhui_item02);
		item02.getProxy().setId(index+40000);
		ScaleView item03 = rellayout.findViewById(R.id.youhui_item03);

		switch(flag){
		case 3:
			
			setItemViewVisibility(item01, beanDetailLists.get(index*PAGE_ITEM).getListPic(), beanDetailLists.get(index*PAGE_ITEM).getTypeId(),beanDetailLists.get(index*PAGE_ITEM).getIsBuy());
			item01.setTag(R.id.youhui_item01, beanDetailLists.get(index*PAGE_ITEM));
			
			setItemViewVisibility(item02, beanDetailLists.get(index*PAGE_ITEM+1).getListPic(), beanDetailLists.get(index*PAGE_ITEM+1).getTypeId(),beanDetailLists.get(index*PAGE_ITEM+1).getIsBuy());
			item02.setTag(R.id.youhui_item01, beanDetailLists.get(index*PAGE_ITEM+1));
			
			setItemViewVisibility(item03, beanDetailLists.get(index*PAGE_ITEM+2).getListPic(), beanDetailLists.get(index*PAGE_ITEM+2).getTypeId(),beanDetailLists.get(index*PAGE_ITEM+2).getIsBuy());
			item03.setTag(R.id.youhui_item01, beanDetailLists.get(index*PAGE_ITEM+2));
			if(focus == page + 1){
				item03.getProxy().setId(30000+index);
				item03.setNextFocusRightId(index+30000);
			}				
			// The third tile's proxy gets the same id as the first tile's proxy, and its
			// down-focus target is that id.
			item03.getProxy().setId(30000+index);		
			item03.setNextFocusDownId(index+30000);			
			break ;	
		case 2:
			setItemViewVisibility(item01, beanDetailLists.get(index*PAGE_ITEM).getListPic(), beanDetailLists.get(index*PAGE_ITEM).getTypeId(),beanDetailLists.get(index*PAGE_ITEM).getIsBuy());
			item01.setTag(R.id.youhui_item01, beanDetailLists.get(index*PAGE_ITEM));
			
			setItemViewVisibility(item02, beanDetailLists.get(index*PAGE_ITEM+1).getListPic(), beanDetailLists.get(index*PAGE_ITEM+1).getTypeId(),beanDetailLists.get(index*PAGE_ITEM+1).getIsBuy());
			item02.setTag(R.id.youhui_item01, beanDetailLists.get(index*PAGE_ITEM+1));
			
			if(focus == page + 1){
				item02.getProxy().setId(30000+index);
			}
			item02.getProxy().setId(30000+index);			
			break ;
		case 1:
			setItemViewVisibility(item01, beanDetailLists.get(index*PAGE_ITEM).getListPic(), beanDetailLists.get(index*PAGE_ITEM).getTypeId(),beanDetailLists.get(index*PAGE_ITEM).getIsBuy());
			item01.setTag(R.id.youhui_item01, beanDetailLists.get(index*PAGE_ITEM));
			item01.getProxy().setId(30000+index);
			item01.getProxy().setId(30000+index);
			break ;
		default:
			break ;
		}		
		return rellayout;
	}
	
	/**
	 * Loads the tile image with the same placeholder for loading and failure, makes the tile
	 * visible and attaches a click listener for the entry; status "1" shows label 11.
	 */
	private void setItemViewVisibility(ScaleView item,String url ,String tag,String status){
		mBitmapUtils.configDefaultLoadingImage(R.drawable.youhuiheji_defaul);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.youhuiheji_defaul);
		mBitmapUtils.display(item.getImage(), url);
		// This untagged setTag holds the type id; the ActivityDetail is stored separately under
		// the R.id.youhui_item01 key, so neither overwrites the other.
		item.setTag(tag);
		item.setVisibility(ScaleView.VISIBLE);
		item.setOnClickListener(new ItemListener(tag,status));
		if("1".equals(status)){
			item.showLabel(11);
		}
	}
	/**
	 * Opens VoteActivity by default; packPage entries instead go to the message page or the detail
	 * page.
	 */
	class ItemListener implements View.OnClickListener{
		
		private String cateId ;
		private String isBuy ;

		public ItemListener(String cateId ,String isBuy) {
			super();
			this.cateId = cateId;
			this.isBuy = isBuy ;
		}

		@Override
		public void onClick(View v) {		
			
			Intent intent = new Intent();
			intent.setClass(getActivity(), VoteActivity.class);
			// Reads the entry stored under the key by createLayoutView.
			ActivityDetail activityDetail = (ActivityDetail)v.getTag(R.id.youhui_item01);
			String CmdName = ActivityType.packPage.name();						
			if(CmdName.equals(activityDetail.getCmdName())){  //cmdName == packPage 图片
				// && binds before ||, so a VIP user always reaches the message page, while others
				// need a non-empty userId and isBuy "1".
				if(!"".equals(userId) && "1".equals(isBuy) ||isVipUser()){    //userId 为空时为游客模式；已购买或VIP用户进入消息页
					intent.setClass(getActivity(), YouHuiMessageActivity.class);					
				}else{
					intent.setClass(getActivity(), YouHuiDetailActivity.class);
					// Only the detail path receives the CATEID extra.
					intent.putExtra("CATEID", activityDetail.getTypeId());
				}				
			}	
			intent.putExtra("activity", activityDetail);
			startActivity(intent);
		}
		
	}

	/**
	 * Redraws one dot per page with the dot at position highlighted; with exactly one page the
	 * container is left as it is.
	 */
	private void setLayoutPoint(int position){		
		if(focus != 1){
			// One params object, 21 by 20 pixels with a left margin of 10, is shared by every dot.
			LinearLayout.LayoutParams linearparams=new LinearLayout.LayoutParams(21,20);
			linearparams.leftMargin = 10 ;
			youhuiPoint.removeAllViews();
			for(int i=0;i<focus;i++){		
				ImageView mPoint=new ImageView(getActivity());
				if(i==position){
					mPoint.setImageResource(R.drawable.dian_foucs);
					
				}else{
					mPoint.setImageResource(R.drawable.dian);
				}
				mPoint.setLayoutParams(linearparams);
				youhuiPoint.addView(mPoint);
				
			}	
		}		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a request still pending when the fragment is destroyed.
		if(task != null) task.cancel(true);
	}
}
