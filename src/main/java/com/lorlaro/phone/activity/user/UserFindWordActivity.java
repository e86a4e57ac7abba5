/*
 * Runs a two-step password reset: the first panel takes a phone number and an SMS code, the second
 * a new password typed twice. Field checks run when a field loses focus and again when a button is
 * pressed, and store their outcome in phoneFlag, yzmFlag and surePsdFlag, which the buttons read
 * before acting. Both network calls go through FindPasswordTask, and the bean class it was built
 * with decides whether the reply is handled as the code request or as the password change. A
 * TimeCount started after a successful code request shows the seconds left and keeps the code
 * button disabled until it ends.
 */
package com.lorlaro.phone.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.login.LoginBean;
import com.lorlaro.model.user.UserGetMsgBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.phone.dialog.AlertDialogActivity;
import com.lorlaro.views.EditTextExt;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class UserFindWordActivity extends BaseActivity {
	@ViewInject(R.id.user_find_pwd_Phone)
	private EditTextExt user_find_pwd_Phone;
	@ViewInject(R.id.user_find_pwd_PhoneImg)
	private ImageView user_find_pwd_PhoneImg;
	@ViewInject(R.id.user_find_pwd_YzmNum)
	private EditTextExt user_find_pwd_YzmNum;
	@ViewInject(R.id.user_find_pwd_YzmNumImg)
	private ImageView user_find_pwd_YzmNumImg;
	@ViewInject(R.id.user_find_pwd_YzmButton)
	private ScaleButtonView user_find_pwd_YzmButton;
	@ViewInject(R.id.user_find_pwd_nextButton)
	private ScaleButtonView user_find_pwd_nextButton;
	@ViewInject(R.id.user_find_pwd_Timer)
	private TextView user_find_pwd_Timer;
	@ViewInject(R.id.user_find_word_frist)
	private RelativeLayout user_find_word_frist;
	@ViewInject(R.id.user_find_word_second)
	private RelativeLayout user_find_word_second;
	@ViewInject(R.id.user_find_psd_password)
	private EditTextExt user_find_psd_password;
	@ViewInject(R.id.user_find_psd_password_img)
	private ImageView user_find_psd_password_img;
	@ViewInject(R.id.user_sure_find_psd_password)
	private EditTextExt user_sure_find_psd_password;
	@ViewInject(R.id.user_sure_find_psd_Img)
	private ImageView user_sure_find_psd_Img;
	@ViewInject(R.id.user_find_psd_FinishButton)
	private ScaleButtonView user_find_psd_FinishButton;
	/**
	 * Holds the last parsed reply to the code request; it is set only in
	 * FindPasswordTask.onPostExecute.
	 */
	private UserGetMsgBean userGetMsgBean;
	/**
	 * Null until the first successful code request; each later success replaces it with a new
	 * instance.
	 */
	private TimeCount timeCount;
	private LoginBean loginBean = null;
	/**
	 * These flags start false and change only in testPhone, testYZM and testSurePsd, which the
	 * buttons call before reading them.
	 */
	private boolean phoneFlag = false;
	private boolean yzmFlag = false;
	private boolean surePsdFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_find_word);
		user_find_pwd_YzmButton.setOnClickListener(onClickListener);
		user_find_pwd_nextButton.setOnClickListener(onClickListener);
		// Checks run on focus loss, so each error marker appears as soon as the user leaves a
		// field.
		user_find_pwd_Phone.setOnFocusChangeListener(focusChangeListener);
		user_find_pwd_YzmNum.setOnFocusChangeListener(focusChangeListener);
		user_find_psd_password.setOnFocusChangeListener(focusChangeListener);
		user_sure_find_psd_password
				.setOnFocusChangeListener(focusChangeListener);
		user_find_psd_FinishButton.setOnClickListener(onClickListener);
	}

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only losing focus triggers a check; gaining focus leaves the markers as they are.
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.user_find_pwd_Phone:
					testPhone();
					break;
				case R.id.user_find_pwd_YzmNum:
					testYZM();
					break;
				case R.id.user_find_psd_password:
					testPsd();
					break;
				case R.id.user_sure_find_psd_password:
					testSurePsd();
					break;
				}
			}
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_find_pwd_YzmButton:
				getMessage();
				break;
			case R.id.user_find_pwd_nextButton:
				nextButton();
				break;
			case R.id.user_find_psd_FinishButton:
				finishButton();
				break;
			}
		}
	};

	/**
	 * When Utils.checkPhoneNumber rejects the text, the phone error marker is shown and phoneFlag
	 * cleared; otherwise the marker is hidden and the flag set.
	 */
	private void testPhone() {
		if (!Utils.checkPhoneNumber(user_find_pwd_Phone.getText().toString())) {
			user_find_pwd_PhoneImg.setVisibility(View.VISIBLE);
			phoneFlag = false;
		} else {
			user_find_pwd_PhoneImg.setVisibility(View.INVISIBLE);
			phoneFlag = true;
		}
	}

	/**
	 * The code is only checked for being non-empty here; the server receives it as ppass in the
	 * changePass request.
	 */
	private void testYZM() {
		if (!TextUtils.isEmpty(user_find_pwd_YzmNum.getText().toString())) {
			yzmFlag = true;
			user_find_pwd_YzmNumImg.setVisibility(View.INVISIBLE);
		} else {
			yzmFlag = false;
			user_find_pwd_YzmNumImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only toggles the marker and keeps no flag, so finishButton decides on testSurePsd alone.
	 */
	private void testPsd() {
		if (!TextUtils.isEmpty(user_find_psd_password.getText().toString())) {
			user_find_psd_password_img.setVisibility(View.INVISIBLE);
		} else {
			user_find_psd_password_img.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passes only when the confirmation is non-empty and equal to the new password, so the new
	 * password is then non-empty too; for example "abc" and "abc" pass, while "abc" and "" fail.
	 */
	private void testSurePsd() {
		if (!TextUtils.isEmpty(user_sure_find_psd_password.getText().toString())
				&& user_sure_find_psd_password.getText().toString().
				equals(user_find_psd_password.getText().toString())) {
			user_sure_find_psd_Img.setVisibility(View.INVISIBLE);
			surePsdFlag = true;
		} else {
			user_sure_find_psd_Img.setVisibility(View.VISIBLE);
			surePsdFlag = false;
		}
	}

	/**
	 * Both fields are rechecked instead of trusting the flags, since a field that never lost focus
	 * would still hold its old flag value. No request is sent; on success the first panel is
	 * swapped for the second and focus moves to the new password.
	 */
	private void nextButton() {
		testPhone();
		testYZM();
		if (phoneFlag && yzmFlag) {
			user_find_word_frist.setVisibility(View.GONE);
			user_find_word_second.setVisibility(View.VISIBLE);
			user_find_psd_password.requestFocus();
		}
	}

	/**
	 * Phone, code and new password go together in one changePass request, whose reply is parsed as
	 * a LoginBean.
	 */
	private void finishButton() {
		testPsd();
		testSurePsd();
		if (surePsdFlag) {
			Map<String, String> vars = findPsdGetMsg(user_find_pwd_Phone.getText().toString(),
					user_find_pwd_YzmNum.getText().toString(),
					user_find_psd_password.getText().toString());
			// Built with LoginBean.class, so doParser yields a LoginBean and onPostExecute takes
			// the password-change branch.
			FindPasswordTask task = new FindPasswordTask(this,
					LoginBean.class, Constants.SERVER_ADDR);
			task.execute(Utils.joinStringBuffer(
					"changePass", vars));
		}
	}

	/**
	 * An SMS code is requested only after the number passes testPhone; the reply is parsed as
	 * UserGetMsgBean.
	 */
	private void getMessage() {
		testPhone();
		if (phoneFlag) {
			Map<String, String> vars = setMapGetMsg(user_find_pwd_Phone.getText().toString());
			FindPasswordTask task = new FindPasswordTask(this,
					UserGetMsgBean.class, Constants.SERVER_ADDR);
			task.execute(Utils.joinStringBuffer("sendSMS",
					vars));
		}
	}

	private Map<String, String> setMapGetMsg(String userPhone) {
		Map<String, String> mapSer = new HashMap<String, String>();
		mapSer.put("userPhone", userPhone);
		mapSer.put("deviceType", getDeviceType());
		mapSer.put("sendType", "7");
		return mapSer;
	}

	private Map<String, String> findPsdGetMsg(String userPhone, String ppas,
			String psd) {
		Map<String, String> mapSer = new HashMap<String, String>();
		mapSer.put("userPhone", userPhone);
		mapSer.put("deviceType", getDeviceType());
		mapSer.put("ppass", ppas);
		mapSer.put("newPass", psd);
		return mapSer;
	}

	/**
	 * One task class serves both requests; the class passed to the constructor decides what
	 * doParser returns.
	 */
	class FindPasswordTask extends PostAsyncTask {

		public FindPasswordTask(Context context, Class<?> cls, String url) {
			super(context, cls, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null parse result is ignored and leaves the screen unchanged.
			IData data = doParser(result);
			if (null != data) {
				if (data instanceof UserGetMsgBean) {
					userGetMsgBean = (UserGetMsgBean) data;
					if ("0".equals(userGetMsgBean.getResult())) {
						// Cancelling the old timer first keeps two countdowns from writing to the
						// same label and button.
						if (timeCount != null) {
							timeCount.cancel();
						}
						// 120000 ms with 1000 ms ticks gives a two-minute countdown that updates
						// once a second.
						timeCount = new TimeCount(120000, 1000);
						timeCount.start();
						user_find_pwd_PhoneImg.setVisibility(View.INVISIBLE);
					} else {
						user_find_pwd_PhoneImg.setVisibility(View.VISIBLE);
					}
				} else if (data instanceof LoginBean) {
					loginBean = (LoginBean) data;
					// A result of "0" opens the dialog activity with the success text and closes
					// this screen.
					if (loginBean.getResult().equals("0")) {
						Intent intent = new Intent(UserFindWordActivity.this,
								AlertDialogActivity.class);
						intent.putExtra("dialog_title", "温馨提示");
						intent.putExtra("dialog_content", "找回密码成功！");
						startActivity(intent);
						finish();
					} else {
						// On failure the first panel returns with the code error marker shown; the
						// typed passwords stay in their fields.
						user_find_word_second.setVisibility(View.GONE);
						user_find_word_frist.setVisibility(View.VISIBLE);
						user_find_pwd_YzmNumImg.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	public class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			user_find_pwd_Timer.setText("");
			// The code button is enabled again only when the countdown ends.
			user_find_pwd_YzmButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 119500 ms left is shown as 119秒.
			user_find_pwd_Timer.setText(millisUntilFinished / 1000 + "秒");
			// Disabling the button on every tick keeps it off for the whole countdown without
			// extra state.
			user_find_pwd_YzmButton.setEnabled(false);
		}

	}

	@OnClick(R.id.text_header_back)
	public void backButton(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops ticks from touching views after the activity is destroyed.
		if (timeCount != null) {
			timeCount.cancel();
		}
	}
}
