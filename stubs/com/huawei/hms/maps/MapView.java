/*
 * Stand-in for Huawei Map Kit's MapView: a plain view whose map is ready once the view is
 * created; getMapAsync hands the map over on the main thread, as the real view does.
 */
package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lifecycle calls do nothing except onDestroy; each getMapAsync posts one hand-over of the same
 * map.
 */
public class MapView extends FrameLayout {
    private final HuaweiMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new HuaweiMap(context);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** Drops the pending map hand-overs. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
