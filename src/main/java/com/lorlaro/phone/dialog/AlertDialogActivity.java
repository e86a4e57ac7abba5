/*
 * Shows a dialog screen whose title, message and left-side message icon come from the extras of
 * the launching intent. onCreate inflates the layout and fills it from getIntent(), and
 * onNewIntent refills the same views from a later intent without building the screen again.
 */
package com.lorlaro.phone.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorlaro.phone.R;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AlertDialogActivity extends BaseDialogActivity {
	public static String TITLE = "dialog_title";
	public static String MESSAGE = "dialog_content";
	public static String ICON = "dialog_icon";

	@ViewInject(R.id.alert_dialog_title)
	private TextView alertTitle;

	@ViewInject(R.id.user_alert_dialog_content)
	private TextView alertContent;

	@ViewInject(R.id.alert_commit_btn)
	private ScaleButtonView commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_content_view);
		init(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		init(intent);
	}

	private void init(Intent intent) {
		if (intent != null) {
			String title = intent.getStringExtra(TITLE);
			String content = intent.getStringExtra(MESSAGE);
			// A missing icon extra gives 0, which setCompoundDrawablesWithIntrinsicBounds takes as
			// no drawable, so the message shows without an icon.
			int icon = intent.getIntExtra(ICON, 0);

			// A null or empty title keeps the text the layout or an earlier intent already set.
			if (!TextUtils.isEmpty(title))
				alertTitle.setText(title);

			alertContent.setText(content);
			showIcon(icon);
		}
	}

	public void showIcon(int resid) {
		alertContent.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
	}
}
