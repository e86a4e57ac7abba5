/*
 * Login dialog that prefills the user-name and password fields from shared preferences, posts the
 * credentials with device type, brand and model to the server, and on a "0" result stores the user
 * in the application, starts the task service and saves the account for auto login. login() fills
 * mUserNameValue and mUserPasswordValue before the request runs, and mOnHttpCompletedListener
 * reads them back when the reply arrives, so the saved password is the one that was sent. The
 * buttons lead to the registration dialog or UserFindWordActivity, and a RESULT_OK from a child
 * activity also starts the task service and closes this dialog.
 */
package com.lorlaro.phone.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.SecrityCrypt;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.login.LoginBean;
import com.lorlaro.model.login.LoginDetail;
import com.lorlaro.phone.BookApplication;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.task.MyTaskCompleteService;
import com.lorlaro.phone.activity.user.UserFindWordActivity;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.phone.fragment.ZhihuiguoyuanFragment;
import com.lorlaro.views.EditTextExt;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class LoginDialogActivity extends BaseDialogActivity {
	@ViewInject(R.id.register_btn)
	private ScaleButtonView mRegister;
	@ViewInject(R.id.login_btn)
	private ScaleButtonView mLogin;
	@ViewInject(R.id.cancel_btn)
	private ScaleButtonView mForgotPassword;
	@ViewInject(R.id.user_name)
	private EditTextExt mUserName;
	@ViewInject(R.id.user_pwd)
	private EditTextExt mPassword;
	
	/**
	 * Copied from the input fields in login() and reused by the HTTP callback when saving the
	 * account.
	 */
	private String mUserNameValue = null;
    private String mUserPasswordValue = null;
    /**
     * Taken from the "isNull" intent extra; when true, which is also the default when the extra is
     * missing, onCreate prefills both fields from saved preferences.
     */
    private boolean isNull = true;
    private LoginBean loginBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		// Sets the user-name field to the numeric input type.
		mUserName.setInputType(InputType.TYPE_CLASS_NUMBER);
		isNull = getIntent().getBooleanExtra("isNull", true);
		initListener();
			if (isNull) {
				String loginHistory = sharedPreferences.getString(
						"login_history", "");
				if (loginHistory != null) {
					mUserName.setText(loginHistory);
				}
				// The stored value is the string that bytesToHex produced in the login callback;
				// it is only decrypted when non-empty.
				String encodePwd = sharedPreferences.getString("login_pwd",
						"");
				if(!TextUtils.isEmpty(encodePwd)){
							SecrityCrypt sc = new SecrityCrypt();
							// Starts as an empty array, so a failed decrypt yields an empty string
							// and the password field is left untouched.
							byte[] b = new byte[0];
							try {
							b = sc.decrypt(encodePwd);
							} catch (Exception e) {
							e.printStackTrace();
							}
							String decodePwd = new String(b);
							if(!TextUtils.isEmpty(decodePwd))
							mPassword.setText(decodePwd.trim());
				}
						
				}
			}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode==RESULT_OK){
    		startMytaskService(getUserId_2());
	    	finish();
    	}
    }
    
	private void initListener() {
		mRegister.setOnClickListener(mOnClickListener);
		mLogin.setOnClickListener(mOnClickListener);
		mForgotPassword.setOnClickListener(mOnClickListener);
	}
	

    private void register() {
    	// 跳到下下个注册界面当中去
    	Intent intent = new Intent(this,
    			UserSecondRegistrationDialogActivity.class);
    	startActivityForResult(intent, 65534);
    }
    
    PostAsyncTask.OnHttpCompletedListener mOnHttpCompletedListener =  new PostAsyncTask.OnHttpCompletedListener() {
		
		@Override
		public void onCompleted(IData data) {
			if (data instanceof LoginBean) {
				LoginBean bean = (LoginBean) data;
				if ("0".equals(bean.getResult())) {
					LoginDetail detail = bean.getDetail();
					sendBroadcastReceiverToUser();
					BookApplication application = (BookApplication) getApplication();
					application.setUser(detail);
					startMytaskService(detail.getUserId());
					SecrityCrypt sc = new SecrityCrypt();
					byte[] b = null;
					try {
						// Encrypts the password captured in login(), which is then saved as hex
						// next to the user name so onCreate can prefill both fields later.
						b = sc.encrypt(mUserPasswordValue);
						} catch (Exception e) {
						e.printStackTrace();
						}
					String encodePwd=sc.bytesToHex(b);
					
					editor.putBoolean("auto_login", true);
					editor.putString("login_history", mUserNameValue).putString("login_pwd", encodePwd);
					editor.commit();
					
					// Sets ZhihuiguoyuanFragment.isDataChange so that fragment sees its data as
					// changed after this login.
					ZhihuiguoyuanFragment.isDataChange = true;
				    finish();
				} else {
					ToastExt.makeText(getBaseContext(),
							bean.getResultNote(), Toast.LENGTH_LONG).show();
				}
			}
		}
	};

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the registration dialog and closes this one rather than waiting for a
                // result.
                case R.id.register_btn:
                	Intent intent = new Intent(LoginDialogActivity.this, UserSecondRegistrationDialogActivity.class);
                	startActivity(intent);
                	finish();
                    break;
                case R.id.login_btn:
                    login();
                    break;
                // The cancel_btn view, held in mForgotPassword, closes this dialog and opens
                // UserFindWordActivity.
                case R.id.cancel_btn:
                	finish();
                	Intent findWord = new Intent(LoginDialogActivity.this, UserFindWordActivity.class);
                	startActivity(findWord);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Without a network a short toast is shown and nothing is sent; otherwise the fields are read,
     * the params map is built and a PostAsyncTask posts to Constants.SERVER_ADDR, handing the
     * reply to mOnHttpCompletedListener.
     */
    private void login() {
    	if (!Utils.isNetworkAvailable(this)) {
			ToastExt.makeText(this, "您的网络不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		mUserNameValue = mUserName.getText().toString();
		mUserPasswordValue = mPassword.getText().toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", mUserNameValue);
		params.put("password", mUserPasswordValue);
		params.put("deviceType", getDeviceType());
		params.put("brandName", getBrand());
		params.put("modelName", getModel());

		PostAsyncTask task = new PostAsyncTask(this, LoginBean.class,
				Constants.SERVER_ADDR);
		task.setOnHttpCompletedListener(mOnHttpCompletedListener);
		// The "login" action and the params map go through Utils.joinStringBuffer to form the
		// task's single argument.
		task.execute(new String[] { Utils.joinStringBuffer("login",
				params) });
	}

	private void sendBroadcastReceiverToUser() {
	}
	/**
	 * Passes the user id to MyTaskCompleteService under the "login_user_id" extra; called after a
	 * successful login here and after a child activity returns RESULT_OK.
	 */
	private void startMytaskService(String user_Id) {
		Intent intent=new Intent(this,MyTaskCompleteService.class);
		intent.putExtra("login_user_id", user_Id);
		startService(intent);
	}
   
}
