/*
 * Sends HTTP requests for the services through one shared OkHttp client. A GET carries its
 * parameters as query parameters and yields the response body as text, whatever the status code;
 * an I/O failure, such as a server that cannot be reached, yields an empty string.
 */
package com.rennovel.erp.pc.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * OkHttpUtil
 */
@Component
public class OkHttpUtil {
    private static final Logger LOG = LoggerFactory.getLogger(OkHttpUtil.class);

    private final OkHttpClient client = new OkHttpClient();

    public String get(String url, Map<String, String> params) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        params.forEach(urlBuilder::addQueryParameter);
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            LOG.warn("GET {} failed: {}", url, e.toString());
            return "";
        }
    }
}
