/*
 * Dialog that shows a fixed title and message from string resources. Its confirm button calls
 * goToMenu(2) and then closes through the base class.
 */
package com.lorlaro.phone.activity.yhhj;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class YouHuiMessageActivity extends BaseDialogActivity {

	@ViewInject(R.id.youhui_msg_title)
	private TextView msgTitle;

	@ViewInject(R.id.youhui_msg_content)
	private TextView msgContent;

	@ViewInject(R.id.youhui_commit_btn)
	private ScaleButtonView commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_message_view);
		msgTitle.setText(getString(R.string.dialog_title));
		msgContent.setText(getString(R.string.youhui_msg_content));
	}

	@OnClick(R.id.youhui_commit_btn)
	public void goMyBook(View view) {
		// Menu navigation is requested before close, so it runs while the dialog is still alive.
		goToMenu(2);
		close(null);
	}

	@Override
	public void close(View view) {
		// Only delegates, so closing behaves exactly as in BaseDialogActivity.
		super.close(view);
	}

}
