/*
 * Each load reads the folder again and answers through posts to the main looper, so every callback
 * comes after the requesting call has returned. Each creative wraps its Properties, and the
 * interstitial and video open their dialog through show_dialog.
 */
package com.heytap.msp.mobad.api.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Part of the ad SDK stand-in: the creatives it serves. Each *.properties file in the folder named
 * by the system property mobad.inventory is one creative with title, desc, button, icon and image
 * (image files in that folder, handed on as file:// URLs) and valid (default true). No folder, or
 * an empty one, is no fill.
 */
class Inventory {

    static final int NO_FILL = 1001;

    /** Every creative, read anew at each load, in file name order. */
    static List<INativeAdvanceData> load() {
        List<INativeAdvanceData> ads = new ArrayList<INativeAdvanceData>();
        String folder = System.getProperty("mobad.inventory");
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files == null) {
            return ads;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith(".properties")) {
                continue;
            }
            Properties creative = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                creative.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ads.add(new Creative(file.getParentFile(), creative));
        }
        return ads;
    }

    /** The SDK answers on the main thread, never inside the call. */
    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Answers a load with every creative, or with no fill when there is none. */
    static void serve(final INativeAdvanceLoadListener answer) {
        post(new Runnable() {
            @Override
            public void run() {
                List<INativeAdvanceData> ads = load();
                if (ads.isEmpty()) {
                    answer.onAdFailed(NO_FILL, "no fill");
                } else {
                    answer.onAdSuccess(ads);
                }
            }
        });
    }

    /** Interstitials and videos show their creative's title and image in a plain dialog. */
    static AlertDialog show_dialog(Context context, INativeAdvanceData ad, DialogInterface.OnDismissListener on_close) {
        Log.i("MobAd", "dialog shows " + ad.getTitle());
        ImageView image = new ImageView(context);
        if (!ad.getImgFiles().isEmpty()) {
            image.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(ad.getImgFiles().get(0).getUrl()).getPath()));
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(ad.getTitle())
                .setView(image)
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(on_close)
                .create();
        dialog.show();
        return dialog;
    }

    private static class Creative implements INativeAdvanceData {

        private final File folder;
        private final Properties creative;
        private INativeAdvanceInteractListener listener;

        Creative(File folder, Properties creative) {
            this.folder = folder;
            this.creative = creative;
        }

        private List<INativeAdFile> files(String key) {
            List<INativeAdFile> files = new ArrayList<INativeAdFile>();
            String name = creative.getProperty(key);
            if (name != null) {
                final String url = "file://" + new File(folder, name).getAbsolutePath();
                files.add(new INativeAdFile() {
                    @Override
                    public String getUrl() {
                        return url;
                    }
                });
            }
            return files;
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return files("icon");
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return files("image");
        }

        @Override
        public String getTitle() {
            return creative.getProperty("title");
        }

        @Override
        public String getDesc() {
            return creative.getProperty("desc");
        }

        @Override
        public String getClickBnText() {
            return creative.getProperty("button");
        }

        @Override
        public boolean isAdValid() {
            // Only the exact text false marks a creative invalid; the SDK judges expiry itself.
            return !"false".equals(creative.getProperty("valid"));
        }

        @Override
        public void setInteractListener(INativeAdvanceInteractListener listener) {
            this.listener = listener;
        }

        /** Reports the impression. */
        @Override
        public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
            // The container and click views are ignored and only an impression is posted, so the
            // listener never hears of a click, whereas the SDK binds clicks on those views.
            Log.i("MobAd", "native ad shows " + getTitle());
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onShow();
                }
            });
        }
    }
}
