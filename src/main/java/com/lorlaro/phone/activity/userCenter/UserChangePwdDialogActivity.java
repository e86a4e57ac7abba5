/*
 * Asks the user whether to change their password: confirm opens UserUpdatePsdActivity and closes
 * this dialog, and close just dismisses it.
 */
package com.lorlaro.phone.activity.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UserChangePwdDialogActivity extends BaseDialogActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_change_pwd_dialog);
	}
	
	/**
	 * 跳转修改密码界面
	 * @param view
	 */
	@OnClick(R.id.dialog_confirm_btn)
	public void toPwd(View view){
		Intent intent = new Intent(UserChangePwdDialogActivity.this,UserUpdatePsdActivity.class);
		startActivity(intent);
		// Finishing after startActivity keeps this prompt out of the back stack.
		finish();
	}
	
	/**
	 * 关闭按钮
	 * @param view
	 */
	@Override
	public void close(View view) {
		finish();
	}
}
