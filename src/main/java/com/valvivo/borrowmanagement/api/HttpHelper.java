/*
 * Wraps xUtils HttpUtils so callers pass a parameter map and a URL and get one callback per
 * request. GET puts the parameters in the query string and POST in the form body. The server's
 * JSON envelope is unpacked into code, message and data text before the callback runs.
 */
package com.valvivo.borrowmanagement.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvivo.borrowmanagement.utils.AppLog;

import java.util.Map;

/**
 * Sends the API requests. The servers answer {"code": int, "msg": text, "data": JSON}; the
 * callback gets code, msg and data as JSON text, on the main thread. A request that fails in
 * transport gives code -1 and response "-1".
 */
public class HttpHelper {

    private static HttpHelper instance;

    public interface Callback {
        /**
         * resultCode carries the server's msg text (empty when absent or null) or, on a failed
         * request, the library's message; response is the data as text.
         */
        void onResponse(int code, String resultCode, String response);
    }

    public static HttpHelper getInstance() {
        // Created lazily on the first call; the instance holds no request state, since every
        // request builds its own HttpUtils.
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public void send(Map<String, String> params, String url, Callback callback) {
        send(HttpRequest.HttpMethod.GET, params, url, callback);
    }

    public void sendPost(Map<String, String> params, String url, Callback callback) {
        send(HttpRequest.HttpMethod.POST, params, url, callback);
    }

    private void send(HttpRequest.HttpMethod method, Map<String, String> params, String url, final Callback callback) {
        HttpUtils httpUtils = new HttpUtils();
        // Connection and read timeouts are both 30000 ms, that is 30 seconds.
        httpUtils.configTimeout(30000);
        httpUtils.configSoTimeout(30000);
        RequestParams requestParams = new RequestParams();
        // params must not be null; an empty map sends the URL with no added parameters.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (method == HttpRequest.HttpMethod.GET) {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            } else {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        httpUtils.send(method, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                int code;
                String msg;
                String response;
                try {
                    // A body that is not a JSON object, or that lacks "code", throws a
                    // RuntimeException (for example a NullPointerException on the missing member)
                    // and ends up in the catch below.
                    JsonObject body = new JsonParser().parse(responseInfo.result).getAsJsonObject();
                    code = body.get("code").getAsInt();
                    msg = body.has("msg") && !body.get("msg").isJsonNull() ? body.get("msg").getAsString() : "";
                    JsonElement data = body.get("data");
                    // A primitive is unwrapped, so "data": 5 and "data": "5" both give "5".
                    // Objects and arrays come back as their JSON text, and a missing or JSON null
                    // data gives the text "null".
                    response = data != null && data.isJsonPrimitive() ? data.getAsString() : String.valueOf(data);
                } catch (RuntimeException e) {
                    AppLog.info("HttpHelper", "unreadable answer: " + responseInfo.result);
                    code = -1;
                    msg = "";
                    response = "-1";
                }
                callback.onResponse(code, msg, response);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                AppLog.info("HttpHelper", "request failed: " + msg);
                callback.onResponse(-1, msg, "-1");
            }
        });
    }
}
