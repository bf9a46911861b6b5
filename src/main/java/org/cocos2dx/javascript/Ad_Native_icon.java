/*
 * Shows a rotating native icon ad in a full-screen overlay. init_ad inflates the hidden view and
 * starts a background loop that never ends: after three seconds it loads ads, requests more every
 * RELOAD_STEP ticks of about one second each, and while state is 2 shows the next ready ad every
 * UPDATA_STEP ticks on the UI thread. Loaded ads go into buff_dataAd, newest first, and their
 * icons are prefetched into buff_bitmap. get_data rotates the buffer and returns only an ad whose
 * icon is already cached. show_ad turns rotation on and close_ad turns it off.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ad_Native_icon implements Ad_Interface {

    static Ad_Native_icon _interface = null;
    public static Ad_Native_icon get_interface(){
        if(_interface==null){
            _interface = new Ad_Native_icon();
        }
        return _interface;
    }


    /**
     * 2 lets the background loop change the displayed ad; 0 pauses it. show_ad, the close icon and
     * the SDK listener set it.
     */
    int state = 0;
    protected AQuery mInstlQuery = null;
    private View instlView;
    private Thread updata_thread = null ;
    /**
     * The ad last passed to dispNativeAd; show_NativeAd reveals the view only once it is set, and
     * a click on the icon removes it from the buffer.
     */
    private INativeAdvanceData _curr_disp_nativeAd = null;

    /**
     * Both values are countdowns in loop ticks; _updata_ad starts at 0, so the first tick with
     * state 2 tries to show an ad at once.
     */
    int _time_reload = 0;
    int _updata_ad = 0;
    /**
     * With one-second ticks, a new load request goes out about every 20 seconds and the displayed
     * ad changes about every 20 seconds.
     */
    public final static int RELOAD_STEP = 20 ;
    public final static int UPDATA_STEP = 20 ;

    /**
     * Loaded ads in rotation order; it is changed only inside the synchronized methods, which lock
     * this instance.
     */
    private ArrayList<INativeAdvanceData> buff_dataAd = new ArrayList<INativeAdvanceData>();

    public String get_ad_id(){
        return Mapplication.NATIVED_ICON;
    }

    /**
     * The view is created before the loop starts, because the loop's display step writes into it.
     */
    public void init_ad(final AppActivity activity){
        if(get_ad_id()==null){
            return;
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        init_layout(activity);
        init_native_thread(activity);
    }

    public void show_ad( final AppActivity activity ) {
        if(get_ad_id()==null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show_NativeAd();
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
     * A synchronized map, because the worker thread, the UI thread and the loader callbacks all
     * read and write it.
     */
    private Map<String,Bitmap> buff_bitmap = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private void init_layout(Activity activity){
        Log.e("qrj", "=======init_layout");

        instlView = View.inflate(activity, R.layout.activity_native_advance_text_img_icon, null);
        mInstlQuery = new AQuery(instlView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        activity.addContentView(instlView, params);
        instlView.setVisibility(View.INVISIBLE);

    }

    /**
     * Each success adds every returned item to the buffer. A failure is only logged; the loop's
     * periodic reload acts as the retry.
     */
    private void load_NativeAd(final Activity app){

        Log.v("qrj", "=== native_interst loadAd ===");
        NativeAdvanceAd nativeAdvanceAd = new NativeAdvanceAd(app, get_ad_id(), new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> ad_list) {
                Log.e("vivo native icon ad", "onAdSuccess"  + ad_list.size());
                if (ad_list != null && ad_list.size() > 0) {
                    // If adding one item throws, the remaining items of this batch are skipped,
                    // but the items already added stay in the buffer.
                    try {
                        for(int i=0;i<ad_list.size();i++) {
                            add_data(ad_list.get(i));
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    Log.e("qrj", "native_icon NOADReturn1");
                }
            }

            @Override
            public void onAdFailed ( int code, String errmsg){
                Log.e("qrj",code+"    native_icon NOADReturn + "+errmsg);
            }
        });
        nativeAdvanceAd.loadAd();
    }


    /**
     * Records the ad as current, sets its cached icon, sets the click handlers, makes the overlay
     * visible and binds the ad for the SDK.
     */
    private void dispNativeAd( final INativeAdvanceData instlItem , Activity activity ) throws Exception {
        _curr_disp_nativeAd = instlItem;
        Log.e("qrj","instlItem.getIconUrl()");
        Log.e("qrj","instlItem.getIconUrl()"+instlItem.getIconFiles().get( 0 ).getUrl());

        ImageView img_iv = instlView.findViewById( R.id.img_iv );
        String url = instlItem.getIconFiles().get( 0 ).getUrl() ;
        // get_data only returns an ad whose icon was in the cache when it was selected.
        img_iv.setImageBitmap( buff_bitmap.get( url ));

        // Clicking the icon removes the ad and its bitmap and resets the countdown to 0. state
        // stays 2, so the next tick shows another ad.
        mInstlQuery.id( R.id.icon_view).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                del_data( _curr_disp_nativeAd );
                _updata_ad=0;//点击之后立即更新下一个广告
                instlView.setVisibility( View.INVISIBLE );
            }
        });




        // Closing runs the close callback once and sets state to 0, which stops the loop from
        // showing further ads.
        mInstlQuery.id( R.id.close_iv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instlView.setVisibility( View.INVISIBLE );
                do_close_event();
                state= 0;
            }
        });
        instlView.setVisibility( View.VISIBLE );
        // Same contract as the interstitial: onShow confirms the display and drops the fail
        // callback; onError runs it once and pauses rotation.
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
        clickView.add( instlView.findViewById( R.id.icon_view ));
        // Only the icon view is passed to the SDK as clickable.
        instlItem.bindToView(activity, _adContainer, clickView);

    }



    /**
     * Tick example: after the first load _time_reload is 20, and each one-second tick lowers it
     * until the twentieth tick reloads and resets it. _updata_ad is lowered only while state is 2,
     * because && skips the decrement otherwise.
     */
    private void init_native_thread(final AppActivity app){

        updata_thread=new Thread() {
            public void run() {

                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                }

                load_NativeAd(app);
                _time_reload=RELOAD_STEP;

                while(true){

                    if( --_time_reload<=0 ){
                        load_NativeAd( app );
                        _time_reload = RELOAD_STEP;
                    }

                    if( state==2 &&  --_updata_ad<=0 ){
                        final INativeAdvanceData instlItem = get_data();
                        if( instlItem !=null ){
                            app.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dispNativeAd( instlItem , app );
                                    }
                                    catch ( Exception ex ){
                                        Log.e("qrj","*******************************");
                                        Log.e("qrj",ex.getLocalizedMessage());
                                    }
                                }
                            });
                            // The countdown is reset only after an ad was posted; when get_data
                            // returns null the value stays at or below 0, so the next tick tries
                            // again.
                            _updata_ad = UPDATA_STEP ;
                        }
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }

            }
        };
        updata_thread.start();
    }

    /**
     * Turns rotation on even before any ad has been displayed; the view becomes visible only once
     * one has been.
     */
    private void show_NativeAd(){

        state=2;
        if( _curr_disp_nativeAd!=null) {
            instlView.setVisibility( View.VISIBLE );
        }
    }
    /**
     * Hides the overlay and pauses rotation without running the close callback.
     */
    private void close_NativeAd(){
        instlView.setVisibility( View.INVISIBLE );
        state = 0;
    }




    /**
     * Prefetches the icon and puts the ad at the front, so the newest ad is the next one offered;
     * duplicates are not checked.
     */
    private synchronized void add_data( final INativeAdvanceData data ){
        load_bitmap( data.getIconFiles().get( 0 ).getUrl() );
        buff_dataAd.add(0,data);
    }
    /**
     * Purges invalid ads, then moves the front ad to the back, for example [A,B,C] becomes [B,C,A]
     * and A is offered. If A's icon is not cached yet, its download starts, null is returned, and
     * A stays in the rotation.
     */
    private synchronized INativeAdvanceData get_data(){

        final INativeAdvanceData data ;

        del_all_overdueAd();
        if(buff_dataAd.size()<=0) return null;
        data = buff_dataAd.remove( 0 );
        buff_dataAd.add( data );
        String url = data.getIconFiles().get( 0 ).getUrl();
        if( buff_bitmap.get(url)==null) {
            load_bitmap( url );
            return null;
        }
        return data;
    }


    //删除广告
    private synchronized void del_data( INativeAdvanceData data){
        // Removes the clicked ad and its bitmap, then purges any other ads that are no longer
        // valid.
        buff_dataAd.remove(data);
        buff_bitmap.remove( data.getIconFiles().get( 0 ).getUrl() );
        del_all_overdueAd();
    }

    //删除所有无效广告
    private synchronized void del_all_overdueAd(){
        // After a removal, i is stepped back because the next element moves into the freed index.
        for(int i=0;i<buff_dataAd.size();i++) {
            if( !buff_dataAd.get( i ).isAdValid()){
                buff_bitmap.remove( buff_dataAd.get( i ).getIconFiles().get( 0 ).getUrl() );
                buff_dataAd.remove(i);
                i--;
            }
        }
    }


    /**
     * Skips URLs that are already cached; only a completed download adds an entry, so a failed
     * icon is fetched again the next time get_data selects its ad.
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
