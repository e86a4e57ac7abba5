/*
 * A screen that shows the user's account, VIP status with its expiry date, and service text read
 * from a raw resource. Its button opens IsBuyVipDialogActivity with isRenew "1" for a VIP and "0"
 * otherwise, then finishes this screen.
 */
package com.lorlaro.phone.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lorlaro.views.ScaleButtonView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.apache.commons.io.IOUtils;

public class VipServiceActivity extends BaseDialogActivity {
	@ViewInject(R.id.vip_service_context)
	private TextView vip_service_context;
	@ViewInject(R.id.vip_pay_out_btn)
	private ScaleButtonView vip_pay_out_btn;
	@ViewInject(R.id.vip_service_kiki)
	private TextView vip_service_kiki;
	@ViewInject(R.id.vip_service_isvip)
	private ImageView  vip_service_isvip;
	@ViewInject(R.id.vip_service_time)
	private TextView  vip_service_time;
	private String isRenew = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_service);
		vip_service_kiki.setText(getUserKikiAccount());
		if(isVipUser()){
			vip_pay_out_btn.setBackgroundResource(R.drawable.vip_pay_out_btn_selector);
			// getVipEtime is in seconds and Date needs milliseconds; for example 86400 becomes
			// 86,400,000 ms, one day after the epoch. The date is formatted in the device's
			// default time zone.
			Date date=new Date(getVipEtime()*1000L);    
			SimpleDateFormat FMT = new SimpleDateFormat("yyyy年MM月dd日");
			String vipEtime = FMT.format(date);
			vip_service_time.setText(vipEtime);
			vip_service_isvip.setImageResource(R.drawable.vip);
			isRenew="1";
		}else{
			vip_pay_out_btn.setBackgroundResource(R.drawable.vip_pay_btn_selector);
			vip_service_time.setText("非VIP会员");
			vip_service_isvip.setImageResource(R.drawable.vipno);
			isRenew="0";
			}
		
		// The whole file is read as UTF-8; if an IOException occurs the text stays unset, and the
		// finally block closes the stream either way.
		InputStream vipfile = this.getResources().openRawResource(R.raw.vip_txt);
		try {
			vip_service_context.setText(IOUtils.toString(vipfile,"utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			IOUtils.closeQuietly(vipfile);
		}
		
		vip_pay_out_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VipServiceActivity.this,IsBuyVipDialogActivity.class);
				intent.putExtra("isRenew", isRenew);
				VipServiceActivity.this.startActivity(intent);
				VipServiceActivity.this.finish();
			}
		});
		
	}

	@Override
	public void close(View view) {
		finish();
	}
}
