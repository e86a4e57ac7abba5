/*
 * Shows the outcome of a payment as a centred, landscape, undimmed window whose whole view tree is
 * built in code. onCreate sizes the window and records the display size. It reads the isSuccess
 * extra, and buildLayout scales the title bar, result image and confirm button from that display
 * size. Images come from assets, and when one fails to load the stack trace is printed and layout
 * goes on without that background. Pressing confirm just finishes the activity.
 */
package cn.evnefen.dmbillsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

public class BillingResultActivity extends Activity implements View.OnClickListener
{
	private Button confirmButton;


	private int screenHeight;
	private int screenWidth;
	private boolean isSuccess = false;

	/**
	 * A StateListDrawable picks the first added state set that matches, so pressed-and-enabled
	 * must come before plain enabled, and the empty set at the end is the fallback. Null drawables
	 * may be passed for focused and windowFocus.
	 */
	public static StateListDrawable createStateDrawable(final Context context,Drawable normal,Drawable pressed,Drawable focused,Drawable windowFocus)
	{
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
		stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
		stateDrawable.addState(new int[]{android.R.attr.state_focused}, focused);
		stateDrawable.addState(new int[]{android.R.attr.state_window_focused}, windowFocus);
		stateDrawable.addState(new int[]{}, normal);
		return stateDrawable;
	}

	private void buildLayout() {
		//整个界面父容器
		RelativeLayout view = new RelativeLayout(this);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The title bar takes about 10.8% of the display height, with a floor of 52 px. For
		// example, a height of 720 gives 78, and a height of 400 gives 43, which is raised to 52.
		int barHeight = (int)(0.10833333333333334 * screenHeight);
		if (barHeight<=52){
			barHeight =52;
		}

		//标题栏
		RelativeLayout relative = new RelativeLayout(this);
		// These ids let sibling views use BELOW rules: the result area is placed under id 201.
		relative.setId(201);
		relative.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

		try
		{
			BitmapDrawable barDrawable = new BitmapDrawable(BitmapFactory.decodeStream(getAssets().open("billingbar_land.png")));
			relative.setBackgroundDrawable(barDrawable);
		}catch(IOException e1){
			e1.printStackTrace();
		}

		//标题
		TextView title = new TextView(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(rlp);
		title.setText("手机话费支付");
		title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		title.setTextColor(Color.argb(136,0,0,0));
		title.setTextSize(20);
		relative.addView(title);
		view.addView(relative);

		RelativeLayout cl = new RelativeLayout(this);
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cl.setId(203);
		clp.addRule(RelativeLayout.BELOW,201);
		clp.topMargin =0;
		cl.setLayoutParams(clp);
		BitmapDrawable clBd = null;
		try {
			String resultPicName;
			// A missing or false isSuccess extra shows the failure image.
			if (isSuccess)resultPicName = "billingsucceed.png";
			else resultPicName = "billingfailed.png";
			clBd = new BitmapDrawable(BitmapFactory.decodeStream(getAssets().open(resultPicName)));
			cl.setBackgroundDrawable(clBd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		view.addView(cl);

		//确定按钮父容器
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams layoutp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// This places the button row at the bottom of the result area, lifted by about 4.2% of the
		// display height, so 30 px on a 720 px display.
		layoutp.bottomMargin =(int)((0.041666666666666664 * screenHeight));
		ll.setId(204);
		layoutp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutp.leftMargin = 10;
		layoutp.rightMargin =10;
		ll.setLayoutParams(layoutp);
		cl.addView(ll);

		//确认按钮
		confirmButton = new Button(this);
		confirmButton.setId(213);
		try
		{
			Drawable normalDrawable = new BitmapDrawable(BitmapFactory.decodeStream(getAssets().open("btn_confirm_normal_land.png")));
			Drawable pressDrawable = new BitmapDrawable(BitmapFactory.decodeStream(getAssets().open("btn_confirm_press_land.png")));
			confirmButton.setBackgroundDrawable(createStateDrawable(this, normalDrawable, pressDrawable, null, null));
		}catch(IOException e1){
			e1.printStackTrace();
		}
		confirmButton.setText("确 认");
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setTextSize(20.0F);
		// The button is sized from the full display metrics, not the smaller window. On a 1280×720
		// display it is 521×106 px.
		int heightPixel = (int)(0.14791666666666667 * screenHeight);
		int widthPixel = (int)(0.4075 * screenWidth);
		LinearLayout.LayoutParams confirmp = new LinearLayout.LayoutParams(widthPixel, heightPixel);
		confirmButton.setLayoutParams(confirmp);
		ll.addView(confirmButton);

		//给按钮注册监听
		confirmButton.setOnClickListener(this);

		//设置activity窗口中显示的内容
		setContentView(view);
	}

	@Override
	public void onClick(View view){
		// Other views that use this listener are ignored.
		if (view.equals(confirmButton)){
			this.finish();
		}
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window takes 85% of display height and 75% of width with no dimming behind it.
		params.gravity = Gravity.CENTER;
		// For example, a 1280×720 display gives a window of 960×612.
		params.height = (int)(display.getHeight() * 0.85D);
		params.width = (int)(display.getWidth() * 0.75D);
		params.alpha = 1.0F;
		params.dimAmount = 0.0F;

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.screenHeight = metric.heightPixels;
		this.screenWidth = metric.widthPixels;

		// The isSuccess extra is read before buildLayout, which needs it to pick the result image.
		isSuccess = getIntent().getBooleanExtra("isSuccess",false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		buildLayout();
		// The attributes changed above only take effect once they are set back on the window here.
		this.getWindow().setAttributes( params );
	}

}
