/*
 * Shows a four-page first-run guide in a ViewFlow pager, with a row of dots that tracks the
 * current page. getPageViews builds the pages in code and picks the alternate image set by market
 * id. The pager's switch listener repaints the dots, and focus landing on a page's button slides
 * the pager to that page. The last page's visible button records that the first run is done and
 * finishes with RESULT_OK, while back goes to isExitApp.
 */
package com.lorlaro.phone.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorlaro.adapter.ViewFlowAdapter;
import com.lorlaro.phone.R;
import com.lorlaro.views.ViewFlow;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class FirstRunActivity extends BaseActivity {
	
	@ViewInject(R.id.viewPager)private ViewFlow mViewPager;
	@ViewInject(R.id.first_run_dian_layout)private LinearLayout first_run_dian_layout;
	/**
	 * Both image sets need at least four entries, since getPageViews reads indexes 0 to 3.
	 * initDian and changeDian size the dots from images even when imagesYyb is shown, so the two
	 * arrays must stay the same length.
	 */
	int[] images = new int[] { R.drawable.first_run_1, R.drawable.first_run_2, R.drawable.first_run_3, R.drawable.first_run_4 };
	int[] imagesYyb = new int[] { R.drawable.first_run_yyb_1, R.drawable.first_run_yyb_2, R.drawable.first_run_yyb_3, R.drawable.first_run_yyb_4 };
	/**
	 * Dot indicator views, one per page; initDian fills them, and changeDian needs them to exist
	 * first.
	 */
	ImageView[] imageViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_run_activity);
		ArrayList<View> views = getPageViews();
		if(views!=null){
			ViewFlowAdapter adapter = new ViewFlowAdapter(views);
			mViewPager.setDuration(700);
			mViewPager.setAdapter(adapter);
			mViewPager.setOnViewSwitchListener(mViewSwitchListener);
			// initDian marks dot 0 as selected, matching the first page in the list.
			initDian();
		}
	}
	
	private void initDian(){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	// A 30 px right margin spaces the dots, and every dot shares this one params object.
    	lp.setMargins(0, 0, 30, 0);
    	first_run_dian_layout.removeAllViews();
    	imageViews = new ImageView[images.length];
    	for(int i=0;i<images.length;i++){
    		ImageView imageView = new ImageView(this);
    		imageView.setLayoutParams(lp);
    		imageViews[i] = imageView;
    		if(i==0){
    			imageViews[i].setImageResource(R.drawable.first_dian_pre);
    		}else{
    			imageViews[i].setImageResource(R.drawable.first_dian_defaul);
    		}
    		first_run_dian_layout.addView(imageViews[i]);
		}
	}
	
	/**
	 * position comes from the switch listener; a value outside 0..3 leaves every
	 * indicator unselected.
	 */
	private void changeDian(int position){
		for(int i=0;i<images.length;i++){
    		if(i==position){
    			imageViews[i].setImageResource(R.drawable.first_dian_pre);
    		}else{
    			imageViews[i].setImageResource(R.drawable.first_dian_defaul);
    		}
		}
	}
	
	/**
	 * ViewFlow reports the new page index here, so the dots follow swipes as well as focus-driven
	 * slides.
	 */
	ViewFlow.ViewSwitchListener mViewSwitchListener = new ViewFlow.ViewSwitchListener() {
		
		@Override
		public void onSwitched(View view, int position) {
			changeDian(position);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private ArrayList<View> getPageViews() {
		int[] imagesAll;
		if(getMarketInfo()!=null){
			if(getMarketInfo().getId().equals("5")){
				//応用宝
				imagesAll = imagesYyb;
			}else{
				imagesAll = images;
			}
		}else{
			imagesAll = images;
		}
		
		ArrayList<View> views = new ArrayList<View> ();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Pages 1 to 3 get a 0x0 button that draws nothing but gives the page a focus target; its
		// tag is the page index that mOnFocusChangeListener slides to.
		RelativeLayout.LayoutParams bt_lp = new RelativeLayout.LayoutParams(0, 0);
		
		RelativeLayout view1 = new RelativeLayout(this);
		view1.setBackgroundResource(imagesAll[0]);
		view1.setLayoutParams(lp);
        Button bt1 = new Button(this);
		bt1.setLayoutParams(bt_lp);
		bt1.setTag(0);
		bt1.setOnFocusChangeListener(mOnFocusChangeListener);
		view1.addView(bt1);
		views.add(view1);
		
		RelativeLayout view2 = new RelativeLayout(this);
		view2.setBackgroundResource(imagesAll[1]);
		view2.setLayoutParams(lp);
		Button bt2 = new Button(this);
		bt2.setLayoutParams(bt_lp);
		bt2.setTag(1);
		bt2.setOnFocusChangeListener(mOnFocusChangeListener);
		view2.addView(bt2);
		views.add(view2);
		
		RelativeLayout view3 = new RelativeLayout(this);
		view3.setBackgroundResource(imagesAll[2]);
		view3.setLayoutParams(lp);
		Button bt3 = new Button(this);
		bt3.setLayoutParams(bt_lp);
		bt3.setTag(2);
		bt3.setOnFocusChangeListener(mOnFocusChangeListener);
		view3.addView(bt3);
		views.add(view3);
		
		RelativeLayout view4 = new RelativeLayout(this);
		view4.setBackgroundResource(imagesAll[3]);
		view4.setLayoutParams(lp);
		
		Button bt4 = new Button(this);
		bt4.setBackgroundResource(R.drawable.first_run_btn);
		int w = getResources().getDimensionPixelSize(R.dimen.first_run_button_width);
		int h = getResources().getDimensionPixelSize(R.dimen.first_run_button_height);
		RelativeLayout.LayoutParams bt_lp2 = new RelativeLayout.LayoutParams(w, h);
		bt_lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bt_lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int width = mDisplayMetrics.widthPixels;
		 int first_button_marginBottom = 0;
		// On a display 1920 pixels wide the margin is fixed at 100 px; any other width reads it
		// from the first_button_marginBottom integer resource.
		if(width==1920){
			first_button_marginBottom = 100;
		}else{
			first_button_marginBottom = getResources().getInteger(R.integer.first_button_marginBottom);
		}
		// The same value serves as right and bottom margin, so the button sits at an equal inset
		// from the lower-right corner.
		bt_lp2.setMargins(0, 0, first_button_marginBottom, first_button_marginBottom);
		bt4.setLayoutParams(bt_lp2);
		bt4.setTag(3);
		bt4.setOnFocusChangeListener(mOnFocusChangeListener);
		bt4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is stored before finish hands RESULT_OK
				// back.
				FirstRunActivity.this.editor.putBoolean("isFirstRun", false).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		view4.addView(bt4);
		views.add(view4);
		
		return views;
	}
	
	/**
	 * Back never finishes this screen directly; it delegates to isExitApp.
	 */
	@Override
	public void onBackPressed() {
		isExitApp();
	}
	
	View.OnFocusChangeListener mOnFocusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The tag is the page index set in getPageViews; for example, focus on bt3 (tag 2)
			// slides to the third page.
			int index=Integer.valueOf(v.getTag().toString());
			mViewPager.slideTo(index);
		}
	};
	
}
