/*
 * Holds process-wide state for the app: the logged-in user, background music and click sounds,
 * tracked activities, device details and a bound DownloadManager service. onCreate settles the
 * server address, creates the storage folders, passes the book folder to Utils.deleteFile with an
 * .apk filter, loads sounds, registers receivers and picks a pay type from the market config.
 * Screens read the user through getters that fall back to fixed defaults when nobody is logged in,
 * and setUser announces each change with a broadcast. exitApp undoes the receiver registration
 * from onCreate and finishes every activity added through addActivity.
 */
package com.lorlaro.phone;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorlaro.BroadCastReceiver.HomeKeyEventBroadCastReceiver;
import com.lorlaro.BroadCastReceiver.ScreenBroadcastReceiver;
import com.lorlaro.common.Constants;
import com.lorlaro.common.DeviceUuidFactory;
import com.lorlaro.common.ParseMarketConfig;
import com.lorlaro.common.Utils;
import com.lorlaro.download.DownloadManager;
import com.lorlaro.model.login.LoginBean;
import com.lorlaro.model.login.LoginDetail;
import com.lorlaro.model.market.MarketInfo;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.activity.login.LoginDialogActivity;
import com.lorlaro.phone.activity.login.UserSecondRegistrationDialogActivity;
import com.lorlaro.phone.activity.userCenter.UserChangePwdDialogActivity;
import com.lorlaro.phone.fragment.BaseFragment;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class BookApplication extends Application{
	
	/**
	 * A null value means logged out; setUser replaces it and setUserCancel clears it. Setters such
	 * as setUserHeadPic or updateVipInfo call into it directly, so they expect a user to be set.
	 */
	private LoginDetail user=null;
	
	/**
	 * Filled by addActivity and emptied by delActivity; exitApp finishes each entry still present.
	 */
	private LinkedList<Activity> activities = new LinkedList<Activity>();
	/**
	 * Kept free of duplicates by addResumStack.
	 */
	private LinkedList<Activity> onresumeStack = new LinkedList<Activity>();
	
	private String deviceType = "";
	
	public MediaPlayer music = null;
	
	/**
	 * 背景音乐的音频文件编号
	 */
	private int bgSoundFlag = 0;
	private Handler mHandler;
	
	private DownloadManager mDownloadService;
	private SoundPool sndPool;
	/**
	 * Maps background track numbers 0 to 4 to raw resources; bgSoundFlag picks the key when a
	 * player is built.
	 */
	private Map<Integer, Integer> bgSoundMap;
	/**
	 * Maps a sound flag to the ID that SoundPool.load returned; only flag 1 is loaded.
	 */
	private Map<Integer, Integer> soundMap;
	private HomeKeyEventBroadCastReceiver receiver;
	private ScreenBroadcastReceiver screenBroadcastReceiver;
	public MediaPlayer startplayer;
	private String mBrand;
	private String mModel;
	private String todaySigning;
	/**
	 * Set only after onServiceConnected succeeds and checked by doUnbindService before unbinding.
	 */
	private boolean mIsBound;
	private String mDeviceId;
	private boolean mShowNetworkTips = false;
	private MainActivity mMainActivity;
	private MarketInfo mMarketInfo;

	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("BookApplication", "Lorlaro has started.");
		
		SharedPreferences pre = getSharedPreferences("config", MODE_PRIVATE);
		Editor editor = pre.edit();
		
		// A stored server wins over the built-in one; on first run the built-in Constants.SERVER
		// is saved as the stored value instead.
		String server = pre.getString("server", "");
		if (TextUtils.isEmpty(server)) {
			editor.putString("server", Constants.SERVER);
			editor.commit();
		} else {
			Constants.setServer(server);
		}
		
		if (!Constants.SERVER.toLowerCase().startsWith("http://")?
				!Constants.SERVER.toLowerCase().startsWith("https://"):false) {
			Constants.setServer("http://" + Constants.SERVER);
		}
		
		Constants.APP_VERSION_NAME = Utils.getVersionName(getApplicationContext());
		mBrand = FullScreenActivity.getSystemProperty("ro.product.brand");
		mModel = FullScreenActivity.getSystemProperty("ro.product.model");
		// Binding is asynchronous, so mDownloadService stays null until mConnection receives the
		// service.
		doBindService();
		
		File root = new File(Constants.ROOT);
		// mkdir creates only the last folder of a path, so ROOT is made before BOOK_PATH; both are
		// opened up with mode 755.
		if (!root.isDirectory() && !root.exists()) {
			root.mkdir();
			Utils.chmod("755", Constants.ROOT);
		}
		File bookPath = new File(Constants.BOOK_PATH);
		if (!bookPath.isDirectory() && !bookPath.exists()) {
			bookPath.mkdir();
			Utils.chmod("755", Constants.BOOK_PATH);
		}
		// Allows up to 16 streams at once on the music stream; load returns an ID immediately
		// while decoding continues in the background.
		sndPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		soundMap = new HashMap<Integer, Integer>();
		soundMap.put(1, sndPool.load(this, R.raw.anjian, 1));
		
		initHomeKeyEventBroadCastReceiver();
		// Accepts directories and any file whose name ends in .apk in any letter case.
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				} else {
					String file = pathname.getName().toLowerCase();
					return  file.endsWith(".apk") ? true : false;
				}
			}
		};
		Utils.deleteFile(new File(Constants.BOOK_PATH), filter);
		
		startplayer = MediaPlayer.create(getApplicationContext(),
				R.raw.xiaoyou_welcome);
		// 背景音乐编号与音频资源的对应
		bgSoundMap = new HashMap<Integer, Integer>();
		bgSoundMap.put(0, R.raw.bg_sound_one);
		bgSoundMap.put(1, R.raw.bg_sound_two);
		bgSoundMap.put(2, R.raw.bg_sound_three);
		bgSoundMap.put(3, R.raw.bg_sound_four);
		bgSoundMap.put(4, R.raw.bg_sound_five);
		
		// A market ID of "60" selects pay type 1 and any other ID selects 2; with no market config
		// MobilePayType is left untouched.
		mMarketInfo = getMarketInfo();
		if (mMarketInfo !=null) {
			String id = mMarketInfo.getId();
			if ("60".equals(id)) {
				FullScreenActivity.MobilePayType = 1;
			} else {
				FullScreenActivity.MobilePayType = 2;
			}
		}
	}
	
	public void setHandler(Handler h) {
		mHandler = h;
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public boolean isShowNetworkTips() {
		return mShowNetworkTips;
	}
	
	public void setShowNetworkTips(boolean show) {
		this.mShowNetworkTips = show;
	}
	
	/**
	 * Computed once from DeviceUuidFactory and cached for later calls.
	 */
	public String getDeviceId_2() {
		if (mDeviceId == null) {
			mDeviceId = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
		}
		return mDeviceId;
	}
	
	/**
	 * Parses config.properties on first use; a null result is not cached, so the next call parses
	 * again.
	 */
	public MarketInfo getMarketInfo() {
		if (mMarketInfo == null) {
			mMarketInfo = new ParseMarketConfig().parse(getApplicationContext(), "config.properties");
		}
		return mMarketInfo;
	}
	
	// 注册Home键与屏幕开关的广播接收器
	private void initHomeKeyEventBroadCastReceiver(){
		 receiver = new HomeKeyEventBroadCastReceiver();
		 registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		 screenBroadcastReceiver = new ScreenBroadcastReceiver();
	        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
	        registerReceiver(screenBroadcastReceiver, intentFilter);
	}
	
	/**
	 * Plays at full volume on both channels, with no loop and normal rate.
	 */
	public void playSoundEffect(int soundFlag) {
		sndPool.play(soundMap.get(soundFlag), 1, 1, 0, 0, 1);
	}
	
	/**
	 * Does nothing when a player already exists, so a changed bgSoundFlag only takes effect
	 * through updateMusic.
	 */
	public void initMusic(){
		if(music == null) {
			music = MediaPlayer.create(this, bgSoundMap.get(getBgSoundFlag()));
			music.setLooping(true);
		}
	}
	
	/**
	 * Stops and releases any old player before building a new looping one for the current
	 * bgSoundFlag, so a track change never leaves two players alive.
	 */
	public void updateMusic() {
		if(music == null) {
			music = MediaPlayer.create(this, bgSoundMap.get(getBgSoundFlag()));
			music.setLooping(true);
		} else {
			music.stop();
			music.reset();
			music.release();
			music = null;
			
			music = MediaPlayer.create(this, bgSoundMap.get(getBgSoundFlag()));
			music.setLooping(true);
		}
	}
	
	public int getBgSoundFlag() {
		return this.bgSoundFlag;
	}
	
	public void setBgSoundFlag(int flag) {
		this.bgSoundFlag = flag;
	}
	
	/**
	 * Plays only when both the argument and the global Constants.BG_SOUND_FLAG are true; otherwise
	 * the player is released entirely, so the next start rebuilds it from bgSoundFlag.
	 */
	public void setMusicSt(boolean musicSt) {
		if(musicSt && Constants.BG_SOUND_FLAG) {
			initMusic();
			if(music != null) {
				if(!music.isPlaying()) {
					music.start();
				}
			}
		} else {
			if(music != null) {
				music.stop();
				music.reset();
				music.release();
				music = null;
			}
		}
	}

	/**
	 * Pausing keeps the player, so a later setMusicSt(true) resumes where it left off instead of
	 * restarting.
	 */
	public void pauseMusic() {
		if(music != null) {
			if(music.isPlaying()){
				music.pause();
			}
		}
	}
	

	public void onTerminate() {
		super.onTerminate();
	}

	public void addActivity(Activity act){
		activities.add(act);
	}
	public void delActivity(Activity act){
		activities.remove(act);
	}
	public void addResumStack(Activity act){
		if(!onresumeStack.contains(act)){
			onresumeStack.add(act);
		}
	}
	public void delResumStack(Activity act){
		if(onresumeStack.contains(act)){
			onresumeStack.remove(act);
		}
	}
	/**
	 * Receivers are unregistered before the activities finish, and System.exit then ends the whole
	 * process.
	 */
	public void exitApp(){
		unregisterReceiver(receiver);
		unregisterReceiver(screenBroadcastReceiver);
		for(Activity act:activities){
			act.finish();
		}
		System.exit(0);
	}
	
	public String getBrand() {
		return mBrand;
	}
	
	public void setBrand(String brand) {
		this.mBrand = brand;
	}
	
	public String getModel() {
		return mModel;
	}
	
	public void setModel(String model) {
		this.mModel = model;
	}
	
	public void setUserCancel(){
		this.user=null;
	}
	
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	/**
	 * Returns the fixed value "2" while no user is set.
	 */
	public String getUserId_2(){
		return user==null?"2":user.getUserId();
	}
	
	public String getUserHeadPic() {
		return user==null?null:user.getHeadPic();
	}
	
	public void setUserHeadPic(String pic) {
		this.user.setHeadPic(pic);
	}

	/**
	 * Broadcasts Constants.ISLOGIN on every call, including when a null user logs someone out.
	 */
	public void setUser(LoginDetail user) {
		this.user = user;
		sendLoginBroadcast();
	}
	
	private void sendLoginBroadcast(){
		// 发送广播
		sendBroadcast(new Intent(Constants.ISLOGIN));
	}
	
	public void setTodaySigning(String todaySigning){
		this.user.setTodaySigning(todaySigning);
	}
	
	/**
	 * True only with a logged-in user whose todaySigning is exactly "1".
	 */
	public boolean getTodaySigning(){
		return user!=null && "1".equals(user.getTodaySigning());
	}
	
	/**
	 * Status 1 gives true; 0, 2 or any other value gives false, and a logged-out user reports
	 * status 2, so the result is false.
	 */
	public boolean isVipUser(){
		boolean ret = false;
		int vipFlag = Integer.valueOf(this.getVipStatus());
		switch(vipFlag) {
		case 0:
			ret = false;
			break;
		case 1:
			ret = true;
			break;
		case 2:
			ret = false;
			break;
		}
		
		return ret;
	}
	
	public int getVipStatus(){
		return user==null?2:Integer.valueOf(user.getVipStatus());
	}
	
	/**
	 * Updates the in-memory user first, then writes the same three values into the cached "user"
	 * JSON.
	 */
	public void updateVipInfo(long sTime, long eTime, int status) {
		this.user.setVipStime(sTime);
		this.user.setVipEtime(eTime);
		this.user.setVipStatus(status+"");
		updateVIPCache(user.getVipStime(), user.getVipEtime(), user.getVipStatus());
	}

	/**
	 * Reads the cached "user" JSON into a LoginBean, overwrites its three VIP fields and saves it
	 * back; an empty cache is skipped, and any parse or save exception is printed, leaving the
	 * cache as it was.
	 */
	private void updateVIPCache(long sTime, long eTime, String status) {
		String userInfoStr = Utils.getCache(getApplicationContext(), "user");
		if (!TextUtils.isEmpty(userInfoStr)) {
			Gson g = new Gson();
			try {
				LoginBean lb= g.fromJson(userInfoStr,LoginBean.class);
				if (lb != null) {
					lb.getDetail().setVipStime(sTime);
					lb.getDetail().setVipEtime(eTime);
					lb.getDetail().setVipStatus(status);

					String cache= g.toJson(lb);
					if (cache != null) {
						Utils.saveCache(getApplicationContext(), cache, "user");
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isLogined() {
		return user==null?false:true;
	}
	
	/**
	 * 判断是否已登录, 若没有登录则弹出登录提示Activity,登录框
	 */
	public boolean checkLogin() {
		boolean result=false;
		if (!isLogined()) {
			Intent intent = null;
			// A non-empty Constants.IS_FIRST_LOGIN opens LoginDialogActivity; an empty one opens
			// UserSecondRegistrationDialogActivity.
			if(!Constants.IS_FIRST_LOGIN.equals("")){
				intent = new Intent(getBaseContext(),
						LoginDialogActivity.class);
			}else{
				intent = new Intent(getBaseContext(),
						UserSecondRegistrationDialogActivity.class);
			}
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// application context rather than an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			result=true;
		}
		return result;
	}
	
	/**
	 * 判断是否已登录，若没有登录则看unShowDialog的值 为false的话就 弹出登录框 true则不弹登录界面
	 * @param unShowDialog 是否需要弹出登录界面
	 * @return true登录返回   false没有登录返回
	 */
	public boolean checkLogin(boolean unShowDialog) {
		// With unShowDialog false this may open the login dialog; with true it only reports the
		// login state.
		return !unShowDialog?checkLogin():isLogined();
	}
	
	
	
	public String getUserPhoneNumber() {
		return user==null?null:user.getUserPhone();
	}
	
	public void setUserPhoneNumber(String phoneNumber) {
		this.user.setUserPhone(phoneNumber);
	}
	
	public String getUserKikiName(){
		return this.user==null?null:user.getKikiName();
	}
	
	public void setUserKikiName(String kikiName){
		this.user.setKikiName(kikiName);
	}
	
	public String getUserNick(){
		return this.user==null?null:user.getUserNick();
	}
	
	public void setUserNick(String userNick) {
		this.user.setUserNick(userNick);
	}
	
	public boolean isBg_sound_flag() {
		return Constants.BG_SOUND_FLAG;
	}

	public boolean isOnclick_sound_flag() {
		return Constants.ONCLICK_SOUND_FLAG;
	}

	/**
	 * Opens the change-password dialog whenever getOneChangePass is false, which also happens
	 * while logged out.
	 */
	public boolean checkChangePass() {
		boolean result=false;
		if (!this.getOneChangePass()) {
			Intent intent = null;
			intent = new Intent(getBaseContext(),
						UserChangePwdDialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			result=true;
		}
		return result;
	}
	
	public boolean getOneChangePass(){
		return user==null?false:user.getOneChangePass().equals("1");
	}

	public void setOneChangePass(String oneChangePass) {
		this.user.setOneChangePass(oneChangePass);
	}

	public boolean getOneChangeInvitation(){
		return user==null?false:user.getOneChangeInvitation().equals("1");
	}

	public void setOneChangeInvitation(String oneChangeInvitation) {
		this.user.setOneChangeInvitation(oneChangeInvitation);
	}

	/**
	 * Forwarded only while a MainActivity is registered through setMainActivity.
	 */
	public void setNewBookCount(BaseFragment f, int count) {
		if (mMainActivity != null) {
			mMainActivity.setNewBookCount(f, count);
		}
	}
	
	public void setCurrentMenuTitle(BaseFragment f, String title) {
		if (mMainActivity != null) {
			mMainActivity.setCurrentMenuTitle(f, title);
		}
	}
	
	public BaseFragment getCurrentFragment() {
		return mMainActivity.getCurrentFragment();
	}

	public MainActivity getMainActivity() {
		return mMainActivity;
	}

	public void setMainActivity(MainActivity a) {
		this.mMainActivity = a;
	}
	
	/**
	 * When not yet bound, this starts a new bind and returns the current field, which can still be
	 * null on this call because the service arrives later through mConnection.
	 */
	public DownloadManager getDownloadManager() {
		if (mDownloadService == null) {
			doBindService(); 
		}
		return mDownloadService;
	}
	
	private void doBindService() {
		bindService(new Intent(getApplicationContext(), DownloadManager.class), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	public boolean isBindPhoneNumber(){
		return Utils.checkPhoneNumber(user.getUserPhone());
	}
	
	public long getVipEtime(){
		return user.getVipEtime();
	}
	
	public long getVipStime(){
		return user.getVipStime(); 
	}

	/**
	 * The binder is cast to DownloadManager.LocalBinder; if that fails the exception is printed
	 * and mIsBound stays false.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				mDownloadService = ((DownloadManager.LocalBinder)service).getService();
				mIsBound = true;
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}

		public void onServiceDisconnected(ComponentName className) {
			mDownloadService = null;
		}
	};
	
}
