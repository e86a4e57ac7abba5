/*
 * Stand-in for the Torsalor browser framework's Layout: a vertical layout holding the browser (a
 * WebView) and the views added above or below it. The browser loads the URL the activity gives
 * it, keeps the back key for its own history and exposes the hooks TorsalorActivity calls, most
 * of which have nothing to do here. Written from the project's callers (TorsalorActivity,
 * TorsalorActivityInit).
 */
package torsalor.core.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class Layout extends LinearLayout {

    public Browser browser;

    public Layout(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        browser = new Browser(activity);
        addView(browser, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** region "top" puts child above the browser at index; any other region below it. */
    public void addChild(String region, int index, View child) {
        if ("top".equals(region)) {
            addView(child, index);
        } else {
            addView(child, indexOfChild(browser) + 1 + index);
        }
    }

    public static class Browser extends WebView {

        public Intent initIntent;
        public final Application application = new Application();
        public final Function function = new Function();
        public final Listeners pauseListeners = new Listeners(false);
        public final Listeners resumeListeners = new Listeners(true);
        public final ActivityResult activityResult = new ActivityResult();
        public final EventList eventList = new EventList();
        public final OptionsMenu menu = new OptionsMenu();
        public final GarbageCollector garbageCollector = new GarbageCollector();

        public Browser(Context context) {
            super(context);
        }

        /** Back goes back in the page history, or closes the activity on the first page. */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (canGoBack()) {
                    goBack();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                return true;
            }
            return false;
        }

        public void onDestroy() {
            stopLoading();
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            destroy();
        }

        public static class Application {
            public final AppResources resources = new AppResources();

            /** The page shown when the activity is started without a URL. */
            public String getCurrentHome() {
                return "about:blank";
            }
        }

        public static class AppResources {
            public boolean baiduStatistic = false;
        }

        public class Function {
            public void load(String url) {
                loadUrl(url);
            }
        }

        /** The activity's onPause / onResume, passed on to the WebView. */
        public class Listeners {
            private final boolean resume;

            Listeners(boolean resume) {
                this.resume = resume;
            }

            public void run() {
                if (resume) {
                    onResume();
                } else {
                    onPause();
                }
            }
        }

        /** No page here asks for activity results. */
        public class ActivityResult {
            public void run(int requestCode, int resultCode, Intent data) {
            }
        }

        /** No page here listens to browser events. */
        public class EventList {
            public void run(String event, String[] args) {
            }
        }

        /** No page here defines an options menu. */
        public class OptionsMenu {
            public boolean isOptionsMenuOpen = false;

            public void composeOptionsMenu(Menu menu) {
            }

            public void clickOptionsMenu(MenuItem item) {
            }
        }

        /** Nothing is cached by the browser beyond what the WebView manages itself. */
        public class GarbageCollector {
            public void freeMemory() {
            }
        }
    }
}
