// Stand-in for the Cocos2d-x GL view: no renderer runs here, so each touch that would reach the
// renderer is queued on the GL thread and recorded as a line such as "down 1 10.0 20.0".
package org.cocos2dx.lib;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Cocos2dxGLSurfaceView extends View {
    public static final List<String> touches = Collections.synchronizedList(new ArrayList<String>());
    private final Cocos2dxActivity mActivity;

    public Cocos2dxGLSurfaceView(Cocos2dxActivity activity) {
        super(activity);
        mActivity = activity;
    }

    public void handleActionCancel(final int[] ids, final float[] xs, final float[] ys) {
        record("cancel " + Arrays.toString(ids) + " " + Arrays.toString(xs) + " " + Arrays.toString(ys));
    }

    public void sendTouchDownEvent(int id, float x, float y) {
        record("down " + id + " " + x + " " + y);
    }

    public void sendTouchUpEvent(int id, float x, float y) {
        record("up " + id + " " + x + " " + y);
    }

    private void record(final String touch) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                touches.add(touch);
            }
        });
    }
}
