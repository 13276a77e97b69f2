// Stand-in for Tencent's LiteAV player SDK (not served here): the play settings handed to the
// player.
package com.tencent.rtmp;

/**
 * The setters only store values and nothing here reads them, so cache, retry and message settings
 * change nothing, unlike in the real player.
 */
public class TXLivePlayConfig {
    private boolean enableMessage;
    private boolean enableAEC;
    private boolean enableMetaData;
    private boolean autoAdjustCacheTime;
    private float cacheTime;
    private float minAutoAdjustCacheTime;
    private float maxAutoAdjustCacheTime;
    private int videoBlockThreshold;
    private int connectRetryCount;
    private int connectRetryInterval;
    private String flvSessionKey;

    public void setEnableMessage(boolean enable) {
        this.enableMessage = enable;
    }

    public void setEnableAEC(boolean enable) {
        this.enableAEC = enable;
    }

    public void setEnableMetaData(boolean enable) {
        this.enableMetaData = enable;
    }

    public void setAutoAdjustCacheTime(boolean enable) {
        this.autoAdjustCacheTime = enable;
    }

    public void setCacheTime(float seconds) {
        this.cacheTime = seconds;
    }

    public void setMinAutoAdjustCacheTime(float seconds) {
        this.minAutoAdjustCacheTime = seconds;
    }

    public void setMaxAutoAdjustCacheTime(float seconds) {
        this.maxAutoAdjustCacheTime = seconds;
    }

    public void setVideoBlockThreshold(int milliseconds) {
        this.videoBlockThreshold = milliseconds;
    }

    public void setConnectRetryCount(int count) {
        this.connectRetryCount = count;
    }

    public void setConnectRetryInterval(int seconds) {
        this.connectRetryInterval = seconds;
    }

    public void setFlvSessionKey(String key) {
        this.flvSessionKey = key;
    }
}
