/*
 * Stand-in for the Torsalor browser framework's TorsalorLanguageInterface: no translated
 * framework strings are used here, so init does nothing. Written from the project's caller
 * (TorsalorActivity).
 */
package torsalor.core.lang;

import android.content.Context;

public class TorsalorLanguageInterface {

    private TorsalorLanguageInterface() {
    }

    public static void init(Context context) {
    }
}
