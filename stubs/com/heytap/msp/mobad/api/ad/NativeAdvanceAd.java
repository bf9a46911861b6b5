package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;

/** Stand-in for the ad SDK's native ad request: serves every creative of the inventory. */
public class NativeAdvanceAd {

    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Inventory.serve(listener);
    }
}
