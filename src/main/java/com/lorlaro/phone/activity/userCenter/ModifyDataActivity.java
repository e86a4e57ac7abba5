/*
 * Shows and edits the signed-in user's profile: on every resume it fetches the profile, fills the
 * text fields, identity and gender buttons, birthday spinners and province/city/district spinners,
 * and keeps a shared params map that the commit button posts back. The params map and userDetail
 * are seeded from each fetch response and then updated by every click and spinner callback, so
 * both hold the current choices. Region names and ids come from three raw resources parsed once in
 * onCreate, which must happen before any response arrives. A separate path picks an avatar from
 * the album or camera, crops it, writes it to a file, uploads it and shows it locally when the
 * server accepts it.
 */
package com.lorlaro.phone.activity.userCenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.http.UploadAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.ModelImpl;
import com.lorlaro.model.user.Area;
import com.lorlaro.model.user.AreaData;
import com.lorlaro.model.user.City;
import com.lorlaro.model.user.CityData;
import com.lorlaro.model.user.HeadPicBean;
import com.lorlaro.model.user.Province;
import com.lorlaro.model.user.ProvinceData;
import com.lorlaro.model.user.UserBean;
import com.lorlaro.model.user.UserDetail;
import com.lorlaro.model.user.UserInputBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.views.EditTextExt;
import com.lorlaro.views.KidButton;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * 修改用户信息
 */

public class ModifyDataActivity extends BaseActivity {
	@ViewInject(R.id.modifydata_back)
	ScaleButtonView sbtn_back;
	@ViewInject(R.id.modifydata_phonenumber)
	TextView tv_accountofparents;
	@ViewInject(R.id.modifydata_nickname_parent)
	EditTextExt ed_nicknameofparents; // 用户昵称
	@ViewInject(R.id.modifydata_name_parent)
	EditTextExt ed_nameofparents; // 家长的名字
	@ViewInject(R.id.modifydata_name_baby)
	EditTextExt ed_nameofbaby; // 小朋友的名字
	@ViewInject(R.id.modifydata_commit_btn)
	ScaleButtonView sbtn_commit;
	@ViewInject(R.id.modifydata_province_layout)
	private LinearLayout provinceLayout;// spinner布局
	/**
	 * Created in addViewList on each profile response, so it is null until the first response has
	 * been handled; the same holds for citySpanner and areaSpanner.
	 */
	private CommonSelectSpanner provinceSpanner = null;
	@ViewInject(R.id.modifydata_city_layout)
	private LinearLayout cityLayout;// spinner布局
	private CommonSelectSpanner citySpanner = null;
	@ViewInject(R.id.modifydata_area_layout)
	private LinearLayout areaLayout;// spinner布局
	private CommonSelectSpanner areaSpanner = null;
	
	@ViewInject(R.id.modifydata_email)
	EditTextExt ed_memail; // 家长的邮箱号
	@ViewInject(R.id.modifydata_mom_btn)
	ScaleButtonView sbtn_mom; // 选择爸妈的身份（妈妈）
	@ViewInject(R.id.modifydata_papa_btn)
	ScaleButtonView sbtn_papa; // 选择爸妈的身份（爸爸）
	@ViewInject(R.id.modifydata_grand_btn)
	ScaleButtonView sbtn_grand; // 选择爸妈的身份（爷爷、奶奶）
	@ViewInject(R.id.modifydata_baby_boy)
	ScaleButtonView sbtn_baby_boy; // 小朋友的性别（男）
	@ViewInject(R.id.modifydata_baby_girl)
	ScaleButtonView sbtn_baby_girl; // 小朋友的性别（女）
	@ViewInject(R.id.modifydata_baby_year_layout)
	LinearLayout babyyearLayout;
	private CommonSpanner babyyearSpanner; // 小宝宝的年份
	@ViewInject(R.id.modifydata_baby_month_layout)
	LinearLayout babymonthLayout;
	private CommonSpanner babymonthSpanner; // 小宝宝的月份
	@ViewInject(R.id.modifydata_baby_day_layout)
	LinearLayout babydayLayout;
	private CommonSpanner babydaySpanner; // 小宝宝的天数
	@ViewInject(R.id.modifydata_parents_year_layout)
	LinearLayout parentsyearLayout;
	private CommonSpanner parentsyearSpanner; // 家长的年份
	@ViewInject(R.id.modifydata_parents_month_layout)
	LinearLayout parentsmonthLayout;
	private CommonSpanner parentsmonthSpanner; // 家长的月份
	@ViewInject(R.id.modifydata_parents_day_layout)
	LinearLayout parentsdayLayout;
	private CommonSpanner parentsdaySpanner; // 家长的天数
	@ViewInject(R.id.modifydata_modifypassword)
	ImageButton ib_modifypassword; // 修改密码
	@ViewInject(R.id.modifyusedata_registerNum)
	ImageButton ib_registerNum;// 绑定手机号
	@ViewInject(R.id.modify_modify_zhg_ll)
	LinearLayout ll_zhg;// 智慧果
	@ViewInject(R.id.modifydata_userpgone_ll)
	LinearLayout ll_modifyuserphone;// 用户手机号
	@ViewInject(R.id.modifypassword_ll)
	LinearLayout ll_modifypassword;// 修改密码
	@ViewInject(R.id.modifyuserdata_account_left)
	TextView tv_account_left;// 账号
	@ViewInject(R.id.modifyuserdata_nickname_left)
	TextView tv_nickname_left;// 昵称
	@ViewInject(R.id.modifyuserdata_remainder_num)
	TextView tv_remainder_num;// 账户余额
	@ViewInject(R.id.modifyuserdata_remainder_zhg)
	TextView tv_remainder_zhg;// 智慧果余额
	@ViewInject(R.id.modify_isVIP)
	ImageView im_isvip;// 是否VIP

	@ViewInject(R.id.modifyuserdata_head_picture)
	ImageView sbtn_head_picture; // 头像
	@ViewInject(R.id.modifydata_picture_select_ll)
	LinearLayout headimalayout; // 头像布局
	@ViewInject(R.id.modifydata_getima_from_sd)
	KidButton btn_getimafromSD; // 文件管理器获取图片
	@ViewInject(R.id.modifydata_getima_from_camera)
	KidButton btn_getimafromcamera; // 相机获取头像
	@ViewInject(R.id.modifydata_getima_from_cancel)
	KidButton btn_getima_cancel; // 取消

	/**
	 * Set once by initLayout from the screen size: width is used for the year spinners, monthWidth
	 * for month and day spinners, textwidth for the region spinners.
	 */
	private int width, monthWidth, textwidth;
	/**
	 * Request code for the camera capture; its result is routed to the crop step in
	 * onActivityResult.
	 */
	public static final int CAMERA_RESULT = 0xFFFF;
	/**
	 * Request code shared by the album pick and the crop step; both results are handled the same
	 * way and end in an upload.
	 */
	public static final int CAMERA_FIX = 0xFFFE;
	/**
	 * Target file for the current avatar; reassigned on each album or camera pick and again when a
	 * cropped bitmap comes back, then deleted by showHeadImaNow after a successful upload.
	 */
	private File mPhotoFile;
	private Uri mPhotoUri;

	/**
	 * Filled by initLocalDatas and then only read; every id/name lookup below scans these lists in
	 * order.
	 */
	private List<Province> provinceLists;
	private List<City> cityLists;
	private List<Area> areaLists;
	/**
	 * Display names shown in the region popups; provinceDatas is rebuilt by reflashDatas,
	 * cityDatas and areaDatas by getCityArrays and getAreaArrays, which clear them first.
	 */
	private List<String> provinceDatas = new ArrayList<String>();
	private List<String> cityDatas = new ArrayList<String>();
	private List<String> areaDatas = new ArrayList<String>();

	/**
	 * String arrays from resources, loaded in onCreate; setDayData picks one of the four day
	 * arrays by month and leap year.
	 */
	private String[] yearDatas, monthDatas, dayinSolarMonth, dayinLunarMonth,
			dayinLeapYearFebruary, dayinNonleapYearFebruary;
	/**
	 * Numeric year and month currently chosen, kept so setDayData can recompute the day list
	 * without reading the spinners.
	 */
	private int mParentYear, mParentMonth, mBabyYear, mBabyMonth;
	/**
	 * Request parameters for the profile submit, shared by initUserInfoCommand (seed), the click
	 * and spinner callbacks (updates) and commitUserInfo (validate and send).
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Profile from the latest fetch; null until the first UserBean response with a detail arrives,
	 * and kept in step with params by the callbacks.
	 */
	private UserDetail userDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modifydataofuser);
		yearDatas = getResources().getStringArray(R.array.app_all_year);
		monthDatas = getResources().getStringArray(R.array.app_all_month);
		dayinSolarMonth = getResources().getStringArray(
				R.array.app_solar_month_day);
		dayinLunarMonth = getResources().getStringArray(
				R.array.app_lunar_month_day);
		dayinLeapYearFebruary = getResources().getStringArray(
				R.array.app_leap_year_February_day);
		dayinNonleapYearFebruary = getResources().getStringArray(
				R.array.app_nonleap_year_February_day);

		// Listeners are attached before any data exists; the region lists must be parsed here in
		// onCreate because every response handler looks names up in them.
		initBTNListner();
		initLocalDatas();
		initLayout();
		isVIP();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume reloads the profile each time the user returns, for example from
		// the password or phone-binding screens started below.
		initNetData();
	}

	@Override
	public void onBackPressed() {
		// First back press only closes the avatar source panel; a second one leaves the activity.
		if (headimalayout.getVisibility() == View.VISIBLE) {
			headimalayout.setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
	}

	public void isVIP() {
		// getVipStatus comes from BaseActivity; a value of 1 selects the VIP badge, any other
		// value the non-VIP one.
		if (getVipStatus() == 1) {
			im_isvip.setImageResource(R.drawable.vip);
		} else {
			im_isvip.setImageResource(R.drawable.vipno);
		}
	}

	/**
	 * Runs after layout, when row heights are measured, and again on every focus change; each
	 * button is made as tall as its row and four times as wide, e.g. a 60 px row gives a 60 x 240
	 * px button.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int heigh = ll_zhg.getHeight();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ib_registerNum
				.getLayoutParams(); // 取按钮当前的布局参数
		linearParams.height = heigh; // 按钮的高与所在行的高相同
		linearParams.width = heigh * 4;// 按钮的宽为高的4倍

		ib_registerNum.setLayoutParams(linearParams); // 应用布局参数

		heigh = ll_modifypassword.getHeight();
		LinearLayout.LayoutParams iblinearParams = (LinearLayout.LayoutParams) ib_modifypassword
				.getLayoutParams(); // 取按钮当前的布局参数
		iblinearParams.height = heigh; // 按钮的高与所在行的高相同
		iblinearParams.width = heigh * 4;// 按钮的宽为高的4倍
		ib_modifypassword.setLayoutParams(iblinearParams); // 应用布局参数

	}

	public void initLayout() {
		// Only exact resolutions are matched: 1280x720 or 1280x800 gives 132/106/126, 1920x1080
		// gives 198/158/190, and every other size, including the listed smaller ones, gives
		// 99/80/95.
		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		int screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();

		if ((screenWidth == 1280 && screenHeight == 720)
				|| (screenWidth == 1280 && screenHeight == 800)) {
			width = 132;
			monthWidth = 106;
			textwidth = 126;
		} else if (screenWidth == 1920 && screenHeight == 1080) {
			width = 198;
			monthWidth = 158;
			textwidth = 190;
		} else if ((screenWidth == 800 && screenHeight == 480)
				|| (screenWidth == 854 && screenHeight == 480)) {
			width = 99;
			monthWidth = 80;
			textwidth = 95;
		} else if (screenWidth == 960 && screenHeight == 540) {
			width = 99;
			monthWidth = 80;
			textwidth = 95;
		} else {
			width = 99;
			monthWidth = 80;
			textwidth = 95;
		}
	}

	// 显示获取头像方式
	public void showHeadPictureLL(boolean isShow) {
		if (isShow) {
			if (headimalayout.getVisibility() == View.GONE) {
				headimalayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (headimalayout.getVisibility() == View.VISIBLE) {
				headimalayout.setVisibility(View.GONE);
			}
		}
	}

	private void initNetData() {
		// Loads the profile; the response is delivered to completedListener as a UserBean.
		PostAsyncTask initTask = new PostAsyncTask(this, UserBean.class,
				Constants.SERVER_ADDR);
		// This local map holds only the two identity fields and is separate from the params field
		// used for the submit.
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", getDeviceType());
		params.put("userId", getUserId_2());
		initTask.setOnHttpCompletedListener(completedListener);
		// Passing false to showLoading turns off the loading indicator for this background
		// refresh.
		initTask.showLoading(false);
		initTask.execute(Utils.joinStringBuffer("userInfo", params));
	}

	/*
	 * 提交用户信息
	 */
	public void commitUserInfo() {

		String nickname = ed_nicknameofparents.getText().toString();
		String username = ed_nameofparents.getText().toString();
		String babyname = ed_nameofbaby.getText().toString();
		String email = ed_memail.getText().toString();
		// Checks run in a fixed order (email, nickname, surname, baby name, then province, city,
		// district) and stop at the first failure, so only one toast appears per tap.
		if ("".equals(email) || email == null) {
			Toast.makeText(this, "邮箱不能为空，请输入", Toast.LENGTH_SHORT).show();
			return;
		}

		if ("".equals(nickname) || nickname == null) {
			Toast.makeText(this, "昵称不能为空，请输入", Toast.LENGTH_SHORT).show();
			return;
		}

		if ("".equals(username) || username == null) {
			Toast.makeText(this, "姓名不能为空，请输入", Toast.LENGTH_SHORT).show();
			return;
		}

		if ("".equals(babyname) || babyname == null) {
			Toast.makeText(this, "宝宝姓名不能为空，请输入", Toast.LENGTH_SHORT).show();
			return;
		}

		// A region id of "0" counts as not chosen; the ids come from the fetched profile or from
		// the region callback.
		if ("0".equals(params.get("prov_id"))) {
			Toast.makeText(this, "请选择您的省份", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("0".equals(params.get("city_id"))) {
			Toast.makeText(this, "请选择您的城市", Toast.LENGTH_SHORT).show();
			return;
		}

		if ("0".equals(params.get("dist_id"))) {
			Toast.makeText(this, "请选择您所在地", Toast.LENGTH_SHORT).show();
			return;
		}

		// The nickname is written to userDetail before the request is sent, so it is kept locally
		// even if the server rejects the change.
		userDetail.setUserNick(nickname);
		try {
			// The four free-text fields are URL-encoded as UTF-8 and overwrite the unencoded
			// values seeded by initUserInfoCommand; UTF-8 is always supported by Java, so the
			// catch leaves params as they were only in theory.
			params.put("userEmail", URLEncoder.encode(email, "utf-8"));
			params.put("nickName", URLEncoder.encode(nickname, "utf-8"));
			params.put("userSurName", URLEncoder.encode(username, "utf-8"));
			params.put("babyName", URLEncoder.encode(babyname, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Log.d("params>", params.toString());
		// Uses the same completedListener as the fetch; the UserInputBean response class is what
		// lets the listener tell the submit result apart.
		PostAsyncTask task = new PostAsyncTask(this, UserInputBean.class,
				Constants.SERVER_ADDR, completedListener);
		task.execute(Utils.joinStringBuffer("userInfoInput", params));
	}

	/**
	 * Copies every submitted field from the fetched profile into params, so unchanged fields are
	 * resent as they are; it runs after each fetch and so replaces any edits made before the
	 * activity was resumed.
	 */
	public void initUserInfoCommand() {
		params.put("deviceType", getDeviceType());
		params.put("userId", getUserId_2());
		params.put("nickName", userDetail.getUserNick());
		params.put("sex", userDetail.getUserSex());
		params.put("koui_year", userDetail.getUserKouiYear());
		params.put("koui_mouth", userDetail.getUserKouiMouth());
		params.put("kouiDay", userDetail.getUserKouiDay());
		params.put("prov_id", userDetail.getProv_id());
		params.put("city_id", userDetail.getCity_id());
		params.put("dist_id", userDetail.getDist_id());
		params.put("babyName", userDetail.getBabyName());
		params.put("babySex", userDetail.getBabySex());
		params.put("babyKouiYear", userDetail.getBabyKouiYear());
		params.put("babyKouiMouth", userDetail.getBabyKouiMouth());
		params.put("babyDay", userDetail.getBabyKouiDay());
		params.put("userSurName", userDetail.getUserSurName());
		params.put("userEmail", userDetail.getUserEmail());
	}

	/**
	 * One shared listener serves every button; it chooses the action by view id.
	 */
	private void initBTNListner() {
		sbtn_back.setOnClickListener(clickListener);
		sbtn_commit.setOnClickListener(clickListener);
		sbtn_mom.setOnClickListener(clickListener);
		sbtn_papa.setOnClickListener(clickListener);
		sbtn_grand.setOnClickListener(clickListener);
		sbtn_baby_boy.setOnClickListener(clickListener);
		sbtn_baby_girl.setOnClickListener(clickListener);
		sbtn_head_picture.setOnClickListener(clickListener);
		btn_getimafromSD.setOnClickListener(clickListener);
		btn_getimafromcamera.setOnClickListener(clickListener);
		btn_getima_cancel.setOnClickListener(clickListener);
		ib_registerNum.setOnClickListener(clickListener);
		ib_modifypassword.setOnClickListener(clickListener);
		headimalayout.setOnClickListener(clickListener);
	}

	/*
	 * 设置爸妈身份的选择
	 */
	public void changeUserproperty(int parentsproperty) {
		// 0 selects mom, 1 papa and 2 grandparent; any other value leaves all three images
		// unchanged.
		switch (parentsproperty) {
		case 0:
			sbtn_mom.setImageResource(R.drawable.modifydata_parents_sel);
			sbtn_papa.setImageResource(R.drawable.modifydata_parents_no);
			sbtn_grand.setImageResource(R.drawable.modifydata_parents_no);
			break;
		case 1:
			sbtn_mom.setImageResource(R.drawable.modifydata_parents_no);
			sbtn_papa.setImageResource(R.drawable.modifydata_parents_sel);
			sbtn_grand.setImageResource(R.drawable.modifydata_parents_no);
			break;
		case 2:
			sbtn_mom.setImageResource(R.drawable.modifydata_parents_no);
			sbtn_papa.setImageResource(R.drawable.modifydata_parents_no);
			sbtn_grand.setImageResource(R.drawable.modifydata_parents_sel);
			break;
		}
	}

	/*
	 * 设置小孩性别的选择
	 */
	public void chageBabyproperty(int babyProperty) {
		// 0 marks the girl button and 1 the boy button; the click handler stores babySex "1" for
		// girl and "2" for boy.
		switch (babyProperty) {
		case 0:
			sbtn_baby_boy.setImageResource(R.drawable.modifydata_parents_no);
			sbtn_baby_girl.setImageResource(R.drawable.modifydata_parents_sel);
			break;
		case 1:
			sbtn_baby_boy.setImageResource(R.drawable.modifydata_parents_sel);
			sbtn_baby_girl.setImageResource(R.drawable.modifydata_parents_no);
			break;
		}
	}

	/*
	 * initDatas
	 */
	public void initUserDetail(UserDetail userDetail) {

		/* get sex */
		if (userDetail.getUserSex().equals("1")) {
			// Server sex code "1" maps to mom and "2" to papa, and any other value shows
			// grandparent, matching the codes the identity buttons store.
			changeUserproperty(0);
		} else if (userDetail.getUserSex().equals("2")) {
			changeUserproperty(1);
		} else {
			changeUserproperty(2);
		}

		/* get baby sex */
		if (userDetail.getBabySex().equals("1")) {
			// babySex "1" shows girl; every other value, including "2", shows boy.
			chageBabyproperty(0);
		} else {
			chageBabyproperty(1);
		}
		tv_accountofparents.setText(userDetail.getKikiName());

		// A phone value of "0" means no bound phone: the account label shows the account name and
		// the phone row keeps its layout visibility; otherwise the row is shown with the number.
		if (userDetail.getUserPhone().equals("0")) {
			tv_account_left.setText(userDetail.getKikiName());
		} else {
			ll_modifyuserphone.setVisibility(View.VISIBLE);
			tv_account_left.setText(userDetail.getUserPhone());
		}

		if ("".equals(userDetail.getUserNick())) {

			ed_nicknameofparents.setText("");
		} else {
			ed_nicknameofparents.setText(userDetail.getUserNick());
		}
		ed_nameofparents.setText(userDetail.getUserSurName());
		ed_nameofbaby.setText(userDetail.getBabyName());
		ed_memail.setText(userDetail.getUserEmail());
		// An empty nickname shows the placeholder text in the summary label while the edit box
		// stays empty.
		if ("".equals(userDetail.getUserNick())) {
			tv_nickname_left.setText("未填写");
		} else {
			tv_nickname_left.setText(userDetail.getUserNick());
		}

		// Money and fruit counts are shown as returned with a unit suffix, e.g. "12.5" becomes
		// "12.5元".
		tv_remainder_num.setText(userDetail.getUserMoney() + "元");
		tv_remainder_zhg.setText(userDetail.getUserGains() + "个");

		// The avatar must load before addViewList rebuilds the spinners; both read only the
		// fetched userDetail.
		showHeadIma(userDetail.getHeadPic());
		addViewList(userDetail);
	}

	/*
	 * 设置头像 (以Uri的形式显示本地图片)
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the content resolver cannot open the uri, and setImageBitmap then
		// receives null.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/*
	 * 从网络获取头像
	 */
	public void showHeadIma(String headStr) {
		// Empty, null and integer-looking strings are skipped; only other strings are handed to
		// mBitmapUtils for display.
		if (!"".equals(headStr) && headStr != null) {
			if (!Utils.isInteger(headStr)) {
				mBitmapUtils.display(sbtn_head_picture, headStr);
			}
		}
	}

	/*
	 * 从本地设置头像
	 */
	public void showHeadImaNow() {
		// Shows the just-uploaded local file and deletes it afterwards, so it must only run once
		// the upload has finished reading the file.
		Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(mPhotoFile));
		sbtn_head_picture.setImageBitmap(bitmap);
		mPhotoFile.delete();
	}

	/*
	 * addViewList
	 */
	public void addViewList(UserDetail userDetail) {
		// Every fetch rebuilds all nine spinners, so the old children are removed first to avoid
		// stacking a new spinner beside the previous one.
		for (LinearLayout layout : new LinearLayout[] { parentsyearLayout, parentsmonthLayout, parentsdayLayout,
				babyyearLayout, babymonthLayout, babydayLayout, provinceLayout, cityLayout, areaLayout }) {
			layout.removeAllViews(); // 每次 onResume 都会重新添加
		}

		parentsyearSpanner = new CommonSpanner(this,
				userDetail.getUserKouiYear(), width, parentsyearLayout.getId(),
				commonCallBack);
		parentsyearSpanner.setDatas(yearDatas);
		parentsyearLayout.addView(parentsyearSpanner);

		parentsmonthSpanner = new CommonSpanner(this,
				userDetail.getUserKouiMouth(), monthWidth,
				parentsmonthLayout.getId(), commonCallBack);
		parentsmonthSpanner.setDatas(monthDatas);
		parentsmonthLayout.addView(parentsmonthSpanner);

		parentsdaySpanner = new CommonSpanner(this,
				userDetail.getUserKouiDay(), monthWidth,
				parentsdayLayout.getId(), commonCallBack);
		// Year and month are parsed as integers here, so the profile must hold numeric strings;
		// the day spinner has to exist before setDayData fills it.
		mParentYear = Integer.parseInt(userDetail.getUserKouiYear());
		mParentMonth = Integer.parseInt(userDetail.getUserKouiMouth());
		setDayData(false);
		parentsdayLayout.addView(parentsdaySpanner);

		babyyearSpanner = new CommonSpanner(this,
				userDetail.getBabyKouiYear(), width, babyyearLayout.getId(),
				commonCallBack);
		babyyearSpanner.setDatas(yearDatas);
		babyyearLayout.addView(babyyearSpanner);

		babymonthSpanner = new CommonSpanner(this,
				userDetail.getBabyKouiMouth(), monthWidth,
				babymonthLayout.getId(), commonCallBack);
		babymonthSpanner.setDatas(monthDatas);
		babymonthLayout.addView(babymonthSpanner);

		babydaySpanner = new CommonSpanner(this, userDetail.getBabyKouiDay(),
				monthWidth, babydayLayout.getId(), commonCallBack);
		mBabyYear = Integer.parseInt(userDetail.getBabyKouiYear());
		mBabyMonth = Integer.parseInt(userDetail.getBabyKouiMouth());
		setDayData(true);
		babydayLayout.addView(babydaySpanner);
		
		provinceSpanner = new CommonSelectSpanner(this,
				getProvinceNameById(userDetail.getProv_id()), textwidth,
				provinceLayout.getId(), selectCallBack);
		// Before opening the province popup, the city and area lists are rebuilt from the stored
		// ids; the popup opens only when there is at least one province name.
		View provinceEdit = provinceSpanner.findViewById(R.id.spanner_edit);
		provinceEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The outer class's userDetail is used because these ids change as the user picks
				// regions, unlike the parameter captured when the spinner was built.
				getCityArrays(ModifyDataActivity.this.userDetail.getProv_id(), null);
				getAreaArrays(ModifyDataActivity.this.userDetail.getCity_id(), null);	
				provinceSpanner.setDatas(provinceDatas);	
				if(!provinceDatas.isEmpty()){
					provinceSpanner.popupWindwShowing();	
				}
			}
		});
		provinceLayout.addView(provinceSpanner);
				

				
		citySpanner = new CommonSelectSpanner(this,
				getCityNameById(userDetail.getCity_id()), textwidth,
				cityLayout.getId(), selectCallBack);
		View cityEdit = citySpanner.findViewById(R.id.spanner_edit);
		// The city popup uses the cityDatas built for the current province and first refreshes the
		// areas of the stored city.
		cityEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAreaArrays(ModifyDataActivity.this.userDetail.getCity_id(), null);
				citySpanner.setDatas(cityDatas);
				if(!cityDatas.isEmpty()){
					citySpanner.popupWindwShowing();
				}
			}
		});
		cityLayout.addView(citySpanner);

		// Spinner text comes from id-to-name lookups, which yield null when the id is not in the
		// local lists.
		areaSpanner = new CommonSelectSpanner(this,
				getAreaNameById(this.userDetail.getDist_id()), textwidth,
				areaLayout.getId(), selectCallBack);
		View areaEdit = areaSpanner.findViewById(R.id.spanner_edit);
		// The area popup shows areaDatas as last rebuilt by a province or city change or by an
		// earlier popup.
		areaEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaSpanner.setDatas(areaDatas);
				if(!areaDatas.isEmpty()){
					areaSpanner.popupWindwShowing();
				}
			}
		});
		areaLayout.addView(areaSpanner);

	}

	private void initLocalDatas() {
		// Reads the three raw resources as UTF-8 text and parses them with ModelImpl into the
		// province, city and area lists.
		InputStream provis = getResources().openRawResource(R.raw.province);
		InputStream cityis = getResources().openRawResource(R.raw.city);
		InputStream areais = getResources().openRawResource(R.raw.city_area);

		try {
			ModelImpl provinceMode = new ModelImpl(ProvinceData.class);
			provinceLists = ((ProvinceData) provinceMode.doParser(IOUtils
					.toString(provis, "utf-8"))).getProvinceList();
			
			ModelImpl cityMode = new ModelImpl(CityData.class);
			cityLists = ((CityData) cityMode.doParser(IOUtils.toString(cityis,
					"utf-8"))).getCityList();
			
			ModelImpl areaMode = new ModelImpl(AreaData.class);
			areaLists = ((AreaData) areaMode.doParser(IOUtils.toString(areais,
					"utf-8"))).getAreaList();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(provis);
			IOUtils.closeQuietly(cityis);
			IOUtils.closeQuietly(areais);
		}
	}

	public void setDayData(boolean isBaby) {
		// Months 1, 3, 5, 7, 8, 10 and 12 use dayinSolarMonth, month 2 uses a February array, and
		// every other value uses dayinLunarMonth.
		if (!isBaby) {
			if (mParentMonth == 1 || mParentMonth == 3 || mParentMonth == 5
					|| mParentMonth == 7 || mParentMonth == 8
					|| mParentMonth == 10 || mParentMonth == 12) {
				parentsdaySpanner.setDatas(dayinSolarMonth);
			} else if (mParentMonth == 2) {
				// Gregorian leap rule: 2024 and 2000 are leap years (divisible by 4, or by 400),
				// while 1900 is not (divisible by 100 but not by 400).
				if ((mParentYear % 4 == 0 && mParentYear % 100 != 0)
						|| mParentYear % 400 == 0) {
					// 闰年
					parentsdaySpanner.setDatas(dayinLeapYearFebruary);
				} else {
					// 平年
					parentsdaySpanner.setDatas(dayinNonleapYearFebruary);
				}
			} else {
				parentsdaySpanner.setDatas(dayinLunarMonth);
			}
		} else {
			if (mBabyMonth == 1 || mBabyMonth == 3 || mBabyMonth == 5
					|| mBabyMonth == 7 || mBabyMonth == 8 || mBabyMonth == 10
					|| mBabyMonth == 12) {
				babydaySpanner.setDatas(dayinSolarMonth);
			} else if (mBabyMonth == 2) {
				// Same rule for the baby's birthday; the parent and baby branches differ only in
				// the fields and spinner they use.
				if ((mBabyYear % 4 == 0 && mBabyYear % 100 != 0)
						|| mBabyYear % 400 == 0) {
					// 闰年
					babydaySpanner.setDatas(dayinLeapYearFebruary);
				} else {
					// 平年
					babydaySpanner.setDatas(dayinNonleapYearFebruary);
				}
			} else {
				babydaySpanner.setDatas(dayinLunarMonth);
			}
		}
	}
	
	
	/**
	 * Rebuilds the province names in list order, then the cities and areas for the stored ids;
	 * called on each fetch before the spinners are built, so the popups have data.
	 */
	private void reflashDatas(){
		provinceDatas.clear();
		Iterator<Province> proiterator = provinceLists.iterator();
		while(proiterator.hasNext()){				
			Province province = proiterator.next();
	        provinceDatas.add(province.getProvinceName());
	        
		}
		getCityArrays(userDetail.getProv_id(), null);
		getAreaArrays(userDetail.getCity_id(), null);

	}
	
	/**
	 * Linear scan returning the first matching name, or null when no province has this id; the id
	 * itself must be non-null because equals is called on it.
	 */
	private String getProvinceNameById(String provinceId){
		String privinceName = null;
		Iterator<Province> iterator = provinceLists.iterator();
		while (iterator.hasNext()) {
			Province province = iterator.next();
			if (provinceId.equals(province.getId())) {
				privinceName = province.getProvinceName();
				break;
			}
		}
		return privinceName;
	}

	
	/**
	 * Same first-match scan over cities; returns null for an unknown id.
	 */
	private String getCityNameById(String cityId){
		String cityName = null;
		Iterator<City> iterator = cityLists.iterator();
		while (iterator.hasNext()) {
			City city = iterator.next();
			if (cityId.equals(city.getId())) {
				cityName = city.getCityName();
				break;
			}
		}
		return cityName;
	}
	
	/**
	 * Same first-match scan over areas, returning the district name.
	 */
	private String getAreaNameById(String areaId){
		String areaName = null;
		Iterator<Area> iterator = areaLists.iterator();
		while (iterator.hasNext()) {
			Area area = iterator.next();
			if (areaId.equals(area.getId())) {
				areaName = area.getDistrictName();
				break;
			}
		}
		return areaName;
	}
	
	
	/**
	 * Reverse lookup by exact name; returns null when no province has that name.
	 */
	private String getProvinceIdByName(String provinceName) {
		String provinceId = null;
		Iterator<Province> proiterator = provinceLists.iterator();		
		while(proiterator.hasNext()){				
			Province province = proiterator.next();
			if(provinceName.equals(province.getProvinceName())){
				provinceId = province.getId();
				break;
			}
		}
		return provinceId;
	}
	
	/**
	 * Clears areaDatas as well, so callers rebuild areas after changing the province; a null id
	 * switches to matching by name.
	 */
	private void getCityArrays(String provinceId, String provinceName){
		cityDatas.clear();
		areaDatas.clear();
		Iterator<City> cityiterator = cityLists.iterator();	
		if( provinceId == null ){ 
			while(cityiterator.hasNext()){
				City city = cityiterator.next();
				// The name is resolved to an id again for every city; it must match a loaded
				// province because the result is dereferenced.
				if(getProvinceIdByName(provinceName).equals(city.getPID())){
					cityDatas.add(city.getCityName());
				}

			}

		}else{
			while(cityiterator.hasNext()){
				City city = cityiterator.next();
				if(provinceId.equals(city.getPID())){
					cityDatas.add(city.getCityName());
				}

			}
		}

	}
	
	/**
	 * When two cities share a name, the first one in the list wins.
	 */
	private String getCityIdByName(String cityName){
		String cityId = null;
		Iterator<City> cityiterator = cityLists.iterator();	
		while(cityiterator.hasNext()){
			City city = cityiterator.next();
			if(cityName.equals(city.getCityName())){
				cityId = city.getId();
				break;
			}
		}
		return cityId;
	}
	
	
	/**
	 * Same pattern as getCityArrays: a null cityId means cityName is resolved to an id for each
	 * area.
	 */
	private void getAreaArrays(String cityId, String cityName){		
		areaDatas.clear();
		Iterator<Area> iterator = areaLists.iterator();
		if( cityId == null ){ 
			while(iterator.hasNext()){
				Area area = iterator.next();
				if(getCityIdByName(cityName).equals(area.getCID())){
					areaDatas.add(area.getDistrictName());
				}
			}
		}else{
			while(iterator.hasNext()){
				Area area = iterator.next();
				if(cityId.equals(area.getCID())){
					areaDatas.add(area.getDistrictName());
				}			
			}
		}
	}
	
	/**
	 * First area with this exact name wins, so duplicate district names resolve to the earliest
	 * entry.
	 */
	private String getAreaIdByName(String areaName){
		String areaId = null;
		Iterator<Area> areaiterator = areaLists.iterator();	
		while(areaiterator.hasNext()){
			Area area = areaiterator.next();
			if(areaName.equals(area.getDistrictName())){
				areaId = area.getId();
				break;
			}			
		}
		return areaId;
	}


	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modifydata_back:
				// The top back button mirrors onBackPressed: it closes the open avatar panel
				// before finishing the activity.
				if (headimalayout.getVisibility() == View.VISIBLE) {
					headimalayout.setVisibility(View.GONE);
				} else {
					finish();
				}
				break;
			case R.id.modifyuserdata_head_picture:
				showHeadPictureLL(true);
				break;
			case R.id.modifyusedata_registerNum:// 注册手机号
				Intent in = new Intent();
				// A phone other than "0" opens the account update screen; "0" opens the phone
				// binding screen.
				if (!userDetail.getUserPhone()
						.equals("0")) {
					in.setClass(ModifyDataActivity.this, UserUpdateAccountActivity.class);
				} else {
					in.setClass(ModifyDataActivity.this, BindUserAcountActivity.class);
				}
				startActivity(in);

				break;
			case R.id.modifydata_modifypassword:// 修改密码
				Intent inte = new Intent(ModifyDataActivity.this,
						UserUpdatePsdActivity.class);
				startActivity(inte);

				break;
			case R.id.modifydata_mom_btn: // 设置妈妈的身份
				// Each identity button stores its server code in params and updates the images:
				// mom "1", papa "2", grandparent "3".
				params.put("sex", "1");
				changeUserproperty(0);
				break;
			case R.id.modifydata_papa_btn: // 设置爸爸的身份
				params.put("sex", "2");
				changeUserproperty(1);
				break;
			case R.id.modifydata_grand_btn: // 设置爷爷奶奶的身份
				params.put("sex", "3");
				changeUserproperty(2);
				break;
			case R.id.modifydata_baby_boy: // 设置宝宝的性别为男孩
				params.put("babySex", "2");
				chageBabyproperty(1);
				break;
			case R.id.modifydata_baby_girl: // 设置宝宝的性别为女孩
				params.put("babySex", "1");
				chageBabyproperty(0);
				break;
			case R.id.modifydata_commit_btn: // 提交个人信息的修改
				commitUserInfo();
				break;
			// Tapping the panel background closes it without choosing a source.
			case R.id.modifydata_picture_select_ll:
				showHeadPictureLL(false);
				break;
			case R.id.modifydata_getima_from_sd:
				showHeadPictureLL(false);
				// The file name comes from the thread's CPU time in milliseconds; the uri points
				// the album or camera at this file.
				mPhotoFile = new File(Constants.BOOK_PATH,
						SystemClock.currentThreadTimeMillis() + ".jpg");
				mPhotoUri = Uri.fromFile(mPhotoFile);
				getPictureFromAlbum();
				break;
			case R.id.modifydata_getima_from_camera:
				showHeadPictureLL(false);
				mPhotoFile = new File(Constants.BOOK_PATH,
						SystemClock.currentThreadTimeMillis() + ".jpg");
				mPhotoUri = Uri.fromFile(mPhotoFile);
				getPictureFromCamera();
				break;
			case R.id.modifydata_getima_from_cancel:
				showHeadPictureLL(false);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * rewriter onCallBackListener
	 */
	private CommonSpanner.OnCallBackListener commonCallBack = new CommonSpanner.OnCallBackListener() {
		@Override
		public void onCompleted(Map<String, Object> results) {
			int layout = (Integer) results.get("layoutId");
			int selIndex = (Integer) results.get("selIndex");
			String selValue = results.get("selValue").toString();
			switch (layout) {
			case R.id.modifydata_parents_year_layout:
				// Changing the year or month updates the stored number and refreshes the day list,
				// e.g. month 2 with year 2023 switches to the non-leap February days.
				mParentYear = Integer.parseInt(selValue);
				parentsyearSpanner.setEditTextSelect(selIndex);
				parentsyearSpanner.dismiss();
				params.put("koui_year", selValue);
				userDetail.setUserKouiYear(selValue);
				setDayData(false);
				break;

			case R.id.modifydata_parents_month_layout:
				// Changing the month or the year refreshes the day list.
				mParentMonth = Integer.parseInt(selValue);
				parentsmonthSpanner.setEditTextSelect(selIndex);
				parentsmonthSpanner.dismiss();
				params.put("koui_mouth", selValue);
				userDetail.setUserKouiMouth(selValue);
				setDayData(false);
				break;

			// A day change only stores the value, because it does not affect the length of any
			// list.
			case R.id.modifydata_parents_day_layout:
				parentsdaySpanner.setEditTextSelect(selIndex);
				parentsdaySpanner.dismiss();
				params.put("kouiDay", selValue);
				userDetail.setUserKouiDay(selValue);
				break;

			case R.id.modifydata_baby_year_layout:
				mBabyYear = Integer.parseInt(selValue);
				babyyearSpanner.setEditTextSelect(selIndex);
				babyyearSpanner.dismiss();
				params.put("babyKouiYear", selValue);
				userDetail.setBabyKouiYear(selValue);
				setDayData(true);
				break;

			case R.id.modifydata_baby_month_layout:
				// The day list is refreshed before the month spinner updates; the order has no
				// effect because setDayData touches only the day spinner.
				mBabyMonth = Integer.parseInt(selValue);
				setDayData(true);
				babymonthSpanner.setEditTextSelect(selIndex);
				babymonthSpanner.dismiss();
				params.put("babyKouiMouth", selValue);
				userDetail.setBabyKouiMouth(selValue);
				break;

			case R.id.modifydata_baby_day_layout:
				babydaySpanner.setEditTextSelect(selIndex);
				babydaySpanner.dismiss();
				params.put("babyDay", selValue);
				userDetail.setBabyKouiDay(selValue);
				break;
			}
		}
	};


	/**
	 * rewriter SelectOnCallBackListener
	 */
	private CommonSelectSpanner.SelectOnCallBackListener selectCallBack = new CommonSelectSpanner.SelectOnCallBackListener() {
		@Override
		public void onCompleted(Map<String, Object> results) {
			int layout = (Integer) results.get("layoutId");
			int selIndex = (Integer) results.get("selIndex");
			String selValue = results.get("selValue").toString();
			switch (layout) {
			case R.id.modifydata_province_layout:
				provinceSpanner.setEditTextSelect(selIndex);
				provinceSpanner.dismiss();				
				// Rebuilds the cities of the chosen province by name, then the areas of its first
				// city when one exists.
				getCityArrays(null, selValue);
                if (!cityDatas.isEmpty()) {
                    getAreaArrays(null, cityDatas.get(0));
                }

                String provId = getProvinceIdByName(selValue);
                params.put("prov_id", provId);
                userDetail.setProv_id(provId);

                // With no cities the city text is cleared and "-1" is stored, which differs from
                // the "0" that commitUserInfo checks for.
                if( cityDatas.isEmpty() ){
                	citySpanner.clearText();
                	params.put("city_id", "-1");
                	userDetail.setCity_id("");
                	
                }else{
                	// E.g. a province with cities [A, B] defaults to A, stores A's id, and shows A
                	// in the city spinner.
                	String cityName = cityDatas.get(0);
                    String cityId = getCityIdByName(cityName);
                    params.put("city_id", cityId);
                    userDetail.setCity_id(cityId);
                    citySpanner.setDefaultText(cityName);
                    
                }
                
                // The area default follows the first entry of the rebuilt areaDatas, or is cleared
                // with "-1" when the list is empty.
                if( areaDatas.isEmpty() ){
                	areaSpanner.clearText();
                	params.put("dist_id", "-1");
                	userDetail.setDist_id("");
                	
                }else{
                	String areaName = areaDatas.get(0);
                    String areaId = getAreaIdByName(areaName);
                    params.put("dist_id", areaId);
                    userDetail.setDist_id(areaId);
                    areaSpanner.setDefaultText(areaName);
                    
                }
				break;
			case R.id.modifydata_city_layout:
				citySpanner.setEditTextSelect(selIndex);
				citySpanner.dismiss();
				// A city choice rebuilds only the areas; the province stays as it was.
				getAreaArrays(null, selValue);
                String cityId = getCityIdByName(selValue);
                params.put("city_id", cityId);
                userDetail.setCity_id(cityId);
                
                if( areaDatas.isEmpty() ){
                	areaSpanner.clearText();
                	params.put("dist_id", "-1");
                	userDetail.setDist_id("");
                	
                }else{
                	String areaName = areaDatas.get(0);
                    String areaId = getAreaIdByName(areaName);
                    params.put("dist_id", areaId);
                    userDetail.setDist_id(areaId);
                    areaSpanner.setDefaultText(areaName);
                    
                }
				break;	
				
			case R.id.modifydata_area_layout:
				areaSpanner.setEditTextSelect(selIndex);
				areaSpanner.dismiss();
				// The district id is found by name, so duplicate district names resolve to the
				// first match in the list.
				String distId = getAreaIdByName(selValue);
				params.put("dist_id", distId);
                userDetail.setDist_id(distId);
				break;
			

			}
		}
	};

	private PostAsyncTask.OnHttpCompletedListener completedListener = new PostAsyncTask.OnHttpCompletedListener() {
		@Override
		public void onCompleted(IData data) {
			// Fetch and submit responses share this listener and are told apart by type.
			if (data instanceof UserBean) {
				userDetail = ((UserBean) data).getDetail();
				if (userDetail != null) {
					// Order matters: region names are prepared first, the views are then filled
					// and spinners rebuilt, and only then is params seeded from the new profile.
					reflashDatas();
					initUserDetail(userDetail);
					initUserInfoCommand();
				}
			} else if (data instanceof UserInputBean) {
				// After a submit, the server's result note is shown whatever its outcome.
				UserInputBean bean = (UserInputBean) data;
				if (bean != null) {
					Toast.makeText(ModifyDataActivity.this, 
							bean.getResultNote(), Toast.LENGTH_SHORT).show();
				}

			}
		}
	};
	

	public void getPictureFromCamera() {
		// EXTRA_OUTPUT makes the camera write the full image to mPhotoFile; the result goes to the
		// crop step under CAMERA_RESULT.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CAMERA_RESULT);
	}

	public void getPictureFromAlbum() {
		// Asks for any image with 1:1 crop extras at 160 x 160, and return-data true so the
		// cropped bitmap comes back in the "data" extra.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, CAMERA_FIX);
	}

	private void startPhotoZoom(Uri uri) {
		// Crops the camera image in place: output is the same uri, and return-data false means the
		// result arrives as the file, not as an extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CAMERA_FIX);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled; a cancelled pick, capture or crop does nothing.
		switch (requestCode) {
		case CAMERA_FIX:
			if (resultCode == RESULT_OK) {
				// When a bitmap comes back, it is written as JPEG at quality 100 to a new file
				// that replaces mPhotoFile; otherwise the current mPhotoFile, such as the crop
				// output, is what gets uploaded.
				Bitmap bitmap = intent.getParcelableExtra("data");
				if (bitmap != null) {
					mPhotoFile = new File(Constants.BOOK_PATH,
							SystemClock.currentThreadTimeMillis() + ".jpg");
					mPhotoUri = Uri.fromFile(mPhotoFile);
					// 创建 FileOutputStream 对象
					BufferedOutputStream os;
					try {
						if (!mPhotoFile.exists()) {
							mPhotoFile.createNewFile();
						}
						os = new BufferedOutputStream(new FileOutputStream(
								mPhotoFile));
						// 将图片以JPEG格式压缩写入文件
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// The upload runs even when no bitmap was returned, using whichever file
				// mPhotoFile holds.
				upLoadHeadPic();
			}
			break;

		case CAMERA_RESULT:
			if (resultCode == RESULT_OK) {
				// A successful capture goes on to the crop, whose result comes back under
				// CAMERA_FIX and ends in the upload.
				startPhotoZoom(mPhotoUri);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Upload task whose reply is parsed with the class passed in; it updates the avatar only on a
	 * successful reply.
	 */
	class HeadPicUploadTask extends UploadAsyncTask {
		public HeadPicUploadTask(Context context, Class<?> clazz, String url) {
			super(context, clazz, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = doParser(result);
			if (data != null && data instanceof HeadPicBean) {
				HeadPicBean headPicBean = (HeadPicBean) data;
				// A result of "0" shows the local file as the new avatar and deletes it; any other
				// result leaves the file on disk and the old avatar shown.
				if (headPicBean.getResult().equals("0")) {
					showHeadImaNow();
				}

			}
		}
	}

	/**
	 * Sends device type, user id and the file path as the task's three arguments; nothing is sent
	 * when no file has been chosen.
	 */
	private void upLoadHeadPic() {

		HeadPicUploadTask uploadTask = new HeadPicUploadTask(this,
				HeadPicBean.class, Constants.SERVER_ADDR_UPLOAD);
		if (mPhotoFile != null) {
			String photoPath = mPhotoFile.toString();
			if (photoPath != null && !photoPath.equals("")) {
				uploadTask.execute(getDeviceType(), getUserId_2(), photoPath);
			}

		}
	}
}
