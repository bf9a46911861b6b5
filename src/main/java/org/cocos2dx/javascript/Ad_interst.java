/*
 * A single shared object shows an interstitial ad on request. Each show creates a new ad on the UI
 * thread, attaches a listener and loads it, and the ad is shown as soon as it reports ready. On
 * close or failure the listener destroys the ad, clears the reference and runs the one-shot close
 * or fail callback. `state` uses the same values as the reward video: 0 idle, 1 loading, 2
 * showing.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class Ad_interst implements Ad_Interface {

    /**
     * Shared instance, created lazily; its `state` and callbacks are global to the app.
     */
    static Ad_interst _interface = null;
    public static Ad_interst get_interface() {
        if (_interface == null) {
            _interface = new Ad_interst();
        }
        return _interface;
    }

    @Override
    public void init_ad(AppActivity app){
    }

    @Override
    public void show_ad(AppActivity activity){
        if (get_ad_id()==null) return;
        // The ad is created and loaded on the UI thread.
        activity.runOnUiThread(new Runnable() {//运行在UI线程中
            @Override
            public void run() {
                show_interst(activity);
            }
        });
    }

    @Override
    public void close_ad(AppActivity app) {

    }

    Runnable _fail_event;
    public void set_fail_event(Runnable fail_event) {
        _fail_event = fail_event;
    }

    private void do_fail_event() {
        if (_fail_event != null) {
            _fail_event.run();
            _fail_event = null;
        }
    }

    Runnable _close_event;
    @Override
    public void set_close_event(Runnable close_event) {
        _close_event = close_event;
    }

    private void do_close_event() {
        if (_close_event != null) {
            _close_event.run();
            _close_event = null;
        }
    }

    int state = 0;
    public int get_state() {
        return state;
    }

    private InterstitialAd mInterstitialAd;
    private void show_interst(AppActivity activity) {
        // A new ad replaces the field on every show; the listener below destroys it and nulls the
        // field when it closes or fails.
        mInterstitialAd = new InterstitialAd(activity, get_ad_id());
        mInterstitialAd.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdShow() {
                Log.v("qrj","Interst onAdShow");
                state = 2;
                // Once the ad is on screen, the fail callback is dropped so a later failure cannot
                // run it.
                _fail_event=null;
            }

            @Override
            public void onAdReady() {
                Log.v("qrj","Interst onAdReady");
                mInterstitialAd.showAd();
            }

            @Override
            public void onAdClose() {
                Log.v("qrj","Interst onAdClose");
                // The close path and both failure paths destroy the ad, so the reference is
                // checked and then cleared each time.
                if (mInterstitialAd != null) {
                    mInterstitialAd.destroyAd();
                    mInterstitialAd = null;
                }
                do_close_event();
                state = 0;
            }

            @Override
            public void onAdFailed(String msg) {
                Log.v("qrj","Interst onAdFailed"+msg);
                if (mInterstitialAd != null) {
                    mInterstitialAd.destroyAd();
                    mInterstitialAd = null;
                }

                do_fail_event();
                state = 0;
            }

            @Override
            public void onAdFailed(int code, String msg) {
                Log.v("qrj","Interst onAdFailed"+msg);
                if (mInterstitialAd != null) {
                    mInterstitialAd.destroyAd();
                    mInterstitialAd = null;
                }

                do_fail_event();
                state = 0;
            }

            @Override
            public void onAdClick() {
                Log.v("qrj","Interst onAdClick");
                state = 0;
            }
        });

        // The load starts only after the listener is attached, so no callback is missed; `state`
        // is 1 until a callback changes it.
        mInterstitialAd.loadAd();
        state = 1;
    }

    public String get_ad_id(){
        return Mapplication.INTERST_ID;
    }

}
