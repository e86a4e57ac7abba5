/*
 * Lets the user pick one of five eye-rest reminder intervals and schedules a repeating alarm for
 * the choice. onCreate loads the stored interval in minutes ("loveEyeTime") and the choice index
 * ("numFlag") from shared preferences. It then wires the five tappable rows to one click listener
 * and checks the matching radio through setCheck. Each row tap updates time and numFlag and
 * re-syncs the radios. goback saves both values, copies the minutes into MainActivity.loveEyeTime,
 * and then cancels or schedules the alarm held in MainActivity.am.
 */
package com.lorlaro.phone.activity.UserSetting;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.BaseScaleView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingLoveEyeActivity extends BaseDialogActivity {
    @ViewInject(R.id.love_eye_button1)
    private BaseScaleView love_eye_button1;
    @ViewInject(R.id.love_eye_button2)
    private BaseScaleView love_eye_button2;
    @ViewInject(R.id.love_eye_button3)
    private BaseScaleView love_eye_button3;
    @ViewInject(R.id.love_eye_button4)
    private BaseScaleView love_eye_button4;
    @ViewInject(R.id.love_eye_button5)
    private BaseScaleView love_eye_button5;

    @ViewInject(R.id.loveEyeRadioButton1)
    private RadioButton loveEyeRadioButton1;
    @ViewInject(R.id.loveEyeRadioButton2)
    private RadioButton loveEyeRadioButton2;
    @ViewInject(R.id.loveEyeRadioButton3)
    private RadioButton loveEyeRadioButton3;
    @ViewInject(R.id.loveEyeRadioButton4)
    private RadioButton loveEyeRadioButton4;
    @ViewInject(R.id.loveEyeRadioButton5)
    private RadioButton loveEyeRadioButton5;

    /**
     * Reminder interval in minutes, where 0 means no reminder.
     */
    private int time = 0;
    /**
     * Choice index found in preferences when the screen opened, compared against numFlag on exit
     * to see whether the choice changed.
     */
    private int savedNumFlag = 0;
    /**
     * Index of the current choice, 0 to 4, which is also the position of its radio in
     * checkButtonArray.
     */
    private int numFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingloveeye);
        time = sharedPreferences.getInt("loveEyeTime", 0);
        numFlag = sharedPreferences.getInt("numFlag", 0);
        love_eye_button1.setOnClickListener(onClick);
        love_eye_button2.setOnClickListener(onClick);
        love_eye_button3.setOnClickListener(onClick);
        love_eye_button4.setOnClickListener(onClick);
        love_eye_button5.setOnClickListener(onClick);
        setCheck();
    }


    @OnClick(R.id.modal_book_detail_gohome)
    public void goback(View v) {
        // A tap sets exactly one radio through checkButtonArray, so this refusal can only happen
        // when no row was tapped and the stored index matched no radio in setCheck.
        if (
                !loveEyeRadioButton1.isChecked()
                        && !loveEyeRadioButton2.isChecked()
                        && !loveEyeRadioButton3.isChecked()
                        && !loveEyeRadioButton4.isChecked()
                        && !loveEyeRadioButton5.isChecked()
                ) {
            Toast.makeText(this, "请选择一个设置！", Toast.LENGTH_SHORT).show();
        } else {
            // MainActivity.loveEyeTime must be set before protectEye runs, because protectEye
            // reads the interval from there rather than from time.
            MainActivity.loveEyeTime = time;
            editor.putInt("loveEyeTime", time);
            editor.putInt("numFlag", numFlag);
            editor.commit();
            // Choosing no reminder cancels the stored alarm, and the cancel is skipped while am is
            // still null.
            if (MainActivity.am != null) {
                if (time == 0) {
                    //取消定时
                    MainActivity.am.cancel(MainActivity.sender);
                }
            }
            // A new alarm is set only when the interval is nonzero and the choice differs from the
            // one found at open, so leaving with the same choice keeps the existing schedule.
            if (time != 0 && numFlag != savedNumFlag) {
                protectEye();
            }
            finish();
        }
    }

    public void protectEye() {
        // The base time and the ELAPSED_REALTIME_WAKEUP alarm type below use the same clock, so
        // the first reminder falls one interval after now.
        long firstime = SystemClock.elapsedRealtime();// 开机之后到现在的运行时间(包括睡眠时间)
        // Stores the system AlarmManager in MainActivity.am so a later goback can cancel it.
        // Minutes become milliseconds for both the first trigger and the repeat: 30 becomes
        // 30*60*1000 = 1,800,000 ms, and the largest choice, 240, gives 14,400,000 ms, which fits
        // in an int.
        MainActivity.am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 首次触发时间和循环间隔均为 loveEyeTime 分钟
        MainActivity.am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                firstime + MainActivity.loveEyeTime *60* 1000, MainActivity.loveEyeTime *60* 1000,
                MainActivity.sender);
    }

    /**
     * One listener serves all five rows. Rows one to five map to numFlag 0, 1, 2, 3, 4 and to 0,
     * 30, 120, 60, 240 minutes respectively.
     */
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.love_eye_button1:
                    //不提醒
                    loveEyeRadioButton1.setChecked(loveEyeRadioButton1.isChecked() ? false : true);
                    time = 0;
                    numFlag = 0;
                    break;
                case R.id.love_eye_button2:
                    //30分
                    loveEyeRadioButton2.setChecked(loveEyeRadioButton2.isChecked() ? false : true);
                    time = 30;
                    numFlag = 1;
                    break;
                case R.id.love_eye_button3:
                    //两小时
                    loveEyeRadioButton3.setChecked(loveEyeRadioButton3.isChecked() ? false : true);
                    time = 60*2;
                    numFlag = 2;
                    break;
                case R.id.love_eye_button4:
                    //一小时
                    loveEyeRadioButton4.setChecked(loveEyeRadioButton4.isChecked() ? false : true);
                    time = 60;
                    numFlag = 3;
                    break;
                case R.id.love_eye_button5:
                    //四小时
                    loveEyeRadioButton5.setChecked(loveEyeRadioButton5.isChecked() ? false : true);
                    time = 60*4;
                    numFlag = 4;
                    break;

            }
            // Overrides the per-case toggles: the radio at numFlag is checked and the other four
            // are unchecked, so the tapped row ends up checked whatever its earlier state.
            checkButtonArray(numFlag);
        }


    };

    /**
     * Position i is compared with number, so only a number from 0 to 4 leaves a radio checked, and
     * any other value unchecks all five.
     */
    private void checkButtonArray(int number) {
        RadioButton[] buttonArray = {loveEyeRadioButton1, loveEyeRadioButton2, loveEyeRadioButton3
                , loveEyeRadioButton4, loveEyeRadioButton5};
        for (int i = 0; i < buttonArray.length; i++) {
            if (i == number) {
                buttonArray[i].setChecked(true);
            } else {
                buttonArray[i].setChecked(false);
            }
        }
    }

    private void setCheck() {
        // A stored value outside 0 to 4 matches no case and leaves every radio unchecked.
        savedNumFlag = sharedPreferences.getInt("numFlag", 0);
        switch (savedNumFlag) {
            case 0:
                loveEyeRadioButton1.setChecked(true);
                break;
            case 1:
                loveEyeRadioButton2.setChecked(true);
                break;
            case 2:
                loveEyeRadioButton3.setChecked(true);
                break;
            case 3:
                loveEyeRadioButton4.setChecked(true);
                break;
            case 4:
                loveEyeRadioButton5.setChecked(true);
                break;
        }
    }
}
