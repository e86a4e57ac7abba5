/*
 * Confirmation dialog for spending a count of fruit on a book. It reads the required count and the
 * book id from the intent. On every resume it requests user info to show the remaining balance and
 * decide whether the user can afford the book. The button sends a "gainsPay" request only when
 * that check has passed. Both requests use ZHGTask, whose reply handler branches on the parsed
 * bean's type: a UserBean updates the balance and isAfford, and a ZHGYPayBean closes the dialog
 * and either opens ZhgPayDoneActivity or shows the server note.
 */
package com.lorlaro.phone.activity.zhgy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.user.UserBean;
import com.lorlaro.model.zhihuiguoyuan.ZHGYPayBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 智慧果页面点击兑换，弹出消耗智慧果的确认窗口界面
 */
public class ZhgExchangeActivity extends BaseDialogActivity {

	@ViewInject(R.id.zhgexchange_zhg_num)
	TextView tv_needednum;
	@ViewInject(R.id.zhgexchange_remainder_zhg)
	TextView tv_remaindernum;

	@ViewInject(R.id.zhgexchange_btn)
	ScaleButtonView btn_zhgexch;
	/**
	 * Count required for the book, parsed from the "zhihuiguonum" extra in onCreate.
	 */
	private int neededNum = 0;
	/**
	 * Starts false and is only ever set to true in ZHGTask, so a press before the balance reply
	 * arrives, or with too small a balance, shows the shortage toast.
	 */
	private boolean isAfford = false;
	private String bookID;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhgexchange);
		// The extra must be a decimal integer string; a missing or non-numeric value makes
		// parseInt throw NumberFormatException, so the dialog fails to open.
		neededNum = Integer.parseInt(getIntent().getStringExtra("zhihuiguonum"));
		bookID = getIntent().getStringExtra("zhihuiguobookid");
		tv_needednum.setText(neededNum+"个");
		
		btn_zhgexch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isAfford){
					payzhg();
					return;
				}
				else{
					Toast.makeText(ZhgExchangeActivity.this, "智慧果数量不足，无法兑换此书籍", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Calling this from onResume rather than onCreate reads the balance again each time the
		// dialog comes back to the foreground.
		getUserInfo();
	}
	
	public void payzhg(){
		ZHGTask payzhgTask = new ZHGTask(this, ZHGYPayBean.class, Constants.SERVER_ADDR);
		payzhgTask.showLoading(false);
		payzhgTask.execute(Utils.joinStringBuffer("gainsPay", getzhifuMap()));
	}
	private Map<String, String> getzhifuMap(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		map.put("userId", getUserId_2());
		map.put("bookId",bookID);
		// operId is added only when getMarketInfo returns non-null; getMarketInfo is called twice,
		// once for the check and once for the id.
		if(getMarketInfo()!=null){
			map.put("operId", getMarketInfo().getId());
		}
		return map;
	
		
	}

	public void getUserInfo(){
		
		ZHGTask getzhg = new ZHGTask(this, UserBean.class, Constants.SERVER_ADDR);
		getzhg.showLoading(false);
		getzhg.execute(Utils.joinStringBuffer("userInfo", getuserMap()));
	}
	
	private Map<String, String> getuserMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		map.put("userId", getUserId_2());
		return map;
	}
	
	class ZHGTask extends PostAsyncTask {
		public ZHGTask(Context context, Class<?> cls, String url) {
			super(context, cls, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = doParser(result);
			
			if (data != null) {
				// One task class serves both requests, so the runtime type of the parsed bean
				// tells which reply this is.
				if (data instanceof UserBean) {// 获取用户信息
					UserBean userbean = (UserBean) data;
					if (userbean != null && userbean.getDetail() != null) {
						tv_remaindernum.setText(userbean.getDetail().getUserGains()+"个");
						// Example: with neededNum 5, a balance of "3" leaves isAfford false, while
						// "5" or "8" sets it true; a non-numeric balance makes Integer.valueOf
						// throw NumberFormatException.
						if(Integer.valueOf(userbean.getDetail().getUserGains())<neededNum){
						
							btn_zhgexch.setImageResource(R.drawable.selector_zhgexchange_exchange_btn);
						}else{
							isAfford = true;
							btn_zhgexch.setImageResource(R.drawable.selector_zhgexchange_exchange_btn);
						}
						
					}
				}
				else if(data instanceof ZHGYPayBean){// 点击支付
					ZHGYPayBean zhgypaybean = (ZHGYPayBean) data;
					if (zhgypaybean != null) {
						// The rest of this method still runs after finish, so the next activity or
						// the toast is still started from here.
						finish();
						if(zhgypaybean.getResult().equals("0")){
							Intent intent = new Intent(ZhgExchangeActivity.this, ZhgPayDoneActivity.class);
							startActivity(intent);
						}else{
							Toast.makeText(ZhgExchangeActivity.this, zhgypaybean.getResultNote(), Toast.LENGTH_SHORT).show();
						}
						

					}
				}
				

			}

		}

	}


}
