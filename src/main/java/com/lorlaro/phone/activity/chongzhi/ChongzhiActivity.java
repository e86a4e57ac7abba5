/*
 * Runs an account recharge screen with three tabs (online payment, prepaid card and recharge
 * history) that showButton switches between. Every server call goes through RechargeTask, whose
 * onPostExecute picks the follow-up step by the type of the parsed reply: card result, history
 * list, new order or order status. For online payment the chosen amount lives in mInputNum, set
 * either by the preset buttons or by the amount field. The Alipay button creates an order, opens
 * the payment page from the reply, and mHandler then polls the order status until the server
 * reports it paid. onDestroy ends that polling by clearing mOrderNum and the handler queue.
 */
package com.lorlaro.phone.activity.chongzhi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.book.ZFBPayResultData;
import com.lorlaro.model.book.ZFBPayResultEntity;
import com.lorlaro.model.chongzhi.CashChargeBean;
import com.lorlaro.model.chongzhi.MoneyRechargeBean;
import com.lorlaro.model.chongzhi.OrderDetail;
import com.lorlaro.model.chongzhi.UserRechargeData;
import com.lorlaro.phone.R;
import com.lorlaro.phone.activity.BaseActivity;
import com.lorlaro.phone.dialog.AlertDialogActivity;
import com.lorlaro.views.EditTextExt;
import com.lorlaro.views.ScaleButtonView;
import com.lorlaro.views.ToastExt;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import torsalor.activity.TorsalorActivity;

public class ChongzhiActivity extends BaseActivity{
	/**
	 * The eighteen record TextViews form six history rows of time, type and amount; addTVlist
	 * groups them by row.
	 */
	@ViewInject(R.id.chongzhi_record_first_shijian)
	TextView tv_first_shijian;
	@ViewInject(R.id.chongzhi_record_second_shijian)
	TextView tv_second_shijian;
	@ViewInject(R.id.chongzhi_record_third_shijian)
	TextView tv_third_shijian;
	@ViewInject(R.id.chongzhi_record_forth_shijian)
	TextView tv_forth_shijian;
	@ViewInject(R.id.chongzhi_record_fifth_shijian)
	TextView tv_fifth_shijian;
	@ViewInject(R.id.chongzhi_record_sixth_shijian)
	TextView tv_sixth_shijian;
	@ViewInject(R.id.chongzhi_record_first_record)
	TextView tv_first_record;
	@ViewInject(R.id.chongzhi_record_second_record)
	TextView tv_second_record;
	@ViewInject(R.id.chongzhi_record_third_record)
	TextView tv_third_record;
	@ViewInject(R.id.chongzhi_record_forth_record)
	TextView tv_forth_record;
	@ViewInject(R.id.chongzhi_record_fifth_record)
	TextView tv_fifth_record;
	@ViewInject(R.id.chongzhi_record_sixth_record)
	TextView tv_sixth_record;
	@ViewInject(R.id.chongzhi_record_first_num)
	TextView tv_first_num;
	@ViewInject(R.id.chongzhi_record_second_num)
	TextView tv_second_num;
	@ViewInject(R.id.chongzhi_record_third_num)
	TextView tv_third_num;
	@ViewInject(R.id.chongzhi_record_forth_num)
	TextView tv_forth_num;
	@ViewInject(R.id.chongzhi_record_fifth_num)
	TextView tv_fifth_num;
	@ViewInject(R.id.chongzhi_record_sixth_num)
	TextView tv_sixth_num;
	private ScaleButtonView cz_online_btn,cz_card_btn,cz_record_btn,cz_zhifubao_btn;
	private EditTextExt userAccount;
	private RelativeLayout cz_online_rl,cz_card_rl,cz_record_rl;
	private RelativeLayout rl10,rl20,rl50,rl100, rlinput;
	@ViewInject(R.id.chongzhi_ib_back)
	ScaleButtonView chongzhi_back;
	@ViewInject(R.id.chongzhi_et_card_input)
	EditTextExt card_input;
	@ViewInject(R.id.chongzhi_card_btn_ok)
	ScaleButtonView card_btn_ok;
	@ViewInject(R.id.chongzhi_card_tip_iv)
	ImageView card_tip;
	@ViewInject(R.id.chongzhi_card_tip_tv)
	TextView card_tip_tv;
	/**
	 * True once the user picks the custom amount, by touching the field or its row. The Alipay
	 * handler then re-reads the field instead of trusting mInputNum, and each preset button sets
	 * this back to false.
	 */
	private boolean  isInput = false;
	private EditTextExt inputNum;
	protected CharSequence m;
	/**
	 * Amount in whole units, sent as userPrice. It is 100 until a preset or the field changes it,
	 * and a value of 0 or less blocks the order.
	 */
	private int mInputNum = 100;
	/**
	 * Account text read when the order is created and sent as userPhone.
	 */
	private String mAccountNum = null;
	/**
	 * Order number from the last accepted userRecharge reply. While it is non-null, status polling
	 * keeps going.
	 */
	private String mOrderNum = null;
	/**
	 * Delay in milliseconds between status polls after a reply that is not yet paid.
	 */
	private int mGetZFResultIntervalTime = 3000;
	/**
	 * Handler message codes: the first triggers a status query, the second shows the success
	 * dialog.
	 */
	private static final int MSG_GET_ZHIFU_RESULT = 0x0001;
	private static final int MSG_ZHIFU_SUCCESS = 0x0002;
	/**
	 * Binds the tab buttons, amount choices and account field, and routes all their clicks through
	 * the one listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chongzhi);
		// addTVlist copies the record TextView field references as they stand at this call, so
		// those fields must already hold their views here.
		addTVlist();
		//充值在线充值按钮
		cz_online_btn = this
				.findViewById(R.id.chongzhi_online);
		cz_online_btn.setOnClickListener(listener);
		//充值充值卡按钮
		cz_card_btn = this
				.findViewById(R.id.chongzhi_card);
		cz_card_btn.setOnClickListener(listener);
		//充值充值记录按钮
		cz_record_btn = this
				.findViewById(R.id.chongzhi_record);
		cz_record_btn.setOnClickListener(listener);
		//点击支付宝按钮实行支付宝充值
		cz_zhifubao_btn = this
				.findViewById(R.id.chongzhi_online_ib_zhifubao);
		cz_zhifubao_btn.setOnClickListener(listener);
		chongzhi_back.setOnClickListener(listener);
		card_btn_ok.setOnClickListener(listener);
		//布局
		cz_online_rl = this
				.findViewById(R.id.chongzhi_online_layout);
		cz_card_rl = this
				.findViewById(R.id.chongzhi_card_layout);
		cz_record_rl = this
				.findViewById(R.id.chongzhi_record_layout);
		//具体选择充值按钮10，20，50，100，
		this.rl10 = findViewById(R.id.chongzhi_online_10);
		this.rl20 = findViewById(R.id.chongzhi_online_20);
		this.rl50 = findViewById(R.id.chongzhi_online_50);
		this.rl100 = findViewById(R.id.chongzhi_online_100);
		this.rlinput = findViewById(R.id.chongzhi_online_input);
		this.rl10.setOnClickListener(this.listener);
		this.rl20.setOnClickListener(this.listener);
		this.rl50.setOnClickListener(this.listener);
		this.rl100.setOnClickListener(this.listener);
		this.rlinput.setOnClickListener(this.listener);
		//输入账号
		userAccount = findViewById(R.id.chongzhi_online_et_phonenum);
		
	    // Prefills the account with the getUserKikiAccount value, replaced by the phone account
	    // when that is non-empty and not the literal "0".
	    String account = getUserKikiAccount();
		String phone = getUserPhoneAccount();
		if(!TextUtils.isEmpty(phone) && !"0".equals(phone)){
			account = getUserPhoneAccount();
		}
		userAccount.setText(account);
		
		//输入金额
		this.inputNum = findViewById(R.id.chongzhi_online_et_input);
		// The touch listener switches to custom-amount mode, and the watcher keeps mInputNum in
		// step with the typed text.
		this.inputNum.setOnTouchListener(this.touchlistener);
		this.inputNum.addTextChangedListener(mTextWatcher);


	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Validates the account and amount, then sends the userRecharge request, whose reply
	 * RechargeTask handles as UserRechargeData. An empty account or an amount of 0 or less shows a
	 * toast and sends nothing.
	 */
	private void createOrder(){
		
		mAccountNum = userAccount.getEditableText().toString();
		
		Log.i("chongzhi", "orderNum="+mAccountNum);
		if(TextUtils.isEmpty(mAccountNum)){
			ToastExt.makeText(getApplicationContext(), getString(R.string.pay_recharge_tips), Toast.LENGTH_LONG).show();
		}else if(mInputNum <= 0){
			ToastExt.makeText(getApplicationContext(), getString(R.string.pay_input_money_tips), Toast.LENGTH_LONG).show();
		}else{
		
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("deviceType", getDeviceType());
			params.put("userId",getUserId_2());
			params.put("userPhone", mAccountNum);
			params.put("userPrice", mInputNum+"");
			params.put("clickBotton","3");
			//从BaseActivity方法获取operId
			if(getMarketInfo()!=null)
			{
				// operId is sent only when market info is available; otherwise the key is left out
				// of the request.
				params.put("operId",getMarketInfo().getId());	
			}
			
			// The action name and the parameter map are joined by Utils.joinStringBuffer into the
			// single string passed to execute, sent to Constants.SERVER_ADDR.
			RechargeTask rechargeTask = new RechargeTask(this,
					UserRechargeData.class, Constants.SERVER_ADDR);
			rechargeTask
					.execute(new String[] { Utils.joinStringBuffer("userRecharge", params) });
		}
	}
	// 监听金额输入框的输入
		private TextWatcher mTextWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try{
					if(!TextUtils.isEmpty(s)){
						// Empty text leaves mInputNum unchanged. This matters because showRadioBtn
						// clears the field right after a preset sets the amount: tapping 20 sets
						// 20, the field becomes empty, this sees an empty string, and 20 stays.
						mInputNum = Integer.valueOf(s.toString());
					}
				}catch(Exception e){
					// Text that is not an int, such as "12a" or a number past Integer.MAX_VALUE,
					// zeroes the amount so no order is made, and shows a toast.
					mInputNum = 0;
					e.printStackTrace();
					Toast.makeText(getBaseContext(), getString(R.string.pay_account_tips), Toast.LENGTH_LONG).show();
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
	//主按钮的点击事件
	private View.OnClickListener listener = new View.OnClickListener(){
		// Dispatches each click by view id: back, the three tabs, the card confirm button, the
		// amount choices and the Alipay button.
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.chongzhi_ib_back:
				finish();
				break;
			case R.id.chongzhi_online://在线充值
				showButton(0);
				break;
			case R.id.chongzhi_card://充值卡
				showButton(1);
				break;
			case R.id.chongzhi_record://充值记录
				// Each visit to the history tab sends a fresh list request.
				showButton(2);
				sendRechargelistdMap();
				break;
			case R.id.chongzhi_card_btn_ok:
				sendCashCardData();
				break;
				//充值金额按钮
			case R.id.chongzhi_online_10:
				// Presets set mInputNum before showRadioBtn clears the custom field. The amount
				// survives because the watcher ignores empty text.
				isInput = false;
				mInputNum = 10;
				showRadioBtn(0);
				break;
			case R.id.chongzhi_online_20:
				isInput = false;
				mInputNum = 20;
				showRadioBtn(1);
				break;
			case R.id.chongzhi_online_50:
				isInput = false;
				mInputNum = 50;
				showRadioBtn(2);
				break;
			case R.id.chongzhi_online_100:
				isInput = false;
				mInputNum = 100;
				showRadioBtn(3);
				break;
			case R.id.chongzhi_online_input:
				isInput = true;
				// The field is read before showRadioBtn(4) clears it, so typed digits become the
				// amount; empty or non-numeric text gives 0.
				String amountText = inputNum.getEditableText().toString();
				if(!TextUtils.isEmpty(amountText)){
					try{
						mInputNum = Integer.valueOf(amountText);
					}catch(NumberFormatException e){
						mInputNum = 0;
					}
				}else{
					mInputNum = 0;
				}
				showRadioBtn(4);
				break;
			case R.id.chongzhi_online_ib_zhifubao://支付宝
				/**
				 * 创建充值订单（充值金额和账户）
				 * 在RexseeActivity中打开支付宝支付页面
				 * 之后定时查询充值是否成功
				 */
				if(isInput){
					// In custom mode the field is read again at payment time, so an empty field
					// gives 0 and the toast below instead of an order.
					String enteredText = inputNum.getEditableText().toString();
					if(!TextUtils.isEmpty(enteredText)){
						try{
							mInputNum = Integer.valueOf(enteredText);
						}catch(NumberFormatException e){
							mInputNum = 0;
						}
					}else{
						mInputNum = 0;
					}
				}
				// createOrder repeats the amount check and also rejects an empty account.
				if(mInputNum > 0){
					createOrder();
				}else{
					Toast.makeText(ChongzhiActivity.this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows one tab layout (0 online, 1 card, 2 history), hides the other two and swaps the tab
	 * images to match. Any other value changes nothing.
	 */
	public void showButton(int btnID){
		switch (btnID) {
		case 0:
			this.cz_online_btn.setImageResource(R.drawable.chongzhi_online_btn_sel);
			this.cz_card_btn.setImageResource(R.drawable.chongzhi_card_btn_nor);
			this.cz_record_btn.setImageResource(R.drawable.chongzhi_record_btn_nor);
			this.cz_online_rl.setVisibility(View.VISIBLE);
			this.cz_card_rl.setVisibility(View.GONE);
			this.cz_record_rl.setVisibility(View.GONE);
			break;
		case 1:
			// Entering the card tab hides the tip left by an earlier card attempt.
			if(this.card_tip.getVisibility() == View.VISIBLE){
				this.card_tip.setVisibility(View.INVISIBLE);
			    this.card_tip_tv.setVisibility(View.INVISIBLE);
			}
			this.cz_online_btn.setImageResource(R.drawable.chongzhi_online_btn_nor);
			this.cz_card_btn.setImageResource(R.drawable.chongzhi_card_btn_sel);
			this.cz_record_btn.setImageResource(R.drawable.chongzhi_record_btn_nor);
			this.cz_online_rl.setVisibility(View.GONE);
			this.cz_card_rl.setVisibility(View.VISIBLE);
			this.cz_record_rl.setVisibility(View.GONE);
			break;
		case 2:
			this.cz_online_btn.setImageResource(R.drawable.chongzhi_online_btn_nor);
			this.cz_card_btn.setImageResource(R.drawable.chongzhi_card_btn_nor);
			this.cz_record_btn.setImageResource(R.drawable.chongzhi_record_btn_sel);
			this.cz_online_rl.setVisibility(View.GONE);
			this.cz_card_rl.setVisibility(View.GONE);
			this.cz_record_rl.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	/**
	 * Highlights one amount choice (0 to 3 are the presets 10, 20, 50 and 100; 4 is the custom
	 * field) and resets the rest. Every case empties the custom field, which fires mTextWatcher
	 * with empty text.
	 */
	public void showRadioBtn(int radiobtnID){
		switch (radiobtnID) {
		case 0:
			this.rl10.setBackgroundResource(R.drawable.chongzhi_radiobtn_sel);
			this.rl20.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl50.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl100.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rlinput.setBackgroundResource(R.drawable.chongzhi_radiobtn_input_nor);
			rl10.requestFocus();
			inputNum.setText("");
			break;
		case 1:
			this.rl10.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl20.setBackgroundResource(R.drawable.chongzhi_radiobtn_sel);
			this.rl50.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl100.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rlinput.setBackgroundResource(R.drawable.chongzhi_radiobtn_input_nor);
			rl20.requestFocus();
			inputNum.setText("");
			break;
		case 2:
			this.rl10.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl20.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl50.setBackgroundResource(R.drawable.chongzhi_radiobtn_sel);
			this.rl100.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rlinput.setBackgroundResource(R.drawable.chongzhi_radiobtn_input_nor);
			rl50.requestFocus();
			inputNum.setText("");
			break;
		case 3:
			this.rl10.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl20.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl50.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl100.setBackgroundResource(R.drawable.chongzhi_radiobtn_sel);
			this.rlinput.setBackgroundResource(R.drawable.chongzhi_radiobtn_input_nor);
			rl100.requestFocus();
			inputNum.setText("");
			break;
		case 4:
			this.rl10.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl20.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl50.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rl100.setBackgroundResource(R.drawable.chongzhi_radiobtn_nor);
			this.rlinput.setBackgroundResource(R.drawable.chongzhi_radiobtn_input_sel);
			// Case 4 requests no focus, so a touched field keeps its focus.
			inputNum.setText("");
			break;
		default:
			break;
		}
	}
	//在线充值金额输入框的触摸事件
	private View.OnTouchListener touchlistener = new View.OnTouchListener(){
		// Touching the amount field switches to custom mode and clears its text. Returning false
		// leaves the touch unconsumed, so the field still handles it as usual.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(v.getId()){
			case R.id.chongzhi_online_et_input:
				isInput = true;
				showRadioBtn(4);
				break;
			}
			return false;
		}
	};
    /**
     * Shared task for every request on this screen. Each caller passes the reply class it expects,
     * and onPostExecute branches on the type of the parsed data.
     */
    class RechargeTask extends PostAsyncTask{

		public RechargeTask(Context context, Class<?> cls, String url) {
			super(context, cls, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A reply that parses to null is dropped. During polling this ends the loop, since no
			// new poll is queued.
			IData data = doParser(result);
			if (data != null) {
				if(data instanceof CashChargeBean){
					CashChargeBean bean = (CashChargeBean) data;
					if(bean != null){
						// Elsewhere the tip is hidden as INVISIBLE, so it keeps its space while hidden.
						card_tip.setVisibility(View.VISIBLE);
	 					card_tip_tv.setVisibility(View.VISIBLE);
	 					// errCode "0" means success: the card field is cleared and the recharged
	 					// amount and new balance are shown. Any other code shows the server's
	 					// resultNote.
	 					if(bean.getErrCode().equals("0"))
	 					{
	 						card_input.setText("");
	 						card_tip.setImageResource(R.drawable.add_succeed);
	 						card_tip_tv.setText("成功充值"+bean.getDetail().getRechargeMoney()+"元，您余额为"+bean.getDetail().getUserMoney());
	 						checkChangePass();
	 					}
	  					else
	  					{
	  						card_tip.setImageResource(R.drawable.add_failed);
		 					card_tip_tv.setText(bean.getResultNote());
	  					}
					}
				}else if(data instanceof MoneyRechargeBean){
					MoneyRechargeBean bean = (MoneyRechargeBean) data;
					// A reply with null detail leaves the history rows as they were.
					if(bean != null && bean.getDetail() != null){
						showconsumptionlist(bean);
					}
				}else if(data instanceof UserRechargeData){
					UserRechargeData bean = (UserRechargeData) data;
					if(bean != null){
						// result "0" means the order was created; any other value shows the
						// server's note as a toast.
						if(!"0".equals(bean.getResult())){
							ToastExt.makeText(getApplicationContext(), bean.getResultNote(), Toast.LENGTH_LONG).show();
						}else if(bean.getDetail() != null){
							OrderDetail detail = bean.getDetail();
							mOrderNum = detail.getOrderNumber();
							if(mOrderNum != null){
								Intent intent = new Intent(ChongzhiActivity.this,TorsalorActivity.class);
								// The payment page URL comes from the server reply and is opened
								// in TorsalorActivity.
								intent.setData(Uri.parse(detail.getAliJumpPhone()));
								intent.putExtra("showTopView", true);
								intent.putExtra("title", "账号充值");
								startActivity(intent);
								// Polling starts 5000 ms after the payment page opens, then
								// repeats every mGetZFResultIntervalTime (3000 ms) until the
								// status is "2"; it runs only while mOrderNum is non-null, and
								// onDestroy removes any queued poll. A new order drops the queued poll
								// of the one before.
								mHandler.removeMessages(MSG_GET_ZHIFU_RESULT);
								mHandler.sendEmptyMessageDelayed(MSG_GET_ZHIFU_RESULT, 5000);
							}else{
								ToastExt.makeText(getApplicationContext(), getString(R.string.pay_get_order_num_error), Toast.LENGTH_LONG).show();
							}
						}else{
							ToastExt.makeText(getApplicationContext(), getString(R.string.pay_get_order_num_error), Toast.LENGTH_LONG).show();
						}
					}
				}else if(data instanceof ZFBPayResultData){
					
					ZFBPayResultEntity ret = ((ZFBPayResultData) data).getDetail();
					if(ret != null){
						String state = ret.getStatus();
						if("2".equals(state)){//success
							mHandler.sendEmptyMessage(MSG_ZHIFU_SUCCESS);
						}else{//not paid yet, query again later
							mHandler.sendEmptyMessageDelayed(MSG_GET_ZHIFU_RESULT,mGetZFResultIntervalTime);
						}
					}else{
						// A status reply without detail counts as not yet paid and is polled again
						// after the same interval.
						mHandler.sendEmptyMessageDelayed(MSG_GET_ZHIFU_RESULT,mGetZFResultIntervalTime);
					}
				}
			}
		}
    	
    }
    
    //发送充值卡充值信息
    
		public void sendCashCardData()
		{
			// Validates the card number and sends the rechargeMoney request. An empty field shows
			// the failure tip locally and sends nothing.
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", getUserId_2());	

			map.put("deviceType", getDeviceType());
			if(card_input.getText().toString().equals(""))
			{
				card_tip.setVisibility(View.VISIBLE);
				card_tip_tv.setVisibility(View.VISIBLE);
				card_tip.setImageResource(R.drawable.add_failed);
				card_tip_tv.setText(getResources().getString(R.string.chongzhi_card_erro_input_null_hint));
			}
			else
			{
				// Hides any earlier result before the new request; the reply shows the tip again.
				card_tip.setVisibility(View.INVISIBLE);
				card_tip_tv.setVisibility(View.INVISIBLE);
				map.put("cardNumber",card_input.getText().toString());
				sendCashCardRequest(map);
			}
		}
	    /**
	     * The reply arrives in RechargeTask as a CashChargeBean.
	     */
	    public  void sendCashCardRequest(Map<String, String> map)
	    {
	    	RechargeTask cashTask = new RechargeTask(this,
	    			CashChargeBean.class, Constants.SERVER_ADDR);
	    	cashTask
			.execute(new String[] { Utils.joinStringBuffer("rechargeMoney", map) });	
	    }
	    
	    /**
	     * Six rows, each a map from "time", "record" and "amount" to its TextView, indexed by
	     * position for showconsumptionlist.
	     */
	    private ArrayList<HashMap<String,TextView>> tv_list = new ArrayList<HashMap<String,TextView>>();
	    public void addTVlist(){
	    	TextView[] tvshijian ={tv_first_shijian,tv_second_shijian,tv_third_shijian,
    				tv_forth_shijian,tv_fifth_shijian,tv_sixth_shijian};
	    	TextView[] tvrecord ={tv_first_record,tv_second_record,tv_third_record,
    				tv_forth_record,tv_fifth_record,tv_sixth_record};
	    	TextView[] tvnum ={tv_first_num,tv_second_num,tv_third_num,
    				tv_forth_num,tv_fifth_num,tv_sixth_num};
			// Clearing first keeps the list at exactly six rows if this runs again.
			if(!tv_list.isEmpty()){
				tv_list.clear();
			}
			for(int i=0; i<6;i++){
				HashMap<String,TextView> map = new HashMap<String,TextView>();
				map.put("time", tvshijian[i]);
				map.put("record", tvrecord[i]);
				map.put("amount", tvnum[i]);
				tv_list.add(map);
			}
	    }
	    private void sendRechargelistdMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", getUserId_2());	
			map.put("deviceType", getDeviceType());
		    // Asks for the first page of ten entries of type 2, though at most six are shown.
		    map.put("type", "2");
		    map.put("pageNo", "1");
			map.put("pageSize", "10");
			RechargeTask recordTask = new RechargeTask(this,
			MoneyRechargeBean.class, Constants.SERVER_ADDR);
			// Called with false here and in status polling, unlike the order and card requests,
			// which leave the default.
			recordTask.showLoading(false);
			recordTask.execute(new String[] { Utils.joinStringBuffer("moneyRechargeList", map) });
			
		}
	    /**
	     * Fills the history rows from the reply, at most six. Rows past the reply's size keep
	     * their earlier text: three entries after an earlier six-row reply leave rows four to six
	     * unchanged.
	     */
	    public void showconsumptionlist(MoneyRechargeBean bean){
	    	
	    	int rowCount= bean.getDetail().size();
	    	
			if(bean.getDetail() !=null){
				
				rowCount= bean.getDetail().size();
				// Caps the count at six because tv_list holds six rows; for example, ten entries
				// fill rows one to six.
				if(rowCount>6)
		    		rowCount=6;
				for(int i=0;i<rowCount;i++){
					tv_list.get(i).get("time").setText(bean.getDetail().get(i).getIntime());
					tv_list.get(i).get("record").setText(bean.getDetail().get(i).getTypeName());
					tv_list.get(i).get("amount").setText(bean.getDetail().get(i).getUmoney());
				}
			}else{
				tv_list.get(0).get("record").setText(getResources().getString(R.string.common_no_consumption));
			}
	    }
		
		//查询充值是否成功
		private void getZfResult(){
			// With no order number, nothing is sent and no further poll is queued, which ends the
			// loop.
			if(mOrderNum != null){
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("deviceType", getDeviceType());
				params.put("orderNumber", mOrderNum);
				
				RechargeTask zfbTask = new RechargeTask(this,
						ZFBPayResultData.class, Constants.SERVER_ADDR);
				zfbTask.showLoading(false);
				zfbTask
						.execute(new String[] { Utils.joinStringBuffer("orderStatus", params) });
			}
		}
		
		/**
		 * Created with the no-argument constructor, so it runs on the main thread that builds the
		 * activity. It starts each status query and shows the success dialog there.
		 */
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_GET_ZHIFU_RESULT:
					getZfResult();
					break;
				// Success ends polling, since the reply that sent this message queued no further
				// query.
				case MSG_ZHIFU_SUCCESS:
					Intent intent = new Intent(ChongzhiActivity.this,AlertDialogActivity.class);
					intent.putExtra(AlertDialogActivity.MESSAGE, getString(R.string.pay_success));
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		
		
		@Override
		protected void onDestroy() {
			// Clearing all queued messages and the order number stops the payment polling loop; a
			// reply still on its way then queues a poll that sends nothing.
			mOrderNum = null;
			mHandler.removeCallbacksAndMessages(null);
			super.onDestroy();
		}
}
