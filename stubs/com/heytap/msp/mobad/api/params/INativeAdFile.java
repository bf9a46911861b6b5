package com.heytap.msp.mobad.api.params;

/** Stand-in for the ad SDK's creative file. */
public interface INativeAdFile {

    String getUrl();
}
