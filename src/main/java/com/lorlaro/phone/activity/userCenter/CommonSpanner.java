/*
 * A drop-down selector built from a LinearLayout: a text field shows the current choice, and
 * tapping it opens a PopupWindow holding a ListView of the string options. The caller supplies the
 * width, an id, the initial text and a listener through the five-argument constructor, which
 * inflates both layouts straight away; the options arrive later through setDatas. Picking a row
 * only reports layoutId, selIndex and selValue to the listener. Updating the field or closing the
 * popup is left to calls such as setEditTextSelect and dismiss.
 */
package com.lorlaro.phone.activity.userCenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlaro.phone.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共 select 选择器
 */
public class CommonSpanner extends LinearLayout {
	
	/**
	 * Receives one map per row tap. Keys are "layoutId" (the id given to the constructor),
	 * "selIndex" (the row position) and "selValue" (the string at that position).
	 */
	public interface OnCallBackListener {
        public void onCompleted(Map<String, Object> m);
    }
	
	private Context mContext;
	
	private TextView spannerEdit;
	private LinearLayout spannerParent;
	
	private OnCallBackListener callBack = null;
	
	/**
	 * The option strings. The adapter reads this field directly, so replacing it swaps the list
	 * contents.
	 */
	private String[] datas = null;
	private ListView listview;
	private PopupWindow selectPopupWindow = null;
	private LayoutInflater inflater;
	private CommonSpannerAdapter spannerAdapter;	// 选择适配器
	
	private int pwidth;		//popuWindow的宽度
	private int layoutId;
	
	/**
	 * Text shown in the field at start and used to find which row to scroll to. It is not changed
	 * when a row is picked.
	 */
	private String userDefault = null;		//用户的选择值
	
	public CommonSpanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Fields are assigned before initWedgets because layout and popup sizing read pwidth, and the
	 * inflater must exist before either layout is inflated.
	 */
	public CommonSpanner(Context context, String defaultText, int width, int viewId, OnCallBackListener listener) {
		super(context, null);
		mContext = context;
		callBack = listener;
		pwidth = width;
		layoutId = viewId;
		userDefault = defaultText;
		
		inflater = LayoutInflater.from(mContext);
		initWedgets();
	}
	
	/**
	 * Moves the list to the first option equal to userDefault. With a non-null default, datas must
	 * already be non-null here.
	 */
	private void getPositionFromDefault() {
		if (userDefault == null) {
			return;
		}
		for (int i = 0; i < datas.length; i++) {
			if (userDefault.equals(datas[i])) {
				listview.setSelection(i);
				break;
			}
		}
	}
	
	/**
	 * Only the array reference is replaced and the adapter is not notified. The rows refresh in
	 * listScrollToPosition once the popup opens and the default text is found.
	 */
	public void setDatas(String []datas) {
		this.datas = datas;
		getPositionFromDefault();
	}

	private void initWedgets() {
		View view = inflater.inflate(R.layout.common_spanner_layout, null);
		spannerParent = view.findViewById(R.id.spanner_parent_layout);
		
		LayoutParams params = new LayoutParams(pwidth, LayoutParams.MATCH_PARENT);
		spannerParent.setLayoutParams(params);
		
		spannerEdit = view.findViewById(R.id.spanner_edit);
		// Integer.MAX_VALUE is the sentinel for showing userDefault rather than an entry of datas,
		// which is still null at this point.
		setEditTextSelect(Integer.MAX_VALUE);
		
		spannerEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindwShowing();
			}
		});
		
		addView(view);
		
		initPopuWindow();
	}

	/**
	 * Builds the option list and its popup once. The fourth PopupWindow argument makes it
	 * focusable, and the background drawable lets outside touches dismiss it.
	 */
	@SuppressLint("NewApi")
	private void initPopuWindow() {
		View window = inflater.inflate(R.layout.select_options, null);

		listview = window.findViewById(R.id.select_list);
		spannerAdapter = new CommonSpannerAdapter();
		listview.setAdapter(spannerAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A new map is built for each tap, so the listener may keep it.
				Map<String, Object> results = new HashMap<String, Object>();
				results.put("layoutId", layoutId);
				results.put("selIndex", position);
				results.put("selValue", datas[position]);
				
				if (callBack != null) {
					callBack.onCompleted(results);
				}
			}
		});	
		
		if(selectPopupWindow == null) {
			// The popup is 10 px wider than the field. For pwidth 200 it is 210 wide.
			selectPopupWindow = new PopupWindow(window, pwidth + 10, LayoutParams.WRAP_CONTENT, true);
			selectPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.poppuuwindow_bg));
			selectPopupWindow.setOutsideTouchable(true);
			selectPopupWindow.setTouchable(true);
		}
		
		if(selectPopupWindow.isShowing()) {
			dismiss();
		}
	}
	
	public void popupWindwShowing(){
		
		// Shifting 5 px left centres the 10 px of extra width, so a 210-wide popup overhangs a
		// 200-wide field by 5 px on each side; it is also raised 20 px.
		selectPopupWindow.showAsDropDown(spannerParent, -5, -20);
		
		listScrollToPosition(userDefault);
	}
	
	public void dismiss() {
		selectPopupWindow.dismiss();
	}
	
	private void listScrollToPosition(String selDefault) {
		if (datas == null || datas.length == 0 || selDefault == null) {
			return;
		}
		
		for (int i = 0 ; i < datas.length; i++) {
			if (selDefault.equals(datas[i])) {
				spannerAdapter.notifyDataSetChanged();
				// Scrolls two rows past the match. If the default is at index 3, the list scrolls
				// toward position 5, so rows below the match also come into view.
				listview.smoothScrollToPosition(i + 2);
				return;
			}
		}
	}
	
	/**
	 * Any index other than the sentinel must be valid in datas. For example, 2 shows datas[2].
	 */
	public void setEditTextSelect(int selIndex) {
		if (selIndex == Integer.MAX_VALUE) {
			spannerEdit.setText(userDefault);
		} else {
			spannerEdit.setText(datas[selIndex]);
		}
	}
	
	public void setEditTextCenter() {
		spannerEdit.setGravity(Gravity.CENTER);
	}
	
	class ViewHolder{
		TextView textView;
	}
	
	class CommonSpannerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas == null ? 0 : datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.select_option_item, null);
				
				holder.textView = convertView.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.textView.setText(datas[position]);
			return convertView;
		}
	}
}
