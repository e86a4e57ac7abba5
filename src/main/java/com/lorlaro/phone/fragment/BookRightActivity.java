/*
 * Lists category names passed in the starting intent, with their ids in a parallel list, and
 * returns the chosen id to the caller. The static buttonFlag keeps the selected row's index across
 * launches, and cateId keeps the first id of the last list shown. When a launch brings a different
 * first id, the selection resets to row 0. Tapping an unselected row returns its id through
 * putResult. Tapping the selected row, the close area or Back returns RESULT_OK with no id.
 */
package com.lorlaro.phone.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.KidButton;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class BookRightActivity extends BaseDialogActivity {
	
	private List<String> bookRightNameList;
	private List<String> bookRightCateIdList;
	public static int mBookRightResult = 5523;
	/**
	 * Index of the selected row; static, so it lasts between launches in the same process.
	 */
	public static int buttonFlag = 0;
	public static String cateId = "";
	@ViewInject(R.id.book_right_list)
	private ListView listView;
	@ViewInject(R.id.book_right_close)
	private RelativeLayout book_right_close;
	@ViewInject(R.id.book_rihgt_top_img)
	private ImageView imageViewTop;
	@ViewInject(R.id.book_rihgt_down_img)
	private ImageView imageViewDown;
	private BookRightAdapter bookRightAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_right);
		bookRightNameList = (List<String>) getIntent().getSerializableExtra("bookRightNameList");
		bookRightCateIdList = (List<String>) getIntent().getSerializableExtra("bookRightCateIdList");
		// Both list extras must be present, and the id list must hold at least one entry, for
		// get(0) to succeed.
		if(!cateId.equals(bookRightCateIdList.get(0))){
			buttonFlag = 0;
		}
		cateId = bookRightCateIdList.get(0);
		// With an empty name list no adapter or close listener is set, so the list stays blank;
		// Back still closes through onBackPressed.
		if(bookRightNameList.size()!=0){
			bookRightAdapter  = new BookRightAdapter(this);
			listView.setAdapter(bookRightAdapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// When all rows fit on screen, both arrows hide. Otherwise the top arrow hides
					// at the first row and the bottom arrow at the last. For example, with 10 rows
					// and 4 visible from row 6, 6+4 equals 10, so only the top arrow shows.
					if(visibleItemCount == bookRightNameList.size()){
						imageViewTop.setVisibility(View.INVISIBLE);
						imageViewDown.setVisibility(View.INVISIBLE);
					}else{
						imageViewTop.setVisibility(View.VISIBLE);
						imageViewDown.setVisibility(View.VISIBLE);
						if(firstVisibleItem == 0){
							imageViewTop.setVisibility(View.INVISIBLE);
							imageViewDown.setVisibility(View.VISIBLE);
						}
						if((firstVisibleItem+visibleItemCount)==totalItemCount){
							imageViewTop.setVisibility(View.VISIBLE);
							imageViewDown.setVisibility(View.INVISIBLE);
						}
					}
				}});
			
			book_right_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					close(null);
				}
			});
		}
		
	}	
	/**
	 * flag is a row index used to pick the id, so the name and id lists must line up position by
	 * position.
	 */
	private void putResult(int flag){
		String cateId = bookRightCateIdList.get(flag);
		Intent intent = new Intent();
		intent.putExtra("bookRightCateId", cateId);
		setResult(Activity.RESULT_OK,intent);
		finish();
		// Plays book_right_exit as this screen leaves, with no enter animation for the screen
		// underneath.
		overridePendingTransition(0, R.anim.book_right_exit);
	}
	
	@OnClick(R.id.book_right_close)
	public void close(View v) {
		// The result carries no bookRightCateId extra, unlike the one built in putResult.
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK,intent);
		finish();
		overridePendingTransition(0, R.anim.book_right_exit);
	}
	@Override
	public void onBackPressed() {
		close(null);
	}
	/**
	 * Holder stored as the row's tag, so recycled rows skip findViewById.
	 */
	class AppItem {
		KidButton kidButton;
	}
	private class BookRightAdapter extends BaseAdapter {
		
		private Context mContext;
		private LayoutInflater inflater;
		
		public BookRightAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return bookRightNameList.size();
		}
		@Override
		public Object getItem(int position) {
			// No item objects or ids are exposed; rows are built straight from bookRightNameList
			// by position.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused. Text, selection, tag and listener are reset
			// on every call, because a recycled row may stand for a different position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.book_right_adapter, null);
				AppItem item = new AppItem();
				item.kidButton = convertView.findViewById(R.id.book_right_adapter_btn);
				convertView.setTag(item);
			}
			AppItem appItem = (AppItem) convertView.getTag();
			appItem.kidButton.setText(bookRightNameList.get(position));
			if(buttonFlag == position){
				appItem.kidButton.setSelected(true);
			}else{
				appItem.kidButton.setSelected(false);
			}
			// The position travels on the button's tag, since the click listener reads it back
			// from v.
			appItem.kidButton.setTag(position);
			appItem.kidButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the already selected row closes without an id. Otherwise the new
					// index is saved, the list redrawn and that row's id returned.
					if(v.isSelected()){
						close(null);
					}else{
						int j =  (Integer)v.getTag();
						buttonFlag = j;
						v.setSelected(true);
						bookRightAdapter.notifyDataSetChanged();
						putResult(j);
					}
				}
			});
			return convertView;
		}
	}
	
}
