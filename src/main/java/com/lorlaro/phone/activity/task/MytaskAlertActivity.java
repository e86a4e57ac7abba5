/*
 * Shows the completion message sent by MyTaskCompleteService in a dialog-style screen and plays a
 * frame animation on the star. Tapping the commit button opens TaskActivity and closes this
 * screen.
 */
package com.lorlaro.phone.activity.task;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MytaskAlertActivity extends BaseDialogActivity{
	
	@ViewInject(R.id.mytask_commit_btn)
	private ScaleButtonView mytaskCommitBtn;
	@ViewInject(R.id.mytask_alert_content)
	private TextView mytaskContent;
	@ViewInject(R.id.task_star)
	private ImageView starImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytask_alert_dialog_view);
		// Uses the same key spelling, matask_content, that the service writes.
		String content = getIntent().getStringExtra("matask_content");
		mytaskContent.setText(content);
		starPointing();
	}
	
	@OnClick(R.id.mytask_commit_btn)
	public void goMyTaskActivity(View view){
		Intent intent = new Intent(MytaskAlertActivity.this,TaskActivity.class);
		// CLEAR_TOP together with SINGLE_TOP reuses a TaskActivity already in the back stack and
		// removes the screens above it, rather than stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	
	
	private void starPointing(){
		starImageView.setImageResource(R.anim.star_anim);
		// This cast works only while R.anim.star_anim is an animation-list resource.
		AnimationDrawable animationDrawable = (AnimationDrawable) starImageView.getDrawable();
		animationDrawable.start();
	}
}
