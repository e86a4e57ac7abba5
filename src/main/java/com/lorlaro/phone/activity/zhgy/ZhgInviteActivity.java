/*
 * Dialog that shows an invitation code from the "cardnum" extra and lets the user send it to a
 * phone number. The button checks the number with isPhoneNumber. A bad number reveals the error
 * text; a valid one calls sendInvitation, which posts the "sendInvitation" action with the user
 * id, invId, device type and phone. ZHGTask maps the reply to SMSSTATE 0 for result "0", or to 1
 * plus the result note, then opens ZhgInviteNotActivity with it and closes this dialog.
 */
package com.lorlaro.phone.activity.zhgy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.zhihuiguoyuan.InvitationSendBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.EditTextExt;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 智慧果页面点击邀请，弹出第一次的短信邀请输入框及显示邀请码窗口界面
 */
public class ZhgInviteActivity extends BaseDialogActivity {

	@ViewInject(R.id.zhginvitefirst_invitcode_btn)
	ScaleButtonView invitecode_btn;
	@ViewInject(R.id.zhginvitefirst_invitcode_et)
	EditTextExt phone_et;
	@ViewInject(R.id.zhginvitefirst_invitcode_tv)
	TextView invitecode_tv;
	@ViewInject(R.id.zhginvite_erro_show_tv)
	TextView erro_tv;
	
	/**
	 * Invitation id from the "invId" extra, sent back unchanged with the request.
	 */
	private String invId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhginvitefirst);
		invId = getIntent().getStringExtra("invId");
		String cardnum = getIntent().getStringExtra("cardnum");
		invitecode_tv.setText(cardnum);
		invitecode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPhoneNumber(phone_et.getText().toString())) {
					// Only this branch touches the error view; the valid branch leaves it as it
					// is.
					erro_tv.setVisibility(View.VISIBLE);
					erro_tv.setText("号码为空或错误，请重新输入！");
				} else {
					sendInvitation();
				}
			}
		});
	}

	public boolean isPhoneNumber(String phoneNumber) {

		// Accepts exactly 11 digits: 13 then any digit, 15 then any digit but 4, or 18 then any
		// digit, followed by eight more digits. Example: "13812345678" matches, while
		// "15412345678" and the 10-digit "1381234567" do not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$"); // regex
	    
		Matcher m = p.matcher(phoneNumber); //检测是否符合这个正则
		return m.matches();
	}
	
	private Map<String, String> getInvitationMap(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId",getUserId_2());
		map.put("invId",invId);
		map.put("deviceType",getDeviceType());
		map.put("sendPhone", phone_et.getText().toString());
		
		
		return map;
	}


	public void sendInvitation() {

		ZHGTask invitationtask = new ZHGTask(this,
				InvitationSendBean.class, Constants.SERVER_ADDR);
		invitationtask.showLoading(false);
		invitationtask.execute(Utils.joinStringBuffer("sendInvitation", getInvitationMap()));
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
				
					// The cast relies on the parsed object being an InvitationSendBean, the class
					// this task is built with in sendInvitation.
					InvitationSendBean invitebean = (InvitationSendBean) data;
					
					Intent intent = new Intent(ZhgInviteActivity.this,ZhgInviteNotActivity.class);
					if(invitebean.getResult().equals("0")){
						intent.putExtra("SMSSTATE", 0);
					}
					else{
						intent.putExtra("SMSSTATE", 1);
						intent.putExtra("ERROCDE", invitebean.getResultNote());
					}
					
					startActivity(intent);
					// Finishing after startActivity lets the result dialog take this dialog's
					// place.
					finish();
				}
		}
	}
}
