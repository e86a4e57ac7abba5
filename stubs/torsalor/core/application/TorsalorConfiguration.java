/*
 * Stand-in for the Torsalor browser framework's TorsalorConfiguration: names a
 * Configuration.orientation value for the browser's orientation event. Written from the
 * project's caller (TorsalorActivity).
 */
package torsalor.core.application;

import android.content.res.Configuration;

public class TorsalorConfiguration {

    private TorsalorConfiguration() {
    }

    public static String getOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }
}
