// Stand-in for Tencent's LiteAV player SDK (not served here): record types, the record listener
// and the result of a recording.
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {
    public static final int RECORD_TYPE_STREAM_SOURCE = 1;
    public static final int RECORD_TYPE_SCREEN = 2;

    public interface ITXVideoRecordListener {
        void onRecordEvent(int evt, Bundle bundle);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }
}
