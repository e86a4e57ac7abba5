/*
 * A confirmation dialog shown after a single book is bought. onCreate sets
 * ZhihuiguoyuanFragment.isDataChange. close broadcasts BookFragmentRefresh with the bookId, then
 * finishes this dialog and any live BookDialogActivity or PayBookDialogActivity through their
 * static references.
 */
package com.lorlaro.phone.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorlaro.common.Constants;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.phone.fragment.ZhihuiguoyuanFragment;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PayBookSuccessDialogActivity extends BaseDialogActivity {
	@ViewInject(R.id.pay_book_success_btn)
	private ScaleButtonView uPayBookSuccessBtn;
	private String bookId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_book_success_dialog);
		bookId=getIntent().getStringExtra("bookId");
		uPayBookSuccessBtn.requestFocus();
		uPayBookSuccessBtn.setOnClickListener(onClickListener);
		ZhihuiguoyuanFragment.isDataChange = true;
	}

	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.pay_book_success_btn:
				close(null);
				break;
			}
		}
	};
	@Override
	public void close(View view) {
		//刷新上一个Activity
		returnOtherActivity();
		this.finish();
		// Null checks are needed because those dialogs may already be closed; each one is finished
		// only if its reference is set.
		if(BookDialogActivity.mSelf!=null){
		BookDialogActivity.mSelf.finish();
		}
		if(PayBookDialogActivity.closeFlag!=null){
			PayBookDialogActivity.closeFlag.finish();
		}
		playSoundEffect(1);
		checkChangePass();
	}
	private void returnOtherActivity() {
		Intent mIntent = new Intent(Constants.BookFragmentRefresh);
		mIntent.putExtra("bookId", bookId);
		this.sendBroadcast(mIntent);
	}
}
