package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;

import java.util.List;

/** Stand-in for the ad SDK's native ad: one creative. */
public interface INativeAdvanceData {

    List<INativeAdFile> getIconFiles();

    List<INativeAdFile> getImgFiles();

    String getTitle();

    String getDesc();

    String getClickBnText();

    boolean isAdValid();

    void setInteractListener(INativeAdvanceInteractListener listener);

    void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews);
}
