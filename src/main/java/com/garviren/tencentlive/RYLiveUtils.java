/*
 * Sends licence checks and play-URL requests to an HTTP server and reduces each answer to a yes/no
 * or a URL string. Both public methods go through post, which gives the parsed JSON or null on any
 * I/O failure, and then through isSuccess. A refusal, a missing code and an unreachable server
 * therefore all end the same way.
 */
package com.garviren.tencentlive;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the sdktoken platform. Every request POSTs its params as JSON to the server's base
 * address (the system property rylive.server) plus a path, and reads the answer {code, msg, data}.
 */
public class RYLiveUtils {
    private static RYLiveUtils instance;

    public static synchronized RYLiveUtils getInstance() {
        if (instance == null) {
            instance = new RYLiveUtils();
        }
        return instance;
    }

    /**
     * Authorized only when the server answers code 0; an unreachable server is no authorization.
     */
    public boolean checkAuth(String path, JSONObject params) {
        return isSuccess(post(path, params));
    }

    /**
     * The play URL in data.url when the server answers code 0, else "".
     */
    public String getPlayUrlWithParam(String path, JSONObject params) {
        JSONObject res = post(path, params);
        // Example: {code:0,data:{url:'x'}} gives 'x'; {code:0} has no data and {code:1} fails
        // isSuccess, and both give ''.
        JSONObject data = isSuccess(res) ? res.getJSONObject("data") : null;
        String url = data == null ? null : data.getString("url");
        return url == null ? "" : url;
    }

    private boolean isSuccess(JSONObject res) {
        // getInteger gives null when code is absent; comparing from the 0 side turns that into
        // false instead of a failed unboxing.
        return res != null && Integer.valueOf(0).equals(res.getInteger("code"));
    }

    private JSONObject post(String path, JSONObject params) {
        try {
            // Read on every request, so the property can change between calls.
            String server = System.getProperty("rylive.server", "http://localhost:8090");
            HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Ten-second limits make a dead server end in an IOException, and so in null, instead
            // of a hang.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws an IOException here for an error status such as 404 or 500,
            // so those answers also become null.
            try (InputStream in = conn.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
