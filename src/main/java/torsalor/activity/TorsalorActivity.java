/*
 * Hosts a browser view inside an Activity and routes the activity's lifecycle, key, menu and
 * configuration callbacks into it. onCreate initialises language support and builds the Layout. It
 * can add a title bar, registers URL listeners, JavaScript interfaces and the user agent, then
 * loads the intent's URL or the home page. Later callbacks forward to listener collections on
 * layout.browser. Baidu statistics are reported on pause and resume only when the resources flag
 * is set.
 */
package torsalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import torsalor.core.application.TorsalorConfiguration;
import torsalor.core.lang.TorsalorLanguageInterface;
import torsalor.core.layout.Layout;

public class TorsalorActivity extends Activity {

    protected Layout layout;
    protected int orientation;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so that onConfigurationChanged raises its event only on a real orientation change.
        orientation = this.getResources().getConfiguration().orientation;

        // Runs before the Layout is constructed.
        TorsalorLanguageInterface.init(this);
        layout = new Layout(this);
        this.setContentView(layout);

        initTopView(this.getIntent(),layout);
        TorsalorActivityInit.initBasicUrlListener(layout.browser);
        TorsalorActivityInit.initContentUrlListener(layout.browser);
        TorsalorActivityInit.initRiskyUrlListener(layout.browser);
        TorsalorActivityInit.initPredefinedJavaScriptInterface(layout.browser);
        TorsalorActivityInit.initDefaultJavaScriptInterface(layout);
        TorsalorActivityInit.initLayoutJavaScriptInterface(layout);
        TorsalorActivityInit.initRiskyJavaScriptInterface(layout);
        TorsalorActivityInit.initServiceJavaScriptInterface(layout);
        TorsalorActivityInit.initUserAgent(layout.browser);

        // The launching intent is kept on the browser, and onNewIntent replaces it.
        layout.browser.initIntent = this.getIntent();

        String url = this.getIntent().getDataString();
        if (url == null) {
            url = layout.browser.application.getCurrentHome();
        }
        // Skips loading when the browser already shows the same URL.
        if (!url.equals(layout.browser.getUrl())) {
            layout.browser.function.load(url);
        }
    }
    
    /**
     * Acts only when the intent carries showTopView=true. The title layout and view ids are
     * resolved by name at runtime. The bar goes into the "top" slot at index 0, shows the "title"
     * extra, and its back button finishes the activity.
     */
    private void initTopView(Intent intent, Layout layout) {
    	Log.i("Browser", "showTopView = " + intent.getBooleanExtra("showTopView", false));
    	if (layout != null && intent != null && intent.getBooleanExtra("showTopView", false)) {
    		int browserTitleLayout = getResources().getIdentifier("browser_title","layout",getPackageName());
        	final View browserTitle = LayoutInflater.from(getApplicationContext()).inflate(browserTitleLayout, null);
        	layout.addChild("top", 0, browserTitle);
        	int titleTextViewId = getResources().getIdentifier("browser_title","id",getPackageName());
        	TextView titleTextView = browserTitle.findViewById(titleTextViewId);
        	titleTextView.setText(intent.getStringExtra("title"));
        	int backButtonId = getResources().getIdentifier("back_button","id",getPackageName());
        	Button backButton = browserTitle.findViewById(backButtonId);
        	backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
        	});
    	}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored even when it has no data URL, in which case nothing is loaded.
        layout.browser.initIntent = intent;
        String url = intent.getDataString();
        if (url != null && !url.equals(layout.browser.getUrl())) {
            layout.browser.function.load(url);
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Pause listeners run first; the statistics call follows only when baiduStatistic is set.
        // onResume mirrors this.
        layout.browser.pauseListeners.run();
        if (layout.browser.application.resources.baiduStatistic) {
            StatService.onPause(this);
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        layout.browser.resumeListeners.run();
        if (layout.browser.application.resources.baiduStatistic) {
            StatService.onResume(this);
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Interface memory is cleared before the browser itself is destroyed.
        TorsalorActivityInit.clearInterfaceMemory(layout.browser);
        layout.browser.onDestroy();
        System.gc();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the browser's handler.
        layout.browser.activityResult.run(requestCode, resultCode, data);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            // Example: turning from portrait to landscape raises onScreenOrientationChanged with
            // the string that TorsalorConfiguration gives for the new orientation.
            layout.browser.eventList.run("onScreenOrientationChanged", new String[]{TorsalorConfiguration.getOrientation(orientation)});
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        try {
            layout.browser.menu.composeOptionsMenu(menu);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false keeps the menu from showing when composing it throws.
            return false;
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            layout.browser.menu.clickOptionsMenu(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false whether or not the click was handled.
        return false;
    }

    @Override
    public final void onOptionsMenuClosed(Menu menu) {
        try {
            // Clears the open flag, and any exception here is ignored.
            layout.browser.menu.isOptionsMenuOpen = false;
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The six listed keys go to the browser, whose return value decides whether the event is
        // consumed. All other keys take the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_SEARCH
                && keyCode != KeyEvent.KEYCODE_FOCUS
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        return layout.browser.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        layout.browser.onKeyUp(keyCode, event);
        // Key-up is always reported as consumed.
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low-memory signals are passed to the browser's garbage collector.
        layout.browser.garbageCollector.freeMemory();
    }

}
