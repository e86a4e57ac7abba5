/*
 * Stand-in for xUtils 2 RequestCallBack: progress and result callbacks of an HttpUtils request,
 * all called on the main thread. Written from the project's callers (DownloadManager).
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /**
     * No onCancelled here, unlike xUtils.
     */
    public void onStart() {
    }

    /** total is never 0; when the size is unknown it equals current. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
