/*
 * Shows native banner ads in an overlay view and rotates among the ads it has loaded. init_ad
 * inflates a hidden full-size layout and starts a worker thread. After a 3-second pause, that
 * thread loads ads every RELOAD_STEP ticks of about one second. While state is 2, it also swaps in
 * the next buffered ad with a cached icon every UPDATA_STEP ticks, drawing it on the UI thread.
 * Loaded ads wait in buff_dataAd, and their icons download into buff_bitmap, keyed by URL. show_ad
 * and close_ad only flip state and visibility, and the fail and close callbacks each run at most
 * once per registration.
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

public class Ad_Native_Banner implements Ad_Interface {
	
	/**
	 * Counted in worker-loop ticks, and each tick sleeps about one second, so 20 ticks is roughly
	 * 20 seconds between banner swaps.
	 */
	public static final int UPDATA_STEP = 20;		// 每20秒更新一次
	/**
	 * Also counted in ticks, so a new load request goes out about every 20 ticks whether or not
	 * the banner is showing.
	 */
	public static final int RELOAD_STEP = 20 ; // 每20秒就加载一次广告
	
	static Ad_Native_Banner _interface = null;
	public static Ad_Native_Banner get_interface()
	{
		// Created on the first call and returned on every later call.
		if( _interface == null ) _interface = new Ad_Native_Banner();
		return _interface;
	}
	
	/**
	 * The worker thread rotates ads only while this is 2, and the close button, close_NativeAd and
	 * onError set it back to 0.
	 */
	int state = 0;  // 0 not ready    2.show already
	
	Runnable _fail_event;
	Runnable _close_event;
    
    protected AQuery mInstlQuery = null;
	  
	private View instlView;

    private Thread updata_thread = null;
    private INativeAdvanceData _curr_disp_nativeAd = null;
    
    /**
     * Ticks left until the next load, and show_NativeAd sets it to 0 so that a load happens on the
     * very next tick.
     */
    int _time_reload = 0;
    /**
     * Ticks left until the next swap, and a banner click zeroes it so that the next tick picks
     * another ad.
     */
    int _updata_ad = 0;
    
    /**
     * New ads are inserted at the front, and get_data takes from the front and appends to the
     * back, so the list cycles.
     */
    private ArrayList<INativeAdvanceData> buff_dataAd = new ArrayList<INativeAdvanceData>();
    /**
     * A synchronized map, because it is written by image-loader callbacks and read by the UI and
     * worker code.
     */
    private Map<String, Bitmap> buff_bitmap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    
    //===============================================================
    
    @Override
	public String get_ad_id() 
	{
		// With null here, each public entry point below returns at once.
		return null;
	}
	
	@Override
	public void init_ad( AppActivity app ) 
	{
		if( get_ad_id() == null )
			return;
		
	    // 初始化 ImageLoader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
    
	    // The layout must exist before the thread starts, since display and close both touch
	    // instlView.
	    init_layout(app);
        init_native_thread( app );
	}
	
	@Override
	public void show_ad( AppActivity app ) 
	{
		if( get_ad_id() == null )
			return;
		
		// View changes are posted to the UI thread, because callers may be on other threads.
		app.runOnUiThread( new Runnable() {
			@Override
			public void run() 
			{
				show_NativeAd();
			}
		} );
	}

	@Override
	public void close_ad( AppActivity app ) 
	{		
		if( get_ad_id() == null )
			return;
		
		app.runOnUiThread( new Runnable() {
			@Override
			public void run() 
			{
				close_NativeAd();
			}
		} );
	}
	
	// 设置 显示失败 事件
	@Override
	public void set_fail_event( Runnable run )
	{
		_fail_event = run;
	}
	// 执行一次
	private void do_fail_event()
	{
		// The callback is cleared after running, so a later failure does not call it again until
		// set_fail_event registers a new one.
		if( _fail_event != null )
		{
			_fail_event.run();
			_fail_event = null;		
		}
	}	
	// 设置 关闭 事件
	@Override
	public void set_close_event( Runnable run )
	{
		_close_event = run;
	}
	// 执行一次
	private void do_close_event()
	{
		if( _close_event != null )
		{
			_close_event.run();
			_close_event = null;		
		}
	}
	
	// 获取广告状态。
	// 0 not shown     2 show successful
	@Override 
	public int get_state() 
	{
		return state;
	}
	//===============================================================
	
	private void init_layout( Activity app )
	{
		Log.e("qrj", "=======init_layout");
		
        // Inflated once and laid over the activity content at full size, it stays invisible until
        // an ad is displayed.
        instlView = View.inflate(app,R.layout.activity_native_advance_text_img_banner, null);
        mInstlQuery = new AQuery(instlView);
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.MATCH_PARENT);

        app.addContentView(instlView,lp);
        
        instlView.setVisibility(View.INVISIBLE);
	}
	
	private void load_NativeAd( Activity app )
	{		
		Log.v("qrj", "=== native_interst loadAd ===");
		
		NativeAdvanceAd nativeAdvanceAd = new NativeAdvanceAd( app , get_ad_id(), new INativeAdvanceLoadListener() {
			@Override
			public void onAdSuccess(List<INativeAdvanceData> list) {
				Log.e("vivo native icon ad", "onAdSuccess" + list.size());
				
				// An empty result leaves the buffer unchanged.
				if (list == null || list.size() <= 0) {
					Log.e("qrj", "native_icon NOADReturn1");
					return;
				}
				
				try 
				{
					for (int i = 0; i < list.size(); i++) 
					{
						INativeAdvanceData instlItem = list.get(i);
						// add_data also starts the icon download, and get_data will not hand out
						// this ad until that bitmap is cached.
						add_data(instlItem);				                    	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAdFailed(int code, String msg) {
				Log.e("qrj", code + "    native_icon NOADReturn + " + msg);
			}
		});
		nativeAdvanceAd.loadAd();
	}

	// 显示原生广告
	private void dispNativeAd(INativeAdvanceData instlItem, Activity _my_app) throws Exception {
	
		// The ad is kept so that a banner click removes exactly this ad, and so the worker knows
		// something is on screen.
		_curr_disp_nativeAd = instlItem;
		
		Log.e("qrj", "instlItem.getIconUrl()");
	    Log.e("qrj", "instlItem.getIconUrl()" + instlItem.getIconFiles().get(0).getUrl());  

	    ImageView adIcon = instlView.findViewById(R.id.img_iv);
	    
	    String icon_url = instlItem.getIconFiles().get(0).getUrl();
	    // get_data checked that this bitmap was cached when it picked the ad.
	    adIcon.setImageBitmap( buff_bitmap.get(icon_url) );
		
		mInstlQuery.id(R.id.title_tv).text(instlItem.getTitle());
		mInstlQuery.id(R.id.desc_tv).text( instlItem.getDesc());
		
		mInstlQuery.id(R.id.native_ad_banner).clicked( new View.OnClickListener() 
		{			
			@Override
			public void onClick(View clickedView) 
			{
				// Dropping the ad and its bitmap and zeroing the countdown makes the next tick
				// show a different ad.
				del_data(_curr_disp_nativeAd);
				_updata_ad = 0;
				instlView.setVisibility(View.INVISIBLE);		
			}
		});
		
		mInstlQuery.id(R.id.close_iv).clicked( new View.OnClickListener() 
		{			
			@Override
			public void onClick(View clickedView) 
			{
				// Setting state to 0 stops rotation until show_ad is called again.
				instlView.setVisibility(View.INVISIBLE);		
				do_close_event();
				state = 0;
			}
		});
		
		instlView.setVisibility(View.VISIBLE);
						    
	    instlItem.setInteractListener(new INativeAdvanceInteractListener() {
	        @Override
	        public void onClick() {
	        }

	        @Override
	        public void onShow() {
				// A successful impression discards the pending fail callback without running it.
				_fail_event = null;	
				state = 2;			
	        }

	        @Override
	        public void onError(int code, String msg) {
		    do_fail_event();
		    state = 0;
	        }
	    });
		    
	    NativeAdvanceContainer _adContainer = instlView.findViewById(R.id.native_ad_container);
	    List<View> clickViews = new ArrayList<>();
	    clickViews.add(instlView.findViewById(R.id.native_ad_banner));
	    // Only the banner view is registered as clickable for the ad.
	    instlItem.bindToView(_my_app, _adContainer, clickViews);
	}	
	//===============================================================
	
	private void init_native_thread( AppActivity app )	
	{
		updata_thread = new Thread()
		{	
			@Override
			public void run()
			{						
				try{ Thread.sleep( 3000 ); }
				catch( InterruptedException ex ){}
					
				load_NativeAd( app );
				_time_reload = RELOAD_STEP;
				
				while(true)
				{	
					// For example, after a load _time_reload is 20, and it drops by one each tick
					// until the 20th tick reaches 0 and triggers another load.
					if( --_time_reload <= 0 )
					{
						load_NativeAd( app );	
						_time_reload = RELOAD_STEP;
					}
										
					if( state == 2 )
					{
						if( --_updata_ad <= 0 )
						{
							INativeAdvanceData instlItem = get_data();
							if( instlItem != null )
 							{
 							
 								// instlItem is captured by the posted runnable, and the countdown
 								// resets at once rather than after display.
 								app.runOnUiThread( new Runnable() {
									@Override
									public void run() 
									{
										try{									
											dispNativeAd(instlItem, app );
										}catch (Exception e) {
											Log.e("qrj", "*******************************");
											Log.e("qrj", e.getLocalizedMessage());
										}
									}
								} );		
								_updata_ad = UPDATA_STEP;
							} else if( _curr_disp_nativeAd == null )
							{
								// This runs when get_data returns null, whether the buffer was
								// empty or the icon was missing, and no ad is on screen; an ad
								// already displayed stays up.
								do_fail_event();
								close_NativeAd();
							}
						}
                    }
                    
				    try
                    { 
                        Thread.sleep( 1000 ); 
                    }
                    catch( InterruptedException ex )
                    {    
                    }

				}			
			}
		};

		updata_thread.start();	
	}
	
  	//===============================================================  
  	
	private void show_NativeAd() 
	{
		// State is set first so the worker starts rotating, and with nothing displayed a zero
		// reload countdown forces a load on the next tick.
		state = 2;	
		if(_curr_disp_nativeAd == null) {
            _time_reload = 0;
		}
		else
		{
	        instlView.setVisibility(View.VISIBLE);		
		}
	}	
	private void close_NativeAd() 
	{
		// Clearing the current ad makes the next show_ad request a fresh load.
		_curr_disp_nativeAd = null;
		instlView.setVisibility(View.INVISIBLE);
		
		state = 0;
	}

	//===============================================================  
  	synchronized private void add_data(INativeAdvanceData instlItem)	{
		
		String icon_url = instlItem.getIconFiles().get(0).getUrl();
		
		// 加载icon图片
		load_bitmap( icon_url );
		// Inserting at the front means the newest ad is picked first.
		buff_dataAd.add( 0, instlItem );
		
	}
	
     synchronized private INativeAdvanceData get_data()
	{
	    // Expired ads are purged first, so rotation never returns one.
	    del_all_overdueAd();
	    if( buff_dataAd.size() <=  0 ) return null;
	    
	    // The list rotates, so [A, B, C] returns A and becomes [B, C, A].
	    INativeAdvanceData data = buff_dataAd.remove( 0 );
	    buff_dataAd.add( data );
	    
 		String icon_url = data.getIconFiles().get(0).getUrl();
 		if( buff_bitmap.get( icon_url ) == null )
 		{
 		    	// 加载icon图片
			load_bitmap( icon_url );
			// An ad without a cached icon is skipped for this tick but stays at the back, and its
			// icon is requested again.
			return null;		
 		}
 		
	    return data;   
	}
	 synchronized private void del_data( INativeAdvanceData data )
	{
	    buff_dataAd.remove( data );
	    // Its bitmap is evicted as well, so a later ad with the same icon URL downloads it again.
	    buff_bitmap.remove( data.getIconFiles().get(0).getUrl() );
	    del_all_overdueAd();
	}
	 synchronized private void del_all_overdueAd()
	{
        for( int i=0; i<buff_dataAd.size(); ++i )
        {
            INativeAdvanceData data = buff_dataAd.get( i );
            if( data.isAdValid() == false )
            {
                 buff_bitmap.remove( data.getIconFiles().get(0).getUrl() );
                 buff_dataAd.remove( i );
                 // Stepping back re-checks the element that shifted into slot i after the removal.
                 --i;
            }
        }	
	}
		
	private void load_bitmap( final String  url )
	{
		// A cached URL is not requested again until its ad is dropped; a failed load stores
		// nothing, so a later call retries it.
		if( buff_bitmap.get( url ) != null )
		return;
		
		// The load is asynchronous, so this method returns before the bitmap exists.
		ImageLoader.getInstance().loadImage( url, new ImageLoadingListener() 
		{
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// The bitmap is stored under the requested url rather than the callback's string,
				// so lookups by that url find it.
				buff_bitmap.put(url, bitmap);
				Log.e("qrj", "图片载入成功");
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		} );
				
	
	}
  
}
