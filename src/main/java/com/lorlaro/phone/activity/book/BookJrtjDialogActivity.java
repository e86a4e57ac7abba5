package com.lorlaro.phone.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 今日特价: the book can be paid at its original price, or at the special price plus wisdom
 * fruit. Returns RESULT_OK with "buttonId" (the pay way passed in: "1" balance, "2" Alipay) and
 * "mOther" ("0" original price, "1" special price).
 */
public class BookJrtjDialogActivity extends BaseDialogActivity {
	@ViewInject(R.id.book_jrtj_price)
	private TextView mPrice;
	@ViewInject(R.id.book_jrtj_now_price)
	private TextView mNowPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_jrtj_dialog);
		Intent intent = getIntent();
		// A missing extra shows as "null元", since string concatenation turns null into "null".
		mPrice.setText(intent.getStringExtra("price") + "元");
		mNowPrice.setText(intent.getStringExtra("nowPrice") + "元+" + intent.getStringExtra("gains") + "个智慧果");
	}

	@OnClick(R.id.book_jrtj_tj_pay)
	public void tjPay(View view) {
		// "1" means the special price and "0" the original price, as the caller reads them from
		// mOther.
		returnPay("1");
	}

	@OnClick(R.id.book_jrtj_yuanjia_pay)
	public void yuanjiaPay(View view) {
		returnPay("0");
	}

	private void returnPay(String mOther) {
		Intent data = new Intent();
		// buttonId is handed straight back so the caller knows which pay way was chosen before
		// this dialog opened.
		data.putExtra("buttonId", getIntent().getStringExtra("buttonId"));
		data.putExtra("mOther", mOther);
		setResult(RESULT_OK, data);
		finish();
	}
}
