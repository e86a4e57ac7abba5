/*
 * Landscape payment confirmation screen whose views are built entirely in code. onCreate reads
 * BillingData and an optional order number from the launching Intent, sizes the window, builds the
 * layout and registers a receiver for the SMS-sent action. Confirm builds a payload from app id,
 * product id, part of the subscriber id, billing code and a time code, encodes it natively and
 * sends it through SmsSender. Cancel and Back notify the listener held by the shared Billing
 * singleton, which also owns the progress dialog this activity shows and hides. The receiver
 * registered in onCreate is released in onDestroy.
 */
package cn.evnefen.dmbillsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogActivity extends Activity  implements View.OnClickListener{
	
	private TextView amountText;
	private TextView serviceText;
	private TextView contentText;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * Pixel size taken from DisplayMetrics in onCreate before buildLayout runs; every scaled
	 * margin and button size is derived from these two values.
	 */
	private int screenHeight;
	private int screenWidth;
	private SmsSender smsSender;
	/**
	 * Listens for the same action string that SmsSender puts on its sent PendingIntent.
	 */
	private SmsSentReceiver smsReceiver;
	private TextView providerText;
	/**
	 * Null when the launching Intent carries no "BillingData" extra; the layout then leaves the
	 * value labels empty.
	 */
	BillingData billingData;
	PricingPoint billItem;
	/**
	 * Optional; when non-empty it is appended after a "#" to the encoded SMS body.
	 */
	private String orderNumber = null;

	/**
	 * StateListDrawable uses the first state set that matches, so pressed-and-enabled must come
	 * before plain enabled, and the empty set goes last as the fallback.
	 */
	public static StateListDrawable 
    createStateDrawable(Context context, Drawable normal, Drawable pressed, Drawable focus, Drawable unable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focus);
        bg.addState(new int[] { android.R.attr.state_enabled }, normal);
        bg.addState(new int[] { android.R.attr.state_focused }, focus);
        bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
        bg.addState(new int[] { }, normal);
        return bg;
    }
	
	/**
	 * Builds a title bar with a panel below it. Panel rows are chained with RelativeLayout.BELOW
	 * on view ids: price (107) at the top, then content (103), provider (105), phone (109) and
	 * buttons (111), with the notice pinned to the bottom. Changing any id breaks this chain. The
	 * method needs the screen size and billingData to be set first.
	 */
	private void buildLayout(){
		
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
		// Sizes scale against a 960-pixel reference height. On a 480-pixel-high screen the gap is
		// (int)(480*10/960)=5 and the title bar is 52.
		int paddingGape = (int)(screenHeight*(10/960.0));
		int paddingWidth = (int)(screenWidth*0.1);
		
		int relativeLayoutHeight = (int)(screenHeight*(104/960.0));
		// Minimum title bar height. A 400-pixel screen computes (int)(400*104/960)=43, which is
		// raised to 52.
		if(relativeLayoutHeight<=52){
			relativeLayoutHeight = 52;
		}
		
		RelativeLayout titleRelativeLayout = new RelativeLayout(this);
		// The panel is placed BELOW this id.
		titleRelativeLayout.setId(101);
		titleRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,relativeLayoutHeight));
		
		// A missing or unreadable asset only loses the background image; the exception is logged
		// and the layout continues.
		try {
			InputStream imageStream = getAssets().open("billingbar_land.png");
			Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
			titleRelativeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		TextView headTxtView = new TextView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headTxtView.setLayoutParams(params);
		headTxtView.setText("手机话费支付");
		headTxtView.setTextColor(0x88000000);
		headTxtView.setTextSize(20);
		headTxtView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleRelativeLayout.addView(headTxtView);
		
		mainLayout.addView(titleRelativeLayout);
		
		RelativeLayout panelRelativeLayout = new RelativeLayout(this);
		panelRelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams seRlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		panelRelativeLayout.setPadding(10, 0, 10, 0);
		seRlLayoutParams.topMargin = 0;
		seRlLayoutParams.addRule(RelativeLayout.BELOW, 101);
		panelRelativeLayout.setLayoutParams(seRlLayoutParams);
		mainLayout.addView(panelRelativeLayout);
		
		try {
			InputStream imageStream = getAssets().open("background.png");
			Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
			panelRelativeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		
		LinearLayout contentLinearLayout = new LinearLayout(this);
		contentLinearLayout.setId(103);
		contentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = paddingGape;
		layoutParams.leftMargin = paddingWidth;
		// This row refers to the price row (107), which is added later. RelativeLayout resolves id
		// rules during measuring, so the order in which rows are added does not matter.
		layoutParams.addRule(RelativeLayout.BELOW, 107);
		contentLinearLayout.setLayoutParams(layoutParams);
		panelRelativeLayout.addView(contentLinearLayout);
		
		TextView contentTextView = new TextView(this);
		contentTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentTextView.setText("支付内容 :");
		contentTextView.setTextSize(18);
		contentLinearLayout.addView(contentTextView);
		
		contentText = new TextView(this);
		LinearLayout.LayoutParams parent_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parent_params.leftMargin=10;
		contentText.setLayoutParams(parent_params);
		// Each value label stays empty when billingData or its field is null.
		if(billingData!=null&&billingData.getContent()!=null){
			contentText.setText(billingData.getContent());
		}
		contentText.setTextSize(18);
		contentText.setTextColor(0x88000000);
		contentLinearLayout.addView(contentText);
		
		LinearLayout serviceLinearLayout = new LinearLayout(this);
		serviceLinearLayout.setId(105);
		serviceLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		serviceLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.topMargin = paddingGape;
		layoutParams2.addRule(RelativeLayout.BELOW, 103);
		layoutParams2.leftMargin = paddingWidth;
		serviceLinearLayout.setLayoutParams(layoutParams2);
		panelRelativeLayout.addView(serviceLinearLayout);

		TextView serviceKeyTextView = new TextView(this);
		serviceKeyTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		serviceKeyTextView.setText("提  供  商 :");
		serviceKeyTextView.setTextSize(18);
		serviceLinearLayout.addView(serviceKeyTextView);
		
		providerText = new TextView(this);
		LinearLayout.LayoutParams proparams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		proparams2.leftMargin=10;
		providerText.setLayoutParams(proparams2);
		if(billingData!=null&&billingData.getProvider()!=null){
			providerText.setText(billingData.getProvider());
		}
		providerText.setTextSize(18);
		providerText.setTextColor(0x88000000);
		serviceLinearLayout.addView(providerText);
		
		LinearLayout priceLinearLayout = new LinearLayout(this);
		priceLinearLayout.setId(107);
		priceLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		priceLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams3.topMargin = paddingGape;
		layoutParams3.leftMargin = paddingWidth;
		// The price row has no BELOW rule, so it sits at the top of the panel and anchors the
		// rest.
		priceLinearLayout.setLayoutParams(layoutParams3);
		panelRelativeLayout.addView(priceLinearLayout);
		
		TextView priceKeyTextView = new TextView(this);
		priceKeyTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		priceKeyTextView.setText("支付金额 :");
		priceKeyTextView.setTextSize(18);
		priceLinearLayout.addView(priceKeyTextView);
		
		amountText = new TextView(this);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.leftMargin=10;
		amountText.setLayoutParams(params2);
		if(billingData!=null&&billingData.getAmount()!=null){
			amountText.setText(billingData.getAmount());
		}
		amountText.setTextColor(0xffff8800);
		amountText.setTextSize(18);
		amountText.setTextColor(0x88000000);
		priceLinearLayout.addView(amountText);
		
		
		LinearLayout phoneNumberLinearLayout = new LinearLayout(this);
		phoneNumberLinearLayout.setId(109);
		phoneNumberLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		phoneNumberLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams4.topMargin = paddingGape;
		layoutParams4.addRule(RelativeLayout.BELOW, 105);
		layoutParams4.leftMargin = paddingWidth;
		phoneNumberLinearLayout.setLayoutParams(layoutParams4);
		panelRelativeLayout.addView(phoneNumberLinearLayout);

		TextView serviceKeyText = new TextView(this);
		serviceKeyText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		serviceKeyText.setText("客服电话 :");
		serviceKeyText.setTextSize(18);
		phoneNumberLinearLayout.addView(serviceKeyText);
		
		serviceText = new TextView(this);
		LinearLayout.LayoutParams pparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pparams.leftMargin=10;
		serviceText.setLayoutParams(pparams);
		if(billingData!=null&&billingData.getServicePhone()!=null){
			serviceText.setText(billingData.getServicePhone());
		}
		serviceText.setTextSize(18);
		serviceText.setTextColor(0x88000000);
		phoneNumberLinearLayout.addView(serviceText);
		
		LinearLayout payLinearLayout = new LinearLayout(this);
		payLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		payLinearLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 0.03125 equals 30/960, the same reference scale as the other gaps.
		layoutParams6.topMargin = (int)(screenHeight*0.03125);
		payLinearLayout.setId(111);
		layoutParams6.addRule(RelativeLayout.BELOW, 109);
		layoutParams6.leftMargin = 4;
		layoutParams6.rightMargin = 4;
		payLinearLayout.setLayoutParams(layoutParams6);
		panelRelativeLayout.addView(payLinearLayout);
		
		// For a 1280x720 screen the buttons are (int)(720*142/960)=106 pixels high and 320 wide.
		int buttonHeight = (int)(screenHeight*(142/960.0));
		int buttonWidth = (int)(screenWidth*0.25  );
		
		LinearLayout confirmLinearLayout = new LinearLayout(this);
		confirmLinearLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both button containers have weight 1, so they split the row evenly.
		paddingParams.weight = 1;
		paddingParams.rightMargin = 10;
		confirmLinearLayout.setLayoutParams(paddingParams);
		payLinearLayout.addView(confirmLinearLayout);
		

		confirmButton = new Button(this);
		confirmButton.setId(113);
		try {
			InputStream imageStream = getAssets().open("btn_confirm_normal_land.png");
			Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
			BitmapDrawable normalDrawable = new BitmapDrawable(bitmap);
			imageStream = getAssets().open("btn_confirm_press_land.png");
			bitmap = BitmapFactory.decodeStream(imageStream);
			BitmapDrawable pressedDrawable = new BitmapDrawable(bitmap);
			// Only normal and pressed images are supplied; the focus and unable states get null.
			confirmButton.setBackgroundDrawable(createStateDrawable(DialogActivity.this,normalDrawable,pressedDrawable,null,null));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		confirmButton.setText("确 认");
		confirmButton.setTextColor(0xffffffff);
		confirmButton.setTextSize(20);
		LinearLayout.LayoutParams paddingParams1 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		confirmButton.setLayoutParams(paddingParams1);
		confirmLinearLayout.addView(confirmButton);
		confirmButton.setOnClickListener(this);
		
		LinearLayout cancelLinearLayout = new LinearLayout(this);
		cancelLinearLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paddingParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paddingParams2.leftMargin = 10;
		paddingParams2.weight = 1;
		cancelLinearLayout.setLayoutParams(paddingParams2);
		payLinearLayout.addView(cancelLinearLayout);
		
		cancelButton = new Button(this);
		cancelButton.setId(112);
		cancelButton.setText("取 消");
		cancelButton.setTextColor(0x77000000);
		cancelButton.setTextSize(20);
		LinearLayout.LayoutParams paddingParams11 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		cancelButton.setLayoutParams(paddingParams11);
		cancelLinearLayout.addView(cancelButton);
		try {
			InputStream imageStream = getAssets().open("btn_cancel_normal_land.png");
			Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
			BitmapDrawable normalDrawable = new BitmapDrawable(bitmap);
			imageStream = getAssets().open("btn_cancel_press_land.png");
			bitmap = BitmapFactory.decodeStream(imageStream);
			BitmapDrawable pressedDrawable = new BitmapDrawable(bitmap);
			cancelButton.setBackgroundDrawable(createStateDrawable(DialogActivity.this,normalDrawable,pressedDrawable,null,null));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		cancelButton.setOnClickListener(this);
		
		int paddingGape2 = (int)(screenHeight*(20/960.0));
		TextView warn = new TextView(this);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params3.bottomMargin = paddingGape2;
		params3.leftMargin = paddingGape2;
		warn.setLayoutParams(params3);
		// The notice is pinned to the bottom of the panel, independent of the row chain.
		warn.setText("温馨提示:点击确认提交即同意发送短信进行付费，本次支付由“中国移动手机动漫”代收，返回或取消不扣费。");
		warn.setTextSize(15);
		
		
		panelRelativeLayout.addView(warn);
		
		setContentView(mainLayout);
	}
	
	
	
	
	/**
	 * Launches BillingResultActivity with the outcome in the boolean extra "isSuccess".
	 */
	final void showResult(boolean isSuccess){
		Intent intent = new Intent(this, BillingResultActivity.class);
        intent.putExtra("isSuccess", isSuccess);
        startActivity(intent);
	}
	
	/**
	 * Seconds elapsed since the first day of the previous month (Time.month is zero-based
	 * and the lenient parser rolls it back), as a hex string.
	 */
	private String buildTimeCode() {  
        String timeCodeHex = null;  
        try {   
        	Time t = new Time("GMT+8");
        	t.setToNow();
        	int year = t.year;
        	int month = t.month;
        	// In January t.month is 0, so the string becomes year-0-01, which lenient parsing
        	// turns into 1 December of the previous year. Year and month come from GMT+8, but the
        	// string is parsed in the device's default time zone.
        	String myDate = String.format("%d-%d-01", year, month);
            SimpleDateFormat    sdf     = new SimpleDateFormat("yyyy-MM-dd");  
            Date    date    = sdf.parse(myDate);  
            long    longTime   = date.getTime();  
            // Elapsed seconds are written in hex; for example, exactly one day gives 86400, which
            // becomes "15180".
            String  hexString  = Long.toHexString((System.currentTimeMillis()-longTime)/1000);  
            timeCodeHex = hexString.substring(0);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        // Returns null if parsing fails, and the payload builder then appends the text "null".
        return timeCodeHex;  
    }

	@Override
	public void onClick(View v) {
		// Confirm shows the progress dialog first. The error and exception paths dismiss it, while
		// the SMS path leaves it showing.
		if(v.equals(confirmButton)){
			Billing.getInstance().ShowProgressDialog(this);
			try {
				String IMSI = PhoneInfo.readSubscriberId(this);
				// When readSubscriberId returns null it has already reported the error and
				// dismissed the dialog, so no else branch is needed here.
				if(IMSI!=null&&IMSI.length()==15){
					// Payload order: app id, product id, subscriber id from its fifth character on
					// (11 of its 15 characters), billing code, then the hex time code.
					String packString = new StringBuilder().append(billingData.getAppId())
							.append(billingData.getProductId())
							.append(IMSI.substring(4))
							.append(billingData.getCode())
							.append(buildTimeCode()).toString();
					String encodeString;
					// retry until the native encoder returns a result of length 96 or 4
					do{
						encodeString = JniHelper.encode(packString, FileUtil.storagePath);
					}while(encodeString.length()!=96&&encodeString.length()!=4);
					// Only the 96-character result counts as success; the 4-character one reports
					// an encoding failure and ends the click.
					if(encodeString.length()!=96){
						if(Billing.getInstance().getmListener()!=null){
							Billing.getInstance().getmListener().onError("加密失败");
						}
						Billing.getInstance().dismissProgressDialog();
						return;
					}
					
					if(orderNumber!=null&&!orderNumber.equals("")){
						encodeString = encodeString+"#"+orderNumber;
					}
					// Sends the body with an "AB" prefix. The outcome comes back later as the
					// broadcast that smsReceiver is registered for.
					smsSender.sendSms("1065843107","AB"+encodeString);
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				if(Billing.getInstance().getmListener()!=null){
					Billing.getInstance().getmListener().onError("支付失败");
				}
				Billing.getInstance().dismissProgressDialog();
			}
		}else if(v.equals(cancelButton)){
			if(Billing.getInstance().getmListener()!=null){
				Billing.getInstance().getmListener().onCancel();
			}
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The window is 75% of the display width and 85% of its height, with no dimming; 1280x720
		// gives 960x612. These attributes are applied only after buildLayout.
		Display display=getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity=Gravity.CENTER;  
		lp.height=(int)(display.getHeight()*0.85);
		lp.width=(int)(display.getWidth()*0.75);
		lp.alpha=1.0f; 
		lp.dimAmount=0.0f;
		
		
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    screenHeight = dm.heightPixels;
	    screenWidth = dm.widthPixels;
		
	    Intent intent = getIntent();
		billingData = (BillingData)intent.getSerializableExtra("BillingData");
		// Stays null when no BillingData extra is present.
		billItem = billingData != null ? billingData.getPoint() : null;
		orderNumber = intent.getStringExtra("OrderNumber");
		// Landscape is forced to match the landscape image assets used in the layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		buildLayout();
		getWindow().setAttributes(lp);
		
		smsSender = new SmsSender(this);
		smsReceiver = new SmsSentReceiver(this);        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.evnefen.DMBillSDK.DMBillSDKSMSUtil.SENT_SMS_ACTION");
        // Only senders holding SEND_SMS can deliver the sent action to this receiver.
        registerReceiver(smsReceiver, intentFilter, android.Manifest.permission.SEND_SMS, null);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; leaving it registered would leak the receiver
		// with the activity.
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back counts as cancel only when no progress dialog is showing, so Back during a payment
		// in progress does not report onCancel. The default key handling still runs afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!Billing.getInstance().isProgressDialogShowing()){
				if(Billing.getInstance().getmListener()!=null){
					Billing.getInstance().getmListener().onCancel();;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
