// Stand-in for the TalkCloud classroom SDK's HTTP helper (com.classroomsdk.http.HttpHelp): form
// posts and gets to a URL through the served android-async-http client, each answer handed to the
// caller's ResponseCallBack (on the calling thread's looper).
package com.classroomsdk.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class HttpHelp {

    private static volatile HttpHelp instance;
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static HttpHelp getInstance() {
        if (instance == null) {
            synchronized (HttpHelp.class) {
                if (instance == null) {
                    instance = new HttpHelp();
                }
            }
        }
        return instance;
    }

    public void post(String url, RequestParams params, ResponseCallBack callBack) {
        client.post(url, params, handler(callBack));
    }

    public void onGet(String url, ResponseCallBack callBack) {
        client.get(url, handler(callBack));
    }

    private static TextHttpResponseHandler handler(final ResponseCallBack callBack) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (callBack != null) callBack.success(statusCode, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callBack != null) callBack.failure(statusCode, throwable, responseString);
            }
        };
    }
}
