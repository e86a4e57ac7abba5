/*
 * Shows the password-change success message. The isUpdate extra selects the text: true gives the
 * plain message, and false or missing gives the reward wording. Both the confirm button and close
 * finish the password screen through UserUpdatePsdActivity.closeFlag when it is set, then finish
 * this dialog.
 */
package com.lorlaro.phone.activity.userCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

public class UserUpdatePsdSuccessDialogActivity extends BaseDialogActivity{
	
	@ViewInject(R.id.success_sure) private ScaleButtonView mSure;
	@ViewInject(R.id.success_content) private TextView mContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_dialog);
		String successTxt;
		// false is the default, so a missing extra gives the reward message.
		boolean isUpdate=getIntent().getBooleanExtra("isUpdate", false);
		if(isUpdate){
			successTxt="密码修改成功!";
		}else{
			successTxt="密码修改成功,送您60个智慧果!";
		}
		mContent.setText(successTxt);
		mSure.setOnClickListener(clickListener);
		
	}

	View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.success_sure:
				// closeFlag is null once the password screen has been destroyed, so it is checked
				// first.
				if (UserUpdatePsdActivity.closeFlag != null) {
					UserUpdatePsdActivity.closeFlag.finish();
				}
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void close(View view) {
		if (UserUpdatePsdActivity.closeFlag != null) {
			UserUpdatePsdActivity.closeFlag.finish();
		}
		finish();
	}
}
