/*
 * Confirms a VIP purchase: a single button hands the caller's VIP type id back as the result and
 * closes the dialog.
 */
package com.lorlaro.phone.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 确认购买VIP: returns RESULT_OK with "tagBack" = the VIP type id received as "tag".
 */
public class IsVipPayDialogActivity extends BaseDialogActivity {
	@ViewInject(R.id.is_pay_vip_btn)
	private ScaleButtonView mIsPayVipBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_vip_dialog);
		// The confirm button starts focused, so pressing it at once confirms.
		mIsPayVipBtn.requestFocus();
	}

	@OnClick(R.id.is_pay_vip_btn)
	public void payVip(View view) {
		Intent data = new Intent();
		// Passed through unchanged; when the caller sent no "tag", the caller receives null.
		data.putExtra("tagBack", getIntent().getStringExtra("tag"));
		setResult(RESULT_OK, data);
		finish();
	}
}
