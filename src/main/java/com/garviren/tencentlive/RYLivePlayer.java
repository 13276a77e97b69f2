/*
 * Exposes a live-stream player to a uni-app page as a native component driven by JS method calls.
 * init sets the licence, runs the optional server authorization check and builds a
 * TXLivePlayConfig and a TXLivePlayer. startPlay places a new TXCloudVideoView at a rect and
 * starts a stream, either from a full URL or from one fetched on a worker thread and handed back
 * through the static playUrl and isPlayUrl fields. Most other methods forward to that same
 * mPlayer, so init must run first, and many reply with code 110 unless the server check in init
 * succeeded. Listener methods keep one JS callback alive and push SDK events to it as JSON
 * carrying an eventType, while showFloatingWindow moves the video view into a draggable overlay
 * window that snaps to the nearer screen edge.
 */
package com.garviren.tencentlive;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePlayer.ITXAudioVolumeEvaluationListener;
import com.tencent.rtmp.TXLivePlayer.ITXSnapshotListener;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon.ITXVideoRecordListener;
import com.tencent.ugc.TXRecordCommon.TXRecordResult;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RYLivePlayer extends UniComponent {
    /**
     * Host layout found in initComponentHostView; startPlay adds each video view here with the
     * rect as top and left margins, and the floating-window methods move the view out of it and
     * back.
     */
    private RelativeLayout mContainer;
    /**
     * Container inside the floating_window layout; it is set only by showFloatingWindow and holds
     * the video view while the overlay is shown.
     */
    private RelativeLayout mFloatingContainer;
    private View mLivePlayerLayout;
    /**
     * Replaced by a new view on every startPlay, so updatePlayerView, stopPlay and the
     * floating-window methods always act on the most recent one.
     */
    private TXCloudVideoView mLivePlayerView;
    /**
     * Created by init and set to null by destroy and onActivityDestroy; the JS methods that call
     * into it expect init to have run before them.
     */
    private TXLivePlayer mPlayer;
    /**
     * Built fresh by each init call and applied to the player by startPlay through setConfig, so
     * settings from an earlier init are discarded.
     */
    private TXLivePlayConfig playConfig;
    /**
     * JS callback kept alive for play events; the listener reads this field on every event, so
     * nulling it in removeLivePlayerListener stops delivery even if the SDK fires again.
     */
    UniJSCallback mLivePlayerListenCallback;
    private ITXLivePlayListener mLivePlayerListener;
    UniJSCallback mVolumeEvaluationListenCallback;
    private ITXAudioVolumeEvaluationListener mVolumeEvaluationListener;
    UniJSCallback mRecordListenCallback;
    private ITXVideoRecordListener mRecordListener;
    /**
     * Singleton from RYLivePlayerDataModel.getInstance; it maps JS values to SDK values and builds
     * snapshot and record results. destroy sets it to null.
     */
    private RYLivePlayerDataModel dataModel;
    /**
     * Boxed flag: null before init, false after init and hideFloatingWindow, true while the
     * overlay is attached.
     */
    private Boolean isFloating;
    /**
     * Result of the server check in init; false when isServerAuth is not enabled and null before
     * init runs, and checked by every method that replies with code 110 when it is false.
     */
    private Boolean isAuth;
    /**
     * Static, so the value is shared by every RYLivePlayer instance. startPlay resets it before
     * each fetch, the handler sets it to true, and stopPlay resets it.
     */
    private static volatile Boolean isPlayUrl = false;
    private String docPath;
    /**
     * Static, so shared by all instances; handleMessage writes the fetched URL here from the
     * worker thread and startPlay reads it once its wait loop sees isPlayUrl become true.
     */
    public static String playUrl = "";
    /**
     * Taken from the application context in showFloatingWindow and kept after hideFloatingWindow,
     * which is why onActivityDestroy also checks isFloating.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;
    /**
     * Screen width in pixels captured when the overlay is shown; the drag handler compares against
     * half of it and startScroll uses it as the right edge.
     */
    private int mScreenWidth;

    /**
     * Raw screen coordinates for dragging: mTouchStart* is the previous point used for incremental
     * moves, mTouchCurrent* the latest move point, mStart* the down point and mStop* the point of
     * the latest move or up event.
     */
    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchCurrentX;
    private int mTouchCurrentY;
    private int mStartX;
    private int mStartY;
    private int mStopX;
    private int mStopY;
    /**
     * Overlay width in pixels (the rect width after dipToPix), used to compute the right-edge snap
     * position.
     */
    private int mWidth;
    /**
     * True once the finger has moved 5 px or more from the down point; onTouch returns it to
     * decide whether the click listener still gets the gesture.
     */
    private boolean mIsMove;
    /**
     * Root view of the floating_window layout, which is what gets added to and removed from the
     * WindowManager.
     */
    private View floatingViewLayout;

    /**
     * Holds the handleMessage that the URL-fetching worker threads dispatch to.
     */
    private UtilHandler handler = new UtilHandler((Activity) this.getContext());

    /**
     * The worker thread dispatches to it directly, because startPlay polls on the UI thread and
     * blocks its looper. It publishes the fetched URL into the static playUrl and isPlayUrl
     * fields.
     */
    static class UtilHandler extends Handler {

        WeakReference weakReference;

        public UtilHandler(Activity activity) {
            weakReference = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            playUrl = (String) msg.obj;
            isPlayUrl = true;
        }
    }

    public RYLivePlayer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        mLivePlayerLayout = View.inflate(getContext(), R.layout.live_player, null);
        mContainer = mLivePlayerLayout.findViewById(R.id.container);
        return mLivePlayerLayout;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    /**
     * Stops playback and detaches the view the same way stopPlay does, but regardless of the stop
     * result, and removes a floating window that is still shown.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Activity activity = (Activity) this.getContext();
        // Undoes the keep-screen-on flag that startPlay adds to the activity window.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // mPlayer is null without init or after destroy.
        if (mPlayer != null) {
            mPlayer.stopPlay(true);
            mPlayer.setPlayerView(null);
        }
        // 将视频组件从父布局中remove出去
        mContainer.removeView(mLivePlayerView);
        // removeView on a view that is not attached to the WindowManager throws, and
        // mWindowManager stays set after hideFloatingWindow, so isFloating decides whether the
        // overlay still needs removing.
        if (mWindowManager != null && isFloating) {
            mWindowManager.removeView(this.floatingViewLayout);
        }
        mPlayer = null;
    }

    /**
     * 初始化SDK
     * @param params.licence.url 必须填写
     * @param params.licence.key 必须填写
     * @param params.isServerAuth 是否启用授权服务器
     * @param params.key 服务器授权需要key值
     * @param jsCallback 回调函数
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject params, UniJSCallback jsCallback) {
        // Requests storage and phone-state permissions if missing; init carries on without waiting
        // for the user's answer.
        checkPermission();

        // Each validation failure replies through callbackParam with code 110 and returns before
        // any config or player is built.
        if (!params.containsKey("licence")) {
            callbackParam(jsCallback, "licence参数为必填");
            return;
        }

        JSONObject licence = params.getJSONObject("licence");
        if (!licence.containsKey("url") || !licence.containsKey("key")) {
            callbackParam(jsCallback, "licence的url和key参数为必填");
            return;
        }


        // The licence is registered before the player is created further down.
        setLicenceUrl(licence.getString("url"), licence.getString("key"));

        // isServerAuth defaults to false; when it is true a key is required and the server check
        // below decides isAuth.
        Boolean isServerAuth = false;
        if (params.containsKey("isServerAuth")) {
            isServerAuth = params.getBooleanValue("isServerAuth");
        }
        if (isServerAuth) {
            if (!params.containsKey("key")) {
                callbackParam(jsCallback, "启用isServerAuth设置时key参数为必填");
                return;
            }
            // 如果开启服务器端授权
            String key = params.getString("key");
            RYLiveUtils utils = RYLiveUtils.getInstance();
            String packageName = this.getContext().getPackageName();
            // The request body carries the pull key, the app package name and the fixed module
            // name liveplayer, posted to the auth path through RYLiveUtils.checkAuth.
            JSONObject checkParams = new JSONObject();
            checkParams.put("pullKey", key);
            checkParams.put("packageName", packageName);
            checkParams.put("module", "liveplayer");
            this.isAuth = utils.checkAuth("/app/live/auth", checkParams);
        } else {
            // Without server authorization isAuth is false, so every method gated on it replies
            // with code 110 until init runs again with a successful check.
            this.isAuth = false;
        }

        this.dataModel = RYLivePlayerDataModel.getInstance();
        this.isFloating = false;

        // New config each time; the keys below only change values that are present in params.
        this.playConfig = new TXLivePlayConfig();

        // 读取数据，进行配置
        if (params.containsKey("enableMessage")) {
            Boolean enableMessage = params.getBooleanValue("enableMessage");
            this.playConfig.setEnableMessage(enableMessage);
        }

        // Presets for the cache range: mode 0 auto-adjusts between 1 and 5, mode 1 auto-adjusts
        // between 1 and 1, mode 2 turns auto-adjust off with both bounds at 5, and any other value
        // leaves the config defaults.
        if (params.containsKey("mode")) {
            int mode = params.getIntValue("mode");
            if (mode == 0) {
                this.playConfig.setAutoAdjustCacheTime(true);
                this.playConfig.setMinAutoAdjustCacheTime(1);
                this.playConfig.setMaxAutoAdjustCacheTime(5);
            } else if (mode == 1) {
                this.playConfig.setAutoAdjustCacheTime(true);
                this.playConfig.setMinAutoAdjustCacheTime(1);
                this.playConfig.setMaxAutoAdjustCacheTime(1);
            } else if (mode == 2) {
                this.playConfig.setAutoAdjustCacheTime(false);
                this.playConfig.setMinAutoAdjustCacheTime(5);
                this.playConfig.setMaxAutoAdjustCacheTime(5);
            }
        }

        // These explicit keys are applied after the mode preset and so override it; for example
        // mode 0 with maxAutoAdjustCacheTime 3 ends with a range of 1 to 3.
        if (params.containsKey("cacheTime")) {
            int cacheTime = params.getIntValue("cacheTime");
            this.playConfig.setCacheTime(cacheTime);
        }
        if (params.containsKey("bAutoAdjustCacheTime")) {
            Boolean bAutoAdjustCacheTime = params.getBooleanValue("bAutoAdjustCacheTime");
            this.playConfig.setAutoAdjustCacheTime(bAutoAdjustCacheTime);
        }
        if (params.containsKey("maxAutoAdjustCacheTime")) {
            int maxAutoAdjustCacheTime = params.getIntValue("maxAutoAdjustCacheTime");
            this.playConfig.setMaxAutoAdjustCacheTime(maxAutoAdjustCacheTime);
        }
        if (params.containsKey("minAutoAdjustCacheTime")) {
            int minAutoAdjustCacheTime = params.getIntValue("minAutoAdjustCacheTime");
            this.playConfig.setMinAutoAdjustCacheTime(minAutoAdjustCacheTime);
        }

        // This key and the retry keys below are passed to the config unchanged, with no range
        // check in this code.
        if (params.containsKey("videoBlockThreshold")) {
            int videoBlockThreshold = params.getIntValue("videoBlockThreshold");
            this.playConfig.setVideoBlockThreshold(videoBlockThreshold);
        }

        if (params.containsKey("connRetryCount")) {
            int connRetryCount = params.getIntValue("connRetryCount");
            this.playConfig.setConnectRetryCount(connRetryCount);
        }

        if (params.containsKey("connRetryInterval")) {
            int connRetryInterval = params.getIntValue("connRetryInterval");
            this.playConfig.setConnectRetryInterval(connRetryInterval);
        }

        if (params.containsKey("enableAEC")) {
            Boolean status = params.getBooleanValue("enableAEC");
            this.playConfig.setEnableAEC(status);
        }
        if (params.containsKey("enableMessage")) {
            Boolean status = params.getBooleanValue("enableMessage");
            this.playConfig.setEnableMessage(status);
        }
        if (params.containsKey("enableMetaData")) {
            Boolean status = params.getBooleanValue("enableMetaData");
            this.playConfig.setEnableMetaData(status);
        }

        if (params.containsKey("flvSessionKey")) {
            String flvSessionKey = params.getString("flvSessionKey");
            this.playConfig.setFlvSessionKey(flvSessionKey);
        }

       // The player is created before the docPath check, so a missing docPath reports code 110
       // even though mPlayer and playConfig already exist.
       this.mPlayer = new TXLivePlayer(this.getContext());

       if (params.containsKey("docPath")) {
           this.docPath = params.getString("docPath");
           // docPath is handed to the data model; init reports success only when it is present.
           this.dataModel.setPath(this.docPath);
       } else {
           callbackParam(jsCallback, "docPath参数为必填参数, 值必须为plus.io.convertLocalFileSystemURL('_doc')");
           return;
       }

       callbackSucc(jsCallback);
    }

    /**
     * 设置播放器播放事件监听回调
     */
    @UniJSMethod(uiThread = false)
    public void setLivePlayerListener(JSONObject params, UniJSCallback jsCallback) {
        // Stored in a field so removeLivePlayerListener can drop it; the same kept-alive callback
        // first receives the status acknowledgement and then every event.
        this.mLivePlayerListenCallback = jsCallback;
        // 通过 invokeAndKeepAlive 保持回调可被多次调用
        this.mLivePlayerListener = new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                // Copies every key of the SDK Bundle into param, so each event sent to JS also
                // carries the raw event data.
                JSONObject paramJson = new JSONObject();
                for (String key: param.keySet()) {
                    paramJson.put(key, param.get(key));
                }

                JSONObject res = new JSONObject();
                // Only the event codes listed below are forwarded; any other code falls through
                // the switch and nothing is sent.
                switch(event) {
                    // 播放事件：连接服务器成功
                    case TXLiveConstants.PLAY_EVT_CONNECT_SUCC: {
                        // Returning here leaves onPlayEvent at once when the JS side has removed
                        // its callback.
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onConnectSuccessEvt");
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 播放事件：RTMP 流播放开始
                    case TXLiveConstants.PLAY_EVT_RTMP_STREAM_BEGIN: {
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onRtmpStreamBeginEvt");
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 播放事件：收到首个关键帧
                    case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME: {
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onRcvFirstIFrameEvt");
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 播放事件：视频播放开始
                    case TXLiveConstants.PLAY_EVT_PLAY_BEGIN: {
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onPlayBeginEvt");
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 播放事件：视频播放结束
                    case TXLiveConstants.PLAY_EVT_PLAY_END: {
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onPlayEndEvt");
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 播放事件：视频播放Loading
                    case TXLiveConstants.PLAY_EVT_PLAY_LOADING: {
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onPlayLoadingEvt");
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 播放事件：启动视频解码器数据输入
                    case TXLiveConstants.PLAY_EVT_START_VIDEO_DECODER: {
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onStartVideoDecoderEvt");
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 播放事件：视频分辨率变化
                    case TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION: {
                        if (mLivePlayerListenCallback == null) return;
                        // Width and height come from EVT_PARAM1 and EVT_PARAM2 and are sent at the
                        // top level as well as inside param.
                        int width = param.getInt(TXLiveConstants.EVT_PARAM1);
                        int height = param.getInt(TXLiveConstants.EVT_PARAM2);
                        res.put("eventType", "onChangeResolutionEvt");
                        res.put("width", width);
                        res.put("height", height);
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 播放事件：网络断连错误
                    case TXLiveConstants.PLAY_ERR_NET_DISCONNECT: {
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onNetDisconnectErr");
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 播放事件：收到消息
                    case TXLiveConstants.PLAY_EVT_GET_MESSAGE: {
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onGetMessageEvt");
                        // The message bytes are decoded as UTF-8; a null or empty array, or a
                        // decoding error, leaves msg as the empty string.
                        byte[] data = param.getByteArray( TXLiveConstants.EVT_GET_MSG);
                        String msg = "";
                        if (data != null && data.length > 0) {
                            try {
                                msg = new String(data, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        res.put("msg", msg);
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 切换新URL成功
                    case TXLiveConstants.PLAY_EVT_STREAM_SWITCH_SUCC: {
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onStreamSwitchSuccEvt");
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                    // 播放事件：网络断连，启动自动重连
                    case TXLiveConstants.PLAY_WARNING_RECONNECT: {
                        if (mLivePlayerListenCallback == null) return;
                        res.put("eventType", "onReconnectWarn");
                        res.put("param", paramJson);
                        mLivePlayerListenCallback.invokeAndKeepAlive(res);
                        break;
                    }
                }
            }

            @Override
            public void onNetStatus(Bundle status) {
                // Network status is received but nothing is forwarded to JS.
                if (mLivePlayerListenCallback == null) return;
            }
        };

        // Calls into mPlayer, so this method needs init to have run before it.
        this.mPlayer.setPlayListener(this.mLivePlayerListener);
        // Acknowledges registration through the same kept-alive callback that later carries the
        // events.
        JSONObject res = new JSONObject();
        res.put("status", true);
        mLivePlayerListenCallback.invokeAndKeepAlive(res);
    }

    @UniJSMethod(uiThread = false)
    public void removeLivePlayerListener(JSONObject params, UniJSCallback jsCallback) {
        // Clearing the field makes any event still in flight hit the null check and return; the
        // removal call itself gets a one-shot success reply.
        if (mLivePlayerListenCallback != null) {
            mLivePlayerListenCallback = null;
        }
        this.mPlayer.setPlayListener(null);
        this.mLivePlayerListener = null;
        callbackSucc(jsCallback);
    }

    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject params, UniJSCallback jsCallback) {
        // Stops playback and detaches the view as stopPlay does, then drops the references. Every
        // later call that uses mPlayer or dataModel needs init to be run again first.
        if (this.mPlayer != null) {
            ((Activity) this.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.mPlayer.stopPlay(true);
            this.mPlayer.setPlayerView(null);
            mContainer.removeView(mLivePlayerView);
        }
        this.mPlayer = null;
        this.dataModel = null;
        callbackSucc(jsCallback);
    }

    /**
     * 开始播放
     */
    @UniJSMethod(uiThread = true)
    public void startPlay(JSONObject params, UniJSCallback jsCallback) {
        // A missing rect is reported through callbackFail with code 911, unlike most parameter
        // errors in this class, which use code 110.
        if (!params.containsKey("rect")) {
            callbackFail(jsCallback, "rect参数为必填");
            return;
        }
        JSONObject rect = params.getJSONObject("rect");
        // Each rect value is scaled by screen density; at 480 dpi a rect of x 10 and w 200 becomes
        // 30 and 600 pixels.
        int x = this.dipToPix(rect.getIntValue("x"));
        int y = this.dipToPix(rect.getIntValue("y"));
        int w = this.dipToPix(rect.getIntValue("w"));
        int h = this.dipToPix(rect.getIntValue("h"));

        // Rect values are scaled by dipToPix before use. A new TXCloudVideoView is created on
        // every startPlay and is removed again in stopPlay or onActivityDestroy.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.setMargins(x, y, 0, 0);
        //对liveView 做大小，位置的布局
        this.mLivePlayerView = new TXCloudVideoView(this.getContext());
        // 视频窗口
        mContainer.addView(this.mLivePlayerView, layoutParams);
        // setPlayerView and setConfig run on every startPlay, so config built by a later init
        // takes effect at the next start.
        this.mPlayer.setPlayerView(mLivePlayerView);
        // 视频参数配置
        this.mPlayer.setConfig(this.playConfig);

        Activity activity = (Activity) this.getContext();
        // Keeps the screen on until stopPlay, destroy or onActivityDestroy clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // 播放相关
        int result = -1;
        String streamName = null;
        if (params.containsKey("streamName")) {
            streamName = params.getString("streamName");
        }
        // -1 marks the time as absent, and it is then left out of the fetch request.
        int timestamp = -1;
        if (params.containsKey("time")) {
            timestamp = params.getIntValue("time");
        }


        // The blocks for flvUrl, rtmpUrl and hlsUrl run one after another, so if several keys are
        // present each one starts play again and only the last result is reported.
        if (params.containsKey("flvUrl")) {
            String flvURL = params.getString("flvUrl");
            // A full FLV URL is played at once without the isAuth check; only an empty one needs
            // authorization and a server-fetched URL.
            if (flvURL.length() > 0) {
                // flvURL 完整路径
                result = this.mPlayer.startLivePlay(flvURL, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
            } else if (flvURL.length() == 0) {
                if (!this.isAuth) {
                    callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
                    return;
                }
                // flvURL 不是完整路径
                JSONObject playUrlParams = new JSONObject();
                if (streamName != null) playUrlParams.put("streamName", streamName);
                if (timestamp != -1) playUrlParams.put("time", timestamp);

                // The shared flag is reset before the worker starts, so the loop below waits for
                // this fetch and not one from an earlier call.
                isPlayUrl = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 网络请求获取
                        String url = RYLiveUtils.getInstance().getPlayUrlWithParam("/app/live/getflvurl", playUrlParams);
                        Message msg = new Message();
                        msg.obj = url;

                        // dispatchMessage runs handleMessage directly on this worker thread, which
                        // writes playUrl and then sets isPlayUrl.
                        handler.dispatchMessage(msg);
                    }
                }).start();

                // 等待handler拿到url之后再播放
                while(!isPlayUrl) {

                }

                result = this.mPlayer.startLivePlay(playUrl, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
            }
        }

        if (params.containsKey("rtmpUrl")) {
            // RTMP always needs authorization, even when a full URL is given.
            if (!this.isAuth) {
                callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }
            String rtmpURL = params.getString("rtmpUrl");
            if (rtmpURL.length() > 0) {
                // rtmpURL 完整路径
                // 带有bizid的链接使用加速播放
                if (rtmpURL.contains("bizid")) {
                    result = this.mPlayer.startLivePlay(rtmpURL, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
                } else {
                    result = this.mPlayer.startLivePlay(rtmpURL, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
                }
            } else if (rtmpURL.length() == 0) {
                // rtmpURL 不是完整路径
                JSONObject playUrlParams = new JSONObject();
                if (streamName != null) playUrlParams.put("streamName", streamName);
                if (timestamp != -1) playUrlParams.put("time", timestamp);

                isPlayUrl = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 网络请求获取rtmpURL
                        String url = RYLiveUtils.getInstance().getPlayUrlWithParam("/app/live/getrtmpurl", playUrlParams);
                        Message msg = new Message();
                        msg.obj = url;

                        handler.dispatchMessage(msg);
                    }
                }).start();

                // 等待handler拿到url之后再播放
                while(!isPlayUrl) {

                }

                if (playUrl.contains("bizid")) {
                    result = this.mPlayer.startLivePlay(playUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC);
                } else {
                    result = this.mPlayer.startLivePlay(playUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
                }
            }
        }

        if (params.containsKey("hlsUrl")) {
            // HLS also always needs authorization, and both of its paths pass the same literal
            // play type to startLivePlay.
            if (!this.isAuth) {
                callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
                return;
            }
            String hlsUrl = params.getString("hlsUrl");
            if (hlsUrl.length() > 0) {
                // hlsUrl完整路径
                result = this.mPlayer.startLivePlay(hlsUrl, 7);
            } else if (hlsUrl.length() == 0) {
                // hlsUrl不是完整路径
                JSONObject playUrlParams = new JSONObject();
                if (streamName != null) playUrlParams.put("streamName", streamName);
                if (timestamp != -1) playUrlParams.put("time", timestamp);

                isPlayUrl = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 网络请求获取hlsUrl
                        String url = RYLiveUtils.getInstance().getPlayUrlWithParam("/app/live/gethlsurl", playUrlParams);
                        Message msg = new Message();
                        msg.obj = url;

                        handler.dispatchMessage(msg);
                    }
                }).start();

                // 等待handler拿到url之后再播放
                while(!isPlayUrl) {

                }

                result = this.mPlayer.startLivePlay(playUrl, 7);
            }
        }



        // Codes -1, -2 and -3 get their own messages, any other nonzero code is sent with an empty
        // msg; on failure the video view stays in the container.
        if (result == 0) {
            callbackSucc(jsCallback);
        } else {
            String msg = "";
            if (result == -1) {
                msg = "失败，playUrl 为空";
            } else if (result == -2) {
                msg = "失败, playUrl非法";
            } else if (result == -3) {
                msg = "失败, 播放类型非法";
            }
            callbackFail(jsCallback, result, msg);
        }
    }

    /**
     * 更新播放窗口
     */
    @UniJSMethod(uiThread = true)
    public void updatePlayerView(JSONObject params, UniJSCallback jsCallback) {
        // Acts on the view created by startPlay, so startPlay must have run first.
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // The rect is optional; when given it replaces the view's layout params with the same
        // density scaling that startPlay uses.
        if (params.containsKey("rect")) {
            JSONObject rect = params.getJSONObject("rect");
            int x = this.dipToPix(rect.getIntValue("x"));
            int y = this.dipToPix(rect.getIntValue("y"));
            int w = this.dipToPix(rect.getIntValue("w"));
            int h = this.dipToPix(rect.getIntValue("h"));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.setMargins(x, y, 0, 0);
            //对liveView 做大小，位置的布局
            this.mLivePlayerView.setLayoutParams(layoutParams);
        }

        Boolean isFront = false;
        if (params.containsKey("isFront")) {
            isFront = params.getBooleanValue("isFront");
        }
        // bringToFront changes the child order, and the layout request and invalidate make the
        // container redraw with the new order, as bringToFront needs on older platform versions.
        if (isFront) {
            mLivePlayerView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }

        callbackSucc(jsCallback);
    }

    /**
     * 停止播放
     */
    @UniJSMethod(uiThread = true)
    public void stopPlay(JSONObject params, UniJSCallback jsCallback) {
        // Resets the shared flag so a later startPlay starts waiting from false.
        isPlayUrl = false;
        Activity activity = (Activity) this.getContext();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int result = this.mPlayer.stopPlay(true);
        // The view is detached only when the SDK reports 0; on any other code it stays in the
        // container, although the keep-screen-on flag has already been cleared.
        if (result == 0) {
            mPlayer.setPlayerView(null);
            // 将视频组件从父布局中remove出去
            mContainer.removeView(mLivePlayerView);
            callbackSucc(jsCallback);
        } else {
            callbackFail(jsCallback, result, "停止失败");
        }
    }

    /**
     * 返回播放器是否在播放中
     */
    @UniJSMethod(uiThread = false)
    public void isPlaying(JSONObject params, UniJSCallback jsCallback) {
        // Replies once with invoke, not invokeAndKeepAlive, so the callback is used only for this
        // answer.
        Boolean isPlaying = this.mPlayer.isPlaying();
        JSONObject res = new JSONObject();
        res.put("status", true);
        res.put("isPlaying", isPlaying);
        jsCallback.invoke(res);
    }

    /**
     * 暂停播流
     */
    @UniJSMethod(uiThread = false)
    public void pause(JSONObject params, UniJSCallback jsCallback) {
        // pause and resume return nothing from the SDK here, so both always reply with success.
        this.mPlayer.pause();
        callbackSucc(jsCallback);
    }

    /**
     * 恢复播流
     */
    @UniJSMethod(uiThread = false)
    public void resume(JSONObject params, UniJSCallback jsCallback) {
        this.mPlayer.resume();
        callbackSucc(jsCallback);
    }

    /**
     * 设置图像渲染角度
     */
    @UniJSMethod(uiThread = false)
    public void setRenderRotation(JSONObject params, UniJSCallback jsCallback) {
        if (!params.containsKey("rotation")) {
            callbackParam(jsCallback, "rotation参数为必填");
            return;
        }
        int rotation = params.getIntValue("rotation");
        // The JS rotation value is mapped through the data model before it reaches the SDK;
        // setRenderMode and setAudioRoute map their values the same way.
        int rotate = this.dataModel.hyRenderRotation(rotation);
        this.mPlayer.setRenderRotation(rotate);
        callbackSucc(jsCallback);
    }

    /**
     * 设置视频画面的显示模式。
     */
    @UniJSMethod(uiThread = false)
    public void setRenderMode(JSONObject params, UniJSCallback jsCallback) {
        if (!params.containsKey("mode")) {
            callbackParam(jsCallback, "mode参数为必填");
            return;
        }

        int mode = params.getIntValue("mode");
        int renderMode = this.dataModel.hyRenderMode(mode);
        this.mPlayer.setRenderMode(renderMode);
        callbackSucc(jsCallback);
    }

    @UniJSMethod(uiThread = false)
    public void snapshot(JSONObject params, UniJSCallback jsCallback) {
        // No reply is sent until the SDK calls onSnapshot, and then the callback is used only
        // once.
        this.mPlayer.snapshot(new ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bmp) {
                // The random UUID gives each snapshot its own file name, for example
                // tencent/livePlayer/snapshot followed by the UUID and .png.
                String path = "tencent/livePlayer/snapshot" + UUID.randomUUID().toString() + ".png";
                // jsImage receives the bitmap and relative path, and its return value is what JS
                // gets as path.
                String url = dataModel.jsImage(bmp, path);
                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("path", url);
                jsCallback.invoke(res);
            }
        });
    }

    /**
     * 设置是否允许使用硬件加速
     */
    @UniJSMethod(uiThread = false)
    public void setEnableHWAcceleration(JSONObject params, UniJSCallback jsCallback) {
        // A missing enable key means false, so calling without it turns hardware decoding off.
        Boolean enable = false;
        if (params.containsKey("enable")) {
            enable = params.getBooleanValue("enable");
        }
        this.mPlayer.enableHardwareDecode(enable);
        callbackSucc(jsCallback);
    }

    /**
     * 清晰度动态切换
     */
    @UniJSMethod(uiThread = false)
    public void switchStream(JSONObject params, UniJSCallback jsCallback) {
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("url")) {
            callbackParam(jsCallback, "url参数为必填");
            return;
        }

        String url = params.getString("url");
        // Result 0 means success; any other code is passed back to JS together with the failure
        // message.
        int result = this.mPlayer.switchStream(url);
        if (result == 0) {
            callbackSucc(jsCallback);
        } else {
            callbackFail(jsCallback, result, "清晰度切换失败");
        }
    }

    @UniJSMethod(uiThread = false)
    public void setMute(JSONObject params, UniJSCallback jsCallback) {
        // A missing isMute key means false, so the call then unmutes.
        Boolean isMute = false;
        if (params.containsKey("isMute")) {
            isMute = params.getBooleanValue("isMute");
        }
        this.mPlayer.setMute(isMute);
        callbackSucc(jsCallback);
    }

    /**
     * 设置音量值
     */
    @UniJSMethod(uiThread = false)
    public void setVolume(JSONObject params, UniJSCallback jsCallback) {
        if (!params.containsKey("volume")) {
            callbackParam(jsCallback, "volume参数为必填");
            return;
        }
        int volume = params.getIntValue("volume");
        // The volume value is passed to the SDK unchanged, with no range check in this code.
        this.mPlayer.setVolume(volume);
        callbackSucc(jsCallback);
    }

    /**
     * 监听音量大小事件
     */
    @UniJSMethod(uiThread = false)
    public void setVolumeEvaluationListener(JSONObject params, UniJSCallback jsCallback) {
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Same pattern as the play listener: the field is read on each notification and a status
        // acknowledgement goes out first on the kept-alive callback.
        this.mVolumeEvaluationListenCallback = jsCallback;
        this.mVolumeEvaluationListener = new ITXAudioVolumeEvaluationListener() {
            @Override
            public void onAudioVolumeEvaluationNotify(int volume) {
                if (mVolumeEvaluationListenCallback == null) return;
                JSONObject res = new JSONObject();
                res.put("eventType", "onAudioVolumeEvaluationNotify");
                res.put("volume", volume);
                mVolumeEvaluationListenCallback.invokeAndKeepAlive(res);
            }
        };
        this.mPlayer.setAudioVolumeEvaluationListener(this.mVolumeEvaluationListener);

        JSONObject res = new JSONObject();
        res.put("status", true);
        mVolumeEvaluationListenCallback.invokeAndKeepAlive(res);
    }

    /**
     * 移除监听音量大小事件
     */
    @UniJSMethod(uiThread = false)
    public void removeVolumeEvaluationListener(JSONObject params, UniJSCallback jsCallback) {
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (this.mVolumeEvaluationListenCallback != null) {
            this.mVolumeEvaluationListenCallback = null;
        }
        this.mPlayer.setAudioVolumeEvaluationListener(null);
        this.mVolumeEvaluationListener = null;
        callbackSucc(jsCallback);
    }

    /**
     * 开启音量大小评估
     */
    @UniJSMethod(uiThread = false)
    public void enableVolumeEvaluation(JSONObject params, UniJSCallback jsCallback) {
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("interval")) {
            callbackParam(jsCallback, "interval参数为必填");
            return;
        }
        int interval = params.getIntValue("interval");
        // Passes the interval unchanged to the SDK; notifications reach the listener registered by
        // setVolumeEvaluationListener.
        this.mPlayer.enableAudioVolumeEvaluation(interval);
        callbackSucc(jsCallback);
    }

    /**
     * 设置音频输出模式
     */
    @UniJSMethod(uiThread = true)
    public void setAudioRoute(JSONObject params, UniJSCallback jsCallback) {
        if (!params.containsKey("mode")) {
            callbackParam(jsCallback, "mode参数为必填");
            return;
        }

        int mode = params.getIntValue("mode");
        int route = this.dataModel.hyAudioRoute(mode);
        this.mPlayer.setAudioRoute(route);
        callbackSucc(jsCallback);
    }

    /**
     * 设置播放录制事件监听回调
     */
    @UniJSMethod(uiThread = false)
    public void setRecordListener(JSONObject params, UniJSCallback jsCallback) {
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        this.mRecordListenCallback = jsCallback;
        this.mRecordListener = new ITXVideoRecordListener() {
            @Override
            public void onRecordEvent(int evt, Bundle bundle) {
                if (mRecordListenCallback == null) return;
                JSONObject res = new JSONObject();
                res.put("eventType", "onRecordEvent");
                // Only the event code is forwarded; the Bundle that comes with the record event is
                // not sent.
                res.put("evt", evt);
                mRecordListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onRecordProgress(long milliSecond) {
                if (mRecordListenCallback == null) return;
                JSONObject res = new JSONObject();
                res.put("eventType", "onRecordProgress");
                // Progress is the SDK's recorded duration in milliseconds.
                res.put("progress", milliSecond);
                mRecordListenCallback.invokeAndKeepAlive(res);
            }

            @Override
            public void onRecordComplete(TXRecordResult result) {
                if (mRecordListenCallback == null) return;
                // The record result is converted through the data model and sent with the
                // eventType onComplete.
                JSONObject jsRes = dataModel.jsRecordResult(result);
                JSONObject res = new JSONObject();
                res.put("eventType", "onComplete");
                res.put("result", jsRes);
                mRecordListenCallback.invokeAndKeepAlive(res);
            }
        };
        this.mPlayer.setVideoRecordListener(this.mRecordListener);
        JSONObject res = new JSONObject();
        res.put("status", true);
        // Acknowledges through jsCallback, the same object that was just stored in
        // mRecordListenCallback.
        jsCallback.invokeAndKeepAlive(res);
    }

    /**
     * 移除播放录制事件监听回调
     */
    @UniJSMethod(uiThread = false)
    public void removeRecordListener(JSONObject params, UniJSCallback jsCallback) {
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (this.mRecordListenCallback != null) {
            this.mRecordListenCallback = null;
        }
        this.mPlayer.setVideoRecordListener(null);
        this.mRecordListener = null;
        callbackSucc(jsCallback);
    }

    /**
     * 开始录制
     */
    @UniJSMethod(uiThread = false)
    public void startRecord(JSONObject params, UniJSCallback jsCallback) {
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("type")) {
            callbackParam(jsCallback, "type参数为必填");
            return;
        }
        int type = params.getIntValue("type");
        // The JS type is mapped through the data model before startRecord; a nonzero SDK result is
        // passed back with the failure message.
        type = this.dataModel.hyRecordType(type);
        int result = mPlayer.startRecord(type);
        if (result == 0) {
            callbackSucc(jsCallback);
        } else {
            callbackFail(jsCallback, result, "开始录制失败");
        }
    }

    /**
     * 停止录制
     */
    @UniJSMethod(uiThread = false)
    public void stopRecord(JSONObject params, UniJSCallback jsCallback) {
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        int result = mPlayer.stopRecord();
        if (result == 0) {
            callbackSucc(jsCallback);
        } else {
            callbackFail(jsCallback, result, "停止录制失败");
        }
    }

    /**
     * 显示悬浮窗
     */
    @UniJSMethod(uiThread = true)
    public void showFloatingWindow(JSONObject params, UniJSCallback jsCallback) {
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!params.containsKey("rect")) {
            callbackParam(jsCallback, "rect参数为必填");
            return;
        }
        JSONObject rect = params.getJSONObject("rect");
        int x = this.dipToPix(rect.getIntValue("x"));
        int y = this.dipToPix(rect.getIntValue("y"));
        int w = this.dipToPix(rect.getIntValue("w"));
        int h = this.dipToPix(rect.getIntValue("h"));

        // Set before the overlay is attached so onActivityDestroy knows to remove it.
        this.isFloating = true;
        this.mWindowManager = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.mWindowLayoutParams = new WindowManager.LayoutParams();
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // 设置flag
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 如果设置了WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE，弹出的View收不到Back键的事件
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;// 调整悬浮窗口至左上角
        // 以屏幕左上角为原点，设置x、y初始值
        mWindowLayoutParams.flags= flags;
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT; // 设置图片格式，效果为背景透明
        // 设置悬浮窗口长宽数据
        mWindowLayoutParams.x = x;
        mWindowLayoutParams.y = y;
        mWindowLayoutParams.width = w;
        mWindowLayoutParams.height = h;

        this.floatingViewLayout = View.inflate(this.getContext(), R.layout.floating_window, null);
        this.mFloatingContainer = this.floatingViewLayout.findViewById(R.id.container);

        // 将视频组件从父布局中remove出去
        mContainer.removeView(mLivePlayerView);
        // 将视频组件添加到新建的窗口中
        mFloatingContainer.addView(mLivePlayerView);

        // 显示悬浮窗口
        this.mWindowManager.addView(this.floatingViewLayout, mWindowLayoutParams);

        // Screen width read once here, so later rotation is not reflected during drags.
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mWidth = w;

        floatingViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsMove = false;
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY = (int) event.getRawY();
                        mStartX = (int) event.getRawX();
                        mStartY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mTouchCurrentX = (int) event.getRawX();
                        mTouchCurrentY = (int) event.getRawY();
                        if (mWindowManager != null && mFloatingContainer != null) {
                            // Moves by the delta since the previous point; a finger going from raw
                            // x 100 to 130 adds 30 to the window x, and 130 then becomes the new
                            // start.
                            mWindowLayoutParams.x += mTouchCurrentX - mTouchStartX;
                            mWindowLayoutParams.y += mTouchCurrentY - mTouchStartY;
                            mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
                        }
                        mTouchStartX = mTouchCurrentX;
                        mTouchStartY = mTouchCurrentY;
                        // 继续执行抬起时的处理
                    case MotionEvent.ACTION_UP:
                        // Because MOVE falls through, the stop point and the 5 px test are updated
                        // on every move, but snapping runs only on UP.
                        mStopX = (int) event.getRawX();
                        mStopY = (int) event.getRawY();
                        // The test compares against the down point, not the previous move, so a
                        // slow drag still counts once it is 5 px or more from where it began.
                        if (Math.abs(mStartX - mStopX) >= 5 || Math.abs(mStartY - mStopY) >= 5) {
                            mIsMove = true;
                            if (mFloatingContainer != null && event.getAction() == MotionEvent.ACTION_UP) {
                                mWidth = w;
                                // On a 1080 px wide screen with a 300 px window, a last move at x
                                // 700 is past 540, so the window slides to x 780 against the right
                                // edge; at x 400 it slides to 0.
                                if (mTouchCurrentX > mScreenWidth / 2) {
                                    startScroll(mStopX, mScreenWidth - mWidth, false);
                                } else {
                                    startScroll(mStopX, 0, true);
                                }
                            }
                        }
                        break;
                }
                // Returning true after a drag consumes the events so the click listener does not
                // fire; a tap that stays under 5 px returns false and reaches onClick.
                return mIsMove;
            }
        });

        // 点击悬浮窗时向前端发送onFloatingTap事件
        floatingViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // JS receives onFloatingTap with detail.type set to 1.
                Map<String, Object> data = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                detail.put("type", 1);
                data.put("detail", detail);
                fireEvent("onFloatingTap", data);
            }
        });

        callbackSucc(jsCallback);
    }

    /**
     * 隐藏悬浮窗
     */
    @UniJSMethod(uiThread = true)
    public void hideFloatingWindow(JSONObject params, UniJSCallback jsCallback) {
        if (!this.isAuth) {
            callbackParam(jsCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // Reverses showFloatingWindow: the view goes back into mContainer before the overlay is
        // removed, and mWindowManager stays set.
        this.isFloating = false;
        // 将视频组件从悬浮窗中remove出去
        mFloatingContainer.removeView(mLivePlayerView);
        // 将视频组件放回原布局
        mContainer.addView(mLivePlayerView);
        // 移除悬浮窗口
        mWindowManager.removeView(this.floatingViewLayout);
        callbackSucc(jsCallback);
    }

    private void startScroll(int startX, int endX, boolean isLeft) {
        // Animates the window x over 300 ms; endX only sets the animator's range, while x itself
        // is computed from the animated fraction.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, endX).setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (mWindowManager != null && floatingViewLayout != null) {
                    if (isLeft) {
                        // Left snap: x = startX times (1 - fraction); from startX 200 it passes
                        // 100 at halfway and ends at 0.
                        mWindowLayoutParams.x = (int)(startX * (1 - valueAnimator.getAnimatedFraction()));
                    } else {
                        // Right snap: x moves from startX to mScreenWidth - mWidth; with 1080, 300
                        // and startX 700 it is 740 at halfway and 780 at the end.
                        mWindowLayoutParams.x = (int) (startX + (mScreenWidth - startX - mWidth) * valueAnimator.getAnimatedFraction());
                    }
                    // y is clamped on each frame so a drag that went off the top or bottom is
                    // pulled back while the window slides.
                    calculateHeight();
                    mWindowManager.updateViewLayout(floatingViewLayout, mWindowLayoutParams);
                }
            }
        });
        valueAnimator.start();
    }

    @SuppressLint({"DiscouragedApi", "InternalInsetResource"})
    private void calculateHeight() {
        // Clamps the window y rather than changing the height: negative values become 0, and
        // values past the screen height minus window height minus status bar height are capped.
        if (mWindowManager == null) {
            return;
        }

        int statusBarHeight;
        int floatingWindowHeight = floatingViewLayout.getHeight();
        Display display = mWindowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Status bar height comes from the platform dimen resource; with a 2340 px screen, 400 px
        // window and 80 px bar, y is capped at 1860.
        statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);

        if (mWindowLayoutParams.y < 0) {
            mWindowLayoutParams.y = 0;
        } else {
            if (mWindowLayoutParams.y > (screenHeight - floatingWindowHeight - statusBarHeight)) {
                mWindowLayoutParams.y = screenHeight - floatingWindowHeight - statusBarHeight;
            }
        }
    }

    private boolean checkPermission() {

        // Runtime permission checks only apply from API 23; on older versions the method returns
        // true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (permissions.size() != 0) {
                // Request code 100; returns false as soon as anything was requested, without
                // waiting for the user's answer.
                ActivityCompat.requestPermissions((Activity) this.getContext(), permissions.toArray(new String[0]),100);
                return false;
            }
        }
        return true;
    }

    private void setLicenceUrl(String url, String key) {
        // Passes the licence URL and key to TXLiveBase with this component's context.
        TXLiveBase.getInstance().setLicence(this.getContext(), url, key);
    }

    /**
     * 按屏幕密度换算尺寸
     */
    public int dipToPix(int dip) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager winService = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = winService.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        // Density is densityDpi over 160 and the cast truncates: at 420 dpi the factor is 2.625,
        // so 33 dip becomes 86.625 and then 86.
        float density =  (metrics.densityDpi / (float)(DisplayMetrics.DENSITY_DEFAULT));
        return (int)(dip * density);
    }

    /**
     * 回调
     */
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        callback.invoke(res);
    }

    private void callbackParam(UniJSCallback callback, String msg) {
        // Code 110 is used for missing parameters and for the isAuth gate.
        this.callbackParam(callback, 110, msg);
    }

    /**
     * Success replies contain only status, which is true in every call made through the
     * one-argument form.
     */
    private void callbackSucc(UniJSCallback callback, Boolean status) {
        JSONObject res = new JSONObject();
        res.put("status", status);
        callback.invoke(res);
    }

    private void callbackSucc(UniJSCallback callback) {
        this.callbackSucc(callback, true);
    }

    /**
     * Same shape as callbackParam; callers pass SDK result codes here, or 911 through the short
     * form.
     */
    private void callbackFail(UniJSCallback callback, int code, String msg) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        callback.invoke(res);
    }

    private void callbackFail(UniJSCallback callback, String msg) {
        this.callbackFail(callback, 911, msg);
    }
}
