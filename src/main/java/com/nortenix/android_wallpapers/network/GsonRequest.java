/*
 * Volley request that decodes the response body with Gson into the given class and hands the
 * result to one listener. Volley calls parseNetworkResponse on a worker thread, then
 * deliverResponse with the parsed object on the main thread.
 */
package com.nortenix.android_wallpapers.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * 自定义Json数据请求类
 * @param <T>
 */
public class GsonRequest<T> extends Request<T> {

    private final NetworkRequest.NetworkRequestListener<T> mListener;

    private Class<T> mClass;//反射

    private Gson mGson = new Gson();//GSON实例

    public GsonRequest(String url, Class<T> clazz, NetworkRequest.NetworkRequestListener<T> listener) {
        this(Method.GET, url, clazz, listener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, NetworkRequest.NetworkRequestListener<T> listener) {
        // The same listener is passed to Volley as the error listener, so it receives both results
        // and failures.
        super(method, url, listener);
        mClass = clazz;
        mListener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // Decodes the bytes with the charset named in the Content-Type header, falling back to
            // Volley's default when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(mGson.fromJson(jsonString, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError());
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

}
