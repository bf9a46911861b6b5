/*
 * The application class holds the app, ad-slot and analytics identifiers as constants and keeps a
 * static reference to itself, set in onCreate. Platform's initializers use that reference as their
 * Context. init_sdk starts the game-center SDK, the ad SDK and analytics in that order.
 */
package org.cocos2dx.javascript;

import android.app.Application;

public class Mapplication extends Application {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    public static final String VIDEO_ID = "561500";
    public static final String BANNER_ID = "";
    public static final String INTERST_ID = "561491";
    public static final String KAIPING_ID = "561492";
    public static final String NATIVED_INSTERST = "561493";
    public static final String NATIVED_ICON = "561498";
    public static final String NATIVED_BANNER_ID = "";

    public static final String UM_ID = "YOUR_UMENG_APP_KEY";
    private static Mapplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run, so init_sdk must not be called
        // earlier.
        instance = this;
    }

    public static Mapplication getInstance() {
        return instance;
    }

    public void init_sdk(){
        Platform.init_game_core();
        Platform.init_game_ad();
        Platform.init_um();
    }
}
