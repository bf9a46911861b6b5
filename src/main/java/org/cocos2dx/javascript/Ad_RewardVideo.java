/*
 * A single shared object shows a rewarded video ad each time the game asks for one. A show builds
 * a fresh ad on the UI thread, registers a listener and starts a load, and the ad is shown from
 * the listener once it is ready. The listener reports the outcome to the script side through
 * AppActivity.callJs_video_end and keeps `state` current. It also runs the fail and close
 * callbacks, each at most once per registration.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.widget.Toast;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class Ad_RewardVideo implements Ad_Interface {

    /** 激励视频广告 */
    private RewardVideoAd mRewardVideoAd;

    /**
     * Shared instance, created on the first get_interface call; `state` and the pending callbacks
     * belong to it, so every caller sees the same ones.
     */
    static Ad_RewardVideo _interface = null;

    public static Ad_RewardVideo get_interface() {
        if (_interface == null) {
            _interface = new Ad_RewardVideo();
        }
        return _interface;
    }

    @Override
    public void init_ad(AppActivity app){
        // Nothing is prepared ahead of time here, because the ad object is rebuilt on every
        // show_ad call.
        if (get_ad_id() == null) return;
    }

    @Override
    public void show_ad(AppActivity app){
        if (get_ad_id() == null) return;
        // Both steps run on the UI thread and must stay in this order, because load_videoAd uses
        // the mRewardVideoAd that init_videoAd has just created.
        app.runOnUiThread(new Runnable() {//运行在UI线程中
            @Override
            public void run() {
                init_videoAd(app);
                load_videoAd();
            }
        });
    }

    @Override
    public void close_ad(AppActivity app) {

    }

    Runnable _fail_event=null;
    public void set_fail_event(Runnable fail_event) {
        _fail_event = fail_event;
    }

    /**
     * One-shot: the callback is cleared after it runs, so a later failure on the same registration
     * does nothing until set_fail_event is called again.
     */
    private void do_fail_event() {
        if (_fail_event != null) {
            _fail_event.run();
            _fail_event = null;
        }
    }

    Runnable _close_event=null;
    @Override
    public void set_close_event(Runnable close_event) {
        _close_event = close_event;
    }

    public void do_close_event() {
        if (_close_event != null) {
            _close_event.run();
            _close_event = null;
        }
    }

    /**
     * 0:没广告
     * 1:广告在加载中
     * 2:广告在显示中
     */
    int state = 0;
    public int get_state() {
        return state;
    }

    private void init_videoAd(AppActivity app) {
        // The previous show's ad is destroyed before a new one takes its place.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroyAd();
        }
        mRewardVideoAd = new RewardVideoAd(app, get_ad_id(), new IRewardVideoAdListener() {
            @Override
            public void onReward(Object... objects) {
                AppActivity.callJs_video_end(true);
            }
            @Override
            public void onAdSuccess() {
                // If the ad is not ready, nothing is shown and `state` stays at 1.
                if (mRewardVideoAd.isReady()) {
                    mRewardVideoAd.showAd();
                }
            }
            @Override
            public void onAdFailed(String msg) {
                Log.v("qrj","onAdFailed : "+msg);

                // A load failure reports "no reward" (false) to the script side before running the
                // fail callback.
                AppActivity.callJs_video_end(false);
                do_fail_event();
                state = 0;
            }

            @Override
            public void onAdFailed(int code, String msg) {
                Log.v("qrj","onAdFailed : "+code+"  \n"+msg);
                AppActivity.callJs_video_end(false);
                do_fail_event();

                Toast.makeText(app, "暂无广告,请稍后再试", Toast.LENGTH_LONG).show();
                state = 0;
            }

            @Override
            public void onAdClick(long time) {
                // A click is treated as the end of the showing, so `state` goes back to 0.
                state = 0;
            }

            @Override
            public void onVideoPlayStart() {
                state = 2;
                _fail_event=null;  //视频播放后,取消失败事件(不显示提示)
            }

            @Override
            public void onVideoPlayComplete() {
                state = 0;
            }

            @Override
            public void onVideoPlayError(String msg) {
                Log.v("qrj","onVideoPlayError : "+msg);
                AppActivity.callJs_video_end(false);
                do_fail_event();

                Toast.makeText(app, "暂无广告,请稍后再试", Toast.LENGTH_LONG).show();
                state = 0;
            }

            @Override
            public void onVideoPlayClose(long time) {
                // Closing reports false, resets `state`, and then runs the one-shot close
                // callback.
                AppActivity.callJs_video_end(false);
                state = 0;
                do_close_event();
            }

            @Override
            public void onLandingPageOpen() {

            }

            @Override
            public void onLandingPageClose() {
                state = 0;
            }
        });
    }


    private void load_videoAd() {
        // The ad SDK is given 3000 ms to fetch an ad.
        RewardVideoAdParams params = new RewardVideoAdParams.Builder().setFetchTimeout(3000).build();
        mRewardVideoAd.loadAd(params);
        // `state` becomes 1 right after the load request; the listener later moves it to 2 when
        // play starts, or to 0.
        state = 1;
    }

    public String get_ad_id(){
        return Mapplication.VIDEO_ID;
    }
}
