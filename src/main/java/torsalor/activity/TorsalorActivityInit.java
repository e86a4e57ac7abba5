package torsalor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import torsalor.core.layout.Layout;

/**
 * Browser set-up steps TorsalorActivity runs in onCreate. The pay pages opened here (Alipay wap)
 * need JavaScript and DOM storage and must stay inside the WebView; the other steps have nothing
 * to set up.
 */
public class TorsalorActivityInit {

	private TorsalorActivityInit() {
	}

	/** http(s) links load in the WebView; other schemes (alipays:, tel: ...) go to the app that handles them. */
	public static void initBasicUrlListener(Layout.Browser browser) {
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The WebView loads these itself, and a null URL is also left to it.
				if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				try {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// When no app handles the scheme, the error is only logged.
					e.printStackTrace();
				}
				// True is returned even when no app was found, so the WebView never tries to load
				// the scheme.
				return true;
			}
		});
	}

	public static void initContentUrlListener(Layout.Browser browser) {
	}

	public static void initRiskyUrlListener(Layout.Browser browser) {
	}

	public static void initPredefinedJavaScriptInterface(Layout.Browser browser) {
		WebSettings settings = browser.getSettings();
		// The pay pages need JavaScript and DOM storage, as noted above.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	/** The WebView's own user agent is kept. */
	public static void initUserAgent(Layout.Browser browser) {
	}

	public static void clearInterfaceMemory(Layout.Browser browser) {
	}

	public static void initDefaultJavaScriptInterface(Layout layout) {
	}

	public static void initLayoutJavaScriptInterface(Layout layout) {
	}

	public static void initRiskyJavaScriptInterface(Layout layout) {
	}

	public static void initServiceJavaScriptInterface(Layout layout) {
	}
}
