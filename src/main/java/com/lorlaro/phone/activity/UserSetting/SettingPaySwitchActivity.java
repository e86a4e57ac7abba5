/*
 * Shows and toggles an on/off setting stored under the preference key "user_is_pay", which
 * defaults to true when absent. onCreate reads the flag and sets the switch, the message text and
 * the label colors to match. It then attaches a change listener that applies the same text and
 * colors for each new state and commits the new state to preferences at once.
 */
package com.lorlaro.phone.activity.UserSetting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.SwitchButton;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingPaySwitchActivity extends BaseDialogActivity{

    @ViewInject(R.id.pays_message)
    private TextView paysMessage;

    @ViewInject(R.id.pays_title)
    private TextView paysTitle;

    @ViewInject(R.id.msg_open_close)
    private TextView openCloseMsg;

    @ViewInject(R.id.commit_btn)
    private ScaleButtonView commitBtn;

    @ViewInject(R.id.setting_open_close_image)
    private ImageView openCloseImage;

    @ViewInject(R.id.pay_btn)
    private View payCheckboxView;
    /**
     * The injected pay_btn view cast to SwitchButton in onCreate; this field and payCheckboxView
     * refer to the same object.
     */
    private SwitchButton paySoundtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings_pay_switch);
        paySoundtn = (SwitchButton) payCheckboxView;
        paysTitle.setText(getString(R.string.setting_pay_switch));
        paysTitle.getPaint().setFakeBoldText(Boolean.TRUE);
        openCloseMsg.getPaint().setFakeBoldText(Boolean.TRUE);
        boolean ispay = sharedPreferences.getBoolean("user_is_pay",Boolean.TRUE);
        // The switch is set before payCheckboxViewMethod attaches its listener, so this initial
        // call writes nothing back to preferences.
        paySoundtn.setChecked(ispay);
        if(ispay){
            paysMessage.setText(getString(R.string.pay_open_message));
            paysMessage.setTextColor(getResources().getColor(R.color.setting_msg_green));
            openCloseMsg.setTextColor(getResources().getColor(R.color.setting_switch_green));
        }else{
            paysMessage.setText(getString(R.string.pay_close_message));
            paysMessage.setTextColor(Color.GRAY);
            openCloseMsg.setTextColor(Color.GRAY);
        }
        payCheckboxViewMethod();
    }
    private void payCheckboxViewMethod(){
        // The listener is attached only when the view exists and is Checkable; without it, toggles
        // change neither the text nor the stored value.
        if (payCheckboxView != null && payCheckboxView instanceof Checkable) {
            paySoundtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){//打开
                        paysMessage.setText(getString(R.string.pay_open_message));
                        paysMessage.setTextColor(getResources().getColor(R.color.setting_msg_green));
                        openCloseMsg.setTextColor(getResources().getColor(R.color.setting_switch_green));
                        // Each toggle is committed on the spot, and nothing else on this screen
                        // saves the value.
                        editor.putBoolean("user_is_pay",true).commit();
                    }else{//关闭
                        paysMessage.setText(getString(R.string.pay_close_message));
                        paysMessage.setTextColor(Color.GRAY);
                        openCloseMsg.setTextColor(Color.GRAY);
                        editor.putBoolean("user_is_pay",false).commit();
                    }
                }
            });
        }
    }

    @OnClick(R.id.pay_back)
    public void goBack(View v) {
        // No save step is needed on close because every toggle has already been committed.
        finish();
    }
}
