/*
 * Shows the about text fetched from the server and a button that opens the about page. onCreate
 * posts an "aboutUs" request carrying the device type. When it completes, completedListener fills
 * the text view. The button hands Constants.ABOUT_ADDR_ADDRESS to whatever app handles
 * ACTION_VIEW.
 */
package com.lorlaro.phone.activity.UserSetting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.user.AboutDetail;
import com.lorlaro.model.user.AboutUsBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class SettingAboutActivity extends BaseDialogActivity {

	@ViewInject(R.id.about_content)
	private TextView aboutContent;

	@ViewInject(R.id.about_button)
	private ScaleButtonView about_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_settings_about);

		PostAsyncTask initTask = new PostAsyncTask(this, AboutUsBean.class,
				Constants.SERVER_ADDR);
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", getDeviceType());
		// The listener field is already set here, since field initializers run before onCreate.
		initTask.setOnHttpCompletedListener(completedListener);
		initTask.execute(Utils.joinStringBuffer("aboutUs", params));

		about_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(Constants.ABOUT_ADDR_ADDRESS);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
	}

	private PostAsyncTask.OnHttpCompletedListener completedListener = new PostAsyncTask.OnHttpCompletedListener() {

		@Override
		public void onCompleted(IData data) {
			// Other result types and a missing detail are ignored, leaving the view's text
			// unchanged; the two full-width spaces indent the first line.
			if (data instanceof AboutUsBean) {
				AboutUsBean aboutUsBean = (AboutUsBean) data;
				AboutDetail detail = aboutUsBean.getDetail();
				if (detail != null) {
					aboutContent.setText("　　" + detail.getContent());
				}
			}
		}
	};

}
