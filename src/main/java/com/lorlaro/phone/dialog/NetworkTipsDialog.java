/*
 * Shows a two-button prompt. Confirm sends an empty message with what 0 to the application's
 * handler, if one is set, and then closes. Cancel just closes.
 */
package com.lorlaro.phone.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lorlaro.phone.BookApplication;
import com.lorlaro.phone.R;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class NetworkTipsDialog extends BaseDialogActivity {

	@ViewInject(R.id.alert_commit_btn)
	private ScaleButtonView commitBtn;
	
	@ViewInject(R.id.alert_cancel_btn)
	private ScaleButtonView mCancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_tips);
		// Focus starts on cancel, so a key-driven user lands on the declining choice first.
		mCancel.requestFocus();
	}
    
    @OnClick(R.id.alert_commit_btn)
    public void ok(View view) {
    	BookApplication app = (BookApplication) this.getApplication();
    	Handler handler = app.getHandler();
    	if (handler != null)
    		handler.sendEmptyMessage(0);
    	finish();
     }

    @OnClick(R.id.alert_cancel_btn)
    public void cancel(View view) {
        finish();
    }
}
