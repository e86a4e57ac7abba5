/*
 * Dialog for sending an existing invitation again. It shows the code from the "cardnum" extra. On
 * a button press it posts the "sendInvitationTwo" action with the user id, invId and device type,
 * and no phone number. The reply is handled like a first-time invite: result "0" opens
 * ZhgInviteNotActivity with SMSSTATE 0, and any other result opens it with SMSSTATE 1 and the
 * result note. Then this dialog finishes.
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
import com.lorlaro.model.zhihuiguoyuan.InvitationSendAgainBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 智慧果页面点击邀请，弹出再次邀请的界面
 */
public class ZhgInviteAgainActivity extends BaseDialogActivity {
	
	@ViewInject(R.id.zhginvitefirst_invitcode_tv)
	TextView invitecode_tv;
	
	@ViewInject(R.id.zhginviteagain_invitcode_btn)
	ScaleButtonView sbtn;
	
	/**
	 * Invitation id from the "invId" extra, passed back unchanged in the request map.
	 */
	private String invID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhginviteagain);
		invID = getIntent().getStringExtra("invId");
		String cardnum = getIntent().getStringExtra("cardnum");
		invitecode_tv.setText(cardnum);
		sbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvitation();
			}
		});
		
	}
	/**
	 * Unlike the first-time invite, nothing is checked and showLoading is not called, so the task
	 * keeps its default loading behaviour; each tap starts a new request.
	 */
	public void sendInvitation(){
		ZHGTask invitationtask = new ZHGTask(this,InvitationSendAgainBean.class, Constants.SERVER_ADDR);
		invitationtask.execute(Utils.joinStringBuffer("sendInvitationTwo", getInvitationAgainMap()));
	}
	private Map<String, String> getInvitationAgainMap(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId",getUserId_2());
		map.put("invId",invID);
		map.put("deviceType",getDeviceType());
		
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
				
				// The cast relies on the parsed object being an InvitationSendAgainBean, the class
				// passed to this task in sendInvitation.
				InvitationSendAgainBean bean = (InvitationSendAgainBean) data;
					
					Intent intent = new Intent(ZhgInviteAgainActivity.this,ZhgInviteNotActivity.class);
					// equals is called on getResult, so a null result throws NullPointerException
					// instead of taking the failure branch.
					if(bean.getResult().equals("0")){
						intent.putExtra("SMSSTATE", 0);
					}
					else{
						intent.putExtra("SMSSTATE", 1);
						intent.putExtra("ERROCDE", bean.getResultNote());
					}
					
					startActivity(intent);
					finish();
				}
		}
	}

}
