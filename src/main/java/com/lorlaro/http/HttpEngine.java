package com.lorlaro.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * 共享的 HttpClient. One thread-safe client with a connection pool and 15 s timeouts, shared by
 * HttpGetRequest and HttpPostRequest, which run concurrently from AsyncTasks.
 */
public class HttpEngine {
    /**
     * 15 s each for connecting, for silence while reading, and for waiting for a free pooled
     * connection.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static final int MAX_CONNECTIONS = 20;

    private static HttpClient sHttpClient = null;

    /**
     * synchronized so concurrent AsyncTasks never build two clients. The Context is not kept.
     */
    public static synchronized HttpClient getHttpClient(Context context) {
        if (sHttpClient == null) {
            // Only plain http is registered: the default SSL socket factory does not load next to
            // the old org.apache.http classes of the Android runtime.
            PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory> create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .build());
            // All 20 connections may go to one host. A 21st concurrent request waits up to TIMEOUT
            // for a free connection and then fails.
            cm.setMaxTotal(MAX_CONNECTIONS);
            cm.setDefaultMaxPerRoute(MAX_CONNECTIONS);

            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT)
                    .setConnectionRequestTimeout(TIMEOUT)
                    .build();

            sHttpClient = HttpClientBuilder.create()
                    .setConnectionManager(cm)
                    .setDefaultRequestConfig(config)
                    // HttpPostRequest leaves the body of a non-200 reply unread, which would keep
                    // its connection out of the pool. Such bodies are read into memory here, which
                    // gives the connection back; callers can still read the buffered copy.
                    .addInterceptorLast(new HttpResponseInterceptor() {
                        @Override
                        public void process(HttpResponse response, HttpContext ctx)
                                throws HttpException, IOException {
                            HttpEntity entity = response.getEntity();
                            // A 200 body is left streaming. The caller must read or consume it to
                            // give the connection back.
                            if (entity != null && response.getStatusLine().getStatusCode() != 200) {
                                response.setEntity(new BufferedHttpEntity(entity));
                            }
                        }
                    })
                    .build();
        }
        return sHttpClient;
    }
}
