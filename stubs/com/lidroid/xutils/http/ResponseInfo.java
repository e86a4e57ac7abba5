/*
 * Stand-in for xUtils 2 ResponseInfo: the result of a finished HttpUtils request (for a download,
 * the target File). Written from the project's callers.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
