// Stand-in for the TalkCloud classroom SDK's HTTP callback (com.classroomsdk.http.ResponseCallBack):
// gets the status code and the raw response text of a request made through HttpHelp.
package com.classroomsdk.http;

public interface ResponseCallBack {
    void success(int statusCode, String response);

    void failure(int statusCode, Throwable error, String response);
}
