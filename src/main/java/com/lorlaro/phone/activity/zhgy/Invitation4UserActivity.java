/*
 * Dialog where the user types an invitation code and submits it to the server. Pressing the OK
 * view rejects an empty field, then builds parameters with getMap and runs MyTask for the
 * "inviteInput" action. MyTask parses the reply into an Invitation4DeputyBean. On a "Success"
 * result note it calls setOneChangeInvitation, shows the gains count and closes the dialog; on any
 * other note it shows that note as a toast.
 */
package com.lorlaro.phone.activity.zhgy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.zhihuiguoyuan.Invitation4DeputyBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.EditTextExt;
import com.lorlaro.views.ScaleView;

import java.util.HashMap;
import java.util.Map;

public class Invitation4UserActivity extends BaseDialogActivity{

	private ScaleView sv_cancel;
	private ScaleView sv_OK;
	private EditTextExt et_code;
	/**
	 * Holds the last parsed server reply; it is set only in MyTask.onPostExecute.
	 */
	private Invitation4DeputyBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation4userdialog);
		
		sv_OK = findViewById(R.id.invitationdialog_ok);
		sv_OK.getImage().setImageResource(R.drawable.app_commit_btn);
		sv_OK.setOnClickListener(listener);
		
		et_code = findViewById(R.id.invitationdialog_code_et);
		
	}

	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.invitationdialog_ok:
				// Only a fully empty string is rejected; input made only of spaces is sent as
				// typed.
				if(et_code.getText().toString().isEmpty()){
					Toast.makeText(Invitation4UserActivity.this, "邀请码不能为空，请输入邀请码", Toast.LENGTH_SHORT).show();
					return;
				}
				MyTask myTask = new MyTask(Invitation4UserActivity.this, Invitation4DeputyBean.class,Constants.SERVER_ADDR);
				// The action name and the map from getMap are joined by Utils.joinStringBuffer
				// before they are handed to the task.
				myTask.execute(Utils.joinStringBuffer("inviteInput", getMap()));
				break;
			default:
				break;
			}
		}
		
	};
	
	
	class MyTask extends PostAsyncTask {

		public MyTask(Context context, Class<?> cls, String url) {
			super(context, cls, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = doParser(result);
			
			if (data != null) {
				
				bean = (Invitation4DeputyBean) data;
				if(bean != null){
					Log.i("############", bean.getResultNote());
					// The comparison is exact and case-sensitive, so any other note, including
					// "success" in lower case, takes the else branch and is shown as a toast.
					if(bean.getResultNote().equals("Success")){
						setOneChangeInvitation("1");
						Toast.makeText(Invitation4UserActivity.this,"邀请码使用成功,您获得"+ bean.getDetail().getInviteGains()+"个智慧果", Toast.LENGTH_SHORT).show();
						finish();
					
					}
					else{
						Toast.makeText(Invitation4UserActivity.this, bean.getResultNote(), Toast.LENGTH_SHORT).show();
					}
						
				}
			}
		}

	}
	
	public Map<String, String> getMap() {
		
		Map<String, String> map = new HashMap<String, String>();
		
		// The device type is fixed at "1" here, while the other dialogs in this package call
		// getDeviceType.
		map.put("deviceType", "1");
		map.put("userId", getUserId_2());
		map.put("invitePass", et_code.getText().toString());
		return map;
	}
}
