/*
 * Wraps the game-center SDK, the ad SDK and Umeng analytics. Static methods initialize each SDK
 * from Mapplication's constants, and a lazily created singleton handles login, exit and the "more
 * games" jump. After a successful login, two requests start in parallel: the token/ssoid fetch,
 * which then requests user info, and the verified-age check. If the age is under 18, a background
 * thread finishes the activity after 1.5 hours. If login fails, or the age check fails with code
 * 1013, the player sees a toast and the activity finishes 3 seconds later.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONException;
import org.json.JSONObject;

public class Platform {

    public static void init_game_core(){
        /*
            初始化SDK
         */
        GameCenterSDK.init(Mapplication.APP_SECRET, Mapplication.getInstance());
    }

    public static void init_game_ad(){
        /*
            进行广告SDK初始化
         */
        // 初始化参数
        InitParams initParams = new InitParams.Builder().setDebug(true)
                .build();

        // SDK初始化
        // Context context，程序上下文
        // String appId，申请的appId字符串
        // InitParams params，初始化参数，只起到配置作用
        // 无返回值
        MobAdManager.getInstance().init(Mapplication.getInstance(), Mapplication.APP_ID, initParams);
    }

    public static void init_um(){
        // Umeng is pre-initialized, then given a granted privacy result, and only then fully
        // initialized. The same key and channel string are passed to both the pre-init and init
        // calls.
        UMConfigure.preInit(Mapplication.getInstance(),Mapplication.UM_ID,"oppo");//预初始化友盟
        UMConfigure.submitPolicyGrantResult(Mapplication.getInstance(), true);//提交隐私政策授权结果
        UMConfigure.init(Mapplication.getInstance(),Mapplication.UM_ID,"oppo",UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//设置页面采集模式
    }

    /**
     * Static entry point that delegates to the singleton's login.
     */
    public static void onInit(Activity acti) {
        Platform.getInstance().login(acti);
    }

    public static void onExit(Activity acti) {
        Platform.getInstance().close_yindao(acti);
    }

    public static void moreGame(Activity acti) {
        Platform.getInstance().moreGame();
    }

    private static Platform instance;

    public static Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    public void login(Activity acti) {
        GameCenterSDK.getInstance().doLogin(acti, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                // Both requests start here without waiting for each other; the age check does not
                // depend on the token fetch.
                doGetTokenAndSsoid();
                shiMingRenZheng(acti);
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                exit_game(acti, "登录失败,即将退出游戏");
            }
        });
    }

    public void doGetTokenAndSsoid() {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    JSONObject jsonObject = new JSONObject(resultMsg);
                    // getString throws JSONException if a key is missing; the catch below only
                    // prints it, so doGetUserInfo is then never called.
                    String token = jsonObject.getString("token");
                    String ssoid = jsonObject.getString("ssoid");
                    doGetUserInfo(token, ssoid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {

            }
        });
    }

    public void doGetUserInfo(String token, String ssoid) {
        ReqUserInfoParam param = new ReqUserInfoParam(token, ssoid);
        // Both callbacks are empty, so the user-info result is discarded.
        GameCenterSDK.getInstance().doGetUserInfo(param, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {

            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {

            }
        });
    }

    public void shiMingRenZheng(Activity acti) {
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    // resultMsg is parsed as an integer age. A non-numeric value throws and is
                    // caught by the outer catch, and no timer starts. For example, "16" starts the
                    // timer, while "18" does not.
                    if (Integer.parseInt(resultMsg) < 18) {
                        //未成年人游戏时长限制1.5小时,到时退出游戏
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // 3,600,000 + 1,800,000 = 5,400,000 ms, which is 90 minutes.
                                    // If the sleep is interrupted, the activity is finished early
                                    // anyway.
                                    sleep(3600000 + 1800000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                acti.finish();
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // Only code 1013 exits the game; 1012 and any other failure code leave it running.
                switch (resultCode) {
                    case 1012:
                        break;
                    case 1013:
                        exit_game(acti, "实名认证失败,即将退出游戏");
                        break;
                }
            }
        });
    }

    public void moreGame() {
        GameCenterSDK.getInstance().jumpLeisureSubject();
    }

    public void close_yindao(Activity acti) {
        Log.v("qrj", "run ---------> moreGame()");
        // The activity is finished only from the SDK's exitGame callback; if that is never called,
        // the game keeps running.
        GameCenterSDK.getInstance().onExit(acti, new GameExitCallback() {
            @Override
            public void exitGame() {
                Log.v("qrj", "callback ---------> exitGame()");
                acti.finish();
            }
        });
    }

    /**
     * The toast is shown first. Then a thread waits 3 s and finishes the activity, so the calling
     * (UI) thread is not blocked and the toast can show.
     */
    private void exit_game(Activity activity, String title) {
        AppActivity.show_toast(title);
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000 * 3);//设置暂停的时间 3 秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.finish();
            }
        }.start();
    }
}
