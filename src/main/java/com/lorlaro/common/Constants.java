/*
 * App-wide settings: server addresses, storage paths, broadcast actions, sound flags and server
 * method names. The URL fields are mutable statics built from SERVER, and setServer rebuilds them
 * after SERVER changes, so a new field derived from SERVER must also be rebuilt there or it keeps
 * the old host. Storage paths are fixed once when the class loads: ROOT uses external storage when
 * Utils.hasSdcard() is true and the app's data directory otherwise.
 */
package com.lorlaro.common;

import android.os.Environment;

public class Constants {

	public static String SERVER = "http://api.storyserver.example";
	/**
	 * Static initializers run in text order, so SERVER must stay above every field built from it.
	 */
	public static String USER_HELP_HELP_URL = SERVER+"/Apinews/help";	
	public static String SERVER_ADDR = (SERVER + "/Api.html"); 
	//支付盖章
	public static String[] PAY = {"aliPay","shortMessage"};
	//头像根目录
	public static String SERVER_ADDR_UPLOAD = SERVER
			+ "/Api/uploadHeadPic.html";
	/**
	 * Ends with the query key, so callers append the order number directly.
	 */
	public static String ADDR_ALIPHONE = SERVER
			+ "/AliJumpPhone.html?orderNumber=";
	public static String ABOUT_ADDR_ADDRESS = "http://www.storyreader.example";

	
	// 第三方接口设定
	public static final String DEVICE_TYPE_ANDROID = "7";

	public static final String BOOKEXCHANGE = "BOOKEXCHANGE";

	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String USER_ROOT = "/data/data/com.lorlaro.phone";
	public static final String PATH_LORLARO = "/lorlaro";
	/**
	 * Evaluated once at class load; with an SD card, ROOT is SDCARD_ROOT + "/lorlaro" and
	 * BOOK_PATH becomes ROOT + "/books", and later changes to storage do not update them.
	 */
	public static final String ROOT = Utils.hasSdcard() ? (SDCARD_ROOT + PATH_LORLARO)
			: (USER_ROOT + PATH_LORLARO);
	// 手机版书籍保存目录
	public static final String BOOK_PATH = ROOT + "/books";
	public static final String BOOK_NAME_PATH = BOOK_PATH +"/wuyaheshui.zip";
	public static boolean EnableCache = true;

	public static String APP_VERSION_NAME = null;

	public static final String DATABASE_NAME = "lorlaro.db";

	public static boolean ONCLICK_SOUND_FLAG = true;//按键默认开启
	/**
	 * Checked by ScreenBroadcastReceiver when the screen turns back on.
	 */
	public static boolean BG_SOUND_FLAG = true;//背景音屏锁后默认开启

    public static String BOOK_RANKING_CATEID = "37";//排行榜类型ID

	public static final String ACTION_BOOK_DOWNLOAD_FINISHED = "action.book.download.finished";
	//VIP权限
	public static final int VIP_STATUS_OUTTIME = 0;
	public static final int VIP_STATUS_ISVIP = 1;
	public static final int VIP_STATUS_DEFAULT = 2;
	
	//首次登录
	public static String IS_FIRST_LOGIN = "";
	//BOOKFragment 刷新广播
	public static String BookFragmentRefresh = "bookFragmentRefresh";
	//Minefragment 登录界面 动态判断是否登陆
	public static String ISLOGIN = "action.islogin";
	//动态切换URL
	public static void setServer(String s) {
		// SERVER is assigned first so every derived URL below picks up the new host;
		// ABOUT_ADDR_ADDRESS does not depend on SERVER and is left unchanged.
		SERVER = s;
		SERVER_ADDR = (SERVER + "/Api.html");
		SERVER_ADDR_UPLOAD = SERVER
				+ "/Api/uploadHeadPic.html";
		ADDR_ALIPHONE = SERVER
				+ "/AliJumpPhone.html?orderNumber=";
		USER_HELP_HELP_URL = SERVER + "/Apinews/help";
	}
	
	//base64 密钥
	public static final String base64key = "CHANGEME";
	
	// 服务器接口定义
	public static class ServerInterface {

		// 检验手机版本号
		public static final String APP_VERSION_SERVER = "version";
		// 关于我们
		public static final String APP_ABOUT_US_SERVER = "aboutUs";

		// 根据手机权限获取用户信息
		public static final String USER_INFO_DETAIL_SERVER = "userInfo";
		//更新用户信息
		public static final String USER_INFO_INPUT_SERVER = "userInfoInput";
		//上传手机通讯录
		public static final String USER_PHONE_INPUT_SERVER = "userPhoneInput";
		// 任务信息列表
		public static final String USER_TASKLIST_SERVER = "taskList";
		// 任务完成
		public static final String USER_TASK_COMPLETE_SERVER = "userTask";
		// 搜索
		public static final String USER_SEARCH_SERVER = "search";
		// 搜索获取推荐
		public static final String USER_SEARCH_RECOMMEND_SERVER = "searchRecommend";
		// 获取验证码
		public static final String USER_INFO_SEND_SMS = "sendSMS";
		//头像切换地址
		public static final String USER_HEAD_PIC_CHANGE = "checkHeadPic";
		
		//热门活动活动
		public static final String ACTIVITY_SERVER = "activityListSong";
		
		//优惠合集
		public static final String YOUHUIHEJI_SERVER = "activityList";
		//优惠合集详情
		public static final String YOUHUIHEJI_SERVER_DETAIL = "packageDetail";
		
		
		// 获取耒源任务接口
		public static final String LEIYUAN_MY_TASK_SERVER = "searchRecommend";
	}

}
