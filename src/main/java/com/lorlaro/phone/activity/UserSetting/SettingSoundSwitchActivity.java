/*
 * Controls two sound switches, one for click sounds and one for background music, plus a five-way
 * choice of background track. The current on/off states come from the static flags
 * Constants.ONCLICK_SOUND_FLAG and Constants.BG_SOUND_FLAG rather than from preferences. Each
 * toggle updates its flag, recolors its label and commits "user_is_onclick_sound" or
 * "user_is_bg_sound". The track index is stored under "bgSoundFlag". bgSoundGroup enables the
 * track radios only while background music is on, checks the stored track and registers the
 * listener that saves a new pick.
 */
package com.lorlaro.phone.activity.UserSetting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.SwitchButton;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SettingSoundSwitchActivity extends BaseDialogActivity {

    @ViewInject(R.id.onclick_sound_btn)
    private View onclickCheckboxView;
    /**
     * The onclick_sound_btn view cast to SwitchButton in onCreate, sharing the object held by
     * onclickCheckboxView.
     */
    private SwitchButton onclickSoundBtn;

    @ViewInject(R.id.bg_sound_btn)
    private View bgCheckboxView;
    /**
     * The bg_sound_btn view cast to SwitchButton in onCreate, sharing the object held by
     * bgCheckboxView.
     */
    private SwitchButton bgSoundtn;

    @ViewInject(R.id.sound_title)
    private TextView soundTitle;

    @ViewInject(R.id.setting_onclick_sound_open_close_image)
    private ImageView openOnclickSoundCloseImage;

    @ViewInject(R.id.msg_onclick_sound_open_close)
    private TextView openOnclickSoundCloseMsg;


    @ViewInject(R.id.setting_bg_sound_open_close_image)
    private ImageView openBgSoundCloseImage;

    @ViewInject(R.id.msg_bg_sound_open_close)
    private TextView openBgSoundCloseMsg;
    @ViewInject(R.id.bg_sound_one)
    private RadioButton radioButton1;
    @ViewInject(R.id.bg_sound_two)
    private RadioButton radioButton2;
    @ViewInject(R.id.bg_sound_three)
    private RadioButton radioButton3;
    @ViewInject(R.id.bg_sound_four)
    private RadioButton radioButton4;
    @ViewInject(R.id.bg_sound_five)
    private RadioButton radioButton5;
    @ViewInject(R.id.bg_sound_group)
    private RadioGroup radioGroup;
    // 背景音乐标记
    private int bgSoundFlag = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings_sound_switch);
        soundTitle.setText(getString(R.string.setting_sound_switch));
        soundTitle.getPaint().setFakeBoldText(Boolean.TRUE);

        bgSoundtn = (SwitchButton) bgCheckboxView;
        onclickSoundBtn = (SwitchButton) onclickCheckboxView;

        // Both switches are set before the next two calls attach their listeners, so opening the
        // screen runs neither listener.
        bgSoundtn.setChecked(Constants.BG_SOUND_FLAG);
        onclickSoundBtn.setChecked(Constants.ONCLICK_SOUND_FLAG);
        onclickCheckboxViewMethod();
        bgCheckboxViewMethod();
        // Initial label colors are applied here because the listeners only react to later changes.
        if(Constants.ONCLICK_SOUND_FLAG){
            openOnclickSoundCloseMsg.setTextColor(getResources().getColor(R.color.setting_msg_green));
        }else{
            openOnclickSoundCloseMsg.setTextColor(Color.GRAY);
        }
        if(Constants.BG_SOUND_FLAG){
            openBgSoundCloseMsg.setTextColor(getResources().getColor(R.color.setting_msg_green));
        }else{
            openBgSoundCloseMsg.setTextColor(Color.GRAY);
        }

        // Runs after the flags are known, so the track radios start enabled or disabled to match
        // background music.
        bgSoundGroup();
    }
    private void onclickCheckboxViewMethod(){
        if (onclickCheckboxView != null && onclickCheckboxView instanceof Checkable) {
            onclickSoundBtn.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Both the static flag and the stored preference are updated, keeping the
                    // in-memory state and the saved state in agreement.
                    if(isChecked){
                        Constants.ONCLICK_SOUND_FLAG = true;
                        openOnclickSoundCloseMsg.setTextColor(getResources().getColor(R.color.setting_msg_green));
                        editor.putBoolean("user_is_onclick_sound", true).commit();
                    }else{
                        Constants.ONCLICK_SOUND_FLAG = false;
                        openOnclickSoundCloseMsg.setTextColor(Color.GRAY);
                        editor.putBoolean("user_is_onclick_sound", false).commit();
                    }
                }
            });
        }
    }
    private void bgCheckboxViewMethod(){
        if (bgCheckboxView != null && bgCheckboxView instanceof Checkable) {
            bgSoundtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The saved track index is re-read on every toggle, defaulting to 0 for the
                    // first track, and turning music on passes it to setBgSoundFlag.
                    bgSoundFlag = sharedPreferences.getInt(
                            "bgSoundFlag", 0);
                    if(isChecked){
                        Constants.BG_SOUND_FLAG = true;

                        setBgSoundFlag(bgSoundFlag);

                        openBgSoundCloseMsg.setTextColor(getResources().getColor(R.color.setting_msg_green));
                        editor.putBoolean("user_is_bg_sound", true).commit();
                    }else{
                        Constants.BG_SOUND_FLAG = false;
                        openBgSoundCloseMsg.setTextColor(Color.GRAY);
                        editor.putBoolean("user_is_bg_sound", false).commit();
                    }

                    // setMusicSt receives the new on/off state from either branch, then
                    // bgSoundGroup re-enables or disables the track radios to match.
                    setMusicSt(Constants.BG_SOUND_FLAG);
                    bgSoundGroup();
                }
            });
        }
    }
    /**
     * Runs at open and again after every background-music toggle.
     */
    private void bgSoundGroup(){
       radioButton1.setEnabled(Constants.BG_SOUND_FLAG);
       radioButton2.setEnabled(Constants.BG_SOUND_FLAG);
       radioButton3.setEnabled(Constants.BG_SOUND_FLAG);
        radioButton4.setEnabled(Constants.BG_SOUND_FLAG);
        radioButton5.setEnabled(Constants.BG_SOUND_FLAG);
        // A stored index from 0 to 4 checks radios one to five in order; any other value checks
        // nothing here.
        if(Constants.BG_SOUND_FLAG){
            bgSoundFlag = sharedPreferences.getInt("bgSoundFlag", 0);
            switch (bgSoundFlag) {
                case 0:
                    radioButton1.setChecked(true);
                    break;
                case 1:
                    radioButton2.setChecked(true);
                    break;
                case 2:
                    radioButton3.setChecked(true);
                    break;
                case 3:
                    radioButton4.setChecked(true);
                    break;
                case 4:
                    radioButton5.setChecked(true);
                    break;

            }
            // Registered after the stored radio is checked, and each call replaces any listener
            // set by an earlier call.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                // Holds the last matched index, so an unrecognized checkedId reapplies the
                // previous value, which starts at 0.
                int flag = 0;

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.bg_sound_one:
                            flag = 0;
                            break;
                        case R.id.bg_sound_two:
                            flag = 1;
                            break;
                        case R.id.bg_sound_three:
                            flag = 2;
                            break;
                        case R.id.bg_sound_four:
                            flag = 3;
                            break;
                        case R.id.bg_sound_five:
                            flag = 4;
                            break;

                    }
                    // The pick is first handed to setBgSoundFlag, updateMusic and
                    // setMusicSt(true), and only then committed under "bgSoundFlag", which
                    // bgSoundGroup and the background toggle read back.
                    setBgSoundFlag(flag);
                    updateMusic();
                    setMusicSt(true);
                    editor.putInt("bgSoundFlag", flag);
                    editor.commit();
                }
            });
        }


    }
}
