/*
 * Base activity that forces landscape, hides the soft keyboard and registers each instance with
 * BookApplication, then forwards account, VIP, music and download queries to that application
 * object. The setContentView overrides inject annotated views after inflation. Open and close
 * animations wrap startActivity, startActivityForResult and finish. Exit goes through a dialog
 * started with EXIT_APP_REQUEST_CODE, and onActivityResult either exits the app or writes text
 * returned from an input screen into an EditText. Mobile payment uses MobilePayType to choose
 * between the Billing SDK and the Purchase SDK, backed by a shared price-to-id table.
 */
package com.lorlaro.phone.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.evnefen.dmbillsdk.Billing;

import com.lorlaro.BroadCastReceiver.ScreenBroadcastReceiver;
import com.lorlaro.chinamobile.IAPListener;
import com.lorlaro.common.Constants;
import com.lorlaro.download.DownloadManager;
import com.lorlaro.model.market.MarketInfo;
import com.lorlaro.phone.BookApplication;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.read.ReadPageActivity;
import com.lorlaro.phone.activity.task.MyTaskCompleteService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

import mm.purchasesdk.Purchase;

public class FullScreenActivity extends FragmentActivity {
	private BookApplication mApp;
	public static final int MSG_COMMIT_DEVICE_INFO = 0;
	/**
	 * Selects the payment path: at 2 initMobilePay and initPricePoint use Billing, and any other
	 * value uses the Purchase SDK table and init. The Purchase overload of mobilePay acts only at
	 * 1. The field is static, so it applies to every activity.
	 */
	public static int MobilePayType = 1;
	private int mCommitDeviceInfoTimes = 10;
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;
	public BitmapUtils mBitmapUtils;
	/**
	 * Request code for the exit dialog; onActivityResult exits the app on RESULT_OK with this
	 * code.
	 */
	public static final int EXIT_APP_REQUEST_CODE=0xffff;
	private OnAlipayCompletedListener mOnAlipayCompletedListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//编辑框强制不弹出系统输入框
		mApp = (BookApplication) getApplication();
		mApp.addActivity(this);
		
		// One preferences file, "config", backs both sharedPreferences and editor; changes made
		// through editor are stored only after commit.
		sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		mBitmapUtils=new BitmapUtils(this);
		mBitmapUtils.configDiskCacheEnabled(true);
	}
	
	/**
	 * Sets only the hide-navigation flag, which replaces any other systemUiVisibility flags on the
	 * window; any exception is ignored.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public static void hideNavigation(Window window) {
		try {
			WindowManager.LayoutParams params = window.getAttributes();
	        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			window.setAttributes(params);
		} catch (Exception e) {}
	}
	
	@SuppressWarnings("rawtypes")
	public void editNoShow(EditText edit) {
		// On API 10 and lower, input type 0 keeps the keyboard from opening. Newer versions call
		// setShowSoftInputOnFocus(false) by reflection, and a failed lookup only prints the stack
		// trace.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			edit.setInputType(0);
		} else {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(edit, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	public void setContentView(int layoutResID) {
		// Injection runs after the layout is inflated so the @ViewInject ids resolve; injected
		// fields are null until setContentView has been called.
		super.setContentView(layoutResID);
		ViewUtils.inject(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		ViewUtils.inject(this);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_open_enter_anim, R.anim.activity_open_out_anim);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			// Launch failures are swallowed, so the caller gets neither a result nor an error, and
			// the transition is still applied.
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {}
		overridePendingTransition(R.anim.activity_open_enter_anim, R.anim.activity_open_out_anim);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes of ReadPageActivity and resumes while the screen-off flag is set are skipped.
		// Otherwise music is switched on and this activity is added to the resume stack, and
		// onDestroy removes it again.
		if((!(FullScreenActivity.this instanceof ReadPageActivity)) && (!ScreenBroadcastReceiver.ACTION_SCREEN_OFF_FLAG)){
			mApp.setMusicSt(true);
			mApp.addResumStack(FullScreenActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.delActivity(this);
		mApp.delResumStack(this);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close_out_anim);
	}

	public void playSoundEffect(int soundFlag) {
		// Click sounds play only while Constants.ONCLICK_SOUND_FLAG is set.
		if (Constants.ONCLICK_SOUND_FLAG) {
			mApp.playSoundEffect(soundFlag);
		}
	}

	public void initMusic() {
		mApp.initMusic();
	}

	public void updateMusic() {
		mApp.updateMusic();
	}

	public void setMusicSt(boolean musicSt) {
		mApp.setMusicSt(musicSt);
	}

	public void pauseMusic() {
		mApp.pauseMusic();
	}

	public int getBgSoundFlag() {
		return mApp.getBgSoundFlag();
	}

	public void setBgSoundFlag(int bgSoundFlag) {
		mApp.setBgSoundFlag(bgSoundFlag);
	}
	
	/**
	 * Walks the tree recursively and recycles the bitmap behind every ImageView that holds a
	 * BitmapDrawable; those ImageViews must not be drawn again afterwards, since a recycled bitmap
	 * cannot be rendered.
	 */
	public void recycleBitmap(ViewGroup viewGroup){
		if(viewGroup!=null){
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = viewGroup.getChildAt(i);
				if(view instanceof ImageView){
					ImageView img = (ImageView) view;
					if(img!=null){
						Drawable drawable = img.getDrawable();
						if(drawable!=null){
							if(drawable instanceof BitmapDrawable){
								BitmapDrawable  bitmapDrawable = (BitmapDrawable) drawable;
								Bitmap bitmap = bitmapDrawable.getBitmap();
								if(bitmap!=null){
									bitmap.recycle();
								}
							}
						}
					}
				}else if(view instanceof ViewGroup){
					ViewGroup layout = (ViewGroup) view;
					recycleBitmap(layout);
				}
			}
		}
	}
	
	public void recycleBitmap(ViewGroup viewGroup, int resid){
		if(viewGroup!=null){
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = viewGroup.getChildAt(i);
				// findViewById also matches the child itself, so each direct child yields at most
				// one ImageView with that id, found only within that child's subtree.
				View image = view.findViewById(resid);
				if(image instanceof ImageView){
					ImageView img = (ImageView) image;
					if(img!=null){
						Drawable drawable = img.getDrawable();
						if(drawable!=null){
							if(drawable instanceof BitmapDrawable){
								BitmapDrawable  bitmapDrawable = (BitmapDrawable) drawable;
								Bitmap bitmap = bitmapDrawable.getBitmap();
								if(bitmap!=null){
									bitmap.recycle();
								}
							}
						}
					}
				}
			}
		}
	}

	public boolean isVipUser() {
		// Without the application object the user counts as non-VIP.
		if(mApp==null){
			return false;
		}else{
			return mApp.isVipUser();
		}
	}
	
	public int getVipStatus() {
		if(mApp==null){
			return 2;
		}else{
			return mApp.getVipStatus();
		}
	}
	
	public String getDeviceId_2() {
		return mApp.getDeviceId_2();
	}

	public MarketInfo getMarketInfo() {
		return mApp.getMarketInfo();
	}

	public String getBrand() {
		return mApp.getBrand();
	}

	public String getModel() {
		return mApp.getModel();
	}

	public String getUserId_2() {
		return mApp.getUserId_2();
	}

	public boolean isLogined() {
		return mApp.isLogined();
	}

	public boolean checkLogin() {
		return mApp.checkLogin();
	}
	
	public boolean checkLogin(boolean unShowDialog) {
		return mApp.checkLogin(unShowDialog);
	}

	public String getUserHeadIcon() {
		return mApp.getUserHeadPic();
	}

	public String getUserPhoneAccount() {
		return mApp.getUserPhoneNumber();
	}

	public String getUserKikiAccount() {
		return mApp.getUserKikiName();
	}
	
	public String getUserNick() {
		return mApp.getUserNick();
	}

	public void setUserNick(String userNick) {
		mApp.setUserNick(userNick);
	}

	public boolean checkChangePass() {
		return mApp.checkChangePass();
	}

	public boolean getOneChangePass() {
		return mApp.getOneChangePass();
	}

	public void setOneChangePass(String oneChange) {
		mApp.setOneChangePass(oneChange);
	}
	
	public boolean getOneChangeInvitation(){
		return mApp.getOneChangeInvitation();
	}
	
	public void setOneChangeInvitation(String oneChange){
		mApp.setOneChangeInvitation(oneChange);
	}

	public DownloadManager getDownloadManager() {
		return mApp.getDownloadManager();
	}

	public void setUserHeadIcon(String picId) {
		mApp.setUserHeadPic(picId);
	}

	public void setUserPhone(String phoneNumber) {
		mApp.setUserPhoneNumber(phoneNumber);
	}

	public boolean isBindUserPhone() {
		return mApp.isBindPhoneNumber();
	}
	
	public boolean isPaySwitchSetting(){
		// Defaults to true when the user_is_pay key was never written.
		boolean isPay = sharedPreferences.getBoolean("user_is_pay", Boolean.TRUE);
		return isPay;
	}
	
	public String getDeviceType(){
		return mApp.getDeviceType();
	}
	
	public boolean getTodaySigning(){
		return mApp.getTodaySigning();
	}
	
	public void setTodaySigning(String todaySigning){
		mApp.setTodaySigning(todaySigning);
	}

	public long getVipEtime(){
		return mApp.getVipEtime();
	}
	
	public long getVipStime(){
		return mApp.getVipStime();
	}
	
	public void setUserCancelCommit(){
		// Auto-login is switched off and committed before the task service is cancelled and the
		// application clears the user.
		editor.putBoolean("auto_login", false);
		editor.commit();
		MyTaskCompleteService.cancelMyService();
		mApp.setUserCancel();
	}
	
	public void setCurrentMenuTitle(String title){
		// A null or empty title leaves the current menu title unchanged.
		if(!TextUtils.isEmpty(title)){
			mApp.setCurrentMenuTitle(null, title);
		}
	}
	
	public void goToMenu(int menuIndex){
		// Inside MainActivity the menu switches in place; elsewhere MainActivity is started with
		// the index in the MenuIndex extra.
		if(this instanceof MainActivity){
			MainActivity activity = (MainActivity) this;
			activity.go(menuIndex);
		}else{
			Intent i = new Intent(FullScreenActivity.this, MainActivity.class);
			i.putExtra("MenuIndex", menuIndex);
			FullScreenActivity.this.startActivity(i);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed exit dialog ends here, and any other result falls through to the input-text
		// handling.
		if(resultCode==RESULT_OK){
			if(requestCode==EXIT_APP_REQUEST_CODE){
				exitApp();
				return;
			}
		}
		if(data != null){
			String type=data.getStringExtra("type");
			if(type!=null&&type.equals("input")){
				String inputValue=data.getStringExtra("inputValue");
				// the request code is the id of the EditText that receives the input
				EditText editText=findViewById(requestCode);
				// The field is cleared first, so the returned value replaces the old text instead
				// of being added to it.
				editText.setText("");
				Editable editable = editText.getText();
				int start = editText.getSelectionStart();
				editable.insert(start, inputValue);
			}
		}
	}
	
	public void isExitApp(){
		Intent intent = new Intent(this,ExitAppDialogActivity.class);
		startActivityForResult(intent, EXIT_APP_REQUEST_CODE);
	}
	
	public void exitApp(){
		mApp.exitApp();
	}
	
	//通过boot class path中是否有libyunos.jar来判断是不是阿里云OS
    public boolean isAliYunOS() {
        // Checks the boot class path for libyunos.jar; an unset property counts as empty and gives
        // false.
        boolean isYunOS = false;
        if (System.getProperty("java.boot.class.path", "").contains("libyunos.jar")) {
            isYunOS = true;
        }
        Log.i("FullScreenActivity","isYunOS = " + isYunOS+", brand = "+getBrand()+", model = "+getModel());
        return isYunOS;
    }
    
    public double getScreenSize(){
    	DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		int height = metric.heightPixels;  // 屏幕高度（像素）
		float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
		// The diagonal in pixels divided by 160 × density estimates inches: 1920×1080 at density
		// 2.0 gives about 2202.9 / 320 ≈ 6.88.
		double result = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
		return result/(160f * density);
    }
	
	public static String getSystemProperty(String key) {
        // Returns "unknow" for a null key or a null lookup result.
        String s = null;
        if (key != null) {
            s = SystemProperties.get(key);
            if (s == null) {
                s = "unknow";
            }
        } else {
            s = "unknow";
        }
        return s;
    }
    
    /**
	 * 支付第一步初始化的时候在此进行
	 */
	protected void initMobilePay(Context context,Purchase purchase,IAPListener listener){
		// The price table is rebuilt for the current MobilePayType before the SDK is initialised.
		// The Purchase path is skipped when purchase is null, and its init errors are only
		// printed.
		initPricePoint(MobilePayType);
		if (MobilePayType == 2) {
			String AppId = "YOUR_BILLING_APP_ID";
			String ChannelId = "YOUR_BILLING_CHANNEL_ID";
			Billing.getInstance().init(AppId, ChannelId,context,listener);
		} else {
			if(purchase!=null){
				String APPID = "YOUR_MM_APP_ID";
				String APPKEY = "YOUR_MM_APP_KEY";
				try {
					purchase.setAppInfo(APPID, APPKEY);
					purchase.init(context, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	protected void mobilePay(Context context,String pricePoint,String order){
		// This overload acts only for MobilePayType 2 and does nothing for any other type.
		if (MobilePayType == 2) {
			final Billing bill = Billing.getInstance();
			bill.Order(context, pricePoint, order);
		}
	}
	//Param is for CMCC (China-Mobile-Company) payment
	protected void mobilePay(Context context,String pricePoint,String order,Purchase purchase,IAPListener listener){
		// Orders a quantity of 1 through the Purchase SDK; errors are printed and are not passed
		// to the listener.
		if (MobilePayType == 1) {
			try {
				purchase.order(context, pricePoint, 1, order, false,listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Static and shared by all instances, so each initMobilePay call clears and refills it and
	 * lookups reflect the most recent pay type.
	 */
	private static final HashMap<String, String> mPriceIds = new HashMap<String, String>();
	
	private void initPricePoint(int payType) {
		if(mPriceIds!=null) {
			// Keys are prices in hundredths, in the form getPriceId builds; values are the ids for
			// the chosen SDK.
			mPriceIds.clear();
			if (payType == 2) {
				mPriceIds.put("10", "05");// 各个价格点，需要参考计费点表
				mPriceIds.put("50", "09");
				mPriceIds.put("70", "10");
				mPriceIds.put("100", "00");
				mPriceIds.put("150", "11");
				mPriceIds.put("199", "12");
				mPriceIds.put("600", "06");
				mPriceIds.put("1390", "13");
			} else {//移动
				mPriceIds.put("10", "30000833644902");// 各个价格点，需要参考计费点表
				mPriceIds.put("50", "30000833644903");
				mPriceIds.put("70", "30000833644904");
				mPriceIds.put("100", "30000833644905");
				mPriceIds.put("150", "30000833644906");
				mPriceIds.put("199", "30000833644907");
				mPriceIds.put("600", "30000833644901");
				mPriceIds.put("1390", "30000833644908");
			}
		}
	}
	protected String getPriceId(String price) {
		String s=null;
		try {
			// The price text is scaled by 100 and truncated to an int key, so "1.5" becomes 150.0
			// and then "150". A null or unparsable price, or a price with no entry, yields null.
			float p=Float.valueOf(price)*100f;
			s = mPriceIds.get(""+(int)p);
		} catch (Exception e) {}
		
		return s;
	}
	
	/**
	 * Alipay result.
	 */
	public interface OnAlipayCompletedListener {
		public void OnCompleted(boolean result, String description);
	}
}
