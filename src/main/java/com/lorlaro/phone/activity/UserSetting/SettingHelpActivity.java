/*
 * Full-screen help page. onCreate loads Constants.USER_HELP_HELP_URL into a WebView with
 * JavaScript on, UTF-8 as the default text encoding and a transparent background so the layout
 * shows behind it. close simply finishes.
 */
package com.lorlaro.phone.activity.UserSetting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorlaro.common.Constants;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SettingHelpActivity extends BaseActivity {

	@ViewInject(R.id.user_setting_help_back_btn)
	private ScaleButtonView user_setting_help_back_btn;
	@ViewInject(R.id.user_setting_help_down)
	private ImageView user_setting_help_down;
	@ViewInject(R.id.user_setting_help_top)
	private ImageView user_setting_help_top;

	@ViewInject(R.id.user_help_content)
	private WebView user_help_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting_help);

		user_help_content.getSettings().setJavaScriptEnabled(true);
		user_help_content.getSettings().setDefaultTextEncodingName("UTF-8");
		user_help_content.setBackgroundColor(Color.TRANSPARENT);
		user_help_content.loadUrl(Constants.USER_HELP_HELP_URL);
		
	}

	/**
	 * Public with a single View parameter, the signature a layout's android:onClick attribute
	 * requires; it only finishes the activity.
	 */
	public void close(View v) {
		finish();
	}
}
