/*
 * Loads through the shared inventory, and on show posts start, reward and completion together,
 * then reports the dialog's open time on close. The posId and the load params are ignored here,
 * whereas the SDK uses them to pick the ad.
 */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import java.util.List;

/**
 * Stand-in for the ad SDK's rewarded video: the "video" is the inventory's first creative in a
 * plain dialog, played through to the reward at once.
 */
public class RewardVideoAd {

    private final Context context;
    private final IRewardVideoAdListener listener;
    private INativeAdvanceData ad;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        Inventory.serve(new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> ads) {
                ad = ads.get(0);
                listener.onAdSuccess();
            }

            @Override
            public void onAdFailed(int code, String msg) {
                listener.onAdFailed(code, msg);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /** Releases the loaded creative; a destroyed ad is no longer ready. */
    public void destroyAd() {
        ad = null;
    }

    public void showAd() {
        final long start = SystemClock.elapsedRealtime();
        Inventory.show_dialog(context, ad, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onVideoPlayClose(SystemClock.elapsedRealtime() - start);
            }
        });
        ad = null;
        Inventory.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayStart();
                listener.onReward();
                listener.onVideoPlayComplete();
            }
        });
    }
}
