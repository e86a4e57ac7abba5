/*
 * Confirmation dialog whose button cancels the user's commit, returns to main menu page 0, flags
 * ZhihuiguoyuanFragment data as changed and stores bindDevice as false before closing.
 */
package com.lorlaro.phone.activity.userCenter;

import android.os.Bundle;
import android.view.View;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.phone.fragment.ZhihuiguoyuanFragment;
import com.lorlaro.views.ScaleView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 
 * 我的--取消托管--对话框
 * 
 *
 */
public class UserStoreDialogActivity extends BaseDialogActivity{
	
	@ViewInject(R.id.user_zhuxiao_btn)
	private ScaleView commitBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_zhuxiao);
	}

	@OnClick(R.id.user_zhuxiao_btn)
	public void sure(View view){
		setUserCancelCommit();
		goToMenu(0);
		ZhihuiguoyuanFragment.isDataChange=true;
		// Records the device as unbound in the shared editor, and commit saves it before the
		// dialog finishes.
		editor.putBoolean("bindDevice", false);
		editor.commit();
		finish();
	}
	
	@Override
	public void close(View view) {
		finish();
	}
	
}
