/*
 * Shows a campaign poster and action button from the ActivityDetail passed in the "activity"
 * extra, and the button's action depends on the campaign's command name (mCmd) matched against
 * ActivityType names. For the VIP campaign, the flow is a login check, then a payment-switch
 * check, then the IsVipPayDialogActivity confirmation (request 1234). On RESULT_OK, buyVIP posts a
 * payPagePay request, and the shared listener either reports existing VIP status or opens the
 * Alipay page for the returned order. It then polls orderStatus every 3000 ms through mHandler
 * until the status is "2" or the screen is finishing. When opened from a caught message
 * (is_put_activity), the detail is stored once in the local database, and closing returns to
 * MainActivity.
 */
package com.lorlaro.phone.activity.yhhj;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.book.VIPPayResultData;
import com.lorlaro.model.book.VIPPayResultEntity;
import com.lorlaro.model.book.ZFBPayResultData;
import com.lorlaro.model.book.ZFBPayResultEntity;
import com.lorlaro.model.yhhj.ActivityDetail;
import com.lorlaro.phone.BookApplication;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.phone.activity.MainActivity;
import com.lorlaro.phone.activity.book.BookEwmPaySuccessDialogActivity;
import com.lorlaro.phone.activity.book.IsVipPayDialogActivity;
import com.lorlaro.phone.activity.book.PaySwitchDialogActivity;
import com.lorlaro.phone.activity.chongzhi.ChongzhiActivity;
import com.lorlaro.phone.fragment.YouhuihejiFragment.ActivityType;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import torsalor.activity.TorsalorActivity;

/**
 * 投票详情Activity
 * 
 */
public class VoteActivity extends BaseActivity {

	private final static String TAG = "VoteActivity";

	@ViewInject(R.id.poster)
	private ImageView mPoster;

	/**
	 * Found by findViewById in initButtonData rather than injected, and must be assigned before
	 * onCreate and onNewIntent hide it or load its image.
	 */
	private ScaleButtonView govoteBtn;

	private ActivityDetail mActivityDetail; // 活动详情

	private BitmapUtils mBitmapUtils = null;

	private String mCmd = null; // 活动类型名称

	/**
	 * Set from the VIP pay response; while it is null, getZfResult sends nothing, which also ends
	 * any polling.
	 */
	private String mOrderNumber = null; // 购买会员的订单号

	/**
	 * Captured on click so onActivityResult can still pass it to buyVIP after the confirmation
	 * dialog returns.
	 */
	private String mVipTypeId = null; // 会员类型ID

	private String mVipPrice = null; // 会员价格

	/**
	 * Decides both whether the detail is saved to the database and whether close opens
	 * MainActivity before finishing.
	 */
	private boolean mIsPutActivity = false; // 是否是捕获消息过来的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_view);
		
		mIsPutActivity = getIntent().getBooleanExtra("is_put_activity", false);

		mBitmapUtils = new BitmapUtils(this);

		// Has to run before the detail block below, which hides govoteBtn and loads an image into
		// it.
		initButtonData();

		mActivityDetail = (ActivityDetail) getIntent().getSerializableExtra(
				"activity");

		if (null != mActivityDetail) {
			mCmd = mActivityDetail.getCmdName();

			// detailsPic campaigns only show the picture, so the action button is removed from the
			// layout.
			if (ActivityType.detailsPic.name().equals(mCmd)) {
				govoteBtn.setVisibility(View.GONE);
			}

			BitmapDisplayConfig bdc1 = new BitmapDisplayConfig();
			bdc1.setLoadingDrawable(getResources().getDrawable(R.drawable.moren));
			// The poster shows the moren drawable until getDetialPic's image has loaded.
			mBitmapUtils.display(mPoster, mActivityDetail.getDetialPic(), bdc1);

			BitmapDisplayConfig bdc = new BitmapDisplayConfig();
			bdc.setLoadingDrawable(getResources().getDrawable(
					R.drawable.love_eye_defaul_btn));
			// The button's own face is a downloaded image with its own placeholder, so it stays
			// blank-free while loading.
			mBitmapUtils.display(govoteBtn, mActivityDetail.getBottonPic(), bdc);

		}

		// 现保存这条信息,如果已经存在在表中就不保存
		if (mIsPutActivity && null != mActivityDetail) {
			saveNotify(mActivityDetail);

		}

	}

	/**
	 * Inserts the detail into lorlaro.db only when findFirst finds no match, so repeated
	 * deliveries of the same message keep a single row. A DbException is only printed.
	 */
	private void saveNotify(ActivityDetail ad) {
		DbUtils db = DbUtils.create(getBaseContext(), "lorlaro.db");
		db.configAllowTransaction(true);
		try {
			ActivityDetail detail = db.findFirst(ad);
			if (null == detail) {
				db.saveBindingId(ad);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		mIsPutActivity = intent.getBooleanExtra("is_put_activity", false);
		// A reused screen takes the new message's campaign and shows it as onCreate does.
		if (null != intent.getSerializableExtra("activity")) {
			mActivityDetail = (ActivityDetail) intent.getSerializableExtra("activity");
			mCmd = mActivityDetail.getCmdName();
			// Unlike onCreate, the button is also made visible again, since a previous detailsPic
			// campaign on this reused screen may have hidden it.
			govoteBtn.setVisibility(ActivityType.detailsPic.name().equals(mCmd) ? View.GONE : View.VISIBLE);
			// These loads use no placeholder config, unlike the ones in onCreate.
			mBitmapUtils.display(mPoster, mActivityDetail.getDetialPic());
			mBitmapUtils.display(govoteBtn, mActivityDetail.getBottonPic());
		}
		
		if (mIsPutActivity && null != mActivityDetail) {
			saveNotify(mActivityDetail);
		}
		super.onNewIntent(intent);

	}

	@Override
	public void onBackPressed() {
		// Back takes the same route as the close button, so a screen opened from a message leads
		// to MainActivity instead of just exiting.
		close(null);
	}

	public void close(View view) {
		Log.i(TAG, "mIsPutActivity = " + mIsPutActivity);

		if (mIsPutActivity) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}

		finish();
	}

	/**
	 * 初始化按钮
	 */
	private void initButtonData() {
		govoteBtn = findViewById(R.id.govote_btn);
		govoteBtn.setOnClickListener(listener);
	}

	/**
	 * Dispatches on mCmd; branches that build an intent fall through to the launch-and-finish step
	 * at the end.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = null;

			if (ActivityType.detailsPic.name().equals(mCmd)) {
				// 详情图片
				finish();

			} else if (ActivityType.dayYear.name().equals(mCmd)) {
				// 购买VIP

				// 是否登录
				if (!checkLogin()) {
					return;

				}

				// The purchase stops after the switch dialog opens; the user has to tap the button
				// again once the switch is on.
				if (!isPaySwitchSetting()) {
					// 如果开关没有打开，就打开开关
					Intent openIntent = new Intent(VoteActivity.this,
							PaySwitchDialogActivity.class);

					startActivity(openIntent);
					return;
				}

				// With no detail, the tap does nothing, because the return below still runs.
				if (null != mActivityDetail) {
					mVipPrice = mActivityDetail.getPrice();
					mVipTypeId = mActivityDetail.getTypeId();

					// 是否购买VIP详细页面
					Intent i = new Intent(VoteActivity.this,
							IsVipPayDialogActivity.class);
					i.putExtra("tag", mVipTypeId); // 会员类型ID
					// 1234 is the request code that onActivityResult matches before starting the
					// purchase.
					startActivityForResult(i, 1234);

				}

				// Returning here skips the final finish, so this screen stays alive to receive the
				// dialog result and the payment responses.
				return;

			} else if (ActivityType.packPage.name().equals(mCmd)) {
				// 优惠打包页面
				intent = new Intent(VoteActivity.this, YouHuiDetailActivity.class);

				if (null != mActivityDetail) {
					// The campaign's typeId is sent as the CATEID of the pack page.
					intent.putExtra("CATEID", mActivityDetail.getTypeId());
				}

			} else if (ActivityType.voteShow.name().equals(mCmd)) {
				// 人气投票页面：不跳转

			} else if (ActivityType.rechargeShow.name().equals(mCmd)) {
				// 话费充值页面

				// 判断是否登录
				if (!checkLogin()) {
					return;
				}

				intent = new Intent(VoteActivity.this, ChongzhiActivity.class);
			} else {

				// Unrecognised or null command names just close the screen.
				finish();
			}

			if (null != intent) {
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK, including a cancelled dialog, is ignored.
		switch (resultCode) {
		case RESULT_OK:

			if (requestCode == 1234) {
				buyVIP(mVipTypeId);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 购买vip
	 */
	private void buyVIP(String typeId) {

		// Marks that payment-status replies belong to a VIP purchase, so a paid status updates VIP
		// info and finishes instead of opening the book success dialog.
		isVipBuy = true;

		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceType", "7");
		params.put("userId", getUserId_2());
		params.put("typeId", typeId);
		params.put("balPay", "0"); // 是否直接使用余额支付 0:直接支付 1:优先使用余额支付
		params.put("click_botton", "1"); // 1是来自购买按钮点击 2是二维码

		// operId is only sent when market info is present.
		if (null != getMarketInfo()) {
			params.put("operId", getMarketInfo().getId());
		}

		PostAsyncTask buyTask = new PostAsyncTask(this, VIPPayResultData.class,
				Constants.SERVER_ADDR);
		buyTask.setOnHttpCompletedListener(mOnHttpCompletedListener);

		// The command name payPagePay and the params are joined by Utils.joinStringBuffer into the
		// request body.
		buyTask.execute(Utils.joinStringBuffer("payPagePay", params));

	}

	/**
	 * A single listener serves both requests: VIPPayResultData comes from buyVIP, and
	 * ZFBPayResultData comes from each getZfResult poll.
	 */
	PostAsyncTask.OnHttpCompletedListener mOnHttpCompletedListener = new PostAsyncTask.OnHttpCompletedListener() {

		@Override
		public void onCompleted(IData data) {

			if (data instanceof VIPPayResultData) {
				VIPPayResultData ret = (VIPPayResultData) data;
				// A result of "1" only shows the server's note and ends the flow; any other result
				// goes on to read the detail.
				if ("1".equals(ret.getResult())) {
					ToastExt.makeText(VoteActivity.this, ret.getResultNote(),
							Toast.LENGTH_LONG).show();

				} else {

					VIPPayResultEntity entity = ret.getDetail();

					if (null != entity) {

						if ("1".equals(entity.getVipStatus())) { // VIP状态 0：非VIP
																 // 1：VIP
							// 如果是vip就不用支付了
							ToastExt.makeText(VoteActivity.this, ret.getResultNote(),
									Toast.LENGTH_LONG).show();

							((BookApplication) getApplication()).updateVipInfo(
									entity.getVipStime(), entity.getVipEtime(), 1);
							// The VIP period from the response is stored in the application before
							// this screen closes.
							finish();

						} else {

							// 打开支付宝窗口
							mOrderNumber = entity.getOrderNumber();

							// Not yet VIP, so payment opens for the order the server just created.
							openAlipay(mOrderNumber);
						}

					}

				}

			} else if (data instanceof ZFBPayResultData) {
				// 如果支付成功跳会这个界面
				ZFBPayResultEntity result = ((ZFBPayResultData) data).getDetail();

				if (null != result) {
					String state = result.getStatus();

					// Only status "2" is taken as paid; any other status, or a missing detail,
					// schedules another poll 3000 ms later.
					if ("2".equals(state)) {
						// 关闭支付窗口，弹出支付成功

						if (isVipBuy) {
							// Cleared so a later paid reply is not handled as a VIP purchase
							// again.
							isVipBuy = false;
							ToastExt.makeText(VoteActivity.this, "支付宝购买VIP成功",
									Toast.LENGTH_LONG).show();

							((BookApplication) getApplication()).updateVipInfo(result
									.getVipStime(), result.getVipEtime(), 1);
							finish();
						} else {
							mHandler.sendEmptyMessage(2);
						}
					} else {
						// Message 1 reaches handleMessage on the UI thread and calls getZfResult
						// again, forming the polling loop.
						mHandler.sendEmptyMessageDelayed(1, 3000);
					}
				} else {

					mHandler.sendEmptyMessageDelayed(1, 3000);
				}

			}

		}

	};

	private boolean isVipBuy = false;

	/**
	 * Created as a field with no Looper argument, so it is bound to the thread that constructs the
	 * activity and handles messages there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				// 如果购买页面没有关闭重新获取 支付状态
				if (!isFinishing()) {
					getZfResult();
				}
				break;

			case 2:
				// 如果支付成功跳会这个界面

				Intent intent = new Intent(VoteActivity.this,
						BookEwmPaySuccessDialogActivity.class);

				startActivity(intent);
				break;
			}
		};

	};

	/**
	 * 支付宝购买打开窗口
	 */
	private void openAlipay(String order) {

		// The order number is appended directly to ADDR_ALIPHONE, so an order "A1" becomes
		// ADDR_ALIPHONE followed by "A1".
		String url = Constants.ADDR_ALIPHONE + order;

		mOrderNumber = order; // 保存

		// The payment page opens in TorsalorActivity, while this activity stays underneath and
		// polls the order state.
		Intent intent = new Intent(this, TorsalorActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra("showTopView", true);
		intent.putExtra("title", "购买图书");

		startActivity(intent);

		// The first status check is sent at once; later ones come through mHandler's delayed
		// message 1.
		getZfResult(); // 获取结果
	}

	/**
	 * 获取支付支付支付结果
	 */
	private void getZfResult() {

		if (null != mOrderNumber) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceType", getDeviceType());
			params.put("orderNumber", mOrderNumber);

			PostAsyncTask mZfbTask = new PostAsyncTask(this, ZFBPayResultData.class,
					Constants.SERVER_ADDR, mOnHttpCompletedListener);
			// Polls run without the loading display, since they repeat every 3 s while the payment
			// page is in front.
			mZfbTask.showLoading(false);

			mZfbTask.execute(Utils.joinStringBuffer("orderStatus", params));
		}
	}
}
