/*
 * Checks that each page value maps to its SDK constant and that any value other than 1 falls back
 * to the first constant.
 */
package com.garviren.tencentlive;

import static org.junit.Assert.assertEquals;

import com.tencent.rtmp.TXLiveConstants;
import com.tencent.ugc.TXRecordCommon;

import org.junit.Test;

public class RYLivePlayerDataModelTest {
    /**
     * The shared singleton; these methods keep no state, so sharing it across tests changes
     * nothing.
     */
    private final RYLivePlayerDataModel model = RYLivePlayerDataModel.getInstance();

    @Test
    public void pageValuesMapToSdkConstantsAndUnknownGivesFirst() {
        assertEquals(TXLiveConstants.RENDER_ROTATION_PORTRAIT, model.hyRenderRotation(0));
        assertEquals(TXLiveConstants.RENDER_ROTATION_LANDSCAPE, model.hyRenderRotation(1));
        // 7 is not 1, so it takes the portrait branch, as -1 does for the record type below.
        assertEquals(TXLiveConstants.RENDER_ROTATION_PORTRAIT, model.hyRenderRotation(7));
        assertEquals(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN, model.hyRenderMode(0));
        assertEquals(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION, model.hyRenderMode(1));
        assertEquals(TXLiveConstants.AUDIO_ROUTE_SPEAKER, model.hyAudioRoute(0));
        assertEquals(TXLiveConstants.AUDIO_ROUTE_RECEIVER, model.hyAudioRoute(1));
        assertEquals(TXRecordCommon.RECORD_TYPE_STREAM_SOURCE, model.hyRecordType(0));
        assertEquals(TXRecordCommon.RECORD_TYPE_SCREEN, model.hyRecordType(1));
        assertEquals(TXRecordCommon.RECORD_TYPE_STREAM_SOURCE, model.hyRecordType(-1));
    }
}
