/*
 * Collects a user's free-text feedback, keeps an unsent draft in preferences and posts the
 * feedback to the server. The draft under "userSettingYjConnect" is loaded into the input at open.
 * It is written back whenever close runs, and onPause calls close before finishing. submit checks
 * for text, starts the network task with the current input, then clears both the input and the
 * draft. The task's callback either shows the server's note or puts the submitted text back into
 * the input.
 */
package com.lorlaro.phone.activity.UserSetting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.book.BooksLikeBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingYjDialogActivity extends BaseDialogActivity {
	@ViewInject(R.id.user_setting_yj_input)
	private EditText user_setting_yj_input;
	@ViewInject(R.id.user_setting_yj_text)
	private TextView user_setting_yj_text;
	// 临时保存SharedPreferences里的意见内容
	private String userSettingYjConnect;
	// 提交时的意见内容,提交失败后用于恢复输入框
	private String userSettingYjConnectStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_settings_yj);
		user_setting_yj_input.addTextChangedListener(textWatcher);
		// 获得SharedPreferences里面的描述
		oldConnect();
	}

	/** 文本修改监听 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the live length against 250, for example "37/250", and switches to the error
			// color only at exactly 250 characters.
			user_setting_yj_text.setText(s.length() + "/250");
			if (s.length() == 250) {
				user_setting_yj_text.setTextColor(getResources().getColor(
						R.color.user_registration_error_color));
			} else {
				user_setting_yj_text.setTextColor(getResources().getColor(
						R.color.user_setting_yj_text_color));
			}
		}
	};

	/** 获得描述字段 */
	private void oldConnect() {
		userSettingYjConnect = sharedPreferences.getString("userSettingYjConnect", "");
		// An empty or missing draft leaves the input untouched.
		if (!TextUtils.isEmpty(userSettingYjConnect)) {
			user_setting_yj_input.setText(userSettingYjConnect);
		}
	}

	/** 隐藏键盘,保存输入后关闭 */
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard using the input's window token when the input method manager reports
		// it active.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(user_setting_yj_input.getWindowToken(), 0);
		}
		// Any pause, including switching to another app, saves the draft through close and
		// finishes the dialog, so it does not stay open behind another screen.
		close(null);
		finish();
	}
	//返回
	@Override
	public void close(View view) {
		super.close(view);
		// The draft is saved after the base close, keeping whatever text the input holds at that
		// moment for the next open.
		editor.putString("userSettingYjConnect", user_setting_yj_input.getText().toString());
		editor.commit();
	}
	/** 提交意见 */
	@OnClick(R.id.user_setting_yj_btn)
	public void submit(View view) {
		// Only an empty string is refused here; whitespace is stripped later, in sumbitConnect.
		if (!TextUtils.isEmpty(user_setting_yj_input.getText().toString())) {
			// Must run before the input is cleared, because sumbitConnect reads the text from the
			// field itself; the copy in userSettingYjConnectStr lets a failed response restore it.
			sumbitConnect();
			userSettingYjConnectStr = user_setting_yj_input.getText().toString();
			user_setting_yj_input.setText("");
			editor.putString("userSettingYjConnect", "");
			editor.commit();
		} else {
			ToastExt.makeText(SettingYjDialogActivity.this,
					"您未输入任何意见或建议,请录入后再提交", Toast.LENGTH_SHORT).show();
		}
	}

	// 提交描述请求
	private void sumbitConnect() {
		Map<String, String> params = new HashMap<String, String>();
		// Whitespace is removed before sending, for example "good app\n" becomes "goodapp".
		params = setMap(replaceBlank(user_setting_yj_input.getText().toString()));
		SettingYjDialogTask settingYjDialogTask = new SettingYjDialogTask(SettingYjDialogActivity.this,
				 BooksLikeBean.class, Constants.SERVER_ADDR);
		// Utils.joinStringBuffer builds the request from the "feedback" action and the params,
		// which is posted to Constants.SERVER_ADDR with BooksLikeBean as the expected reply type.
		settingYjDialogTask.execute(Utils.joinStringBuffer("feedback", params));
	}

	/**
	 * 去除字符串中的空格,回车,换行符,制表符
	 * 
	 * @param str
	 *            输入的字符穿
	 * @return 去除空格后的字符穿
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The \s* branch matches every run of whitespace, tabs and line breaks included, so
			// all of it is removed; null input returns "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	// 提交意见的参数
	private Map<String, String> setMap(String text) {
		Map<String, String> params = new HashMap<>();
		// Sends three form fields: the device type, the user id and the stripped feedback under
		// "content".
		params.put("deviceType", getDeviceType());
		params.put("userId", getUserId_2());
		params.put("content", text);
		return params;
	}

	private BooksLikeBean booksLikeBean = null;

	class SettingYjDialogTask extends PostAsyncTask {

		public SettingYjDialogTask(Context context, Class<?> cls,
				String url) {
			super(context, cls, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null parse result, or one that is not a BooksLikeBean, is ignored without any
			// message.
			IData data = doParser(result);
			if (data != null) {
				if (data instanceof BooksLikeBean) {
					booksLikeBean = (BooksLikeBean) data;
					// A result of "0" counts as success and shows the server's own note; any other
					// value restores the submitted text and shows a failure toast.
					if (booksLikeBean.getResult().equals("0")) {
						ToastExt.makeText(SettingYjDialogActivity.this,
								booksLikeBean.getResultNote(), Toast.LENGTH_SHORT)
								.show();
					} else {
						user_setting_yj_input.setText(userSettingYjConnectStr);
						ToastExt.makeText(SettingYjDialogActivity.this, "意见提交失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
