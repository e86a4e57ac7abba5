/*
 * Confirmation shown after a successful exchange; its work happens on close, when it flags
 * ZhihuiguoyuanFragment data as changed, finishes BookDialogActivity.mSelf and broadcasts
 * "BOOKEXCHANGE".
 */
package com.lorlaro.phone.activity.zhgy;

import android.content.Intent;
import android.os.Bundle;

import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.book.BookDialogActivity;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.phone.fragment.ZhihuiguoyuanFragment;

/**
 * 智慧果兑换换成功
 */
public class ZhgPayDoneActivity extends BaseDialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhgpaydone);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZhihuiguoyuanFragment.isDataChange = true;
		// mSelf must be non-null when this dialog closes; otherwise this throws
		// NullPointerException and the broadcast below is never sent.
		BookDialogActivity.mSelf.finish();
		Intent mIntent = new Intent("BOOKEXCHANGE");
		sendBroadcast(mIntent);
	}
}
