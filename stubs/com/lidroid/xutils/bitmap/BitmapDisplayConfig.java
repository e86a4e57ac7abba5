/*
 * Stand-in for xUtils 2 BitmapDisplayConfig: per-call display options of BitmapUtils (the image
 * shown while loading). Written from the project's callers (VoteActivity).
 */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {
    private Drawable loadingDrawable;

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }
}
