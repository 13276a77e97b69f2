/*
 * Runs a scripted session against the live-player component inside Robolectric, so call sequences
 * can be tried without a device. It builds an Activity, hosts the component's view in it, then
 * reads a JSON array of calls and invokes each one by reflection. After every call it idles the
 * main looper, so posted answers and events print before the next call starts. Answers are printed
 * with the method name and events with their type.
 */
package com.garviren.tencentlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import sdktoken.LicenceServer;

/**
 * Does the uni-app host's part: shows the component on an Activity, then calls it as a page
 * would, one call after another from the JSON file named by -Dcalls, and prints every answer
 * and event.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Started before the first call and stopped after the last, so calls that consult the
        // licence server get an answer while the script runs.
        HttpServer licenceServer = LicenceServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Events the component fires to the page are printed instead of being delivered to
        // JavaScript.
        UniSDKInstance instance = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String type, Map<String, Object> data) {
                System.out.println("event " + type + ": " + JSON.toJSONString(data));
            }
        };
        RYLivePlayer player = new RYLivePlayer(instance, null, null);
        // Attaching the host view gives the component an Activity window, which the screen-on flag
        // set during play needs.
        activity.setContentView(player.initComponentHostView(activity));

        // The file holds an array such as
        // [{method:'init',params:{...}},{method:'startPlay',params:{...}},{method:'onActivityDestroy'}],
        // read from example/calls.json under the working folder by default.
        String calls = new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "example/calls.json"))), StandardCharsets.UTF_8);
        for (JSONObject call : JSON.parseArray(calls, JSONObject.class)) {
            String name = call.getString("method");
            // A call without params gets an empty object, so the methods never receive null
            // arguments.
            JSONObject params = call.containsKey("params") ? call.getJSONObject("params") : new JSONObject();
            UniJSCallback callback = new UniJSCallback() {
                @Override
                public void invoke(Object data) {
                    System.out.println(name + ": " + JSON.toJSONString(data));
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    // Kept-alive answers print the same way as one-off ones.
                    invoke(data);
                }
            };
            try {
                // JavaScript reaches the @UniJSMethod methods; the host itself calls the onActivity hooks.
                if (name.startsWith("onActivity")) {
                    // Hooks take no arguments, so params and callback go unused for them.
                    RYLivePlayer.class.getMethod(name).invoke(player);
                } else {
                    Method method = RYLivePlayer.class.getMethod(name, JSONObject.class, UniJSCallback.class);
                    // getMethod alone would reach any public method with this signature; the
                    // annotation check limits the script to what a page could call.
                    if (!method.isAnnotationPresent(UniJSMethod.class)) {
                        throw new NoSuchMethodException(name + " is not a @UniJSMethod");
                    }
                    method.invoke(player, params, callback);
                }
            } catch (InvocationTargetException e) {
                // A failing call is printed and the loop goes on, so one bad entry does not end
                // the session; the cause is shown, not the reflection wrapper.
                System.out.println(name + " threw: " + e.getCause());
            } catch (NoSuchMethodException e) {
                System.out.println(name + " threw: " + e);
            }
            // Runs what the call posted to the main looper, such as the player's connect and
            // play-begin events, before the next call.
            shadowOf(Looper.getMainLooper()).idle();
        }
        licenceServer.stop(0);
    }
}
