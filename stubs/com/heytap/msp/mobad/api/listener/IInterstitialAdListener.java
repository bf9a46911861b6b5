package com.heytap.msp.mobad.api.listener;

/** Stand-in for the ad SDK's interstitial listener. */
public interface IInterstitialAdListener {

    void onAdShow();

    void onAdReady();

    void onAdClose();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick();
}
