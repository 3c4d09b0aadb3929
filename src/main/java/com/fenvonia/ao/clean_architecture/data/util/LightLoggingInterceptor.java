/*
 * Logs each HTTP request and its response to logcat as an OkHttp interceptor. intercept gathers
 * lines into a list: method and URL, then parameters chosen by request kind (GET query, form
 * fields, multipart parts or the body's toString), then the HTTP code and decoded response body.
 * The list goes to SynchronizedLogger, which posts one task to the main thread, so each call's
 * lines appear together. The list is flushed on every exit path, including a failed call and an
 * unsupported charset.
 */
package com.fenvonia.ao.clean_architecture.data.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class LightLoggingInterceptor implements Interceptor {

    private final SynchronizedLogger logger = new SynchronizedLogger();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        List<String> logs = new ArrayList<>();

        Request request = chain.request();
        RequestBody requestBody = request.body();

        logs.add("---------------------------Request---------------------------");
        logs.add(request.method() + " " + request.url() + " ");

        if (request.method().equals("GET"))
            fillWithGetParams(logs, request);
        else if (requestBody instanceof FormBody)
            fillWithPostFormBody(logs, (FormBody) requestBody);
        else if (requestBody instanceof MultipartBody)
            fillWithPostMultipartBody(logs, (MultipartBody) requestBody);
        else
            logs.add(String.valueOf(requestBody));

        logs.add("---------------------------Response---------------------------");

        Response response;

        try {
            // On failure, the lines so far plus the exception text are logged, then the exception
            // is rethrown unchanged.
            response = chain.proceed(request);
        } catch (Exception e) {
            logs.add(e.toString());
            logger.log(logs);
            throw e;
        }

        logs.add("Http code " + response.code());

        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Buffers the whole response body in memory so it can be logged in full.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null)
            try {
                // Falls back to UTF-8 when Content-Type has no charset; an unknown charset name
                // ends logging early and returns the response without a body line.
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                logs.add("Couldn't decode the response body; charset is likely malformed.");
                logger.log(logs);
                return response;
            }

        if (responseBody.contentLength() != 0) {
            // Reading a clone leaves the original buffer intact, so whoever reads the returned
            // response still gets the full body. An unknown length (-1) still enters here; only a
            // declared empty body is skipped.
            logs.add(buffer.clone().readString(charset));
        }

        logger.log(logs);

        return response;
    }

    private void fillWithGetParams(List<String> logs, Request request) {
        for (String name : request.url().queryParameterNames()) {
            // Only the first value of each parameter is logged: for ?a=1&a=2 the line is "a 1".
            logs.add(name + " " + request.url().queryParameterValues(name).get(0));
        }
    }

    private void fillWithPostFormBody(List<String> logs, FormBody requestBody) {
        for (int i = 0; i < requestBody.size(); i++)
            logs.add(requestBody.encodedName(i) + " " + requestBody.encodedValue(i));
    }

    /**
     * Serializes the body into a scratch buffer and flattens it to one line, so parts are
     * separated by " boundary " once CRLFs become spaces and "--" is dropped.
     */
    private void fillWithPostMultipartBody(List<String> logs, MultipartBody requestBody) throws IOException {
        Buffer copy = new Buffer();
        requestBody.writeTo(copy);

        String bodyMassive = " " + copy.readString(UTF8)
                .replace("\r\n", " ")
                .replace("--", "")
                .replace("  ", " ")
                .replace("Content-Disposition: form-data; ", "");

        List<String> splittedParts = Arrays.asList(bodyMassive.split(" " + requestBody.boundary() + " "));

        for (String part : splittedParts) {
            if (part.isEmpty()) continue;
            // For a part ` name="title" hello`, start sits after the first quote and end at the
            // last, giving "title"; the value is the token after the last space, "hello". Parts
            // without two quotes are logged whole.
            int start = part.indexOf("\"") + 1;
            int end = part.lastIndexOf("\"");
            if (end < start) {
                logs.add(part);
                continue;
            }
            logs.add(part.substring(start, end) + " " + part.substring(part.lastIndexOf(" ") + 1, part.length()));
        }
    }

    private static class SynchronizedLogger {
        private static final String TAG = LightLoggingInterceptor.class.getSimpleName();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * The runnable keeps a reference to the caller's list, so the list must not change after
         * this call; intercept makes a fresh list per request and leaves it alone afterward.
         */
        public void log(final List<String> logs) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (String log : logs) {
                        Log.d(TAG, log);
                    }
                }
            });
        }
    }
}
