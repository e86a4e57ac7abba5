/*
 * Shows one growth report in a dialog-style screen. onCreate inflates the layout, binds the bar,
 * caption and percentage views for three scores, then sends a POST for the user's growth data.
 * When the reply parses into a GrowthData with a detail, each score fills its bar and two texts.
 * Each percentage label is then pushed right in proportion to its score, so it sits over the
 * filled part of its bar.
 */
package com.lorlaro.phone.activity.userCenter;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlaro.common.Constants;
import com.lorlaro.common.Utils;
import com.lorlaro.http.PostAsyncTask;
import com.lorlaro.model.IData;
import com.lorlaro.model.user.GrowthData;
import com.lorlaro.model.user.GrowthDetail;
import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;

import java.util.HashMap;
import java.util.Map;

public class Growthcurve extends BaseDialogActivity {

	/**
	 * Endpoint name joined with the request parameters in getGrowthData.
	 */
	private static String growth = "babyGrowData";
	private ProgressBar zhishang_pro;
	private ProgressBar qingshang_pro;
	private ProgressBar chuangyi_pro;
	
	private TextView zhishang_tv;
	private TextView qingshang_tv;
	private TextView chuangyi_tv;
	
	private TextView zhishang_pro_tv;
	private TextView qingshang_pro_tv;
	private TextView chuangyi_pro_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growthcurve);
		initLayoutData();
		getGrowthData();
	}

	public void getGrowthData() {
		GrowthProgressAsyncTask growthTask = new GrowthProgressAsyncTask(this, GrowthData.class,
				Constants.SERVER_ADDR);
		growthTask.showLoading(true);
		// The loading indicator is turned on before execute, so it covers the whole request.
		growthTask.execute(Utils.joinStringBuffer(growth, getGrowthParams()));
	}

	private Map<String, String> getGrowthParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getUserId_2());
		map.put("deviceType", getDeviceType());
		return map;
	}
	
	private void initLayoutData(){
		zhishang_pro = findViewById(R.id.zhishang_pro);
		qingshang_pro = findViewById(R.id.qingshang_pro);
		chuangyi_pro = findViewById(R.id.chuangyi_pro);
		
		zhishang_tv = findViewById(R.id.zhishang_tv);
		qingshang_tv = findViewById(R.id.qingshang_tv);
		chuangyi_tv = findViewById(R.id.chuangyi_tv);
		
		zhishang_pro_tv = findViewById(R.id.zhishang_pro_top_tv);
		qingshang_pro_tv = findViewById(R.id.qingshang_pro_top_tv);
		chuangyi_pro_tv = findViewById(R.id.chuangyi_pro_top_tv);
	}

	class GrowthProgressAsyncTask extends PostAsyncTask {

		public GrowthProgressAsyncTask(Context context, Class<?> cl, String url) {
			super(context, cl, url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A reply that does not parse, or that parses to another type, leaves the screen as
			// initialised by the layout.
			IData data = doParser(result);
			System.out.println("" + data);

			if (data == null)
				return;
			
			if (data instanceof GrowthData) {
				GrowthData bean = (GrowthData)data;
				GrowthDetail detatil = bean.getDetail();
				if(null != detatil){
					
					// Each score is a percentage that feeds setProgress, the label text and the
					// margin below.
					int IQ = detatil.getSurpassIQ();
					int EQ = detatil.getSurpassEQ();
					int Idea = detatil.getSurpassIdea();
					
					zhishang_tv.setText("超越了平台" + IQ +"%的小朋友;比上次进步了" + detatil.getAdvanceIQ() + "%");
					zhishang_pro_tv.setText(IQ+"%");
					zhishang_pro.setProgress(IQ);
					
					qingshang_tv.setText("超越了平台" + EQ +"%的小朋友;比上次进步了" + detatil.getAdvanceEQ() + "%");
					qingshang_pro_tv.setText(EQ+"%");
					qingshang_pro.setProgress(EQ);
					
					chuangyi_tv.setText("超越了平台" + Idea +"%的小朋友;比上次进步了" + detatil.getAdvanceIdea() + "%");
					chuangyi_pro_tv.setText(Idea+"%");
					chuangyi_pro.setProgress(Idea);
					
					// The first bar's width positions all three labels, so the layout is expected
					// to give the bars equal widths.
					int width = zhishang_pro.getWidth();
					
					LinearLayout.LayoutParams zhishang_lp = new LinearLayout.LayoutParams(
					         LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Dividing by 100.0 avoids integer division, which would give 0 for any score
					// under 100. With width 600 and IQ 45 the margin is (int)(600 × 0.45) = 270
					// px.
					zhishang_lp.setMargins(((int)(width * (IQ/100.0))), 0, 0, 0);
					LinearLayout.LayoutParams qingshang_lp = new LinearLayout.LayoutParams(
					         LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					qingshang_lp.setMargins(((int)(width * (EQ/100.0))), 0, 0, 0);
					LinearLayout.LayoutParams chuangyi_lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					chuangyi_lp.setMargins(((int)(width * (Idea/100.0))), 0, 0, 0);
					
					zhishang_pro_tv.setLayoutParams(zhishang_lp);
					qingshang_pro_tv.setLayoutParams(qingshang_lp);
					chuangyi_pro_tv.setLayoutParams(chuangyi_lp);
					
				}
			}
		}
		
	}

}
