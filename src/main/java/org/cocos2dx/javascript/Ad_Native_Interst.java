/*
 * Shows one native interstitial ad from the ad SDK as a full-screen overlay that is added once and
 * then only shown or hidden. init_ad inflates the hidden view and, after two seconds, starts the
 * first load. Every load goes through load_nativeAd_data: a worker thread waits one second, then
 * asks the SDK for an ad. A valid result is kept in ad_data and its first image is prefetched into
 * buff_bitmap; an invalid or failed result asks for another load. show_ad and close_ad switch to
 * the UI thread, and a successful show uses up ad_data and starts loading the next ad.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sollero.zwzzmnq.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ad_Native_Interst implements Ad_Interface {

    /**
     * 0 means the overlay is hidden and a show may proceed; 2 means it is showing, set by a
     * successful show or the SDK's onShow; show_NativeAd ignores calls while it is not 0.
     */
    int state = 0;
    static Ad_Native_Interst _interface = null;
    /**
     * Creates the shared instance lazily on the first call; later calls return the same object.
     */
    public static Ad_Native_Interst get_interface(){
        if(_interface==null){
            _interface = new Ad_Native_Interst();
        }
        return _interface;
    }

    protected AQuery mInstlQuery = null;
    /**
     * The loaded ad waiting to be shown; null means nothing is ready, so a show fires the fail
     * callback and starts a load instead.
     */
    private INativeAdvanceData ad_data=null;
    /**
     * Non-null while a delayed load is pending, so load_nativeAd_data does not start a second one.
     */
    private Thread load_nativeAd_Thread=null;

    private View instlView;

    public String get_ad_id(){
        return Mapplication.NATIVED_INSTERST;
    }

    /**
     * Must run before show_ad or close_ad, because the overlay view used by both is created here.
     */
    public void init_ad(final AppActivity activity){
        if(get_ad_id()==null){
            return;
        }
        // The shared ImageLoader must be initialised before displayImage or loadImage is used.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        init_layout(activity);
        new Thread() {
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                load_nativeAd_data(activity);
            }
        }.start();

    }

    public void show_ad( final AppActivity activity ) {
        if(get_ad_id()==null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show_NativeAd(activity);
            }
        });
    }
    public void close_ad( AppActivity activity ) {
        if(get_ad_id()==null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                close_NativeAd();
            }
        });
    }

    /**
     * One-shot callback: do_fail_event runs it at most once and then clears it; a successful show
     * also clears it, so a later error does not report a failure for that show.
     */
    Runnable _fail_event;
    public void set_fail_event(Runnable event){_fail_event=event;}
    private void do_fail_event(){
        if(_fail_event!=null){
            _fail_event.run();
            _fail_event=null;
        }
    }

    Runnable _close_event;
    public void set_close_event(Runnable event){_close_event=event;}
    private void do_close_event(){
        if(_close_event!=null){
            _close_event.run();
            _close_event=null;
        }
    }

    public int get_state(){
        return state;
    }

    /**
     * Prefetched images keyed by URL; dispNativeAd uses a cached bitmap when one exists and
     * otherwise lets the loader fetch the image.
     */
    private Map<String,Bitmap> buff_bitmap = new HashMap<String, Bitmap>();

    /**
     * Sizes the square frame to 90% of the screen height in landscape or 90% of the width in
     * portrait; for example, a 1080-wide portrait screen gives 972 by 972. Any other orientation
     * keeps the inflated size.
     */
    private void init_layout(final Activity activity){
        Log.e("vivo native ad", "==========================showInstlAd");
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int MobileWidth = metrics.widthPixels;
        int MobileHeight = metrics.heightPixels;

        instlView = View.inflate(activity, R.layout.activity_native_advance_text_img_640_320, null);
        // These params belong to the child view and are changed in place before the first layout,
        // so the new size applies when the overlay is laid out.
        ViewGroup.LayoutParams params = instlView.findViewById(R.id.native_kuang).getLayoutParams();
        mInstlQuery = new AQuery(instlView);

        int currentOrientation = activity.getResources().getConfiguration().orientation; //获取屏幕方向

        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            double realWidth = MobileHeight * 0.9;

            params.width = (int) Math.floor(realWidth); //按照高度的90%计算
            params.height = (int) Math.floor(realWidth);
        }
        else if(currentOrientation == Configuration.ORIENTATION_PORTRAIT)
        {

            double realWidth = MobileWidth * 0.9;

            params.width = (int)Math.floor(realWidth); //按照宽度的90%计算
            params.height = (int)Math.floor(realWidth);

        }

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The overlay fills the content area and stays attached for the life of the activity;
        // later code only changes its visibility.
        activity.addContentView(instlView, params2);
        instlView.setVisibility(View.INVISIBLE);

    }

    /**
     * Runs on the loader worker thread. An ad that is still valid is kept and no request is made;
     * otherwise the old ad is dropped and a new one is requested.
     */
    private void _load_NativeAd(final Activity app){

        if(ad_data!=null){
            if(ad_data.isAdValid()){
                return;
            }
        }
        ad_data=null;
        Log.v("qrj", "=== native_interst loadAd ===");
        NativeAdvanceAd nativeAdvanceAd = new NativeAdvanceAd(app, get_ad_id(), new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> ad_list) {
                Log.e("vivo native ad", "onAdSuccess" + ad_list.size());
                if (ad_list != null && ad_list.size() > 0) {
                    // Only the first returned item is used; if it is missing or invalid, another
                    // delayed load is requested.
                    INativeAdvanceData instlItem = ad_list.get(0);
                    if (instlItem != null && instlItem.isAdValid()) {
                        ad_data = instlItem;
                        if( instlItem.getImgFiles() != null && instlItem.getImgFiles().size() > 0 ){
                            String url = ad_data.getImgFiles().get( 0 ).getUrl();
                            // Prefetches the image now, so the later show can set the cached
                            // bitmap instead of waiting for a download.
                            load_bitmap(url);
                        }
                    } else {
                        load_nativeAd_data(app);
                    }
                }
                else{
                    load_nativeAd_data(app);
                }
            }

            @Override
            public void onAdFailed ( int code, String errmsg){
                // A failed request asks for another delayed attempt.
                load_nativeAd_data(app);
                Log.e("qrj",code+"    native_interst NOADReturn + "+errmsg);
            }
        });
        nativeAdvanceAd.loadAd();
    }

    /**
     * Throws when the ad has no image, so show_NativeAd drops it and reloads. Otherwise it fills
     * the image, replaces null texts with empty strings, sets the click handlers and the SDK
     * listener, and binds the ad to its container.
     */
    private void dispNativeAd( INativeAdvanceData instlItem , AppActivity activity ) throws Exception {

        if (instlItem.getImgFiles() == null || instlItem.getImgFiles().size() <= 0) {
            throw new Exception();
        }

        if( instlItem.getImgFiles() != null && instlItem.getImgFiles().size() > 0 ){
            String url = instlItem.getImgFiles().get( 0 ).getUrl();
            ImageView img = instlView.findViewById(R.id.img_iv);
            // On a cache miss the loader downloads the image and sets it on the view by itself.
            if(buff_bitmap.get(url)==null) {
                try {
                    ImageLoader.getInstance().displayImage(url, img);
                }
                catch (Exception e) {
                    System.out.println("******************************");
                    e.printStackTrace();
                    System.out.println("******************************");
                }
            }
            else{
                img.setImageBitmap(buff_bitmap.get(url));
            }
        }
        mInstlQuery.id( R.id.title_tv).text(instlItem.getTitle()!=null?instlItem.getTitle():"");
        mInstlQuery.id( R.id.desc_tv).text(instlItem.getDesc()!=null?instlItem.getDesc():"");

        mInstlQuery.id( R.id.click_bn).text(instlItem.getClickBnText()!=null?instlItem.getClickBnText():"");


        // The button and the frame hide the overlay without running the close callback; only
        // close_iv runs it. Both views are also passed to bindToView as the SDK's click views.
        mInstlQuery.id( R.id.click_bn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instlView.setVisibility( View.INVISIBLE );
                state = 0;
            }
        });
        mInstlQuery.id( R.id.native_kuang).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instlView.setVisibility( View.INVISIBLE );
                state = 0;
            }
        });
        mInstlQuery.id( R.id.close_iv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instlView.setVisibility( View.INVISIBLE );
                do_close_event();
                state = 0;
            }
        });
        // onShow confirms the display and drops the fail callback; onError runs the fail callback
        // once and resets state, so a later show may proceed.
        instlItem.setInteractListener(new INativeAdvanceInteractListener() {

            @Override
            public void onShow() {
                _fail_event =null;
                state= 2;
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onError(int code, String msg) {
                do_fail_event();
                state= 0;
            }

        });

        NativeAdvanceContainer _adContainer = instlView.findViewById(R.id.native_ad_container);
        List<View> clickView = new ArrayList<View>();
        clickView.add( instlView.findViewById( R.id.click_bn ));
        clickView.add( instlView.findViewById( R.id.native_kuang ));
        instlItem.bindToView(activity, _adContainer, clickView);

    }





    /**
     * Returns at once if a load is pending. Otherwise the worker sleeps one second, runs one load,
     * and then clears the field so the next call can start another.
     */
    private void load_nativeAd_data( final Activity app ){

        if(load_nativeAd_Thread!=null){
            return ;
        }

        load_nativeAd_Thread=new Thread() {
            public void run() {

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                _load_NativeAd(app);

                load_nativeAd_Thread=null;
            }
        };
        load_nativeAd_Thread.start();

    }
    /**
     * Runs on the UI thread. With no ad ready it reports failure and starts a load. After the ad
     * is displayed, it is used up and the next load begins at once, so the following show has an
     * ad ready.
     */
    private void show_NativeAd(AppActivity activity){

        if(state!=0){
            return ;
        }
        if (ad_data==null){
            do_fail_event();
            load_nativeAd_data(activity);
            return;
        }


        try {
            dispNativeAd(ad_data,activity);

            instlView.setVisibility( View.VISIBLE );
            state = 2;
            _fail_event =null;
            ad_data=null;
            load_nativeAd_data(activity);

        }
        catch(Exception ex){
            ex.printStackTrace();
            ad_data=null;
            load_nativeAd_data(activity);
        }



    }
    /**
     * Hides the overlay and allows a new show, but does not run the close callback.
     */
    private void close_NativeAd(){
        instlView.setVisibility( View.INVISIBLE );
        state = 0;

    }
    
    
    
    /**
     * Skips URLs that are already cached; a failed or cancelled load stores nothing, so a later
     * call for the same URL tries again.
     */
    private void load_bitmap( final String url ){
        if(buff_bitmap.get(url)!=null) return;
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                buff_bitmap.put(url,bitmap);
                Log.e("qrj","图片载入成功");
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }
}
