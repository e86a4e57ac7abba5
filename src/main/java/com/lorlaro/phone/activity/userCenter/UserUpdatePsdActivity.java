/*
 * Changes the user's password. The finish button checks the old, new and confirm fields in that
 * order, stops at the first failure and shows its message and icon; losing focus runs a similar
 * check on each field alone. When all checks pass, the old password (empty when its row is hidden)
 * and the new one are posted to "checkUserPass" through UserPassWordTask. On result "0" the
 * one-time-change flag is set, the encrypted password is stored in preferences and a success
 * dialog opens. The static closeFlag lets that dialog finish this activity.
 */
package com.lorlaro.phone.activity.userCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.common.SecrityCrypt;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.user.UserRegistrationBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class UserUpdatePsdActivity extends BaseActivity {
    /**
     * Points to the running instance from onCreate until that same instance's onDestroy, so the
     * success dialog can close this screen.
     */
    public static UserUpdatePsdActivity closeFlag;

    @ViewInject(R.id.user_update_psd_oldpsd_input)
    private EditText user_update_psd_oldpsd_input;
    @ViewInject(R.id.user_update_psd_newpsd_input)
    private EditText user_update_psd_newpsd_input;
    @ViewInject(R.id.user_update_psd_surepsd_input)
    private EditText user_update_psd_surepsd_input;
    @ViewInject(R.id.user_update_psd_oldpsd)
    private LinearLayout oldPsdLayout;
    @ViewInject(R.id.user_update_finish_btn)
    private ScaleButtonView user_update_finish_btn;
    @ViewInject(R.id.user_update_text_error)
    private TextView user_update_text_error;
    @ViewInject(R.id.user_update_psd_oldpsd_input_error)
    private ImageView user_update_psd_oldpsd_input_error;
    @ViewInject(R.id.user_update_psd_newpsd_input_error)
    private ImageView user_update_psd_newpsd_input_error;
    @ViewInject(R.id.user_update_psd_surepsd_input_error)
    private ImageView user_update_psd_surepsd_input_error;

    private UserRegistrationBean userRegistrationBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update_psd);
        closeFlag = this;
        // When getOneChangePass() is false the old-password row is hidden, and the request then
        // sends an empty oldPass.
        if (!getOneChangePass()) {
            oldPsdLayout.setVisibility(View.GONE);
        }
        initEdit();
        user_update_psd_newpsd_input.setHint("密码位数不可小于6位");
    }

    private void initEdit() {
        // 旧密码
        user_update_psd_oldpsd_input.setOnFocusChangeListener(focusChangeListener);
        // 新密码
        user_update_psd_newpsd_input.setOnFocusChangeListener(focusChangeListener);
        // 确认密码
        user_update_psd_surepsd_input.setOnFocusChangeListener(focusChangeListener);
    }

    // 点击完成
    @OnClick(R.id.user_update_finish_btn)
    public void finishPsd(View view) {
        // The old password is required only while its row is visible.
        if (oldPsdLayout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(user_update_psd_oldpsd_input.getText().toString())) {
            // 旧密码
            user_update_text_error.setText("旧密码不能为空！");
            user_update_psd_oldpsd_input_error.setVisibility(View.VISIBLE);

        } else {
            user_update_psd_oldpsd_input_error.setVisibility(View.INVISIBLE);
            if (user_update_psd_newpsd_input.getText().toString().equals("")) {
                // 新密码

                user_update_text_error.setText("新密码不能为空");
                user_update_psd_newpsd_input_error.setVisibility(View.VISIBLE);
            } else {
                // Clears any earlier message before the confirm field is checked.
                user_update_text_error.setText("");
                user_update_psd_newpsd_input_error.setVisibility(View.INVISIBLE); 

                // The confirm field must be non-empty and equal to the new password; for example,
                // "abc123" against "abc124" shows the mismatch message.
                if (user_update_psd_surepsd_input.getText().toString().equals("")
                        || (!user_update_psd_newpsd_input.getText().toString()
                                .equals(user_update_psd_surepsd_input.getText().toString()))) {
                    // 确认密码
                    user_update_text_error.setText("两次密码输入不一致");
                    user_update_psd_surepsd_input_error.setVisibility(View.VISIBLE);
                } else {
                    user_update_text_error.setText("");
                    user_update_psd_surepsd_input_error.setVisibility(View.INVISIBLE);

                    // An empty string is sent when the old-password row is hidden.
                    String psd = "";
                    if (oldPsdLayout.getVisibility() == View.VISIBLE) {
                        psd = user_update_psd_oldpsd_input.getText().toString();
                    }
                    Map<String, String> params = this.setMapPsd(getUserId_2(), psd, user_update_psd_newpsd_input.getText().toString());
                    UserPassWordTask userPassWordTask = new UserPassWordTask(this, UserRegistrationBean.class,
                            Constants.SERVER_ADDR);
                    // The reply is handled in UserPassWordTask.onPostExecute on the main thread.
                    userPassWordTask.execute(Utils.joinStringBuffer("checkUserPass", params));
                }
            }
        }
    }

    /**
     * Builds the request fields; deviceType comes from BaseActivity and the key names are sent
     * exactly as written.
     */
    private Map<String, String> setMapPsd(String userId, String oldPass, String NewPass) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceType", getDeviceType());
        params.put("userId", userId);
        params.put("oldPass", oldPass);
        params.put("NewPass", NewPass);
        return params;
    }

    public void close(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this instance, so a newer
        // instance keeps its own entry.
        if (closeFlag == this) {
            closeFlag = null;
        }
    }

    /**
     * Records whether the one-change flag was already set before this change; it is passed to the
     * success dialog.
     */
    private boolean isUpdate = false;

    class UserPassWordTask extends PostAsyncTask {

        public UserPassWordTask(Context context, Class<?> clazz, String url) {
            super(context, clazz, url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Parses the raw response here; a null result or any other type leaves the screen
            // unchanged.
            IData data = doParser(result);
            if (data != null) {
                if (data instanceof UserRegistrationBean) {
                    userRegistrationBean = (UserRegistrationBean) data;
                    if ("0".equals(userRegistrationBean.getResult())) {
                        // 录入SP
                        isUpdate = getOneChangePass();
                        setOneChangePass("1");
                        SecrityCrypt sc = new SecrityCrypt();
                        byte[] b = null;
                        try {
                            // The confirm text is encrypted; validation has already made it equal
                            // to the new password.
                            b = sc.encrypt(user_update_psd_surepsd_input.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The encrypted bytes are stored as hex text under "login_pwd" and
                        // committed.
                        String encodePwd = SecrityCrypt.bytesToHex(b); // 加密后的文字
                        editor.putString("login_pwd", encodePwd);
                        editor.commit();
                        Intent intent = new Intent(UserUpdatePsdActivity.this,
                                UserUpdatePsdSuccessDialogActivity.class);
                        intent.putExtra("isUpdate", isUpdate);
                        // This activity stays open; the dialog finishes it through closeFlag.
                        startActivity(intent);
                        user_update_psd_oldpsd_input_error.setVisibility(View.INVISIBLE);
                    } else {
                        // On any non-"0" result, the old-password icon is shown next to the
                        // server's note.
                        user_update_psd_oldpsd_input_error.setVisibility(View.VISIBLE);
                        user_update_text_error.setText(userRegistrationBean.getResultNote());
                    }
                }
            }
        }
    }

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Checks run only when a field loses focus, never while it is being typed in.
            if (!hasFocus) {
                switch (view.getId()) {
                    case R.id.user_update_psd_oldpsd_input:
                        if (user_update_psd_oldpsd_input.getText().toString().equals("")) {
                            user_update_text_error.setText("旧密码不能为空");
                            user_update_psd_oldpsd_input_error.setVisibility(View.VISIBLE);

                        } else {
                            user_update_text_error.setText("");
                            user_update_psd_oldpsd_input_error.setVisibility(View.INVISIBLE);

                        }
                        break;
                    case R.id.user_update_psd_newpsd_input:
                        if (user_update_psd_newpsd_input.getText().toString().equals("")) {
                            user_update_text_error.setText("新密码不能为空！");
                            user_update_psd_newpsd_input_error.setVisibility(View.VISIBLE);
                        } else {
                            user_update_text_error.setText("");
                            user_update_psd_newpsd_input_error.setVisibility(View.INVISIBLE);
                        }
                        break;

                    case R.id.user_update_psd_surepsd_input:
                        // Passes only when the new password is non-empty and the confirm text
                        // matches it exactly.
                        if (!user_update_psd_newpsd_input.getText().toString().equals("")
                                && user_update_psd_surepsd_input.getText().toString()
                                        .equals(user_update_psd_newpsd_input.getText().toString())) {
                            user_update_text_error.setText("");
                            user_update_psd_surepsd_input_error.setVisibility(View.INVISIBLE);
                        } else {
                            user_update_text_error.setText("两次密码输入不一致");
                            user_update_psd_surepsd_input_error.setVisibility(View.VISIBLE);
                        }

                    default:
                        break;
                }
            }

        }
    };

}
