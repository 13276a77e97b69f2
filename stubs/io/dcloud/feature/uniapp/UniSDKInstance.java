// Stand-in for the uni-app host's page instance (not served by any registry): it holds the
// Context the page runs in and receives the events its components fire.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The host overrides this to hand a component's event to the page.
     */
    public void fireEvent(String type, Map<String, Object> data) {
    }
}
