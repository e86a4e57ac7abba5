/*
 * Binds a phone number to the current user in two steps: request an SMS code for a number, then
 * submit that code. Both steps post through PostAsyncTask with an inline listener that acts only
 * on a UserGetMsgBean whose result is "0". The number is captured in bindPhoneStr when the code is
 * requested and reused by the submit step. One TimeCount, created in onCreate, shows the seconds
 * left in the tips text and clears the code field when it runs out.
 */
package com.lorlaro.phone.activity.userCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.user.UserGetMsgBean;
import com.lorlaro.model.user.UserGetMsgBeanDetail;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.AlertDialogActivity;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class BindUserAcountActivity extends BaseDialogActivity {
	private Context mContext;
	@ViewInject(R.id.user_bind_phone)
	private EditText bindPhoneText;
	@ViewInject(R.id.user_bind_tips_text)
	private TextView bindTipsText;
	@ViewInject(R.id.user_bind_phone_ext)
	private EditText phoneCodeEdit;
	@ViewInject(R.id.user_bind_phone_commit)
	private ScaleButtonView bindPhoneCommit;
	@ViewInject(R.id.user_bind_phone_btn)
	private ScaleButtonView phoneCodeBtn;

	/**
	 * Created once in onCreate and started only after a successful code request.
	 */
	private TimeCount timeCount;
	/**
	 * Number read from the field when a code was requested; commitBindPhone sends this value, not
	 * the field's current text, and it stays null until the first request.
	 */
	private String bindPhoneStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bind_acount_view);
		mContext = this;
		timeCount = new TimeCount(1 * 120 * 1000, 1 * 1000);
	}

	/**
	 * 点击绑定手机按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.user_bind_phone_btn)
	public void getFirstBindPhoneCode(View view) {
		bindPhoneStr = bindPhoneText.getText().toString();
		// An invalid number sends nothing and only shows an error in the tips text.
		if (Utils.checkPhoneNumber(bindPhoneStr)) {
			Map<String, String> vars = new HashMap<String, String>();
			vars.put("userId", getUserId_2());
			vars.put("userPhone", bindPhoneStr);
			vars.put("sendType", "10");
			vars.put("deviceType", "7");
			PostAsyncTask smsTask = new PostAsyncTask(mContext,
					UserGetMsgBean.class, Constants.SERVER_ADDR,
					new PostAsyncTask.OnHttpCompletedListener() {// 回调实现
						@Override
						public void onCompleted(IData data) {
							if (data instanceof UserGetMsgBean) {
								UserGetMsgBean bean = (UserGetMsgBean) data;
								if ("0".equals(bean
										.getResult())) {
									UserGetMsgBeanDetail detail = bean
											.getDetail();
									// The countdown starts only when the success reply also
									// carries a detail; a success without detail leaves the tips
									// text as it was.
									if (detail != null) {
										timeCount.start();
									}

								} else {
									bindTipsText.setText(bean.getResultNote());
								}
							}
						}
					});
			smsTask.execute(Utils.joinStringBuffer(
					"sendSMS", vars));

		} else {
			bindTipsText.setText("您输入的手机号码有错误!");
		}
	}

	/**
	 * 验证码输入之后点击提交按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.user_bind_phone_commit)
	public void commitBindPhone(View view) {
		// An empty code sends nothing, shows an error and stops the countdown.
		if (!TextUtils.isEmpty(phoneCodeEdit.getText().toString())) {
			Map<String, String> vars = new HashMap<String, String>();
			vars.put("userId", getUserId_2());
			vars.put("userPhone", bindPhoneStr);
			vars.put("ppass", phoneCodeEdit.getText().toString());
			vars.put("deviceType", "7");
			PostAsyncTask bindTask = new PostAsyncTask(mContext,
					UserGetMsgBean.class, Constants.SERVER_ADDR,
					new PostAsyncTask.OnHttpCompletedListener() {// 回调实现
						@Override
						public void onCompleted(IData data) {
							if (data instanceof UserGetMsgBean) {
								UserGetMsgBean bean = (UserGetMsgBean) data;
								if ("0".equals(bean
										.getResult())) {
									Intent intent = new Intent(mContext,
											AlertDialogActivity.class);
									intent.putExtra(
											AlertDialogActivity.TITLE,
											getString(R.string.dialog_title));
									intent.putExtra(
											AlertDialogActivity.MESSAGE,
											"绑定手机号成功,送您100个智慧果!");
									startActivity(intent);
									// After a successful bind the stored phone is updated, and the
									// nickname is set to the number only if none exists yet.
									setUserPhone(bindPhoneStr);
									if (TextUtils.isEmpty(getUserNick())) {
										setUserNick(bindPhoneStr);
									}
									// Cancelling before finish stops ticks from writing to the
									// closed screen.
									timeCount.cancel();
									finish();
								} else {
									bindTipsText.setText(bean.getResultNote());
									// A failed bind also stops the countdown and leaves the
									// server's note in the tips text.
									timeCount.cancel();
								}
							}
						}

					});
			bindTask.execute(Utils.joinStringBuffer(
					"userBindPhone", vars));
		} else {
			bindTipsText.setText("您输入的验证码错误！");
			timeCount.cancel();
		}
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When time runs out, the entered code is cleared and the user is asked to request
			// another.
			phoneCodeEdit.setText("");
			bindTipsText.setText("请重新获取验证码!");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left; for example 59800 ms becomes 59.
			bindTipsText.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}

		public void setTimerFlag() {

		}

	}
}
