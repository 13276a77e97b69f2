/*
 * Drives the live-player component through its page-facing methods inside Robolectric, with the
 * Tencent player classes replaced by stubs. Each test checks the answers the component sends back
 * and the changes it makes to views, window flags and the stubbed player. Every test gets a fresh
 * Activity, component and temporary docPath. Answers from every callback collect in one list, and
 * answer() idles the main looper before reading the latest, because the stub reports play events
 * and snapshots through posted tasks. Private fields are read by reflection where an effect shows
 * only on the stubbed player.
 */
package com.garviren.tencentlive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdktoken.LicenceServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RYLivePlayerTest {
    /**
     * Message of every code 110 answer from a call that the licence check has shut off.
     */
    private static final String NOT_REGISTERED = "您未注册sdktoken平台应用, 请先开通";
    /**
     * Rect in page units; under xhdpi it becomes margins of 20 and 40 and a 320 by 180 view.
     */
    private static final String FLV = "{rect:{x:10,y:20,w:160,h:90},flvUrl:'http://localhost/live/a.flv'}";

    /**
     * A new empty folder for each test, passed as docPath, so one test's snapshots are never seen
     * by another.
     */
    @Rule
    public TemporaryFolder docPath = new TemporaryFolder();

    private Activity activity;
    private RYLivePlayer player;
    private RelativeLayout container;
    /**
     * One-off answers and listener events both land here in arrival order; tests read the tail.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            // The cast makes an answer that is not a JSONObject fail the test with a
            // ClassCastException.
            answers.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add((JSONObject) data);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the Activity through to resumed, so the component is hosted as in a
        // running app.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new RYLivePlayer(new UniSDKInstance(activity), null, null);
        View host = player.initComponentHostView(activity);
        activity.setContentView(host);
        // The container that play views are added to, found inside the component's own layout.
        container = host.findViewById(R.id.container);
    }

    private static JSONObject json(String text) {
        return JSON.parseObject(text);
    }

    /** The last answer, once the main looper has run what the call posted. */
    private JSONObject answer() {
        shadowOf(Looper.getMainLooper()).idle();
        // With no answer yet, this throws IndexOutOfBoundsException instead of giving null.
        return answers.get(answers.size() - 1);
    }

    private void assertCode(int code, String msg, JSONObject answer) {
        // The whole answer is the failure message, so a wrong code shows what actually came back.
        assertEquals(answer.toJSONString(), code, answer.getIntValue("code"));
        assertEquals(msg, answer.getString("msg"));
    }

    private void init() {
        // No isServerAuth, so init needs no licence server; the licence, mode 0 and the temporary
        // root as docPath are enough for a true status.
        player.init(json("{licence:{url:'https://licence',key:'k'},mode:0,docPath:'" + docPath.getRoot() + "'}"), callback);
        assertTrue(answer().getBooleanValue("status"));
    }

    private Object field(String name) throws Exception {
        // getDeclaredField with setAccessible reaches private fields such as mPlayer; renaming one
        // in RYLivePlayer makes these tests fail with NoSuchFieldException.
        Field field = RYLivePlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(player);
    }

    private boolean keepsScreenOn() {
        // Reads the flag from the window attributes, where the component sets and clears it.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private boolean isPlaying() {
        // Asks through the component, not the stub, so it fails once the component has no player.
        player.isPlaying(new JSONObject(), callback);
        return answer().getBooleanValue("isPlaying");
    }

    @Test
    public void startInflatesLayoutAndKeepsContainer() {
        assertTrue(activity.findViewById(R.id.container) instanceof RelativeLayout);
        assertEquals(activity.findViewById(R.id.container), container);
    }

    @Test
    public void initCreatesPlayer() {
        init();
        // init creates the player but starts no playback.
        assertFalse(isPlaying());
    }

    @Test
    public void initRejectsMissingArguments() {
        // The checks run in this order: no licence, a licence without url or key, isServerAuth
        // without a top-level key, then no docPath; each request passes the earlier checks and
        // fails the next one.
        player.init(json("{}"), callback);
        assertCode(110, "licence参数为必填", answer());
        player.init(json("{licence:{url:'u'}}"), callback);
        assertCode(110, "licence的url和key参数为必填", answer());
        player.init(json("{licence:{url:'u',key:'k'},isServerAuth:true}"), callback);
        assertCode(110, "启用isServerAuth设置时key参数为必填", answer());
        player.init(json("{licence:{url:'u',key:'k'}}"), callback);
        assertCode(110, "docPath参数为必填参数, 值必须为plus.io.convertLocalFileSystemURL('_doc')", answer());
    }

    @Test
    public void playerListenerForwardsEventsUntilRemoved() {
        init();
        player.setLivePlayerListener(new JSONObject(), callback);
        assertTrue(answer().getBooleanValue("status"));
        player.startPlay(json(FLV), callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The stub posts connect-success before play-begin, and the listener forwards them as
        // these two event names in that order.
        assertEquals(Arrays.asList("onConnectSuccessEvt", "onPlayBeginEvt"),
                Arrays.asList(answers.get(answers.size() - 2).getString("eventType"), answers.get(answers.size() - 1).getString("eventType")));

        player.removeLivePlayerListener(new JSONObject(), callback);
        assertTrue(answer().getBooleanValue("status"));
        player.stopPlay(new JSONObject(), callback);
        player.startPlay(json(FLV), callback);
        // Counted before idling, so any answer or event the restart posted to the main looper
        // would change the count; an unchanged count means no event reached the page.
        int count = answers.size();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, answers.size());
    }

    @Test
    public void playerListenerCopiesBundleAndReadsResolutionAndMessage() throws Exception {
        init();
        player.setLivePlayerListener(new JSONObject(), callback);
        // Calls the listener directly, so any event code and bundle can be tried without the stub
        // producing them.
        ITXLivePlayListener listener = (ITXLivePlayListener) field("mLivePlayerListener");

        Bundle resolution = new Bundle();
        resolution.putInt(TXLiveConstants.EVT_PARAM1, 640);
        resolution.putInt(TXLiveConstants.EVT_PARAM2, 360);
        resolution.putString("EVT_MSG", "resolution");
        // For a resolution change, EVT_PARAM1 and EVT_PARAM2 become width and height, and the
        // whole bundle is also copied under param.
        listener.onPlayEvent(TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION, resolution);
        JSONObject event = answer();
        assertEquals("onChangeResolutionEvt", event.getString("eventType"));
        assertEquals(640, event.getIntValue("width"));
        assertEquals(360, event.getIntValue("height"));
        assertEquals("resolution", event.getJSONObject("param").getString("EVT_MSG"));
        assertEquals(640, event.getJSONObject("param").getIntValue(TXLiveConstants.EVT_PARAM1));

        Bundle message = new Bundle();
        // The message arrives as UTF-8 bytes under EVT_GET_MSG and reaches the page as text.
        message.putByteArray(TXLiveConstants.EVT_GET_MSG, "你好".getBytes(StandardCharsets.UTF_8));
        listener.onPlayEvent(TXLiveConstants.PLAY_EVT_GET_MESSAGE, message);
        assertEquals("你好", answer().getString("msg"));
        // A bundle without those bytes gives an empty msg, not null or an error.
        listener.onPlayEvent(TXLiveConstants.PLAY_EVT_GET_MESSAGE, new Bundle());
        assertEquals("", answer().getString("msg"));
    }

    @Test
    public void startPlayAddsScaledViewAndKeepsScreenOn() {
        init();
        player.startPlay(json(FLV), callback);
        assertTrue(answer().getBooleanValue("status"));
        assertTrue(keepsScreenOn());
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof TXCloudVideoView);
        // xhdpi: 320 dpi, twice the default density
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        // Each rect value is doubled: x 10 to 20, y 20 to 40, w 160 to 320, h 90 to 180.
        assertArrayEquals(new int[]{20, 40, 320, 180}, new int[]{params.leftMargin, params.topMargin, params.width, params.height});
    }

    @Test
    public void startPlayRejectsMissingRectAndBadUrl() {
        init();
        // A missing rect is answered 911, not the 110 used for other missing arguments.
        player.startPlay(json("{flvUrl:'http://localhost/live/a.flv'}"), callback);
        assertCode(911, "rect参数为必填", answer());
        // An rtmp address given as flvUrl fails the stub's URL check for the FLV type, and the -2
        // it returns reaches the page as the code.
        player.startPlay(json("{rect:{x:0,y:0,w:10,h:10},flvUrl:'rtmp://localhost/live/a'}"), callback);
        assertCode(-2, "失败, playUrl非法", answer());
    }

    @Test
    public void gatedCallsAnswer110AfterLicenceServerRefuses() throws Exception {
        // While this server runs, checkAuth gets a refusal, as RYLiveUtilsTest shows; init still
        // answers true.
        HttpServer server = LicenceServer.start();
        try {
            player.init(json("{licence:{url:'u',key:'k'},isServerAuth:true,key:'pull',docPath:'" + docPath.getRoot() + "'}"), callback);
            assertTrue(answer().getBooleanValue("status"));
        } finally {
            // Stopped right after init, so none of the calls below can reach it.
            server.stop(0);
        }
        String rect = "rect:{x:0,y:0,w:10,h:10}";
        // RTMP, HLS and a stream name with an empty flvUrl are all shut off, while a plain flvUrl
        // still plays, as the end of the test shows.
        for (String play : new String[]{"rtmpUrl:'rtmp://localhost/live/a'", "hlsUrl:'http://localhost/a.m3u8'", "flvUrl:'',streamName:'a'"}) {
            player.startPlay(json("{" + rect + "," + play + "}"), callback);
            assertCode(110, NOT_REGISTERED, answer());
        }
        // Every gated method gets the same params, with rect, url, interval and type all set.
        JSONObject params = json("{" + rect + ",url:'http://localhost/b.flv',interval:300,type:0}");
        for (String method : new String[]{"switchStream", "updatePlayerView", "setVolumeEvaluationListener", "removeVolumeEvaluationListener",
                "enableVolumeEvaluation", "setRecordListener", "removeRecordListener", "startRecord", "stopRecord",
                "showFloatingWindow", "hideFloatingWindow"}) {
            RYLivePlayer.class.getMethod(method, JSONObject.class, UniJSCallback.class).invoke(player, params, callback);
            assertCode(110, NOT_REGISTERED, answer());
        }
        player.startPlay(json(FLV), callback);
        assertTrue(answer().getBooleanValue("status"));
    }

    @Test
    public void stopPlayRemovesViewAndClearsKeepScreenOn() {
        init();
        player.startPlay(json(FLV), callback);
        player.stopPlay(new JSONObject(), callback);
        assertTrue(answer().getBooleanValue("status"));
        assertEquals(0, container.getChildCount());
        assertFalse(keepsScreenOn());
    }

    @Test
    public void isPlayingFollowsStartPauseResumeStop() {
        init();
        player.startPlay(json(FLV), callback);
        assertTrue(isPlaying());
        player.pause(new JSONObject(), callback);
        assertFalse(isPlaying());
        player.resume(new JSONObject(), callback);
        assertTrue(isPlaying());
        player.stopPlay(new JSONObject(), callback);
        assertFalse(isPlaying());
    }

    @Test
    public void renderSettingsAreMappedAndHandedToPlayer() throws Exception {
        init();
        // The stub keeps what it is given and has getters, so the mapped constants can be read
        // back.
        TXLivePlayer sdk = (TXLivePlayer) field("mPlayer");
        player.setRenderRotation(json("{rotation:1}"), callback);
        assertTrue(answer().getBooleanValue("status"));
        assertEquals(TXLiveConstants.RENDER_ROTATION_LANDSCAPE, sdk.getRenderRotation());
        player.setRenderMode(json("{mode:1}"), callback);
        assertEquals(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION, sdk.getRenderMode());
        // A missing rotation or mode is answered 110 with a message naming the argument.
        player.setRenderRotation(json("{}"), callback);
        assertCode(110, "rotation参数为必填", answer());
        player.setRenderMode(json("{}"), callback);
        assertCode(110, "mode参数为必填", answer());
    }

    @Test
    public void snapshotWritesPngUnderDocPath() throws Exception {
        init();
        player.startPlay(json(FLV), callback);
        player.snapshot(new JSONObject(), callback);
        JSONObject answer = answer();
        assertTrue(answer.getBooleanValue("status"));
        // The answer's path is absolute, and its folder is docPath/tencent/livePlayer.
        File png = new File(answer.getString("path"));
        assertEquals(new File(docPath.getRoot(), "tencent/livePlayer").getAbsolutePath(), png.getParent());
        // 36 hex digits and dashes, the length of a UUID in its text form.
        assertTrue(png.getName().matches("snapshot[0-9a-f-]{36}\\.png"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        // The first four bytes of the PNG signature, so the file really is PNG-encoded.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void audioSettingsAreHandedToPlayer() throws Exception {
        init();
        TXLivePlayer sdk = (TXLivePlayer) field("mPlayer");
        player.setMute(json("{isMute:true}"), callback);
        assertTrue(sdk.isMute());
        player.setVolume(json("{volume:30}"), callback);
        // The volume reaches the stub as given, with no scaling.
        assertEquals(30, sdk.getVolume());
        player.setAudioRoute(json("{mode:1}"), callback);
        assertEquals(TXLiveConstants.AUDIO_ROUTE_RECEIVER, sdk.getAudioRoute());
        player.setEnableHWAcceleration(json("{enable:true}"), callback);
        // The stub always reports hardware decoding as accepted, so only the answer's status is
        // checked.
        assertTrue(answer().getBooleanValue("status"));
        player.setVolume(json("{}"), callback);
        assertCode(110, "volume参数为必填", answer());
        player.setAudioRoute(json("{}"), callback);
        assertCode(110, "mode参数为必填", answer());
    }

    @Test
    public void teardownDropsPlayerAndRemovesView() throws Exception {
        init();
        player.startPlay(json(FLV), callback);
        // The host's destroy hook stops playback, removes the view, clears the screen-on flag and
        // drops mPlayer.
        player.onActivityDestroy();
        assertEquals(0, container.getChildCount());
        assertFalse(keepsScreenOn());
        assertNull(field("mPlayer"));

        // init after teardown builds a new player, so the component can be used again.
        init();
        player.startPlay(json(FLV), callback);
        // Kept before destroy, because the field is null afterwards.
        TXLivePlayer sdk = (TXLivePlayer) field("mPlayer");
        player.destroy(new JSONObject(), callback);
        assertTrue(answer().getBooleanValue("status"));
        assertFalse(sdk.isPlaying());
        assertEquals(0, container.getChildCount());
        assertFalse(keepsScreenOn());
        assertNull(field("mPlayer"));
        // With mPlayer gone, isPlaying throws instead of answering false.
        assertThrows(NullPointerException.class, this::isPlaying);
        // A destroy hook after destroy must not throw.
        player.onActivityDestroy();
    }
}
