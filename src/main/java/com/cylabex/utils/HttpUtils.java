/*
 * Sends a form POST on a new background thread and parses the JSON reply with Gson into the type
 * named by the callback's subclass. ResultCallback captures that type when it is created. post
 * encodes the Param list and checks for a 2xx status. It then hands either the parsed object or
 * the exception back through the shared main-thread Handler, so both callbacks run on the UI
 * thread.
 */
package com.cylabex.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    //结果回调,T为返回JSON对应的类型
    public static abstract class ResultCallback<T> {
        /**
         * Needs a subclass with a concrete type argument, e.g. new ResultCallback<Foo>() {...}; a
         * raw subclass has no ParameterizedType superclass and the cast throws.
         */
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }

    //子线程里以表单POST,结果在主线程回调
    public static <T> void post(String url, ResultCallback<T> callback, List<Param> params) {
        new Thread(() -> {
            try {
                StringBuilder body = new StringBuilder();
                // Pairs join as k1=v1&k2=v2, each side URL-encoded; an empty list sends an empty
                // body.
                for (Param param : params) {
                    body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.value, "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // Integer division keeps only the status class: 200 and 204 give 2, while 404
                // gives 4 and fails.
                if (conn.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                T result;
                try (Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                    result = new Gson().fromJson(in, callback.type);
                }
                // Gson yields null for an empty reply, which would otherwise reach onSuccess.
                if (result == null) {
                    throw new IOException("empty answer");
                }
                handler.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                // Encoding, connection, status, parse and null-value errors all end here.
                handler.post(() -> callback.onFailure(e));
            }
        }).start();
    }
}
