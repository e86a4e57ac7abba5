/*
 * Stand-in for xUtils 2 HttpHandler: the handle of a running HttpUtils request. After stop()
 * the request ends and no further callback is made. Written from the project's callers.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean stopped = false;

    /**
     * Stop here makes no callback at all, while xUtils calls onCancelled.
     */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
