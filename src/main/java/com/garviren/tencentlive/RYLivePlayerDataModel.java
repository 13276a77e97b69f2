/*
 * Turns the numbers a page sends into Tencent SDK settings, writes snapshot bitmaps as PNG files
 * and turns a recording result into JSON for the page. One shared instance, got through
 * getInstance, holds the base folder. setPath must run before jsImage, because jsImage resolves
 * every file against that folder. The hy... methods keep no state, so they can be called in any
 * order.
 */
package com.garviren.tencentlive;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXRecordCommon.TXRecordResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Maps the page's values to the SDK's and writes the player's output under the app's docPath.
 * Each hy... method takes the page's index and gives the SDK constant; another value gives the
 * first one.
 */
public class RYLivePlayerDataModel {
    /**
     * Created on first use; getInstance is synchronized, so two threads cannot build two copies.
     */
    private static RYLivePlayerDataModel instance;
    /**
     * Base folder for jsImage, null until setPath; with a null base, new File(null, child)
     * resolves relativePath on its own.
     */
    private String path;

    public static synchronized RYLivePlayerDataModel getInstance() {
        if (instance == null) {
            instance = new RYLivePlayerDataModel();
        }
        return instance;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 0 portrait, 1 landscape
     */
    public int hyRenderRotation(int rotation) {
        return rotation == 1 ? TXLiveConstants.RENDER_ROTATION_LANDSCAPE : TXLiveConstants.RENDER_ROTATION_PORTRAIT;
    }

    /**
     * 0 fill the screen, 1 adjust to the resolution
     */
    public int hyRenderMode(int mode) {
        return mode == 1 ? TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION : TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
    }

    /**
     * 0 speaker, 1 receiver
     */
    public int hyAudioRoute(int mode) {
        return mode == 1 ? TXLiveConstants.AUDIO_ROUTE_RECEIVER : TXLiveConstants.AUDIO_ROUTE_SPEAKER;
    }

    /**
     * 0 the stream source, 1 the screen
     */
    public int hyRecordType(int type) {
        return type == 1 ? TXRecordCommon.RECORD_TYPE_SCREEN : TXRecordCommon.RECORD_TYPE_STREAM_SOURCE;
    }

    /**
     * Writes the bitmap as PNG at docPath/relativePath and gives that file's absolute path, or
     * null when it can't be written.
     */
    public String jsImage(Bitmap bitmap, String relativePath) {
        File file = new File(this.path, relativePath);
        // Creates any folders named in relativePath first, because FileOutputStream does not
        // create missing parent folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // stream before the path is returned.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Copies the four fields under their own names; fastjson's default serialization leaves out
     * any that are null.
     */
    public JSONObject jsRecordResult(TXRecordResult result) {
        JSONObject res = new JSONObject();
        res.put("retCode", result.retCode);
        res.put("descMsg", result.descMsg);
        res.put("videoPath", result.videoPath);
        res.put("coverPath", result.coverPath);
        return res;
    }
}
