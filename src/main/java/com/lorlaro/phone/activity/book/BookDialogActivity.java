/*
 * Shows a purchase dialog for one book, passed in the launching intent under "bookContentKey". It
 * offers four ways to pay: account balance, zhifubao, a mobile-billing SDK, and a zhihuiguo
 * exchange, plus a row of VIP offers. On creation it fires two async requests, "bookDetail" and
 * "payPageList", whose responses decide which pay buttons appear and which VIP buttons are built.
 * Ordering goes through "bookOrder"; the returned order number is then either handed to the SDK or
 * opened as a payment page. In the page case, "orderStatus" is re-polled every 3 seconds through
 * mHandler until the server reports status "2".
 */
package com.lorlaro.phone.activity.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evnefen.dmbillsdk.BillingListener;
import cn.evnefen.dmbillsdk.PricingPoint;

import com.lorlaro.chinamobile.IAPHandler;
import com.lorlaro.chinamobile.IAPListener;
import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.GetAsyncTask;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.book.BookOrderBean;
import com.lorlaro.model.book.BooksContentDetail;
import com.lorlaro.model.book.BooksDetailBean;
import com.lorlaro.model.book.VIPBean;
import com.lorlaro.model.book.VIPListData;
import com.lorlaro.model.book.VIPPayResultData;
import com.lorlaro.model.book.VIPPayResultEntity;
import com.lorlaro.model.book.ZFBPayResultData;
import com.lorlaro.model.book.ZFBPayResultEntity;
import com.lorlaro.model.market.MarketInfo;
import com.lorlaro.phone.BookApplication;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.activity.zhgy.ZhgExchangeActivity;
import com.lorlaro.phone.activity.zhgy.ZhgyActivity;
import com.lorlaro.phone.dialog.AlertDialogActivity;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ImageButtonExt;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.Purchase;

import torsalor.activity.TorsalorActivity;

@SuppressLint("HandlerLeak")
public class BookDialogActivity extends BaseDialogActivity {

	@ViewInject(R.id.book_dialog_black_layout)
	private RelativeLayout book_dialog_black_layout;
	@ViewInject(R.id.book_dialog_pay_layout)
	private LinearLayout book_dialog_pay_layout;
	@ViewInject(R.id.book_vip_con)
	private LinearLayout mBookVipCon;//vip
	@ViewInject(R.id.price_btn)
	private ImageButton bookPayButton;//支付按钮
	@ViewInject(R.id.zhihuiguo_btn)
	private ImageButton book_dialog_pay_zhihuiguo_button;//智慧果兑换按钮
	@ViewInject(R.id.get_zhihuiguo_btn)
	private ImageButton getZhiHuiGuoButton;//获取智慧果按钮
	@ViewInject(R.id.book_dialog_pay_layout_close)
	private Button book_dialog_pay_layout_close; //关闭 
	@ViewInject(R.id.book_dialog_pay_yue_button)
	private Button book_dialog_pay_yue_button;//余额支付按钮
	@ViewInject(R.id.book_dialog_pay_dx_button)
	private Button book_dialog_pay_dx_button;//手机支付按钮
	@ViewInject(R.id.book_image)
	private ImageView bookDialogBookImage;//图书封面
	@ViewInject(R.id.book_title)
	private TextView dialogTitleName;//图书标题
	@ViewInject(R.id.category)
	private TextView bookDialogleibie;//类别
	@ViewInject(R.id.old_price)
	private TextView bookDialogyuanjia;//原价
	@ViewInject(R.id.book_intro)
	private TextView bookDialogJianjie;//简介
	@ViewInject(R.id.book_dialog_pay_zhifubao_button)
	private Button book_dialog_pay_zhifubao_button;//支付宝支付按钮
	
	/**
	 * Payment page URL from the last successful "bookOrder" response; openAlipay receives it as an
	 * argument, so this field only records it.
	 */
	private String zfbUrl = null; // 支付宝支付相关
	BooDialogUrlTask booThyyDownLoadTask;
	private Animation animation;
	private Animation backAnimation;
	/**
	 * Pay channels the "bookDetail" response allows; surePayButton turns them into button
	 * visibility.
	 */
	private String[] issuedTypeArray = null;
	/**
	 * Pricing mode for the balance and order requests. "0" is normal pricing, and onActivityResult
	 * replaces it with what BookJrtjDialogActivity returns. It must stay a numeric string because
	 * yuePay parses it with Integer.valueOf.
	 */
	private String mOther = "0";
	/**
	 * User id captured in onCreate; onResume compares it with the current one to decide whether to
	 * reload.
	 */
	private String userId = "0";
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static BookDialogActivity mSelf;
	
	/**
	 * Created on the first click of the dx button; while it is null, the billing SDK has not been
	 * initialised by this dialog.
	 */
	public IAPListener mListener;
	private BooksDetailBean booksDetailBean;
	private BooksContentDetail booksContentDetail;
	private BookOrderBean bookOrderBean;
	/**
	 * Order number used by getZfResult; while it is null, polling does nothing.
	 */
	private String mOrderNumber = null;

	/**
	 * Static, so one Purchase instance is reused by every dialog instance once created.
	 */
	public static Purchase mPurchase;// 唯一实例

	private String mPricePointId = null;
	/**
	 * Set by chinaMobilePay before getUrl. BooDialogUrlTask reads it to send the new order to the
	 * SDK instead of opening a page, then clears it.
	 */
	private boolean mIsChinaMobilePay = false;

	/* 中国移动SDK Handler */
	IAPHandler mIapHandler = new IAPHandler(this) {

		// 用于刷新计费返回结果
		@Override
		public void handleMessage(Message msg) {
			// Messages arrive from the IAPListener built with this handler. 10000 and 20000 start
			// the charge; 10001 and 20001 report the outcome.
			switch (msg.what) {
			case 10000:
				chinaMobilePay();
				break;
			case 10001:
				int resultId = (int) msg.arg1;
				// Only these three result codes count as success. Any other code leaves the dialog
				// open and nothing is refreshed.
				if (resultId == 102 || resultId == 104 || resultId == 1001) {
					// 计费成功
					checkChangePass();
					updateStatus();
					finish();
				}
				break;
			case 20000:
				chinaMobilePay();
				break;
			case 20001:
				// Unlike 10001, this path reports the order to the server before refreshing and
				// closing.
				notifyOrderState();
				checkChangePass();
				updateStatus();
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_dialog);
		mSelf = this;
		// Almost every method dereferences this without a null check, so the extra is required.
		booksContentDetail = (BooksContentDetail) getIntent().getSerializableExtra("bookContentKey");
		mBitmapUtils.configDefaultLoadingImage(R.drawable.book_dialog_yl_defaul);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.book_dialog_yl_defaul);
		// loadData is asynchronous, so booksDetailBean stays null until its response arrives. The
		// click handlers that need it check for that. setDatas uses only the intent data and can
		// run at once.
		loadData();
		getVIPList();
		setDatas();
		initButton();
		// Snapshot taken after the first load, for the comparison in onResume.
		userId = getUserId_2();
		book_dialog_black_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the dimmed background hides the pay panel; double taps are filtered out.
				if (!Utils.isFastDoubleClick()) {
					closeAnimate(null);
				}
			}
		});
		setButtonText();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the dialog, for example after a VIP purchase elsewhere, and
		// closes it for VIP users.
		if (isVipUser()) {
			ToastExt.makeText(BookDialogActivity.this, "您已经是VIP用户！",
					Toast.LENGTH_LONG).show();
			finish();
		}
		// Reloads only when the stored id was "2" and the current id differs. For example, stored
		// "2" and now "57" reloads and stores "57"; stored "0" never reloads.
		if (userId.equals("2")&&!getUserId_2().equals("2")) {
			loadData();
			setDatas();
			userId = getUserId_2();
		}
	}

	private void initButton() {
		bookPayButton.setOnClickListener(clickListener);
		getZhiHuiGuoButton.setOnClickListener(clickListener);
		book_dialog_pay_layout_close.setOnClickListener(clickListener);
		book_dialog_pay_yue_button.setOnClickListener(clickListener);// 余额支付
		book_dialog_pay_zhihuiguo_button.setOnClickListener(clickListener);
		book_dialog_pay_zhifubao_button.setOnClickListener(clickListener);// 支付宝
		book_dialog_pay_dx_button.setOnClickListener(clickListener);// 手机支付
	}

	private void setDatas() {
		if (bookDialogBookImage != null) {
			// The cover is fetched asynchronously; the text fields below are filled immediately
			// without waiting for it.
			GetAsyncTask getTask = new GetAsyncTask(this,booksContentDetail.getBookpic());
			getTask.setType(GetAsyncTask.TYPE_IMAGE);
			getTask.setOnHttpCompletedListener(new GetAsyncTask.OnHttpCompletedListener() {
				@Override
				public void onCompleted(Object data) {
					if (data != null) {
						bookDialogBookImage.setImageBitmap(Utils.createReflectedImage((Bitmap)data));
					} else {
						// A null download falls back to the bundled default cover, with the same
						// reflection effect applied.
						Utils utils = new Utils();
						bookDialogBookImage.setImageBitmap(Utils.createReflectedImage(utils.drawable2Bitmap(getResources().getDrawable(R.drawable.book_default_pic))));
					}
				}
			});
			getTask.execute();
			dialogTitleName.setText(booksContentDetail.getNamezh());
			bookDialogleibie.setText(booksContentDetail.getCateName());
			bookDialogyuanjia.setText((booksContentDetail.getPrice())+ "元");
			bookDialogJianjie.setMovementMethod(ScrollingMovementMethod.getInstance());
			bookDialogJianjie.setText(booksContentDetail.getIntroductionzh());
		}
	}
	
	/**
	 * 支付按钮赋值
	 * 
	 * @param array
	 */
	private void surePayButton(String[] array) {

		// Maps each entry of Constants.PAY to its index as a string, so issued type names can be
		// switched on by position. Only positions 0 and 1 have an effect.
		int length = Constants.PAY.length;
		Map<String, String> stringToPosition = new HashMap<String, String>();
		for (int i = 0; i < length; i++) {
			stringToPosition.put(Constants.PAY[i], "" + i);
		}

		// 默认隐藏支付宝和手机支付按钮
		book_dialog_pay_zhifubao_button.setVisibility(View.GONE);
		book_dialog_pay_dx_button.setVisibility(View.GONE);

		for (int i = 0; i < array.length; i++) {
			// Names not found in Constants.PAY are skipped.
			if (stringToPosition.get(array[i]) == null) {
				continue;
			}
			System.out.println("数据:" + array[i]);
			switch (Integer.valueOf(stringToPosition.get(array[i]))) {
			// 支付宝支付
			case 0:
				book_dialog_pay_zhifubao_button
						.setVisibility(View.VISIBLE);
				break;
			// 手机支付
			case 1:
				try {
					// The mobile button appears only for prices up to 13.9. For example, "9.9"
					// shows it and "15" does not. A missing or non-numeric price throws, and the
					// catch leaves it hidden.
					String p = booksDetailBean.getDetail().getNowPrice();
					float price = Float.valueOf(p);
					if (price <= 13.9) {
						book_dialog_pay_dx_button.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	}

	private void chinaMobilePay() {
		// getPriceId maps the current price to a billing point id; null means the price has no
		// billing point.
		mPricePointId = getPriceId(booksDetailBean.getDetail().getNowPrice());
		if (mPricePointId == null) {
			ToastExt.makeText(this, "支付失败,计费ID错误",
					Toast.LENGTH_LONG).show();
		} else {
			mIsChinaMobilePay = true;
			// Type 2 charges at once, using the current Unix time in seconds as the order id. Any
			// other type first creates a server order through getUrl, and the charge continues in
			// BooDialogUrlTask.
			if (MobilePayType == 2) {
				mobilePay(this, mPricePointId, System.currentTimeMillis() / 1000 + "");
			} else {
				getUrl();
			}
		}
	}

	/**
	 * 兑换智慧果
	 */
	public void zhgExchange() {
		/**
		 * 跳转到兑换界面，zhihuiguonum为图书所需智慧果数
		 */
		Intent in = new Intent(this, ZhgExchangeActivity.class);
		// Passes the zhihuiguo count this book needs and its id to the exchange screen.
		in.putExtra("zhihuiguonum", booksContentDetail.getGains());
		in.putExtra("zhihuiguobookid", booksContentDetail.getBookId());
		startActivity(in);
	}

	// 判断是否已经支付
	private boolean isPayed() {
		// Returns false and shows an alert when the detail's onlyType is 3. It returns true when
		// the detail has not loaded yet.
		boolean z = true;
		if (null != booksDetailBean && null != booksDetailBean.getDetail()) {
			if (Integer.valueOf(booksDetailBean.getDetail().getOnlyType()) == 3) {
				Intent intent = new Intent(this, AlertDialogActivity.class);
				intent.putExtra("dialog_title",getString(R.string.dialog_title));
				intent.putExtra("dialog_content",getString(R.string.payed_text));
				startActivity(intent);
				z = false;
			}
		}
		return z;
	}

	private boolean isTjBook(String buttonId) {
		boolean z = true;
		// onlyType 8 routes the choice through BookJrtjDialogActivity for result (request 1) and
		// returns false, so the caller skips its own payment step. The button id comes back in
		// onActivityResult.
		if (Integer.valueOf(booksContentDetail.getOnlyType()) == 8) {
			z = false;
			Intent intent = new Intent(this, BookJrtjDialogActivity.class);
			intent.putExtra("buttonId", buttonId);
			intent.putExtra("price", booksContentDetail.getPrice());
			intent.putExtra("nowPrice", booksContentDetail.getNowPrice());
			intent.putExtra("gains", booksContentDetail.getGains());
			startActivityForResult(intent, 1);
			OpenAnimate(null);
		}
		return z;
	}

	/**
	 * 余额支付
	 * 
	 * @param flag true按原价支付，false按现价支付
	 */
	private void yuePay(boolean flag) {

		/**
		 * 余额支付
		 */
		Intent intent = new Intent(this, PayBookDialogActivity.class);

		// With mOther "0", flag picks the original price (true) or the current price (false). Any
		// other mode sends the current price together with the zhihuiguo count.
		if (Integer.valueOf(mOther) == 0) {
			// 正常支付
			if (flag) {
				intent.putExtra("bookMoney", booksDetailBean.getDetail().getPrice());
			} else {
				intent.putExtra("bookMoney", booksDetailBean.getDetail().getNowPrice());

			}
		} else {

			intent.putExtra("bookMoney", booksDetailBean.getDetail().getNowPrice());
			intent.putExtra("bookZhg", booksDetailBean.getDetail().getGains());

		}
		// The book id and mode are sent in every case so PayBookDialogActivity can complete the
		// order.
		intent.putExtra("bookId", booksDetailBean.getDetail().getBookId());
		intent.putExtra("mOther", mOther);
		startActivity(intent);
	}

	// 点击购买按钮后执行的动作
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every branch first checks login or the pay switch. Several branches call
			// OpenAnimate, which toggles the pay panel shut because it is already open when these
			// buttons are visible.
			switch (v.getId()) {
			// 智慧果兑换
			case R.id.zhihuiguo_btn:
				if (checkLogin()) {
					zhgExchange();
				}
				break;

			// 购买按钮
			case R.id.price_btn:

				// Opens the pay panel only when the user is logged in and the book is not already
				// bought.
				if (checkLogin() && isPayed()) {
					OpenAnimate(null);
				}
				break;

			// 获取智慧果
			case R.id.get_zhihuiguo_btn:
				if (checkLogin()) {
					Intent i = new Intent(BookDialogActivity.this, ZhgyActivity.class);
					startActivity(i);
				}
				break;

			// 余额支付
			case R.id.book_dialog_pay_yue_button:
				// Without the pay-switch setting, every paid branch sends the user to
				// PaySwitchDialogActivity instead.
				if (!isPaySwitchSetting()) {
					Intent intent = new Intent(BookDialogActivity.this, PaySwitchDialogActivity.class);
					startActivity(intent);
					break;
				} else {
					// The balance flow reads prices from booksDetailBean, so it is refused until
					// "bookDetail" has loaded.
					if (booksDetailBean == null || booksDetailBean.getDetail() == null) {
						ToastExt.makeText(BookDialogActivity.this,"网络延迟，请求数据失败!", Toast.LENGTH_LONG).show();
						break;
					}
					// For onlyType 8 books, isTjBook opens the discount dialog instead, and
					// yuePay(true) runs later from onActivityResult.
					if (isTjBook("1")) {
						OpenAnimate(null);
						yuePay(false);
					}
				}

				break;

			// 支付宝支付
			case R.id.book_dialog_pay_zhifubao_button:
				if (!isPaySwitchSetting()) {
					Intent intent = new Intent(BookDialogActivity.this, PaySwitchDialogActivity.class);
					startActivity(intent);
					break;
				} else if (isTjBook("2")) {
					getUrl();
				}
				break;

			// 手机支付
			case R.id.book_dialog_pay_dx_button:
				if (!isPaySwitchSetting()) {
					Intent intent = new Intent(BookDialogActivity.this, PaySwitchDialogActivity.class);
					startActivity(intent);
					break;
				} else {
					if (booksDetailBean == null || booksDetailBean.getDetail() == null) {
						ToastExt.makeText(BookDialogActivity.this, "读取图书价格失败", Toast.LENGTH_LONG).show();
					} else if (mListener == null) {
						// The first click only initialises the SDK. The charge itself starts when
						// the handler receives 10000 or 20000, and later clicks call
						// chinaMobilePay directly.
						mListener = new IAPListener(BookDialogActivity.this, mIapHandler);
						// A Purchase instance is created only for pay type 1; otherwise mPurchase
						// may still be null when passed on.
						if (FullScreenActivity.MobilePayType == 1) {
							if (mPurchase == null) {
								mPurchase = Purchase.getInstance();
							}
						}
						initMobilePay(BookDialogActivity.this, mPurchase, mListener);
					} else {
						chinaMobilePay();
					}
				}
				// Runs even when the price check failed, closing the panel either way.
				OpenAnimate(null);
				break;

			// 关闭
			case R.id.book_dialog_pay_layout_close:
				OpenAnimate(null);
				break;
			default:
				break;
			}

		}
	};


	View.OnClickListener mBuyVipListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (checkLogin()) {
				if (!isPaySwitchSetting()) {
					Intent intent = new Intent(BookDialogActivity.this, PaySwitchDialogActivity.class);
					startActivity(intent);
					return;
				}
				Intent intent = new Intent(BookDialogActivity.this, IsVipPayDialogActivity.class);
				// The VIP type id stored as the button tag by initVip travels to the confirm
				// dialog and returns as "tagBack".
				intent.putExtra("tag", v.getTag().toString());
				startActivityForResult(intent, 1234);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled dialog, are ignored.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 1234) {
				// Request 1234 is the VIP confirm dialog; an empty tag means no purchase.
				String tag = data.getExtras().getString("tagBack");
				if (!TextUtils.isEmpty(tag)) {
					buyVIP(tag);
				}
			} else {
				Bundle bundle = data.getExtras();

				String buttonId = bundle.getString("buttonId");
				// Any other request code is treated as the BookJrtjDialogActivity result. It sets
				// the pricing mode before paying at the original price (button 1) or ordering
				// (button 2).
				mOther = bundle.getString("mOther");
				int buttonIdInt = Integer.valueOf(buttonId);
				switch (buttonIdInt) {
				case 1: // 余额支付
					yuePay(true);
					break;
				case 2: // 支付宝支付
					getUrl();
					break;
				default:
					break;
				}
			}
		}
	}

	// 调用动画效果
	@SuppressLint("NewApi")
	public void OpenAnimate(View view) {
		// Toggles the panel: it shows it with the drop-in animation when hidden, and hides it with
		// the slide-out animation when visible. The dimmed background follows each way.
		if (book_dialog_pay_layout.getVisibility() != View.VISIBLE) {
			// 给它设置显示状态为true
			book_dialog_pay_layout.setVisibility(View.VISIBLE);
			// 实例化动画效果
			animation = AnimationUtils.loadAnimation(this,
					R.anim.book_dialog_pay_inputodown);
			// 调用支付框背景动画
			backPayInputAnimate();
		} else {
			book_dialog_pay_layout.setVisibility(View.INVISIBLE);
			animation = AnimationUtils.loadAnimation(this,
					R.anim.book_dialog_pay_outdowntoup);
			// 调用支付框背景动画
			backPayOutputAnimate();
		}
		// 调用动画
		book_dialog_pay_layout.setAnimation(animation);
		book_dialog_pay_layout.startAnimation(animation);

	}

	/**
	 * Unlike OpenAnimate, this only hides, and does nothing when the panel is already hidden.
	 */
	public void closeAnimate(View view) {
		if (book_dialog_pay_layout.getVisibility() == View.VISIBLE) {
			book_dialog_pay_layout.setVisibility(View.INVISIBLE);
			animation = AnimationUtils.loadAnimation(this,
					R.anim.book_dialog_pay_outdowntoup);
			// 调用动画
			book_dialog_pay_layout.setAnimation(animation);
			book_dialog_pay_layout.startAnimation(animation);
			// 调用支付框背景动画
			backPayOutputAnimate();
		}
	}

	// 动画支付背景效果
	private void backPayInputAnimate() {
		// 给它设置显示状态为true
		book_dialog_black_layout.setVisibility(View.VISIBLE);
		backAnimation = AnimationUtils.loadAnimation(this,R.anim.alpha_anim_open);
		// 调用背景动画
		book_dialog_black_layout.setAnimation(backAnimation);
		book_dialog_black_layout.startAnimation(backAnimation);
	}

	private void backPayOutputAnimate() {
		book_dialog_black_layout.setVisibility(View.INVISIBLE);
		backAnimation = AnimationUtils.loadAnimation(this,
				R.anim.alpha_anim_close);
		// 调用背景动画
		book_dialog_black_layout.setAnimation(backAnimation);
		book_dialog_black_layout.startAnimation(backAnimation);
	}

	// 联网请求数据

	private void loadData() {
		Map<String, String> map = new HashMap<String, String>();

		// Sends device, user, category, book, brand, model and platform fields; the response is
		// handled in BooDialogEWMTask.
		map = setMap(getUserId_2(), booksContentDetail.getCateId(), booksContentDetail.getBookId());

		BooDialogEWMTask booThyyDownLoadTask = new BooDialogEWMTask(this,
				BooksDetailBean.class, Constants.SERVER_ADDR);

		booThyyDownLoadTask.execute(Utils.joinStringBuffer("bookDetail", map));

	}

	private Map<String, String> setMap(String userIdKey, String cate, String bookId) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		map.put("userId", userIdKey);
		map.put("cateId", cate);
		map.put("bookId", bookId);
		map.put("brandName", getBrand());
		map.put("modelName", getModel());
		// "2" is sent when isAliYunOS reports true, and "1" otherwise.
		map.put("isAli", (isAliYunOS() ? "2" : "1"));
		return map;
	}

	/**
	 * VIP购买
	 * @param typeId
	 */
	private void buyVIP(String typeId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		map.put("userId", getUserId_2());
		map.put("typeId", typeId);
		// VIP orders are requested with balance payment set to "0". The reply is handled as
		// VIPPayResultData in BooDialogUrlTask.
		map.put("balPay", "0");
		map.put("click_botton", "1");
		if (getMarketInfo() != null) {
			map.put("operId", getMarketInfo().getId());
		}
		// Stored in the field, so this is the task onDestroy cancels.
		booThyyDownLoadTask = new BooDialogUrlTask(this,
				VIPPayResultData.class, Constants.SERVER_ADDR);

		booThyyDownLoadTask.execute(Utils.joinStringBuffer("payPagePay", map));
	}

	/**
	 * 初始化 vip 列表
	 * @param vip
	 */
	private void initVip(ArrayList<VIPBean> vip) {
		if (vip != null && vip.size() > 0) {
			// All VIP buttons share one layout object. A width of 0 with weight 1 splits the row
			// evenly; three offers each take a third.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			for (VIPBean v : vip) {
				ImageButtonExt ib = new ImageButtonExt(this);
				ib.setScaleType(ImageView.ScaleType.FIT_XY);
				ib.setLayoutParams(lp);
				ib.setBackgroundResource(0);
				// The type id is kept as the tag so mBuyVipListener can tell which offer was
				// tapped.
				ib.setTag(v.getTypeId());
				ib.setOnClickListener(mBuyVipListener);
				mBitmapUtils.display(ib, v.getImgPath());
				mBookVipCon.addView(ib);
			}
		}
	}

	/**
	 * 获取VIP列表
	 */
	private void getVIPList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		BooDialogUrlTask booThyyDownLoadTask = new BooDialogUrlTask(this,
				VIPListData.class, Constants.SERVER_ADDR);
		booThyyDownLoadTask.execute(Utils.joinStringBuffer("payPageList", map));
	}

	/**
	 * 获取支付链接
	 */
	private void getUrl() {
		Map<String, String> map = new HashMap<String, String>();

		// The single-argument setMap adds mOther and, when available, the market operator id,
		// which the detail request leaves out.
		map = setMap(booksContentDetail.getBookId());
		BooDialogUrlTask booThyyDownLoadTask = new BooDialogUrlTask(this,
				BookOrderBean.class, Constants.SERVER_ADDR);
		booThyyDownLoadTask.execute(Utils.joinStringBuffer("bookOrder", map));
	}

	private void openAlipay(String url, String order) {
		mOrderNumber = order;// 获取订单号，用于订单查询
		Intent intent = new Intent(this, TorsalorActivity.class);
		// The order URL is opened in TorsalorActivity, and polling starts right away, while that
		// page is still in front.
		intent.setData(Uri.parse(url));
		intent.putExtra("showTopView", true);
		intent.putExtra("title", "购买图书");
		startActivity(intent);
		getZfResult();
	}

	private Map<String, String> setMap(String bookId) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		map.put("userId", getUserId_2());
		map.put("bookId", bookId);
		map.put("mOther", mOther);
		if (getMarketInfo() != null) {
			map.put("operId", getMarketInfo().getId());
		}
		return map;
	}
	
	private void getZfResult() {
		// With no order number there is no poll, and the 3-second cycle does not start.
		if (mOrderNumber != null) {
			Map<String, String> map = new HashMap<String, String>();
			map = setResultMap(mOrderNumber);
			PostAsyncTask zfbTask = new PostAsyncTask(this, ZFBPayResultData.class, Constants.SERVER_ADDR,
					mOnHttpCompletedListener);
			// Polling runs without a loading indicator, so repeated calls do not flash the UI.
			zfbTask.showLoading(false);
			zfbTask.execute(Utils.joinStringBuffer("orderStatus", map));
		}
	}
	
	private Map<String, String> setResultMap(String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		map.put("orderNumber", orderId);
		return map;
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 re-polls the order status; message 2 shows the book purchase success
			// dialog.
			case 1:
				getZfResult();
				break;
			case 2:
				Intent intent = new Intent(BookDialogActivity.this, BookEwmPaySuccessDialogActivity.class);
				intent.putExtra("bookId", booksContentDetail.getBookId());
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Set before a VIP order's payment page opens, so a successful poll updates VIP info instead
	 * of showing the book success dialog.
	 */
	boolean isVipBuy = false;
	PostAsyncTask.OnHttpCompletedListener mOnHttpCompletedListener = new PostAsyncTask.OnHttpCompletedListener() {

		@Override
		public void onCompleted(IData data) {
			if (data != null) {
				if (data instanceof ZFBPayResultData) {
					ZFBPayResultEntity result = ((ZFBPayResultData)data).getDetail();
					if (result != null) {
						String state = result.getStatus();
						// Only status "2" counts as paid. Any other status, or a missing detail,
						// schedules another poll 3 seconds later, which repeats until paid or
						// until onDestroy clears the handler.
						if ("2".equals(state)) {
							if (isVipBuy) {
								ToastExt.makeText(BookDialogActivity.this, "支付宝购买VIP成功", Toast.LENGTH_LONG).show();
								((BookApplication)getApplication()).updateVipInfo(result.getVipStime(), result.getVipEtime(), 1);
								finish();
							} else {
								mHandler.sendEmptyMessage(2);
							}
						} else {
							mHandler.sendEmptyMessageDelayed(1, 3000);
						}
					} else {
						mHandler.sendEmptyMessageDelayed(1, 3000);
					}
				} else if (data instanceof BookOrderBean) {
					// Reply to notifyOrderState. errCode "0" closes the dialog; any other code
					// sends the notification again immediately.
					if ("0".equals(((BookOrderBean)data).getErrCode())) {
						finish();
					} else {
						notifyOrderState();
					}
				}
			}
		}

	};

	/**
	 * 获取订单信息的AsyncTask
	 * 
	 */
	class BooDialogUrlTask extends PostAsyncTask {

		public BooDialogUrlTask(Context context, Class<?> cls, String urlPath) {
			super(context, cls, urlPath);
		}

		/**
		 * http获取成功后回调函数
		 * 
		 * @param result
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The raw response is parsed here. The parsed type tells which of the three requests
			// ("bookOrder", "payPageList" or "payPagePay") this reply belongs to.
			IData data = doParser(result);
			if (data != null) {
				if (data instanceof BookOrderBean) {
					bookOrderBean = (BookOrderBean) data;
					// Result "0" means the order exists; anything else shows the server note and
					// stops.
					if (bookOrderBean.getResult().equals("0")) {
						mOrderNumber = bookOrderBean.getDetail().getOrderNumber();
						zfbUrl = bookOrderBean.getDetail().getAliJumpPhone();
						// A pending SDK charge consumes the order number and clears the flag.
						// Otherwise the payment page is opened.
						if (mIsChinaMobilePay) {
							mobilePay(BookDialogActivity.this, mPricePointId, mOrderNumber, mPurchase, mListener);
							mIsChinaMobilePay = false;
						} else {
							openAlipay(zfbUrl, bookOrderBean.getDetail().getOrderNumber());
						}
						closeAnimate(null);
					} else {
						ToastExt.makeText(BookDialogActivity.this, bookOrderBean.getResultNote(),
								Toast.LENGTH_LONG).show();
					}
				} else if (data instanceof VIPListData) {
					ArrayList<VIPBean> vipList = ((VIPListData)data).getDetail();
					initVip(vipList);
				} else if (data instanceof VIPPayResultData) {
					VIPPayResultData ret = (VIPPayResultData)data;
					// Result "1" is a failure note. Otherwise, vipStatus "1" means VIP is already
					// active, so it is recorded and the dialog closes; any other status goes
					// through the payment page.
					if ("1".equals(ret.getResult())) {
						ToastExt.makeText(mContext, ret.getResultNote(), Toast.LENGTH_LONG).show();
					} else {
						VIPPayResultEntity entity = ret.getDetail();
						if (entity != null) {
							if ("1".equals(entity.getVipStatus())) {
								ToastExt.makeText(mContext, ret.getResultNote(), Toast.LENGTH_LONG).show();
								((BookApplication)getApplication()).updateVipInfo(entity.getVipStime(), entity.getVipEtime(), 1);
								finish();
							} else {
								isVipBuy = true;
								openAlipay(entity.getAliJumpPhone(), entity.getOrderNumber());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 获取图书信息的AsyncTask
	 * 
	 */
	class BooDialogEWMTask extends PostAsyncTask {

		public BooDialogEWMTask(Context context, Class<?> cls, String urlPath) {
			super(context, cls, urlPath);
		}

		/**
		 * http获取成功后回调函数
		 * 
		 * @param result
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = doParser(result);
			if (data != null) {
				if (data instanceof BooksDetailBean) {
					booksDetailBean = (BooksDetailBean) data;
					// Pay buttons are configured only when the detail is present; otherwise both
					// optional buttons keep their layout visibility.
					if (booksDetailBean.getDetail() != null && !"".equals(booksDetailBean.getDetail())) {
						issuedTypeArray = booksDetailBean.getDetail().getIssuedTypeArray();
						surePayButton(issuedTypeArray);
					}
				}
			}
		}
	}

	
	
	@Override
	protected void onDestroy() {
		// Removing pending messages ends the 3-second status polling when the dialog goes away.
		mHandler.removeCallbacksAndMessages(null);
		// Only the task stored by buyVIP is held in this field and cancelled.
		if (booThyyDownLoadTask != null) {
			booThyyDownLoadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		close(null);
	}

	@Override
	public void close(View view) {
		// Back first closes an open pay panel; a second back closes the dialog.
		if (book_dialog_pay_layout.getVisibility() == View.VISIBLE) {
			closeAnimate(null);
		} else {
			finish();
		}
	}
	
	private void setButtonText() {
		if (booksContentDetail != null) {
			
			String text;
			// 支付宝
			text = getString(R.string.pay_money_tips_alipay);
			// Each pay button's text is its string resource with "$" replaced by the current
			// price. For example, a price of "5" turns "$" into "5".
			book_dialog_pay_zhifubao_button.setText(text.replace("$", booksContentDetail.getNowPrice()));
			// 余额
			text = getString(R.string.pay_money_tips_account);
			book_dialog_pay_yue_button.setText(text.replace("$", booksContentDetail.getNowPrice()));
			// 手机支付
			text = getString(R.string.pay_money_tips_mobile);
			book_dialog_pay_dx_button.setText(text.replace("$", booksContentDetail.getNowPrice()));
			getString(R.string.pay_money_tips_zhihuiguo);
		}
	}
	
	private void updateStatus() {
		// Broadcasts the book id so other screens listening for Constants.BookFragmentRefresh can
		// refresh it.
		Intent intent = new Intent(Constants.BookFragmentRefresh);
		intent.putExtra("bookId", booksContentDetail.getBookId());
		sendBroadcast(intent);
	}
	
	private void notifyOrderState() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", getDeviceType());
		// Reports a completed external payment for a book (isBook "1", payId "20"). The user and
		// book ids are DES-encrypted by Utils.encryptDES with a fixed key.
		params.put("payId", "20");
		params.put("isBook", "1");//商品类型：图书
		params.put("userId", Utils.encryptDES(getUserId_2(), "CHANGEME"));
		params.put("buyId", Utils.encryptDES(booksContentDetail.getBookId(), "CHANGEME"));
		MarketInfo mi = getMarketInfo();
		if (mi != null) {
			params.put("operId", mi.getId());
		}
		// The reply comes back as BookOrderBean to mOnHttpCompletedListener, which either closes
		// the dialog or resends this report.
		PostAsyncTask task = new PostAsyncTask(this, BookOrderBean.class, Constants.SERVER_ADDR);
		task.setOnHttpCompletedListener(mOnHttpCompletedListener);
		task.execute(Utils.joinStringBuffer("otherPayCallBack", params));
	}

	/**
	 * Billing callbacks; only a completed charge has an effect, while cancel, init and error are
	 * left empty.
	 */
	private class MyBillingListener implements BillingListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(PricingPoint point) {
			// Same sequence as handler message 20001, except the dialog is not closed.
			notifyOrderState();
			checkChangePass();
			updateStatus();
		}

		@Override
		public void onCompleteInit() {

		}

		@Override
		public void onError(String error) {

		}

	}
}
