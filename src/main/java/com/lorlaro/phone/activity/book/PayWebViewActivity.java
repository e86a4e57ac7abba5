package com.lorlaro.phone.activity.book;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlaro.phone.R;
import com.lorlaro.phone.dialog.BaseDialogActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 支付宝支付
 */
public class PayWebViewActivity extends BaseDialogActivity {

	
	/** 展示网页的webView */
	@ViewInject(R.id.pay_webView)
	private WebView payWebView;
	private String URL=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_webview);
		payWebView.getSettings().setJavaScriptEnabled(true);
		URL=getIntent().getStringExtra("URL");
		// If the URL is empty or missing, nothing is loaded and no client is set.
		if(!TextUtils.isEmpty(URL)){
		payWebView.loadUrl(URL);
		payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	//在本webView中加载链接，alipays:// 开头的链接不加载
                Log.i("image","start : " + url);
                if (!url.startsWith("alipays://")) {  
                	view.loadUrl(url);  
                }  
                return true;  
            }

    		@Override
    		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
    			// Returning true hands every key event to the activity rather than the WebView.
    			return true;
    		}
    		
        }); 
		}
}
}
