/*
 * Posts JSON through the JDK HttpClient and returns the body, or null after logging any failure.
 */
package com.calnelor.apollo.utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 外部工具库 HttpUtil 的替身（stand-in）：只含本项目调用的方法，交给 JDK 的 HttpClient
 */
public class HttpUtil {
    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * POST JSON，返回响应内容，请求失败时为 null
     */
    public static String doPostJson(String url, String json) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(json)).build();
            return CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            log.error("POST 失败,url={}", url, e);
            return null;
        }
    }
}
