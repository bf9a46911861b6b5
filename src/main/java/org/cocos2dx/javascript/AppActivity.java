/*
 * Sets up the SDKs through Mapplication, then the login via Platform, then the five ad wrappers,
 * each with this activity. The static entry points forward the game's calls to the matching
 * wrapper or to Platform, using the activity that onCreate stored in _app. The only result sent
 * back to JavaScript is the video's, through callJs_video_end.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's activity. It starts the SDKs, the login and the ads, and holds the static methods
 * that the game's JavaScript calls through the engine's reflection bridge, which can pass no
 * Activity: they act on the running one.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate before any ad is set up; every static method dereferences it, so none may
     * run before onCreate.
     */
    static AppActivity _app = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _app = this;
        Mapplication.getInstance().init_sdk();
        Platform.onInit(this);
        Ad_RewardVideo.get_interface().init_ad(this);
        Ad_interst.get_interface().init_ad(this);
        Ad_Native_Interst.get_interface().init_ad(this);
        Ad_Native_icon.get_interface().init_ad(this);
        Ad_Native_Banner.get_interface().init_ad(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Platform.onExit(this);
            // Returning true consumes the back key, so the activity does not finish by itself;
            // whether the game ends is left to Platform.onExit.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void show_video() {
        Ad_RewardVideo.get_interface().show_ad(_app);
    }

    public static void show_interst() {
        Ad_interst.get_interface().show_ad(_app);
    }

    public static void show_native_interst() {
        Ad_Native_Interst.get_interface().show_ad(_app);
    }

    public static void close_native_interst() {
        Ad_Native_Interst.get_interface().close_ad(_app);
    }

    public static void show_native_icon() {
        Ad_Native_icon.get_interface().show_ad(_app);
    }

    public static void close_native_icon() {
        Ad_Native_icon.get_interface().close_ad(_app);
    }

    public static void show_native_banner() {
        Ad_Native_Banner.get_interface().show_ad(_app);
    }

    public static void close_native_banner() {
        Ad_Native_Banner.get_interface().close_ad(_app);
    }

    public static void more_game() {
        Platform.moreGame(_app);
    }

    public static void show_toast(final String text) {
        // Captured before posting so the Runnable uses the activity that was current at the time
        // of the call.
        final AppActivity app = _app;
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Hands the video's result to the game's JS, on the engine's GL thread. */
    public static void callJs_video_end(final boolean is_reward) {
        _app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // is_reward is concatenated as its text, so the script is exactly video_end(true)
                // or video_end(false).
                Cocos2dxJavascriptJavaBridge.evalString("video_end(" + is_reward + ")");
            }
        });
    }
}
