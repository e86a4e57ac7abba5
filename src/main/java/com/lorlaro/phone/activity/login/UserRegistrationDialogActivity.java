/*
 * Shows the new account's name, password and wisdom fruit count from the launching intent's
 * extras; its one button simply closes the dialog.
 */
package com.lorlaro.phone.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册成功: shows the new account, its password and the wisdom fruit given.
 */
public class UserRegistrationDialogActivity extends BaseDialogActivity {
	@ViewInject(R.id.userRegistrationDialogKiki)
	private TextView mKiki;
	@ViewInject(R.id.userRegistrationDialogPwd)
	private TextView mPwd;
	@ViewInject(R.id.userRegistrationDialogZhgText)
	private TextView mZhg;
	@ViewInject(R.id.user_registration_success_begin)
	private ScaleButtonView mBeginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_registration_dialog);
		// All three values come from extras ("kikiName", "userPass", "userGains"); nothing here
		// checks them.
		Intent intent = getIntent();
		mKiki.setText(intent.getStringExtra("kikiName"));
		// The password is displayed as plain text.
		mPwd.setText(intent.getStringExtra("userPass"));
		mZhg.setText(intent.getStringExtra("userGains"));
		mBeginBtn.requestFocus();
	}

	@OnClick(R.id.user_registration_success_begin)
	public void begin(View view) {
		// Closes without setting a result, so the caller gets no data back.
		finish();
	}
}
