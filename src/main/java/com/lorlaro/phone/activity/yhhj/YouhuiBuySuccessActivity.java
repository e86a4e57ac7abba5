/*
 * Purchase-success dialog that shows the text passed in the "youhui_payed_text" extra. Closing it,
 * from the confirm button or the back key, sets RESULT_OK and finishes YouHuiDetailActivity
 * through its static reference. It then calls checkChangePass and finishes itself.
 */
package com.lorlaro.phone.activity.yhhj;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class YouhuiBuySuccessActivity extends BaseDialogActivity {

	@ViewInject(R.id.youhui_success_content)
	private TextView successContent;

	@ViewInject(R.id.youhui_success_title)
	private TextView successTitle;

	@ViewInject(R.id.youhui_success_commit_btn)
	private ScaleView sucCommitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_buy_success_view);
		// A missing extra gives null, which TextView.setText shows as empty text.
		String payedText = getIntent().getStringExtra("youhui_payed_text");
		successTitle.setText(getString(R.string.dialog_title));
		successContent.setText(payedText);
	}

	@Override
	public void close(View view) {
		// Set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		// Goes through a static reference, which is null once the YouHuiDetailActivity is gone.
		if (YouHuiDetailActivity.youHuiDetailActivity != null) {
			YouHuiDetailActivity.youHuiDetailActivity.finish();
		}
		checkChangePass();
		finish();
	}

	@OnClick(R.id.youhui_success_commit_btn)
	public void successCommit(View view) {

		// goToMenu(2) runs first, then close tears down this dialog and the detail screen.
		goToMenu(2);
		close(null);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on key release routes to close, so the result and the detail-screen teardown happen
		// just as with the button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			close(null);
			break;
		}
		// False is returned for every key, including back after close has run.
		return false;
	}

}
