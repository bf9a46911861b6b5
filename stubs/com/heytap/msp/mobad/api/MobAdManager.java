package com.heytap.msp.mobad.api;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad SDK's entry point (an ad service, not rebuilt here): keeps and logs its init. */
public class MobAdManager {

    private static MobAdManager instance;

    private Context context;
    private String appId;
    private InitParams params;

    public static MobAdManager getInstance() {
        if (instance == null) {
            instance = new MobAdManager();
        }
        return instance;
    }

    public void init(Context context, String appId, InitParams params) {
        this.context = context;
        this.appId = appId;
        this.params = params;
        Log.i("MobAdManager", "init " + appId + " debug=" + params.debug);
    }
}
