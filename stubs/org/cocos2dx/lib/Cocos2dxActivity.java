package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): a plain Activity
 * with no GL view. Its "GL thread" is one worker that runs the queued tasks in order.
 */
public class Cocos2dxActivity extends Activity {

    private final ExecutorService gl_thread = Executors.newSingleThreadExecutor();

    public void runOnGLThread(Runnable task) {
        gl_thread.execute(task);
    }
}
