/*
 * Checks that checkAuth and getPlayUrlWithParam give false and an empty string both while
 * LicenceServer runs and answers and after it has stopped.
 */
package com.garviren.tencentlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import sdktoken.LicenceServer;

public class RYLiveUtilsTest {
    private final RYLiveUtils utils = RYLiveUtils.getInstance();

    @Test
    public void refusalAndUnreachableServerAreNotAuthorized() throws Exception {
        JSONObject params = new JSONObject();
        params.put("pullKey", "key");
        HttpServer server = LicenceServer.start();
        assertFalse(utils.checkAuth("/app/live/auth", params));
        assertEquals("", utils.getPlayUrlWithParam("/app/live/getflvurl", params));
        // Stopped before the second pair, so the same calls now run with no server.
        server.stop(0);

        assertFalse(utils.checkAuth("/app/live/auth", params));
        assertEquals("", utils.getPlayUrlWithParam("/app/live/getflvurl", params));
    }
}
