/*
 * Serves the inventory's first creative in a dialog. The posId given to the constructor is ignored
 * here, whereas the SDK uses it to choose the ad slot it loads.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.List;

/** Stand-in for the ad SDK's interstitial: the inventory's first creative in a plain dialog. */
public class InterstitialAd {

    private final Activity activity;
    private IInterstitialAdListener listener;
    private INativeAdvanceData ad;
    private AlertDialog dialog;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Inventory.serve(new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> ads) {
                ad = ads.get(0);
                listener.onAdReady();
            }

            @Override
            public void onAdFailed(int code, String msg) {
                listener.onAdFailed(code, msg);
            }
        });
    }

    public void showAd() {
        dialog = Inventory.show_dialog(activity, ad, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdClose();
            }
        });
        Inventory.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
    }

    public void destroyAd() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
