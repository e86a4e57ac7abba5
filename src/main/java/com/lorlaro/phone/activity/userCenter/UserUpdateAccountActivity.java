/*
 * Lets a signed-in user move the account to a new phone number in two panels. First an SMS code is
 * requested for the current number and typed in. Then the second panel takes the new number and an
 * SMS code sent to it. Both numbers and both codes go to the server in one final request; on
 * result "0" the new number is saved, a dialog shows the server note and this screen closes. Two
 * 120-second TimeCount timers gate the two "get code" buttons through timeFlag and timeFlagTwo.
 */
package com.lorlaro.phone.activity.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.user.UserBean;
import com.lorlaro.model.user.UserGetMsgBean;
import com.lorlaro.model.user.UserGetMsgBeanDetail;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.phone.dialog.AlertDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新用户帐户
 */
public class UserUpdateAccountActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.user_update_account_back_btn)
    private ScaleButtonView user_update_account_back_btn;
    @ViewInject(R.id.user_update_account_content_layout)
    private RelativeLayout user_update_account_content_layout;
    @ViewInject(R.id.user_update_account_first)
    private RelativeLayout user_update_account_first;
    @ViewInject(R.id.user_update_account_second)
    private RelativeLayout user_update_account_second;
    @ViewInject(R.id.user_old_account)
    private TextView nowAccountText;// 显示旧帐号
    @ViewInject(R.id.account_code_one)
    private EditText editCodeOne;// 验证码输入框1
    @ViewInject(R.id.user_code_button_one)
    private ScaleButtonView getCodeButtonOne;
    @ViewInject(R.id.time_count_text)
    private TextView timeCountMeg;
    @ViewInject(R.id.time_count_text2)
    private TextView timeCountMsg2;

    @ViewInject(R.id.account_code_one_error_img)
    private ImageView account_code_one_error_img;// 输入验证码错误图标1
    @ViewInject(R.id.account_code_two_img)
    private ImageView account_code_two_img;// 输入验证码错误图标2

    @ViewInject(R.id.user_new_account)
    private EditText userNewAccount;// 新帐号填写
    @ViewInject(R.id.user_new_account_error_img)
    private ImageView user_new_account_error_img;
    @ViewInject(R.id.account_code_two)
    private EditText editCodeTwo;// 验证码输入框2
    @ViewInject(R.id.user_code_button_two)
    private ScaleButtonView getCodeButtonTwo;

    @ViewInject(R.id.next_button_one)
    private ScaleButtonView nextOneBtn;
    @ViewInject(R.id.next_button_two)
    private ScaleButtonView nextTwoBtn;
    /**
     * Countdown for the first code; timeFlag is true only while the first "get code" button may
     * send a new request.
     */
    private TimeCount timeCount;
    private boolean timeFlag = true;
    /**
     * Countdown for the second code; timeFlagTwo plays the same role for the second button.
     */
    private TimeCount timeCountTwo;
    private boolean timeFlagTwo = true;

    /**
     * Holds the new number after a successful change; it is cleared again in onDestroy.
     */
    private String reback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update_account);

        // 120 * 1000 = 120000 ms in total, ticking every 1000 ms. Both timers exist from here on,
        // so the cancel calls in onDestroy never meet null.
        timeCount = new TimeCount(120 * 1000, 1000);// 构造CountDownTimer对象
        timeCountTwo = new TimeCount(120 * 1000, 1000);
        setOnClickListeners();
    }

    // 返回键点击事件
    @OnClick(R.id.user_update_account_back_btn)
    public void backButton(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick/onFinish from writing into the views of a finished activity.
        timeCount.cancel();
        timeCountTwo.cancel();
        timeFlag = true;
        timeFlagTwo = true;
        reback = null;
    }

    // 绑定事件
    private void setOnClickListeners() {
        // Shows the current account number that the first code is sent to.
        nowAccountText.setText(getUserPhoneAccount());
        getCodeButtonOne.setOnClickListener(this);
        nextOneBtn.setOnClickListener(this);
        getCodeButtonTwo.setOnClickListener(this);
        nextTwoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_code_button_one:// 获取第一个验证码
                // false means a request or countdown is already running, so repeated taps are
                // ignored until a callback sets the flag back to true.
                if (timeFlag) {
                    // 调取接口发送验证码
                    sendUrlToCodeOne();
                    timeFlag = false;
                }
                break;
            case R.id.next_button_one:// 下一步第一个
                stepNextOne();
                break;
            case R.id.user_code_button_two:// 获取第二个验证码
                String UserPhone = userNewAccount.getText().toString();
                // The new number is checked locally before any request. An invalid number only
                // shows the error icon and leaves timeFlagTwo as it was, so the user can correct
                // it and tap again.
                if (Utils.checkPhoneNumber(UserPhone)) {
                    if (timeFlagTwo) {
                        // The flag is cleared before the request is sent, so a quick double tap
                        // sends only one request.
                        timeFlagTwo = false;
                        sendUrlToCodeTwo(UserPhone);
                        user_new_account_error_img.setVisibility(View.INVISIBLE);
                    }
                } else {
                    user_new_account_error_img.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.next_button_two:// 下一步第二个
                stepNextTwo();
                break;

        }

    }

    // 第二步验证验证码提交并且提示完成
    private void stepNextTwo() {
        // An empty second code shows its error icon and makes no network call.
        if (!TextUtils.isEmpty(editCodeTwo.getText().toString())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceType", "7");
            params.put("userId", getUserId_2());
            params.put("oldPhone", getUserPhoneAccount());
            // The first code is still read from editCodeOne, which keeps its text even though its
            // panel is hidden.
            params.put("oldPpass", editCodeOne.getText().toString());
            params.put("ppass", editCodeTwo.getText().toString());
            params.put("newPhone", userNewAccount.getText().toString());

            PostAsyncTask task = new PostAsyncTask(this, UserBean.class, Constants.SERVER_ADDR,
                    new PostAsyncTask.OnHttpCompletedListener() {

                        @Override
                        public void onCompleted(IData idata) {
                            if (idata instanceof UserBean) {
                                UserBean bean = (UserBean) idata;
                                // "0" means success; any other result shows the server note as a
                                // long toast and keeps the screen open for another try.
                                if ("0".equals(bean.getResult())) {
                                    // Integer.MAX_VALUE is the only message code the handler acts
                                    // on; it stores the new number as the user's phone.
                                    handler.sendEmptyMessage(Integer.MAX_VALUE);
                                    reback = userNewAccount.getText().toString();
                                    // Writes the new number under "login_history" and commits it
                                    // synchronously.
                                    editor.putString("login_history", reback).commit();
                                    // The nickname falls back to the new number only when no
                                    // nickname is set.
                                    if (TextUtils.isEmpty(getUserNick())) {
                                        setUserNick(reback);
                                    }
                                    Intent intent = new Intent(UserUpdateAccountActivity.this,
                                            AlertDialogActivity.class);
                                    intent.putExtra(AlertDialogActivity.TITLE, getString(R.string.dialog_title));
                                    intent.putExtra(AlertDialogActivity.MESSAGE, bean.getResultNote());
                                    startActivity(intent);
                                    // This screen finishes right after launching the dialog, so
                                    // only the dialog remains on top.
                                    finish();
                                } else {
                                    ToastExt.makeText(UserUpdateAccountActivity.this, bean.getResultNote(),
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    });
            task.execute(Utils.joinStringBuffer("userPhoneInput", params));

        } else {
            account_code_two_img.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs on the main thread; any message code other than Integer.MAX_VALUE is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Integer.MAX_VALUE:
                    setUserPhone(userNewAccount.getText().toString());
                    break;

                default:
                    break;
            }
        }
    };

    // 第一步验证验证码提交
    private void stepNextOne() {
        // Only emptiness is checked here; the server checks the first code later, in stepNextTwo.
        if (!TextUtils.isEmpty(editCodeOne.getText().toString())) {
            user_update_account_first.setVisibility(View.GONE);
            user_update_account_second.setVisibility(View.VISIBLE);
            // Moves focus to the new-number field of the panel that has just been shown.
            userNewAccount.requestFocus();
        } else {
            account_code_one_error_img.setVisibility(View.VISIBLE);
        }
    }

    // 调取接口发送验证码1
    private void sendUrlToCodeOne() {
        Map<String, String> params = new HashMap<String, String>();
        // The first code goes to the current account number. sendType "4" here and "5" in
        // sendUrlToCodeTwo tell the two sends apart.
        params.put("userPhone", getUserPhoneAccount());
        params.put("sendType", "4");
        params.put("deviceType", "7");
        PostAsyncTask task = new PostAsyncTask(this, UserGetMsgBean.class, Constants.SERVER_ADDR,
                new PostAsyncTask.OnHttpCompletedListener() {

                    @Override
                    public void onCompleted(IData idata) {
                        // Any UserGetMsgBean reply starts the first countdown, whatever its
                        // result. Any other outcome, including null, sets timeFlag back to true so
                        // the button works again.
                        if (idata instanceof UserGetMsgBean) {
                            // true sends this timer's ticks and finish text to the first panel's
                            // label.
                            timeCount.setTimerFlag(true);
                            timeCount.start();
                        } else {
                            timeFlag = true;
                        }
                    }
                });
        task.execute(Utils.joinStringBuffer("sendSMS", params));

    }

    // 调取接口发送验证码2
    private void sendUrlToCodeTwo(String UserPhone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userPhone", UserPhone);
        params.put("sendType", "5");

        params.put("userId", getUserId_2());
        params.put("deviceType", "7");
        PostAsyncTask task = new PostAsyncTask(this, UserGetMsgBean.class, Constants.SERVER_ADDR,
                new PostAsyncTask.OnHttpCompletedListener() {
                    @Override
                    public void onCompleted(IData idata) {
                        if (idata instanceof UserGetMsgBean) {
                            UserGetMsgBean bean = (UserGetMsgBean) idata;
                            UserGetMsgBeanDetail detail = bean.getDetail();
                            // A reply without detail counts as failure: the button is enabled
                            // again and the server note replaces the countdown text.
                            if (detail != null) {
                                // false sends this timer's ticks and finish text to the second
                                // panel's label and flag.
                                timeCountTwo.setTimerFlag(false);
                                timeCountTwo.start();// 开始计时
                            } else {
                                timeFlagTwo = true;
                                timeCountMsg2.setText(bean.getResultNote());
                            }
                        }
                    }
                });
        task.execute(Utils.joinStringBuffer("sendSMS", params));

    }

    /*
     * 定义一个倒数计时器类
     */
    class TimeCount extends CountDownTimer {
        /**
         * Selects which panel the timer drives: true for the first, false for the second. It
         * defaults to true.
         */
        private boolean timerFlag = true;

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        public void setTimerFlag(boolean timerFlag) {
            this.timerFlag = timerFlag;
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // On expiry, the matching button is enabled again, the typed code is cleared and the
            // user is told to request a new code.
            if (timerFlag) {
                timeFlag = true;
                editCodeOne.setText("");
                timeCountMeg.setText("请重新获取验证码!");
            } else {
                timeFlagTwo = true;
                timeCountMsg2.setText("请重新获取验证码!");
                editCodeTwo.setText("");
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if (timerFlag) {
                // Integer division drops the remainder; for example, 45300 ms left shows
                // "45秒后重新获取".
                timeCountMeg.setText(millisUntilFinished / 1000 + "秒后重新获取");
            } else {
                timeCountMsg2.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

        }
    }
}
