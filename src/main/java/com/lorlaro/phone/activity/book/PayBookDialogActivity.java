/*
 * A pay dialog for either one book or a package, which checks the user's balance before it lets
 * them pay. onCreate reads the price data from the intent and fills the price text. It then sends
 * a "userInfo" request whose reply goes to PayBookDialogTask.onPostExecute. That method also
 * handles the reply to the pay request sent by payFor, telling the two apart by the bean type. The
 * static closeFlag lets PayBookSuccessDialogActivity finish this dialog from outside.
 */
package com.lorlaro.phone.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.user.UserBean;
import com.lorlaro.model.user.UserPayForBean;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.chongzhi.ChongzhiActivity;
import com.lorlaro.phone.activity.yhhj.YouhuiBuySuccessActivity;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付书籍页面
 */
public class PayBookDialogActivity extends BaseDialogActivity {
	private Context mContext;
	private UserBean userBean;
	private UserPayForBean userPayForBean;
	private String bookId = "";
	/**
	 * Price strings taken from the intent; bookZhg is shown only when mOther is not "0".
	 */
	String bookMoney, bookZhg;
	private boolean packageFlag = false;
	private String packageCateId = "";
	String packageMoney;
	private String listId = "";
	/**
	 * Sent together with bookId in moneyPay requests; any value other than "0" adds the bookZhg
	 * count to the price text.
	 */
	private String mOther="0";
	/**
	 * Static handle to the live instance so PayBookSuccessDialogActivity can finish this dialog;
	 * it is set in onCreate and cleared in onDestroy.
	 */
	public static PayBookDialogActivity closeFlag;

	/** 支付页面的去充值按钮 */
	@ViewInject(R.id.dialog_gochongzhi_button)
	private ScaleButtonView dialog_gochongzhi_button;
	/** 支付页面的付款按钮 */
	@ViewInject(R.id.pay_book_btn)
	private ScaleButtonView mPayBookBtn;
	/** 支付页面选择的支付书本的金额 */
	@ViewInject(R.id.pay_book_money)
	private TextView mPayBookMoney;
	/** 支付页面用户的余额 */
	@ViewInject(R.id.pay_user_money)
	private TextView mPayUserMoney;
	@ViewInject(R.id.need_package_book)
	private TextView packageBookNeed;

	/** 支付页面的错误提示框 */
	@ViewInject(R.id.pay_book_error)
	private TextView uPayBookError;
	@ViewInject(R.id.pay_book_error_image)
	private ImageView pay_book_error_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_book_dialog);
		mContext = this;
		getIntentDataFromActivity();
		loadUserData();  //请求账户信息
		// Set after the user-info request has started, so a later success dialog can finish this
		// instance.
		closeFlag=this;
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so destroying an older instance never wipes the
		// reference to a newer one.
		if (closeFlag == this) {
			closeFlag = null;
		}
		super.onDestroy();
	}

	/**
	 * 获得主Activity传来的数据
	 */
	private void getIntentDataFromActivity() {
		Intent intent = getIntent();
		packageFlag = intent.getBooleanExtra("package_flag", false);
		bookId = intent.getStringExtra("bookId");
		listId = intent.getStringExtra("listId");
		packageCateId = intent.getStringExtra("package_cateid");
		bookMoney = intent.getStringExtra("bookMoney");
		packageMoney = intent.getStringExtra("package_money");
		mOther=intent.getStringExtra("mOther");
		bookZhg=intent.getStringExtra("bookZhg");
		// packageFlag picks the price source; for a book with bookMoney "3", bookZhg "5" and
		// mOther "1", the text becomes "3元+5个智慧果".
		if (packageFlag) {
			mPayBookMoney.setText(packageMoney + "元");
			packageBookNeed.setText("该合集需要支付：");
		} else {
			if(!mOther.equals("0"))
			{
				mPayBookMoney.setText(bookMoney + "元+"+bookZhg+"个智慧果");
				packageBookNeed.setText("该书需要支付：");
			}else{
			mPayBookMoney.setText(bookMoney + "元");
			packageBookNeed.setText("该书需要支付：");
			}
		}
		mPayBookBtn.setOnClickListener(onClickListener);
		dialog_gochongzhi_button.setOnClickListener(onClickListener);
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserData() {
		Map<String, String> params = new HashMap<String, String>();
		// Both arguments are null, so the request carries only deviceType, userId and, when market
		// info exists, operId.
		params = setMapParams(null, null);
		final PayBookDialogTask task = new PayBookDialogTask(mContext, UserBean.class, Constants.SERVER_ADDR);
		task.showLoading(false);
		task.execute(Utils.joinStringBuffer("userInfo", params));
	}

	/**
	 * 点击支付购物
	 */
	private void payFor() {
		Map<String, String> params = new HashMap<String, String>();
		PayBookDialogTask task;
		task = new PayBookDialogTask(mContext, UserPayForBean.class, Constants.SERVER_ADDR);
		// A package payment sends cateId to packagePay; a single book sends bookId and mOther to
		// moneyPay.
		if (packageFlag) {
			params = setMapParams(null, packageCateId);
			task.execute(Utils.joinStringBuffer("packagePay", params));
		} else {
			params = setMapParams(bookId, null);
			task.execute(Utils.joinStringBuffer("moneyPay", params));
		}
	}

	/**
	 * 实现网络访问的线程
	 * 
	 */
	class PayBookDialogTask extends PostAsyncTask {

		public PayBookDialogTask(Context context, Class<?> thisClass, String url) {
			super(context, thisClass, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			IData resultData = doParser(result);
			if (resultData != null) {
				// The branch follows the bean type: loadUserData builds its task with
				// UserBean.class and payFor builds its task with UserPayForBean.class.
				if (resultData instanceof UserBean) {
					// 判断消息
					userBean = (UserBean) resultData;
					// Only result "0" fills the balance and checks it; any other result leaves the
					// dialog unchanged.
					if (userBean.getResult().equals("0")) { 
						// 初始化用户数据
						mPayUserMoney.setText(userBean.getDetail().getUserMoney());
						String errorStr="";
						double myMoney=0.0;
						// Both branches set the same message and differ only in which price is
						// compared.
						if (packageFlag){
							errorStr = "您的启智账户余额不足";
							myMoney=Double.valueOf(packageMoney); 
						}else {
							errorStr = "您的启智账户余额不足";
							myMoney=Double.valueOf(bookMoney); 
						}
						// 判断用户余额
						if (Double.valueOf(userBean.getDetail().getUserMoney())<Double.valueOf(myMoney)) {
							// 用户余额不足，显示错误
							mPayBookBtn.setVisibility(View.GONE);
							// Reached when the balance is below the price, for example 2.5 against
							// 3.0, so the pay button is swapped for the recharge button; an equal
							// balance keeps the pay button.
							dialog_gochongzhi_button.setVisibility(View.VISIBLE);
							uPayBookError.setText(errorStr);
							pay_book_error_image.setVisibility(View.VISIBLE);
						}
					}
				} else if (resultData instanceof UserPayForBean) {
					userPayForBean = (UserPayForBean) resultData;
					if (userPayForBean.getResult().equals("0")) {
						// 初始化成功页面
						initSuccessPage();
					}else{
						// On a failed payment the server's note is shown and the dialog stays
						// open, so the user can press pay again.
						uPayBookError.setText(userPayForBean.getResultNote());
						pay_book_error_image.setVisibility(View.VISIBLE);
					}
				}

			}
		}
	}

	/**
	 * 加载购书成功页面
	 */
	private void initSuccessPage() {
		// A package purchase goes to YouhuiBuySuccessActivity with request code 1; a single book
		// goes to PayBookSuccessDialogActivity with bookId and listId for its refresh broadcast.
		if (packageFlag) {
			final Intent intent = new Intent(mContext, YouhuiBuySuccessActivity.class);
			intent.putExtra("youhui_payed_text", getString(R.string.youhui_payed_text2));
			startActivityForResult(intent, 1);
		} else {
			final Intent intent = new Intent(mContext, PayBookSuccessDialogActivity.class);
			intent.putExtra("bookId", bookId);
			intent.putExtra("listId", listId);
			startActivity(intent);
		}
		// The dialog finishes at once in both cases, and the success screen replaces it.
		this.finish();
	}

	@Override
	public void onBackPressed() {
	 // The back key is ignored, so in this file the dialog closes only after a successful payment
	 // or by going to recharge.
	 return ;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Bundle bundle;
			switch (view.getId()) {
			case R.id.pay_book_btn:
				// 支付购物
				payFor();
				break;
			case R.id.dialog_gochongzhi_button:
				// 去充值
				bundle = new Bundle();
				// Opens the recharge screen with chongzhi=0 and SINGLE_TOP, then finishes, so
				// payment must be started again after recharging.
				bundle.putInt("chongzhi", 0);
				Intent intent = new Intent(PayBookDialogActivity.this, ChongzhiActivity.class);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置map部分参数
	 * 
	 * @param bookId
	 * @param cateId
	 * @return
	 */
	private Map<String, String> setMapParams(String bookId, String cateId) {
		// Every request gets deviceType and userId; bookId brings mOther with it, and cateId and
		// operId are added only when they are non-null.
		Map<String, String> params;
		params = new HashMap<String, String>();
		params.put("deviceType", getDeviceType());
		params.put("userId", getUserId_2());  
		if (null != bookId) {
			params.put("bookId", bookId);
			params.put("mOther", mOther);
		}
		if (null != cateId) {
			params.put("cateId", cateId);
		}
		if(getMarketInfo()!=null){
		params.put("operId", getMarketInfo().getId());
		}
		return params;
	}

}
