/*
 * Common parent of the dialog screens; close(View) finishes the activity and has the signature of
 * a click callback, so any view can trigger it.
 */
package com.lorlaro.phone.dialog;

import android.os.Bundle;
import android.view.View;

import com.lorlaro.phone.activity.FullScreenActivity;

public class BaseDialogActivity extends FullScreenActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void close(View v) {
        finish();
    }
}
