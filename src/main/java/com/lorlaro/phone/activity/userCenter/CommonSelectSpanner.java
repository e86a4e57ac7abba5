/*
 * Provides a drop-down picker: a text field showing the current choice, and a PopupWindow holding
 * a ListView of strings. The five-argument constructor builds both views, sizing the field to the
 * given width and the popup slightly wider. Callers supply the list through setDatas, open the
 * popup with popupWindwShowing and close it with dismiss. A tap on a row is reported to
 * SelectOnCallBackListener as a map of layoutId, selIndex and selValue, and the field text and
 * popup state are left to the caller.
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
import java.util.List;
import java.util.Map;

/**
 * 自定义下拉列表控件.
 */
public class CommonSelectSpanner extends LinearLayout {
	private Context mContext;
	private ListView listview;
	private TextView spannerEdit;
	private CommonSpannerAdapter spannerAdapter;
	private SelectOnCallBackListener callBack = null;
	private List<String> datas = null;
	private LayoutInflater inflater;
	/**
	 * Created in initPopuWindow; popupWindwShowing and dismiss rely on it existing.
	 */
	private PopupWindow selectPopupWindow = null;
	/**
	 * Text shown before any selection, and the value whose position setDatas looks up.
	 */
	private String userDefault = null;
	private LinearLayout spannerParent;
	/**
	 * pwidth sizes the field and the popup; layoutId is only echoed back in selection callbacks.
	 */
	private int pwidth, layoutId;// 控件宽度和控件id

	public void setEditTextCenter() {
		spannerEdit.setGravity(Gravity.CENTER);
	}

	public CommonSelectSpanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Settings are stored before initWedgets runs, because the layout width and the default text
	 * are both read during it.
	 */
	public CommonSelectSpanner(Context context, String userDefault, int width,
			int layoutId, SelectOnCallBackListener callBack) {
		super(context, null);
		this.mContext = context;
		this.callBack = callBack;
		this.pwidth = width;
		this.layoutId = layoutId;
		this.userDefault = userDefault;
		inflater = LayoutInflater.from(this.mContext);
		initWedgets();
	}

	/**
	 * indexOf gives -1 when the default is not in the list, and that value goes to setSelection
	 * unchanged.
	 */
	private void getPositionFromDefault() {
		listview.setSelection(datas.indexOf(userDefault));
	}

	/**
	 * The list is stored by reference and the adapter is not notified here; popupWindwShowing
	 * refreshes it before showing.
	 */
	public void setDatas(List<String> datas) {
		this.datas = datas;
		getPositionFromDefault();
	}

	/**
	 * 初始控件
	 */
	private void initWedgets() {
		View view = inflater.inflate(R.layout.common_spanner_layout, null);
		spannerParent = view
				.findViewById(R.id.spanner_parent_layout);
		LayoutParams params = new LayoutParams(pwidth,
				LayoutParams.MATCH_PARENT);
		spannerParent.setLayoutParams(params);
		spannerEdit = view.findViewById(R.id.spanner_edit);
		// Integer.MAX_VALUE selects userDefault as the text, so no list is needed at this point.
		setEditTextSelect(Integer.MAX_VALUE);
		addView(view);
		initPopuWindow();
	}

	@SuppressLint("NewApi")
	/**
	 * 初始化PopupWindow
	 */
	private void initPopuWindow() {
		View window = inflater.inflate(R.layout.select_options, null);
		listview = window.findViewById(R.id.select_list);
		spannerAdapter = new CommonSpannerAdapter();
		listview.setAdapter(spannerAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A selection is reported only through the callback; the popup stays open and the
				// field text unchanged unless the listener calls dismiss or setEditTextSelect.
				Map<String, Object> results = new HashMap<String, Object>();
				results.put("layoutId", layoutId);
				results.put("selIndex", position);
				results.put("selValue", datas.get(position));
				if (callBack != null) {
					callBack.onCompleted(results);
				}
			}
		});
		// The final constructor argument makes the popup focusable, and with the background and
		// outside-touch settings a touch outside it closes it.
		if (selectPopupWindow == null) {
			// The popup is 5 pixels wider than the field; with the -5 x offset in
			// popupWindwShowing, a 200-pixel field gets a 205-pixel popup that starts 5 pixels to
			// its left and ends at its right edge.
			selectPopupWindow = new PopupWindow(window, pwidth + 5,
					LayoutParams.WRAP_CONTENT, true);
			selectPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.poppuuwindow_bg));
			selectPopupWindow.setOutsideTouchable(true);
			selectPopupWindow.setTouchable(true);
			selectPopupWindow.setFocusable(true);
		}
		if (selectPopupWindow.isShowing()) {
			dismiss();
		}
	}

	/**
	 * popuwindow出现
	 */
	public void popupWindwShowing() {
		// Refreshing first makes the list show any data passed to setDatas since it was last
		// shown.
		spannerAdapter.notifyDataSetChanged();
		selectPopupWindow.showAsDropDown(spannerParent, -5, -20);
	}

	/**
	 * popupwindow消失
	 */
	public void dismiss() {
		selectPopupWindow.dismiss();
	}

	/**
	 * 清空edittext
	 */
	public void clearText() {
		spannerEdit.setText("");
	}

	/**
	 * 直接设置文本
	 * 
	 * @param defName
	 */
	public void setDefaultText(String defName) {
		spannerEdit.setText(defName);
	}

	/**
	 * 编辑框设置默认文本
	 * 
	 * @param index
	 */
	public void setEditTextSelect(int index) {
		// Any index other than Integer.MAX_VALUE must be a valid position in datas, which must
		// already be set.
		if (index == Integer.MAX_VALUE) {
			spannerEdit.setText(userDefault);
		} else {
			spannerEdit.setText(datas.get(index));
		}
	}

	/**
	 * 自定义适配器
	 */
	class CommonSpannerAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return (datas == null ? 0 : datas.size());
		}

		@Override
		public Object getItem(int position) {

			// Returns the position rather than the string; row text comes from datas in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are inflated once and then recycled, with the TextView cached in a ViewHolder
			// tag so findViewById is not repeated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.select_option_item,
						null);
				holder.textView = convertView
						.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(datas.get(position));
			return convertView;
		}

	}

	class ViewHolder {
		TextView textView;
	}

	public interface SelectOnCallBackListener {
		void onCompleted(Map<String, Object> results);
	}
}
