package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.List;

/** Stand-in for the ad SDK's native ad request: serves every creative of the inventory. */
public class NativeAdvanceAd {

    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Inventory.post(new Runnable() {
            @Override
            public void run() {
                List<INativeAdvanceData> ads = Inventory.load();
                if (ads.isEmpty()) {
                    listener.onAdFailed(Inventory.NO_FILL, "no fill");
                } else {
                    listener.onAdSuccess(ads);
                }
            }
        });
    }
}
