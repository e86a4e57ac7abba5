/*
 * Shows the user's tasks as swipeable pages, three task cards to a page. onCreate requests the
 * first 100 tasks and then asks MyTaskCompleteService to run a completion check at once. When the
 * list arrives, OnCompletedListener passes it to addView2ViewPager. That method inflates one page
 * for each group of three tasks, installs the pages in the ViewPager and fills them through
 * setTaskContent and showTaskDetail. Each card is styled as done or not done from the task's isOk
 * value, and slots past the end of the list are hidden. MyAdapter renders the same data as one
 * list row per task.
 */
package com.lorlaro.phone.activity.task;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.user.MytaskBean;
import com.lorlaro.model.user.MytaskDetail;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.phone.activity.yhhj.ViewPagerAdapter;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskActivity extends BaseActivity {
	@ViewInject(R.id.viewpager_task)
	private ViewPager viewpager;
	@ViewInject(R.id.mytask_back_btn)
	ScaleButtonView back_btn;
	/**
	 * Pages in order. Page i holds tasks 3i, 3i+1 and 3i+2. The list is cleared and refilled on
	 * each reply.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * A new adapter is created for each reply and wraps the refilled viewList.
	 */
	private ViewPagerAdapter viewpageradapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasktest);
		init();
		updateMytaskService();
		back_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				TaskActivity.this.finish();
			}
		});
	}
	
	/**
	 * 立即执行一次任务完成检查
	 */
	private void updateMytaskService(){
		// Posts a check through the service's static task, so the completion alert can appear
		// while this screen is open. MyTaskCompleteService must already have been created, because
		// runMyTimertask uses the task that its onCreate builds.
		MyTaskCompleteService.runMyTimertask();
	}
	
	/**
	 * 我的任务 请求任务列表
	 */
	private void init(){
		// When the user is not logged in, no request is sent and the pager stays empty.
		if(isLogined()){
			PostAsyncTask initTask = new PostAsyncTask(this, MytaskBean.class, Constants.SERVER_ADDR);
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", getUserId_2());
			params.put("deviceType", getDeviceType());
			params.put("pageNo", "1");
			// Page 1 with a page size of 100 means that only the first 100 tasks are requested.
			params.put("pageSize", "100");
			initTask.setOnHttpCompletedListener(new OnCompletedListener());
			initTask.execute(new String[]{Utils.joinStringBuffer("taskList", params)});
		}
	}
	
	/**
	 * 添加任务 根据任务个数决定页面个数
	 * @param detailList
	 */
	
	public void addView2ViewPager(List<MytaskDetail> detailList){
		/*
		 * 根据响应的数据决定不同的view的个数
		 */
		int pagerCount = detailList.size()/3;
		// This is the ceiling of size/3. For example, 7 tasks give 7/3 = 2 with remainder 1, so 3
		// pages. Six tasks give exactly 2 pages, and an empty list gives 0.
		if((detailList.size()%3) != 0){
			pagerCount += 1;
		}
		LayoutInflater inflate = LayoutInflater.from(this);
		// Clearing first means a later reply replaces the pages instead of adding to them.
		if(!viewList.isEmpty()){
			viewList.clear();
		}
		for (int i = 0; i < pagerCount; i++) {
			// Each page is a freshly inflated tasktest_item holding the card slots task_item_1 to
			// task_item_3. Because pages are new on every reload, no styling from an earlier fill
			// carries over.
			LinearLayout layoutView = (LinearLayout) inflate.inflate(R.layout.tasktest_item, null);
			viewList.add(layoutView);
		}
		viewpageradapter = new ViewPagerAdapter(viewList);
		viewpager.setAdapter(viewpageradapter);
		// Each reload starts again on the first page.
		viewpager.setCurrentItem(0);
		// Filling runs after setAdapter. It edits the same view objects the adapter holds, so the
		// changes show on the pages.
		setTaskContent(detailList, pagerCount);
	}
	
	/**
	 * 显示我的任务详情
	 * @param detailList
	 * @param pagerCount
	 */
	public void setTaskContent(List<MytaskDetail> detailList,int pagerCount){
		// Visits all three slots of every page, including slots past the end of the list, which
		// showTaskDetail hides.
		if(!detailList.isEmpty()){
			for (int i = 0; i < pagerCount; i++) {
				for (int item = 0; item < 3; item++) {
					showTaskDetail(i, item, detailList);
				}
			}
		}
	}
	
	/**
	 * 按完成状态填充某页中的第currentItem个任务，超出任务个数的位置隐藏
	 */
	public void showTaskDetail(int currentPager,int currentItem,List<MytaskDetail> detailList){
		// currentPager must be below viewList.size(). This holds when pagerCount comes from
		// addView2ViewPager.
		LinearLayout layoutview = (LinearLayout) viewList.get(currentPager);
		
		// The flat index is page*3+slot. With 7 tasks, page 2 slot 0 is index 6 and is shown,
		// while slots 1 and 2 map to 7 and 8, past the end, so they are hidden. Slot 0 never needs
		// hiding, because every page that exists holds at least one task.
		if((currentPager*3+currentItem) >= detailList.size()){
			if(currentItem == 1){
				RelativeLayout layout_2 = layoutview.findViewById(R.id.task_item_2);
				// INVISIBLE, unlike GONE, keeps the slot's space, so the remaining cards stay in
				// place.
				layout_2.setVisibility(View.INVISIBLE);
			}else if(currentItem == 2){
				RelativeLayout layout_3 = layoutview.findViewById(R.id.task_item_3);
				layout_3.setVisibility(View.INVISIBLE);
			}
		}else{
			// A task counts as done only when isOk is exactly "1"; a missing isOk counts as not done,
			// as in MyAdapter.
			if("1".equals(detailList.get(currentPager*3+currentItem).getIsOk())){
				// A done card gets the success background, the success hint, the completed text
				// color on every text field, and the completed icon in place of the uncompleted
				// one.
				if(currentItem == 0){
					// A null explanation becomes empty text. Otherwise its HTML markup is rendered
					// through Html.fromHtml.
					MytaskDetail detail = detailList.get(currentPager*3+currentItem);
					((RelativeLayout)layoutview.findViewById(R.id.task_item_1)).setBackgroundResource(R.drawable.task_item_bg_success);
					((TextView)layoutview.findViewById(R.id.task_item_1_title)).setText(detail.getTname());
					((TextView)layoutview.findViewById(R.id.task_item_1_title)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((TextView)layoutview.findViewById(R.id.task_item_1_hint)).setText(getResources().getString(R.string.mytask_mission_state_hint_success));
					((TextView)layoutview.findViewById(R.id.task_item_1_hint)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					
					((TextView)layoutview.findViewById(R.id.task_item_1_property_content)).setText(detail.getTaskNature());
					((TextView)layoutview.findViewById(R.id.task_item_1_property_content)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					
					((TextView)layoutview.findViewById(R.id.task_item_1_zhg_num)).setText(detail.getGains());
					((TextView)layoutview.findViewById(R.id.task_item_1_zhg_num)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					
					((TextView)layoutview.findViewById(R.id.task_item_1_content)).setText(detail.getTaskExplain() == null ? "" : Html.fromHtml(detail.getTaskExplain()));
					((TextView)layoutview.findViewById(R.id.task_item_1_content)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((TextView)layoutview.findViewById(R.id.task_item_1_property_title)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((TextView)layoutview.findViewById(R.id.task_item_1_zhg_award_title)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((ImageView)layoutview.findViewById(R.id.task_item_1_uncompleted_im)).setVisibility(View.GONE);
					((ImageView)layoutview.findViewById(R.id.task_item_1_completed_im)).setVisibility(View.VISIBLE);
				}else if(currentItem == 1){
					
					// Same styling as slot 0, applied to the task_item_2 views.
					MytaskDetail detail = detailList.get(currentPager*3+currentItem);
					((RelativeLayout)layoutview.findViewById(R.id.task_item_2)).setBackgroundResource(R.drawable.task_item_bg_success);
					((TextView)layoutview.findViewById(R.id.task_item_2_title)).setText(detail.getTname());
					((TextView)layoutview.findViewById(R.id.task_item_2_title)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((TextView)layoutview.findViewById(R.id.task_item_2_hint)).setText(getResources().getString(R.string.mytask_mission_state_hint_success));
					((TextView)layoutview.findViewById(R.id.task_item_2_hint)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					
					((TextView)layoutview.findViewById(R.id.task_item_2_property_content)).setText(detail.getTaskNature());
					((TextView)layoutview.findViewById(R.id.task_item_2_property_content)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					
					((TextView)layoutview.findViewById(R.id.task_item_2_zhg_num)).setText(detail.getGains());
					((TextView)layoutview.findViewById(R.id.task_item_2_zhg_num)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					
					((TextView)layoutview.findViewById(R.id.task_item_2_content)).setText(detail.getTaskExplain() == null ? "" : Html.fromHtml(detail.getTaskExplain()));
					((TextView)layoutview.findViewById(R.id.task_item_2_content)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((TextView)layoutview.findViewById(R.id.task_item_2_property_title)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((TextView)layoutview.findViewById(R.id.task_item_2_zhg_award_title)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((ImageView)layoutview.findViewById(R.id.task_item_2_uncompleted_im)).setVisibility(View.GONE);
					((ImageView)layoutview.findViewById(R.id.task_item_2_completed_im)).setVisibility(View.VISIBLE);
				}else if(currentItem == 2){
					// Same styling as slot 0, applied to the task_item_3 views.
					MytaskDetail detail = detailList.get(currentPager*3+currentItem);
					((RelativeLayout)layoutview.findViewById(R.id.task_item_3)).setBackgroundResource(R.drawable.task_item_bg_success);
					((TextView)layoutview.findViewById(R.id.task_item_3_title)).setText(detail.getTname());
					((TextView)layoutview.findViewById(R.id.task_item_3_title)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((TextView)layoutview.findViewById(R.id.task_item_3_hint)).setText(getResources().getString(R.string.mytask_mission_state_hint_success));
					((TextView)layoutview.findViewById(R.id.task_item_3_hint)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					
					((TextView)layoutview.findViewById(R.id.task_item_3_property_content)).setText(detail.getTaskNature());
					((TextView)layoutview.findViewById(R.id.task_item_3_property_content)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					
					((TextView)layoutview.findViewById(R.id.task_item_3_zhg_num)).setText(detail.getGains());
					((TextView)layoutview.findViewById(R.id.task_item_3_zhg_num)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					
					((TextView)layoutview.findViewById(R.id.task_item_3_content)).setText(detail.getTaskExplain() == null ? "" : Html.fromHtml(detail.getTaskExplain()));
					((TextView)layoutview.findViewById(R.id.task_item_3_content)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((TextView)layoutview.findViewById(R.id.task_item_3_property_title)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((TextView)layoutview.findViewById(R.id.task_item_3_zhg_award_title)).setTextColor(getResources().getColor(R.color.task_completed_text_color));
					((ImageView)layoutview.findViewById(R.id.task_item_3_uncompleted_im)).setVisibility(View.GONE);
					((ImageView)layoutview.findViewById(R.id.task_item_3_completed_im)).setVisibility(View.VISIBLE);
				}
			}else{
				
					// A not-done card only gets its texts and icon visibility set. Its background,
					// hint and colors stay as the freshly inflated layout defines them.
					if(currentItem == 0){
						// Shows the uncompleted icon and hides the completed one, the reverse of
						// the done branch.
						MytaskDetail detail = detailList.get(currentPager*3+currentItem);
						((TextView)layoutview.findViewById(R.id.task_item_1_title)).setText(detail.getTname());
						((TextView)layoutview.findViewById(R.id.task_item_1_property_content)).setText(detail.getTaskNature());
						((TextView)layoutview.findViewById(R.id.task_item_1_zhg_num)).setText(detail.getGains());
						((TextView)layoutview.findViewById(R.id.task_item_1_content)).setText(detail.getTaskExplain() == null ? "" : Html.fromHtml(detail.getTaskExplain()));
						((ImageView)layoutview.findViewById(R.id.task_item_1_uncompleted_im)).setVisibility(View.VISIBLE);
						((ImageView)layoutview.findViewById(R.id.task_item_1_completed_im)).setVisibility(View.GONE);
					}else if(currentItem == 1){
						// Same fields as slot 0, applied to the task_item_2 views.
						MytaskDetail detail = detailList.get(currentPager*3+currentItem);
						((TextView)layoutview.findViewById(R.id.task_item_2_title)).setText(detail.getTname());
						((TextView)layoutview.findViewById(R.id.task_item_2_property_content)).setText(detail.getTaskNature());
						((TextView)layoutview.findViewById(R.id.task_item_2_zhg_num)).setText(detail.getGains());
						((TextView)layoutview.findViewById(R.id.task_item_2_content)).setText(detail.getTaskExplain() == null ? "" : Html.fromHtml(detail.getTaskExplain()));
						((ImageView)layoutview.findViewById(R.id.task_item_2_uncompleted_im)).setVisibility(View.VISIBLE);
						((ImageView)layoutview.findViewById(R.id.task_item_2_completed_im)).setVisibility(View.GONE);
					}else if(currentItem == 2){
						// Same fields as slot 0, applied to the task_item_3 views.
						MytaskDetail detail = detailList.get(currentPager*3+currentItem);
						((TextView)layoutview.findViewById(R.id.task_item_3_title)).setText(detail.getTname());
						((TextView)layoutview.findViewById(R.id.task_item_3_property_content)).setText(detail.getTaskNature());
						((TextView)layoutview.findViewById(R.id.task_item_3_zhg_num)).setText(detail.getGains());
						((TextView)layoutview.findViewById(R.id.task_item_3_content)).setText(detail.getTaskExplain() == null ? "" : Html.fromHtml(detail.getTaskExplain()));
						((ImageView)layoutview.findViewById(R.id.task_item_3_uncompleted_im)).setVisibility(View.VISIBLE);
						((ImageView)layoutview.findViewById(R.id.task_item_3_completed_im)).setVisibility(View.GONE);
					}
				
			}
		}
	}
	
	/**
	 * Row adapter over a task list, one row per task. It picks a done or not-done state from isOk
	 * in the same way as showTaskDetail.
	 */
	class MyAdapter extends BaseAdapter {
		private List<MytaskDetail> detailList;
		public MyAdapter(List<MytaskDetail> detailList) {
			// The list is stored as given, and getCount requires it to be non-null.
			this.detailList = detailList;
		}

		@Override
		public int getCount() {
			// Gives the same result as detailList.size().
			return !detailList.isEmpty() ? detailList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item for any position; only getView reads the data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every position reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewtag viewtag;
			// View-holder pattern: the eight findViewById lookups run once per inflated row and
			// are cached in its tag, so a recycled row reuses them.
			if(convertView == null){
				viewtag = new Viewtag();
				convertView = LayoutInflater.from(TaskActivity.this).inflate(R.layout.mytaskactivity_item, null);
				viewtag.taskBg = convertView.findViewById(R.id.taskgv_item_bg);
				viewtag.taskState = convertView.findViewById(R.id.taskgv_iscomplte_hint);
				viewtag.taskTitle = convertView.findViewById(R.id.taskgv_item_title);
				viewtag.taskproperty = convertView.findViewById(R.id.taskgv_property);
				viewtag.taskzhgaward = convertView.findViewById(R.id.taskgv_zhg_num);
				viewtag.taskcontent = convertView.findViewById(R.id.taskgv_content);
				viewtag.taskuncompleted = convertView.findViewById(R.id.taskgv_uncompleted_im);
				viewtag.taskcompleted = convertView.findViewById(R.id.taskgv_completed_im);
				convertView.setTag(viewtag);
			}else{
				viewtag = (Viewtag) convertView.getTag();
			}
			// position runs from 0 to getCount()-1, so it always indexes into the list.
			MytaskDetail detail = detailList.get(position);
			viewtag.taskTitle.setText(detail.getTname());
			viewtag.taskproperty.setText(detail.getTaskNature());
			viewtag.taskzhgaward.setText(detail.getGains());
			if(detail.getTaskExplain() != null) {
			    viewtag.taskcontent.setText(Html.fromHtml(detail.getTaskExplain()));
            }
			// A done row uses the success background and the completed icon. Any other isOk value,
			// including null, uses the fail background and the uncompleted icon.
			if("1".equals(detail.getIsOk())){
				viewtag.taskState.setText(getResources().getString(R.string.mytask_mission_state_hint_success));
				viewtag.taskBg.setImageResource(R.drawable.task_item_bg_success);
				viewtag.taskuncompleted.setVisibility(View.GONE);
				viewtag.taskcompleted.setVisibility(View.VISIBLE);
			}
			else{
				viewtag.taskBg.setImageResource(R.drawable.task_item_bg_fail);
				viewtag.taskuncompleted.setVisibility(View.VISIBLE);
				viewtag.taskcompleted.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Holds the eight views of one row and is stored as that row's tag.
		 */
		class Viewtag{
			ImageView taskBg;
			TextView taskState;
			TextView taskTitle;
			TextView taskproperty;
			TextView taskzhgaward;
			TextView taskcontent;
			ImageView taskuncompleted;
			ImageView taskcompleted;
		}
	}
	
	/**
	 * Receives the parsed reply. Any other IData type is ignored, and the pager keeps its current
	 * pages.
	 */
	private class OnCompletedListener implements PostAsyncTask.OnHttpCompletedListener {

		@Override
		public void onCompleted(IData data) {
			if (data instanceof MytaskBean) {
				MytaskBean bean = (MytaskBean) data;
				List<MytaskDetail> detailList = bean.getDetail();
				// Builds the pages from the reply. The list returned by getDetail must be
				// non-null, because addView2ViewPager calls size() on it.
				TaskActivity.this.addView2ViewPager(detailList);
			}
		}

	}
}
