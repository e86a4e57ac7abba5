/*
 * Locks the user in a small arithmetic quiz. Each time the dialog resumes, it shows a random sum
 * of two numbers from 1 to 50 with four choices. close only finishes when the checked choice is
 * the right one. A wrong answer shows a toast and draws a new question, and the back key is
 * swallowed.
 */
package com.lorlaro.phone.activity.UserSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Random;

/**
 * 护眼宝 题目弹出框
 */
public class LoveEyeDialog extends BaseDialogActivity {

	@ViewInject(R.id.love_eye_dialog_content)
	private TextView love_eye_dialog_content;

	@ViewInject(R.id.love_eye_group)
	private RadioGroup radioGroup;
	@ViewInject(R.id.love_eye_one)
	private RadioButton radioButton1;
	@ViewInject(R.id.love_eye_two)
	private RadioButton radioButton2;
	@ViewInject(R.id.love_eye_three)
	private RadioButton radioButton3;
	@ViewInject(R.id.love_eye_four)
	private RadioButton radioButton4;

	private int selectFlag = -1;// 选择的值
	private int x, y;
	int answerIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.love_eye_dialog);
	}

	/**
	 * 初始化随机出来的题目
	 */
	private void initTex() {
		// Math.random()*50 lies in [0,50), so after +1 and the int cast each operand is 1 to 50.
		x = (int) ((Math.random() * 50) + 1);
		y = (int) ((Math.random() * 50) + 1);
		love_eye_dialog_content.setText(x + "+" + y + "=?");
		answer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initTex();
	}

	/**
	 * 题目生成的选择答案
	 */
	private void answer() {
		RadioButton[] rb = { radioButton1, radioButton2, radioButton3,
				radioButton4 };
		radioGroup.clearCheck();
		// Reset so a choice from the previous question cannot match the new answerIndex.
		selectFlag = -1;
		Random ra = new Random();
		// Wrong choices are x+y+i+2*answerIndex, always above the sum; e.g. sum 30 with
		// answerIndex 1 gives 32, 30, 34, 35.
		answerIndex = ra.nextInt(rb.length);
		for (int i = 0; i < rb.length; i++) {
			if (answerIndex != i) {
				rb[i].setText("" + (x + y + i + answerIndex * 2));
			} else {
				rb[i].setText("" + (x + y));
			}
		}
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.love_eye_one:
							selectFlag = 0;
							break;
						case R.id.love_eye_two:
							selectFlag = 1;
							break;
						case R.id.love_eye_three:
							selectFlag = 2;
							break;
						case R.id.love_eye_four:
							selectFlag = 3;
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	public void close(View v) {
		// selectFlag stays -1 when nothing is checked, which never equals answerIndex (0 to 3).
		if (selectFlag == answerIndex) {
			finish();
		} else {
			ToastExt.makeText(this, "回答错误,请您重新作答", Toast.LENGTH_LONG).show();
			selectFlag = -1;
			initTex();
		}
	}

	@Override
	public void onBackPressed() {
		ToastExt.makeText(this, "请您作答题目解锁！", Toast.LENGTH_LONG).show();
	}

}
