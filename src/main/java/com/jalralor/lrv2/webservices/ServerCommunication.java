/*
 * Sends one already-built OkHttp request synchronously and hands back the response body as text,
 * using a client with 120-second connect, write and read timeouts.
 */
package com.jalralor.lrv2.webservices;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ServerCommunication {

    private OkHttpClient okHttpClient;

    ServerCommunication() {
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Blocks the calling thread until the reply is read; returns null when there is no body, and
     * returns bodies of error statuses just like successful ones.
     */
    String run(Request request) throws IOException {
        String response = null;

        Response okResponse = okHttpClient.newCall(request).execute();

        if (okResponse.body() != null) {
            ResponseBody body = okResponse.body();
            Objects.requireNonNull(body);
            response = body.string();
        }

        return response;
    }
}
