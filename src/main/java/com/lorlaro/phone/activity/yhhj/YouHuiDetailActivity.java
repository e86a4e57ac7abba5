/*
 * Shows a discounted book bundle in a dialog and sells it through several payment routes. onCreate
 * reads the category id from the intent and posts a "packageDetail" request; IndexListTask then
 * fills in the title, prices, book count, covers and poster, and decides which payment buttons are
 * visible. Tapping the pay button slides in a payment panel over a dimmed layer. The balance route
 * hands off to PayBookDialogActivity, while the zhifubao and carrier routes first post
 * "packageOrder" through BooDialogUrlTask to get an order number. The zhifubao route then polls
 * "orderStatus" every 3 seconds through mHandler, and carrier results arrive on mIapHandler, which
 * reports success with "otherPayCallBack"; packageList, cateId, mOrderNum and mIsChinaMobilePay
 * carry state between these steps.
 */
package com.lorlaro.phone.activity.yhhj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.lorlaro.model.book.ZFBPayResultData;
import com.lorlaro.model.book.ZFBPayResultEntity;
import com.lorlaro.model.market.MarketInfo;
import com.lorlaro.model.yhhj.BookList;
import com.lorlaro.model.yhhj.Detail;
import com.lorlaro.model.yhhj.PackageDetailBean;
import com.lorlaro.model.yhhj.PackageList;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.FullScreenActivity;
import com.lorlaro.phone.activity.book.BookEwmPaySuccessDialogActivity;
import com.lorlaro.phone.activity.book.PayBookDialogActivity;
import com.lorlaro.phone.activity.book.PaySwitchDialogActivity;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mm.purchasesdk.Purchase;

import torsalor.activity.TorsalorActivity;

/**
 * 优惠汇集的书籍详情
 */
public class YouHuiDetailActivity extends BaseDialogActivity {
	/**
	 * 标题
	 */
	@ViewInject(R.id.youhui_detail_title)
	private TextView detailTitle;
	/**
	 * 海报
	 */
	@ViewInject(R.id.youhui_book_poster)
	private ImageView bookPoster;
	/**
	 * 数量
	 */
	@ViewInject(R.id.youhui_book_number)
	private TextView bookNumber;
	/**
	 * 简介
	 */
	@ViewInject(R.id.youhui_book_content)
	private TextView bookContent;
	/**
	 * 现价
	 */
	@ViewInject(R.id.youhui_new_price)
	private TextView newPrice;
	/**
	 * 原价
	 */
	@ViewInject(R.id.youhui_old_price)
	private TextView oldPrice;
	/**
	 * 购买按钮
	 */
	@ViewInject(R.id.youhui_pay_btn)
	private ScaleButtonView payButton;
	@ViewInject(R.id.youhuiheji_dialog_pay_layout)
	private LinearLayout youhuiheji_dialog_pay_layout;
	@ViewInject(R.id.youhuiheji_dialog_pay_layout_close)
	private Button youhuiheji_dialog_pay_layout_close;
	@ViewInject(R.id.youhuiheji_dialog_black_layout)
	private RelativeLayout youhuiheji_dialog_black_layout;
	/**
	 * 支付按钮
	 */
	@ViewInject(R.id.youhui_pay_btn)
	private ScaleButtonView youhui_pay_btn;
	@ViewInject(R.id.youhuiheji_dialog_pay_zhifubao_button)
	private Button youhuiheji_dialog_pay_zhifubao_button;
	@ViewInject(R.id.youhuiheji_dialog_pay_dx_button)
	private Button youhuiheji_dialog_pay_dx_button;
	@ViewInject(R.id.youhuiheji_dialog_pay_yue_button)
	private Button youhuiheji_dialog_pay_yue_button;

	@ViewInject(R.id.horizontal_img)
	private LinearLayout horizontal_img;

	private Animation animation;
	private Animation backAnimation;

	/**
	 * Payment type names from the package detail response; surePay matches them against
	 * Constants.PAY to choose the visible buttons.
	 */
	private String[] issuedTypeArray = null;
	private String cateId = null;
	/**
	 * Stays null until the first packageDetail response is parsed, which is why the click paths
	 * check it before reading prices.
	 */
	private PackageList packageList = null;

	/**
	 * Static handle to the live dialog. It is set in onCreate and cleared in onDestroy only when
	 * it still points to this instance, so a newer instance keeps its reference.
	 */
	public static YouHuiDetailActivity youHuiDetailActivity;

	private Context mContext;
	private float mMoney = 0f;
	private BookOrderBean bookOrderBean;
	/**
	 * Order number from the last successful packageOrder response; getZfResult does nothing while
	 * it is null.
	 */
	private String mOrderNum = null;
	/**
	 * Snapshot of the user id. onResume compares it with the current id: when it was "2" and has
	 * changed, the detail is requested again so the buy state matches the new user.
	 */
	private String userId = "0";

	/**
	 * Price point derived from nowPrice in chinaMobilePay and reused by BooDialogUrlTask when it
	 * starts the carrier payment.
	 */
	private String mPricePointId = null;

	/**
	 * Static, so it is shared by every instance; it is created once, and only when MobilePayType
	 * is 1.
	 */
	public static Purchase mPurchase;
	public IAPListener mListener; // 初始化成功之后回调在这里面

	/**
	 * Set in chinaMobilePay just before getUrl, so that BooDialogUrlTask routes the new order to
	 * mobilePay instead of the browser; it is reset after that one use.
	 */
	private boolean mIsChinaMobilePay = false; // 当次支付是否是中国移动移动有限代表支付

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Polling stops once the activity is finishing, which ends the 3-second loop when
				// the dialog closes.
				if (!isFinishing()) {
					getZfResult();
				}
				break;

			case 2:
				Intent intent = new Intent(YouHuiDetailActivity.this,
						BookEwmPaySuccessDialogActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Handles each "orderStatus" reply. Status "2" shows success. Any other status, or a reply
	 * with no detail, schedules another poll in 3000 ms. A null or unexpected reply schedules
	 * nothing, so polling ends.
	 */
	PostAsyncTask.OnHttpCompletedListener mOnHttpCompletedListener = new PostAsyncTask.OnHttpCompletedListener() {

		@Override
		public void onCompleted(IData data) {
			if (data != null && data instanceof ZFBPayResultData) {
				ZFBPayResultData resultData = (ZFBPayResultData) data;
				ZFBPayResultEntity result = resultData.getDetail();
				if (result != null) {
					String state = result.getStatus();
					if ("2".equals(state)) {
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessageDelayed(1, 3000);
					}
				} else {
					mHandler.sendEmptyMessageDelayed(1, 3000);
				}
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The pay button needs a login and an enabled pay switch. A package whose isBuy is "1"
			// opens the already-bought screen instead of the payment panel.
			case R.id.youhui_pay_btn:
				// 判断用户是否登录
				if (checkLogin()) {
					// 判定 支付 开关是否允许支付
					if (isPaySwitchSetting()) {
						if (null != packageList) {
							if (null != packageList.getIsBuy()
									&& "1".equals(packageList.getIsBuy())) {
								Intent intent = new Intent(mContext, YouhuiBuySuccessActivity.class);
								intent.putExtra("youhui_payed_text", getString(R.string.youhui_payed_text));
								startActivityForResult(intent, 1);
							} else {
								// OpenAnimate toggles the panel, so a second tap while it is open
								// hides it again.
								OpenAnimate(null);
							}
						}
					} else {
						Intent intent = new Intent(mContext,
								PaySwitchDialogActivity.class);
						startActivity(intent);
					}
				}
				break;
			// Balance route: the panel closes, and the package flag, cateId and current price are
			// passed on, with request code 1.
			case R.id.youhuiheji_dialog_pay_yue_button:
				closeAnimate(null);
				if (null != packageList) {
					Intent intent = new Intent(mContext,
							PayBookDialogActivity.class);
					intent.putExtra("package_flag", true);
					intent.putExtra("package_cateid", cateId);
					intent.putExtra("package_money", packageList.getNowPrice());

					startActivityForResult(intent, 1);
				}
				break;
			case R.id.youhuiheji_dialog_pay_zhifubao_button:
				if (null != packageList) {
					getUrl();
				}
				break;
			// The first tap only creates the listener and starts billing init; the payment itself
			// begins when mIapHandler receives 10000 or 20000. Later taps call chinaMobilePay
			// directly.
			case R.id.youhuiheji_dialog_pay_dx_button:
				if (mListener == null) {
					mListener = new IAPListener(YouHuiDetailActivity.this,
							mIapHandler);
					if (FullScreenActivity.MobilePayType == 1
							&& null == mPurchase) {
						mPurchase = Purchase.getInstance();
					}
					initMobilePay(YouHuiDetailActivity.this, mPurchase,
							mListener);
				} else {
					chinaMobilePay();
				}

				closeAnimate(null);
				break;
			case R.id.youhuiheji_dialog_pay_layout_close:
				closeAnimate(null);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhuiheji_dialog);
		youHuiDetailActivity = this;
		mContext = this;
		// 给原价加删除线
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		cateId = getIntent().getStringExtra("CATEID");
		getRequest(cateId);
		initPayButton();
		userId = getUserId_2();
		bookContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Tapping the dimmed layer closes the panel. isFastDoubleClick drops rapid repeat taps so
		// the close animation is not restarted.
		youhuiheji_dialog_black_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					closeAnimate(null);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断用户是否是VIP
		if (isVipUser() && isLogined()) {
			// 如果是VIP给出提示，并关闭弹出框
			ToastExt.makeText(this, "您已经是VIP用户！", Toast.LENGTH_LONG).show();
			finish();
		}
		if (userId.equals("2") && !getUserId_2().equals("2")) {
			getRequest(cateId);
			userId = getUserId_2();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (youHuiDetailActivity == this) {
			youHuiDetailActivity = null;
		}
	}

	/**
	 * 添加合集内图书的封面
	 */
	private void initImg(List<BookList> list) {

		// Every cover shows the default book picture while loading and when loading fails.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.book_default_pic);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.book_default_pic);
		Resources r = getResources();
		int btn_h = r.getInteger(R.integer.youhuiheji_bsParams_height);
		int btn_w = r.getInteger(R.integer.youhuiheji_bsParams_width);
		LinearLayout.LayoutParams bsParams = new LinearLayout.LayoutParams(btn_w, btn_h);
		// Width and height come from integer resources; each cover gets a fixed 15 px margin on
		// both sides.
		bsParams.leftMargin = 15;
		bsParams.rightMargin = 15;

		ImageView imageView;

		// Old covers are removed first, so a refresh after a user change does not append
		// duplicates.
		horizontal_img.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(bsParams);
			mBitmapUtils.display(imageView, list.get(i).getBookpic());
			horizontal_img.addView(imageView);
		}
	}

	/**
	 * Posts the "packageDetail" action with the map from setMap; the reply is handled in
	 * IndexListTask.onPostExecute.
	 */
	private void getRequest(String cateId) {
		Map<String, String> map = new HashMap<String, String>();
		map = setMap(cateId);

		IndexListTask indexListTask = new IndexListTask(this,
				PackageDetailBean.class, Constants.SERVER_ADDR);
		indexListTask.execute(new String[] { Utils.joinStringBuffer(
				"packageDetail", map) });
	}

	private Map<String, String> setMap(String cateId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getUserId_2());			//用户ID
		map.put("deviceType", getDeviceType());		//终端类型
		map.put("cateId", cateId);				//分类ID
		map.put("brandName", getBrand());			//设备品牌名称
		map.put("modelName", getModel());			//设备型号名称
		map.put("isAli", isAliYunOS() ? "2" : "1");	//是否终端为Ali操作系统，默认为1
		
		return map;
	}

	/**
	 * Builds a name-to-index map from Constants.PAY: index 0 shows the zhifubao button and index 1
	 * the carrier button. For example, if PAY is {A, B} and array is {B}, then B maps to "1" and
	 * only the carrier route is considered. Names missing from PAY are ignored, and the balance
	 * button is never changed here.
	 */
	private void surePay(String[] array) {
		int count = Constants.PAY.length;
		Map<String, String> payMap = new HashMap<String, String>();
		for(int i = 0 ; i < count; ++i){
			payMap.put(Constants.PAY[i], i + "");
		}
		// 先全部隐藏，再按支持的支付方式逐个显示
		youhuiheji_dialog_pay_zhifubao_button.setVisibility(View.GONE);
		youhuiheji_dialog_pay_dx_button.setVisibility(View.GONE);
		
		for (int i = 0; i < array.length; i++) {
			if (null != payMap.get(array[i])) {
				switch (Integer.valueOf(payMap.get(array[i]))) {
				case 0:
					youhuiheji_dialog_pay_zhifubao_button.setVisibility(View.VISIBLE);
					break;
				case 1:
					// The carrier button needs a price of at most 13.9: "9.9" shows it and "19.9"
					// leaves it hidden. A null or unparsable price throws, is caught, and also
					// leaves it hidden.
					try {
						String price_T= packageList.getNowPrice();
						float price_t = Float.valueOf(price_T);
						if(price_t <= 13.9){
							youhuiheji_dialog_pay_dx_button.setVisibility(View.VISIBLE);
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
		payMap.clear();
	}

	/**
	 * String.replace swaps every "$" in each template for nowPrice; for example, a template "pay
	 * $" with price 9.9 becomes "pay 9.9".
	 */
	private void setButtonText() {
		if (null != packageList) {
			String str_zfb = getString(R.string.pay_money_tips_alipay);
			youhuiheji_dialog_pay_zhifubao_button.setText(str_zfb.replace(
					"$", packageList.getNowPrice()));

			String str_ye = getString(R.string.pay_money_tips_account);
			youhuiheji_dialog_pay_yue_button.setText(str_ye.replace(
					"$", packageList.getNowPrice()));

			String str_dx = getString(R.string.pay_money_tips_mobile);
			youhuiheji_dialog_pay_dx_button.setText(str_dx.replace(
					"$", packageList.getNowPrice()));
		}
	}

	/**
	 * 按钮初始化方法
	 */
	private void initPayButton() {
		youhui_pay_btn.setOnClickListener(onClickListener);
		youhuiheji_dialog_pay_yue_button.setOnClickListener(onClickListener);
		youhuiheji_dialog_pay_zhifubao_button.setOnClickListener(onClickListener);
		youhuiheji_dialog_pay_dx_button.setOnClickListener(onClickListener);
		youhuiheji_dialog_pay_layout_close.setOnClickListener(onClickListener);
	}

	/**
	 * 中国移动支付方法
	 */
	private void chinaMobilePay() {
		// A null price point shows an error toast and stops before any order is created.
		mPricePointId = getPriceId(packageList.getNowPrice());
		if (null == mPricePointId) {
			ToastExt.makeText(this, "支付失败,计费ID错误", Toast.LENGTH_LONG).show();
			return;
		} else {
			mIsChinaMobilePay = true;
			// Type 2 pays at once, using the current time in epoch seconds as the order id, with
			// no server order. Other types create a server order first, and BooDialogUrlTask
			// continues the payment.
			if (MobilePayType == 2) {
				long time = System.currentTimeMillis() / 1000;
				mobilePay(mContext, mPricePointId, time + "");
			} else {
				getUrl();
			}
		}
	}

	/**
	 * 打开支付的动画
	 * 
	 */
	@SuppressLint("NewApi")
	public void OpenAnimate(View v) {
		// Opening also fades in the dimmed layer; closing fades it out, so the two layers always
		// change together.
		if (youhuiheji_dialog_pay_layout.getVisibility() != View.VISIBLE) {
			youhuiheji_dialog_pay_layout.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(this,
					R.anim.book_dialog_pay_inputodown);
			backPayInputAnimate();
		} else {
			youhuiheji_dialog_pay_layout.setVisibility(View.INVISIBLE);
			animation = AnimationUtils.loadAnimation(this,
					R.anim.book_dialog_pay_outdowntoup);
			backPayOutputAnimate();
		}
		youhuiheji_dialog_pay_layout.setAnimation(animation);
		youhuiheji_dialog_pay_layout.startAnimation(animation);
	}

	/**
	 * 关闭支付的动画
	 */
	public void closeAnimate(View v) {
		// Hides and plays the exit animation even when the panel is already hidden, for example
		// when it is called from the balance or carrier branches.
		youhuiheji_dialog_pay_layout.setVisibility(View.INVISIBLE);
		animation = AnimationUtils.loadAnimation(this,
				R.anim.book_dialog_pay_outdowntoup);
		youhuiheji_dialog_pay_layout.setAnimation(animation);
		youhuiheji_dialog_pay_layout.startAnimation(animation);
		backPayOutputAnimate();
	}

	/**
	 * 开启黑层动画
	 */
	private void backPayInputAnimate() {
		youhuiheji_dialog_black_layout.setVisibility(View.VISIBLE);
		backAnimation = AnimationUtils.loadAnimation(this,
				R.anim.alpha_anim_open);
		youhuiheji_dialog_black_layout.setAnimation(backAnimation);
		youhuiheji_dialog_black_layout.startAnimation(backAnimation);
	}

	/**
	 * 隐藏黑层动画
	 */
	private void backPayOutputAnimate() {
		youhuiheji_dialog_black_layout.setVisibility(View.INVISIBLE);
		backAnimation = AnimationUtils.loadAnimation(this,
				R.anim.alpha_anim_close);
		youhuiheji_dialog_black_layout.setAnimation(backAnimation);
		youhuiheji_dialog_black_layout.startAnimation(backAnimation);
	}

	// 请求虚拟订单接口
	private void getUrl() {
		Map<String, String> map = new HashMap<String, String>();
		map = setZfbMap(cateId);

		BooDialogUrlTask booThyyDownLoadTask = new BooDialogUrlTask(this,
				BookOrderBean.class, Constants.SERVER_ADDR);
		booThyyDownLoadTask.execute(new String[] { Utils.joinStringBuffer(
				"packageOrder", map) });
	}

	private Map<String, String> setZfbMap(String bookId) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		map.put("userId", getUserId_2());
		map.put("cateId", bookId);
		// operId is sent only when market info is available.
		if (null != getMarketInfo()) {
			map.put("operId", getMarketInfo().getId());
		}
		return map;
	}

	private void getZfResult() {
		if (null != mOrderNum) {
			Map<String, String> map = new HashMap<String, String>();
			map = setResultMap(mOrderNum);
			PostAsyncTask mZfbTask = new PostAsyncTask(this,
					ZFBPayResultData.class, Constants.SERVER_ADDR,
					mOnHttpCompletedListener);
			// The loading indicator is turned off because this request repeats every few seconds
			// in the background.
			mZfbTask.showLoading(false);
			mZfbTask.execute(new String[] { Utils.joinStringBuffer(
					"orderStatus", map) });
		}
	}

	private Map<String, String> setResultMap(String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		map.put("orderNumber", orderId);
		return map;
	}

	/**
	 * Serves both "packageDetail" and "otherPayCallBack" replies; the parsed class passed to the
	 * constructor decides which branch runs.
	 */
	class IndexListTask extends PostAsyncTask {
		public IndexListTask(Context context, Class<?> cls, String url) {
			super(context, cls, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = doParser(result);
			if (data == null) {
				return;
			}

			if (data instanceof PackageDetailBean) {
				PackageDetailBean bookDetailBean = (PackageDetailBean) data;

				Detail detail = bookDetailBean.getDetail();

				packageList = detail.getPackageList();
				List<BookList> bookList = detail.getBook_list();
				if (null != packageList) {
					detailTitle.setText(packageList.getCname());

					issuedTypeArray = detail.getPackageList()
							.getIssuedTypeArray();
					surePay(issuedTypeArray);

					String price = packageList.getNowPrice();
					if (price != null) {
						mMoney = Float.valueOf(price);
					}
					newPrice.setText("价格:" + packageList.getNowPrice() + "元");
					oldPrice.setText("原价:" + packageList.getPrice() + "元");
					bookContent.setText("简介: " + packageList.getBook_list_name());

					// When some books are already owned, the count adds how many; for example, 5
					// books with isBuyCount 2 reads "5本(您已购买2本)".
					if (bookList.size() != 0) {
						if(packageList.getIsBuyCount() > 0) {
							bookNumber.setText("数量 : "+bookList.size()+"本(您已购买"+packageList.getIsBuyCount()+"本)");
						}else {
							bookNumber.setText("数量 : "+bookList.size()+"本");
						}
					} else {
						bookNumber.setText("数量 : "+0+"本");
					}
					
					setButtonText();
					
					// A free package ("0") hides the zhifubao and carrier buttons even if surePay
					// showed them. The comparison is on the exact string, so "0.0" does not match.
					if(packageList.getNowPrice().equals("0")){
						youhuiheji_dialog_pay_zhifubao_button.setVisibility(View.GONE);
						youhuiheji_dialog_pay_dx_button.setVisibility(View.GONE);
					}
					
					// The poster is fetched separately. A null download, or a failed reflection
					// from Utils.createReflectedImage, falls back to the default picture.
					GetAsyncTask getTask = new GetAsyncTask(mContext,
							packageList.getPicPath());
					getTask.setType(GetAsyncTask.TYPE_IMAGE);
					getTask.setOnHttpCompletedListener(new GetAsyncTask.OnHttpCompletedListener() {
						@Override
						public void onCompleted(Object data) {
							Bitmap bitmap;
							if (null == data) {
								bitmap = BitmapFactory.decodeResource(
										getResources(), R.drawable.book_default_pic);
							} else {
								bitmap = Utils.createReflectedImage((Bitmap)data);
								if (null == bitmap) {
									bitmap = BitmapFactory.decodeResource(
											getResources(), R.drawable.book_default_pic);
								}
							}
							bookPoster.setImageBitmap(bitmap);
						}

					});
					getTask.execute();
				}
				
				if (bookList.size() != 0) {
					initImg(bookList);
				}
			} else if (data instanceof BookOrderBean) {
				// Reply to "otherPayCallBack": errCode "0" closes the dialog, and any other code
				// sends the notification again, so it repeats until the server answers "0".
				BookOrderBean bookOrderBean = (BookOrderBean) data;
				String status = bookOrderBean.getErrCode();
				if ("0".equals(status)) {
					finish();
				} else {
					notifyOrderState();
				}
			}
		}
	}

	class BooDialogUrlTask extends PostAsyncTask {

		public BooDialogUrlTask(Context context, Class<?> cls, String url) {
			super(context, cls, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData data = doParser(result);
			if (data == null) {
				return;
			}

			if (data instanceof BookOrderBean) {
				bookOrderBean = (BookOrderBean) data;
				// Only result "0" continues. Any other result leaves the panel open and does
				// nothing more.
				if (bookOrderBean.getResult().equals("0")) {
					mOrderNum = bookOrderBean.getDetail().getOrderNumber();
					if (mIsChinaMobilePay) {
						mobilePay(YouHuiDetailActivity.this, mPricePointId,
								mOrderNum, mPurchase, mListener);
						mIsChinaMobilePay = false;
					} else {
						// Opens the payment URL in TorsalorActivity and starts status polling at
						// the same moment, so the result is detected when the user returns.
						Intent intent = new Intent(YouHuiDetailActivity.this,
								TorsalorActivity.class);
						intent.setData(Uri.parse(bookOrderBean.getDetail()
								.getAliJumpPhone()));
						intent.putExtra("showTopView", true);
						intent.putExtra("title", "购买图书");
						startActivity(intent);
						getZfResult();
					}
					closeAnimate(null);
				}
			}
		}
	}

	/**
	 * Back first closes an open payment panel and only then closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		close(null);
	}

	@Override
	public void close(View v) {
		if (youhuiheji_dialog_pay_layout.getVisibility() == View.VISIBLE) {
			closeAnimate(null);
		} else {
			finish();
		}
	}

	/**
	 * Tells the server that a carrier payment succeeded, with fixed payId "20" and isBook "2". The
	 * user id and cateId are DES-encrypted through Utils.encryptDES, and the reply is parsed as
	 * BookOrderBean by IndexListTask.
	 */
	private void notifyOrderState() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		map.put("payId", "20");
		map.put("isBook", "2");
		map.put("userId", Utils.encryptDES(getUserId_2(),
				"YOUR_DES_KEY"));
		map.put("buyId", Utils.encryptDES(cateId,
				"YOUR_DES_KEY"));
		MarketInfo mi = getMarketInfo();
		if (null != mi) {
			map.put("operId", mi.getId());
		}
		IndexListTask indexListTask = new IndexListTask(this,
				BookOrderBean.class, Constants.SERVER_ADDR);
		indexListTask.execute(new String[] { Utils.joinStringBuffer(
				"otherPayCallBack", map) });
	}

	/**
	 * Only onComplete acts: it reports the order and runs checkChangePass, while the init, cancel
	 * and error callbacks do nothing.
	 */
	private class MyBillingListener implements BillingListener {
		/**
		 * 初始化完成
		 */
		@Override
		public void onCompleteInit() {
		}

		/**
		 * 支付成功后，发放
		 */
		@Override
		public void onComplete(PricingPoint paramPricingPoint) {
			notifyOrderState();
			checkChangePass();
		}

		/**
		 * 用户取消
		 */
		@Override
		public void onCancel() {
		}

		/**
		 * 出错
		 */
		@Override
		public void onError(String paramString) {
		}
	}

	/**
	 * 10000 and 20000 arrive after billing init and start the payment. 10001 with arg1 102, 104 or
	 * 1001 runs checkChangePass and closes without notifying the server. 20001 notifies the server
	 * and then closes.
	 */
	IAPHandler mIapHandler = new IAPHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				chinaMobilePay();
				break;
			case 10001: {
				int code = msg.arg1;
				if (code == 102 || code == 104 || code == 1001) {
					checkChangePass();
					YouHuiDetailActivity.this.finish();
				}
				break;
			}
			case 20000:
				chinaMobilePay();
				break;
			case 20001:
				notifyOrderState();
				checkChangePass();
				YouHuiDetailActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
