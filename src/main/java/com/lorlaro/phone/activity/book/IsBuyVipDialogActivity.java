/*
 * Shows the VIP offers as image buttons and buys the one clicked. One listener takes every reply
 * and branches on its class: VIPListData fills the buttons, VIPPayResultData either confirms the
 * purchase at once or opens the Alipay page, and ZFBPayResultData is a status poll. Polling starts
 * right after the page opens, and every reply that is not yet paid schedules the next query
 * through mHandler 3 s later. Polling ends with finish() on success and is cleared in onDestroy.
 */
package com.lorlaro.phone.activity.book;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.book.VIPBean;
import com.lorlaro.model.book.VIPListData;
import com.lorlaro.model.book.VIPPayResultData;
import com.lorlaro.model.book.VIPPayResultEntity;
import com.lorlaro.model.book.ZFBPayResultData;
import com.lorlaro.model.book.ZFBPayResultEntity;
import com.lorlaro.phone.BookApplication;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ImageButtonExt;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import torsalor.activity.TorsalorActivity;

/**
 * 购买/续费VIP (from VipServiceActivity, extra "isRenew" "0" or "1"): lists the VIP offers
 * ([payPageList]); choosing one buys it like BookDialogActivity.buyVIP: [payPagePay], then the
 * Alipay page and [orderStatus] polling until paid.
 */
@SuppressLint("HandlerLeak")
public class IsBuyVipDialogActivity extends BaseDialogActivity {
	@ViewInject(R.id.is_buy_vip_content)
	private LinearLayout mVipCon;
	@ViewInject(R.id.alert_dialog_content)
	private TextView mContent;

	/**
	 * Null until openAlipay stores an order; getZfResult sends nothing while it is null, so
	 * polling cannot start before an order exists.
	 */
	private String mOrderNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.is_buy_vip_dialog);
		// Only the exact extra "1" selects the renewal title; a missing or other value selects the
		// opening title.
		mContent.setText("1".equals(getIntent().getStringExtra("isRenew")) ? "续费VIP会员" : "开通VIP会员");
		getVIPList();
	}

	/**
	 * 获取VIP列表
	 */
	private void getVIPList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		PostAsyncTask task = new PostAsyncTask(this, VIPListData.class, Constants.SERVER_ADDR, mOnHttpCompletedListener);
		// The command name and parameters are joined by Utils.joinStringBuffer; the VIPListData
		// class is what routes the reply to initVip in the listener.
		task.execute(Utils.joinStringBuffer("payPageList", map));
	}

	/**
	 * 初始化 vip 列表
	 */
	private void initVip(ArrayList<VIPBean> vip) {
		// A null or empty list leaves the container untouched and requests no focus.
		if (vip != null && vip.size() > 0) {
			// Zero width with weight 1 makes the buttons split the row evenly, so three offers get
			// a third each; all buttons share this one LayoutParams object.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			for (VIPBean v : vip) {
				ImageButtonExt ib = new ImageButtonExt(this);
				ib.setScaleType(ImageView.ScaleType.FIT_XY);
				ib.setLayoutParams(lp);
				ib.setBackgroundResource(0);
				// The tag carries typeId to mBuyVipListener, which passes it to buyVIP as a
				// String.
				ib.setTag(v.getTypeId());
				ib.setOnClickListener(mBuyVipListener);
				mBitmapUtils.display(ib, v.getImgPath());
				mVipCon.addView(ib);
			}
			// Reached only after the loop added at least one button, so child 0 exists here.
			mVipCon.getChildAt(0).requestFocus();
		}
	}

	View.OnClickListener mBuyVipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When checkLogin returns false, the click does nothing more here.
			if (checkLogin()) {
				// With the pay switch off, the switch dialog opens and nothing is bought; the user
				// has to click the offer again afterwards.
				if (!isPaySwitchSetting()) {
					Intent intent = new Intent(IsBuyVipDialogActivity.this, PaySwitchDialogActivity.class);
					startActivity(intent);
					return;
				}
				buyVIP(v.getTag().toString());
			}
		}
	};

	/**
	 * VIP购买
	 */
	private void buyVIP(String typeId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", getDeviceType());
		map.put("userId", getUserId_2());
		map.put("typeId", typeId);
		// balPay and click_botton are always sent as these fixed values, while operId is added
		// only when getMarketInfo returns non-null.
		map.put("balPay", "0");
		map.put("click_botton", "1");
		if (getMarketInfo() != null) {
			map.put("operId", getMarketInfo().getId());
		}
		PostAsyncTask task = new PostAsyncTask(this, VIPPayResultData.class, Constants.SERVER_ADDR, mOnHttpCompletedListener);
		task.execute(Utils.joinStringBuffer("payPagePay", map));
	}

	private void openAlipay(String url, String order) {
		// Stored before the page starts so that the poll sent at the end of this method already
		// has the order number.
		mOrderNumber = order;// 获取订单号，用于订单查询
		Intent intent = new Intent(this, TorsalorActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra("showTopView", true);
		intent.putExtra("title", "购买VIP");
		startActivity(intent);
		// The first status query goes out right after startActivity, without waiting for the page
		// to be closed.
		getZfResult();
	}

	private void getZfResult() {
		if (mOrderNumber != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("deviceType", getDeviceType());
			map.put("orderNumber", mOrderNumber);
			PostAsyncTask task = new PostAsyncTask(this, ZFBPayResultData.class, Constants.SERVER_ADDR, mOnHttpCompletedListener);
			// Polls run with showLoading(false), unlike the list and pay requests, which use the
			// default.
			task.showLoading(false);
			task.execute(Utils.joinStringBuffer("orderStatus", map));
		}
	}

	/** Re-polls the order status until the activity ends. */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message sends one new status query; the next message is queued only when that
			// reply is not yet paid.
			getZfResult();
		};
	};

	PostAsyncTask.OnHttpCompletedListener mOnHttpCompletedListener = new PostAsyncTask.OnHttpCompletedListener() {

		@Override
		public void onCompleted(IData data) {
			// One listener serves the list, pay and status requests, so the reply class decides
			// the branch.
			if (data instanceof VIPListData) {
				initVip(((VIPListData) data).getDetail());
			} else if (data instanceof VIPPayResultData) {
				VIPPayResultData ret = (VIPPayResultData) data;
				VIPPayResultEntity entity = ret.getDetail();
				// When result is "1", only resultNote is shown and the detail is not read.
				if ("1".equals(ret.getResult())) {
					ToastExt.makeText(IsBuyVipDialogActivity.this, ret.getResultNote(), Toast.LENGTH_LONG).show();
				} else if (entity != null) {
					// On vipStatus "1" no payment page opens: the dates are stored through
					// BookApplication.updateVipInfo and the dialog closes.
					if ("1".equals(entity.getVipStatus())) {
						ToastExt.makeText(IsBuyVipDialogActivity.this, ret.getResultNote(), Toast.LENGTH_LONG).show();
						((BookApplication) getApplication()).updateVipInfo(entity.getVipStime(), entity.getVipEtime(), 1);
						finish();
					} else {
						// Any other vipStatus opens the returned URL and begins polling for this
						// order number.
						openAlipay(entity.getAliJumpPhone(), entity.getOrderNumber());
					}
				}
			} else if (data instanceof ZFBPayResultData) {
				ZFBPayResultEntity result = ((ZFBPayResultData) data).getDetail();
				// Only status "2" stops polling; a null detail or any other status retries, so a
				// reply at t=0 leads to the next query at about 3 s.
				if (result != null && "2".equals(result.getStatus())) {
					ToastExt.makeText(IsBuyVipDialogActivity.this, "支付宝购买VIP成功", Toast.LENGTH_LONG).show();
					((BookApplication) getApplication()).updateVipInfo(result.getVipStime(), result.getVipEtime(), 1);
					finish();
				} else {
					// The message code 1 is not read by the handler; any message triggers a poll.
					mHandler.sendEmptyMessageDelayed(1, 3000);
				}
			}
		}
	};

	@OnClick(R.id.widget165)
	public void close(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops queued poll messages so that no further status query is sent from this destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
