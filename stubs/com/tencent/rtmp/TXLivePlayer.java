// Stand-in for Tencent's LiteAV player SDK (not served here; its decoder and renderer are native):
// it checks the URLs it is asked to play and keeps the player's state, but decodes and draws
// nothing. A start reports the connect and play-begin events on the main looper; a snapshot is a
// blank frame the size of the player view.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    private static final int PLAY_TYPE_LIVE_HLS = 7;

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bmp);
    }

    public interface ITXAudioVolumeEvaluationListener {
        void onAudioVolumeEvaluationNotify(int volume);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView playerView;
    private TXLivePlayConfig config;
    private ITXLivePlayListener playListener;
    private ITXAudioVolumeEvaluationListener volumeEvaluationListener;
    private TXRecordCommon.ITXVideoRecordListener recordListener;
    private int volumeEvaluationInterval;
    private boolean hardwareDecode;
    private boolean mute;
    private int volume = 100;
    private int renderRotation = TXLiveConstants.RENDER_ROTATION_PORTRAIT;
    private int renderMode = TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
    private int audioRoute = TXLiveConstants.AUDIO_ROUTE_SPEAKER;
    private String playUrl;
    private boolean playing;
    private boolean recording;

    /**
     * The context is ignored.
     */
    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.playerView = view;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.playListener = listener;
    }

    public void setAudioVolumeEvaluationListener(ITXAudioVolumeEvaluationListener listener) {
        this.volumeEvaluationListener = listener;
    }

    /**
     * Only stores the interval; the volume listener is never called, unlike the SDK, which reports
     * at that interval.
     */
    public void enableAudioVolumeEvaluation(int intervalMs) {
        this.volumeEvaluationInterval = intervalMs;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        // Stored but never called, so no recording result ever arrives, unlike the SDK, which
        // reports a finished recording to it.
        this.recordListener = listener;
    }

    /**
     * 0 when playback starts, -1 for an empty URL, -2 for a URL that does not fit the type and -3
     * for an unknown type.
     */
    public int startLivePlay(String url, int type) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        boolean rtmp = type == PLAY_TYPE_LIVE_RTMP || type == PLAY_TYPE_LIVE_RTMP_ACC;
        if (!rtmp && type != PLAY_TYPE_LIVE_FLV && type != PLAY_TYPE_LIVE_HLS) {
            return -3;
        }
        boolean fits = rtmp ? url.startsWith("rtmp://") : url.startsWith("http://") || url.startsWith("https://");
        if (!fits) {
            return -2;
        }
        this.playUrl = url;
        this.playing = true;
        report(TXLiveConstants.PLAY_EVT_CONNECT_SUCC);
        report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
        return 0;
    }

    private void report(int event) {
        mainHandler.post(() -> {
            if (playListener != null) {
                // Every event carries an empty Bundle, while the SDK's events carry values such as
                // EVT_MSG.
                playListener.onPlayEvent(event, new Bundle());
            }
        });
    }

    /**
     * clearLastFrame is ignored.
     */
    public int stopPlay(boolean clearLastFrame) {
        this.playUrl = null;
        this.playing = false;
        this.recording = false;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        this.playing = false;
    }

    public void resume() {
        this.playing = playUrl != null;
    }

    public int switchStream(String url) {
        if (!playing) {
            return -1;
        }
        this.playUrl = url;
        return 0;
    }

    public int startRecord(int recordType) {
        if (!playing) {
            return -1;
        }
        this.recording = true;
        return 0;
    }

    public int stopRecord() {
        if (!recording) {
            return -1;
        }
        this.recording = false;
        return 0;
    }

    public void snapshot(ITXSnapshotListener listener) {
        int width = playerView == null ? 1 : Math.max(1, playerView.getWidth());
        int height = playerView == null ? 1 : Math.max(1, playerView.getHeight());
        mainHandler.post(() -> listener.onSnapshot(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    public boolean enableHardwareDecode(boolean enable) {
        this.hardwareDecode = enable;
        // Always true here; the SDK can refuse hardware decoding on devices that lack it.
        return true;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    public int getRenderRotation() {
        return renderRotation;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setAudioRoute(int route) {
        this.audioRoute = route;
    }

    public int getAudioRoute() {
        return audioRoute;
    }
}
