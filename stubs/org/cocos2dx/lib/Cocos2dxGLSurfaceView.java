// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: no renderer and no GL thread run
// here, so queueEvent runs the event later on the UI thread, never inside the caller.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable event) {
        handler.post(event);
    }
}
