/*
 * One-key registration dialog: it sends device type, brand, model, the id from getDeviceId_2()
 * and, when market info exists, its id to the server as "oneKeyregister", with no user input.
 * UserRegistrationTask parses the reply into the shared loginBean field and sets RESULT_OK. On a
 * "0" result login() signs the new account in locally, UserRegistrationDialogActivity opens with
 * the account's kikiName, userPass and userGains, and the raw reply is cached in a file named
 * "user". The login button switches to LoginDialogActivity instead.
 */
package com.lorlaro.phone.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorlaro.common.Cache;
import com.lorlaro.common.Constants;
import com.lorlaro.common.SecrityCrypt;
import com.lorlaro.common.Utils;
import com.lorlaro.common.ZipFileUtils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.login.LoginBean;
import com.lorlaro.model.login.LoginDetail;
import com.lorlaro.phone.BookApplication;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.task.MyTaskCompleteService;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserSecondRegistrationDialogActivity extends BaseDialogActivity{

	@ViewInject(R.id.user_second_registration_btn)
	private ScaleButtonView mUserSecondRegistrationBtn;
	@ViewInject(R.id.user_second_login_btn)
	private ScaleButtonView mUserSecondLoginBtn;
	/**
	 * Set by UserRegistrationTask before login() runs; login() reads the detail from here, so it
	 * must be assigned first.
	 */
	private LoginBean loginBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_second_registration_dialog);
		mUserSecondRegistrationBtn.requestFocus();
	}
	@OnClick(R.id.user_second_registration_btn)
	public void secondRegistration(View view) {
		registration();
	}
	
	@OnClick(R.id.user_second_login_btn)
	public void toLoginView(View view) {
		Intent intent = new Intent(UserSecondRegistrationDialogActivity.this, LoginDialogActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void registration() {
		Map<String,String> params = setMapRegistration();
		UserRegistrationTask task = new UserRegistrationTask(this, LoginBean.class, Constants.SERVER_ADDR);
		task.execute(new String[] { Utils.joinStringBuffer("oneKeyregister", params) });
	}
	
	
	class UserRegistrationTask extends PostAsyncTask {
		public UserRegistrationTask(Context context, Class<?> cls, String url) {
			super(context, cls, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = this.doParser(result);
			if (data != null && data instanceof LoginBean) {
				loginBean = (LoginBean) data;
				// RESULT_OK is set for any parsed LoginBean, whether or not its result is "0".
				setResult(RESULT_OK);
				returnOtherActivity();
				if ("0".equals(loginBean.getResult())) {
					login();
					Intent intent = new Intent(UserSecondRegistrationDialogActivity.this, UserRegistrationDialogActivity.class);
					// 将kikiname,userpass,usergains传递给intent，后续页面用到
					intent.putExtra("kikiName", loginBean.getDetail().getKikiName().toString());
					intent.putExtra("userPass", loginBean.getDetail().getUserPass());
					intent.putExtra("userGains", loginBean.getDetail().getUserGains());
					// This activity finishes before the next one starts, and the cache is written
					// last with the unparsed response.
					finish();
					startActivity(intent);
					saveCache(result, "user");
				}
			}
		}
	}
	/**
	 * Repeats the steps of a successful login for the new account: sets the application user,
	 * starts MyTaskCompleteService with the user id, and saves kikiName as login_history plus the
	 * hex-encoded encrypted userPass, with auto_login set to true.
	 */
	private void login() {
		// 用户自动登录
		LoginDetail user = this.loginBean.getDetail();
		BookApplication application = (BookApplication) getApplication();
		application.setUser(user);
		Intent intent = new Intent(this, MyTaskCompleteService.class);
		intent.putExtra("login_user_id", user.getUserId());
		startService(intent);
		SecrityCrypt sc = new SecrityCrypt();
		byte[] b = null;
		try {
		b = sc.encrypt(user.getUserPass());
		} catch (Exception e) {
		e.printStackTrace();
		}
		String encodePwd=sc.bytesToHex(b);
		editor.putString("login_history", user.getKikiName())
				.putString("login_pwd", encodePwd).putBoolean("auto_login", true);
		editor.commit();
		// Read back after commit(), so this holds the kikiName just written.
		Constants.IS_FIRST_LOGIN = sharedPreferences.getString(
				"login_history", "");
	}
	private void returnOtherActivity(){
	}

	/**
	 * Writes result into the cache-directory file that ZipFileUtils.getFileName builds for
	 * fileName.
	 */
	private void saveCache(String result, String fileName) {
		File sourceCacheFile = ZipFileUtils.getFileName(getCacheDir()
				.getAbsolutePath(), fileName);
		Cache.writeCacheData(sourceCacheFile.getAbsolutePath(), result);
	}
	
	private Map<String,String> setMapRegistration() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("deviceType", getDeviceType());
		params.put("brandName", getBrand());
		params.put("modelName", getModel());
		params.put("onlyName", getDeviceId_2());
		// operId is left out of the request when no market info is available.
		if(getMarketInfo() != null) {
			params.put("operId", getMarketInfo().getId());
		}
		
		return params;
	}
}
