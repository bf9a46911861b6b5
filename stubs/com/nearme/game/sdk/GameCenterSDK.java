package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the game-center SDK (a sign-in service, not rebuilt here). It answers on the main
 * thread, posted, as the real SDK does after its own screens, and logs every answer. Its settings
 * are Java system properties, read at each call:
 * gamecenter.login=fail      the login fails
 * gamecenter.age=N           the verified age (default 18)
 * gamecenter.verify.fail=N   the age check fails with code N (such as 1012 or 1013)
 * gamecenter.exit=cancel     the player dismisses the exit step
 */
public class GameCenterSDK {

    private static final String TAG = "GameCenterSDK";
    private static final int FAILED = -1;
    private static GameCenterSDK instance;

    /** The signed-in player, made at each login; null while nobody is signed in. */
    private String token;
    private String ssoid;

    public static void init(String appSecret, Context context) {
        Log.i(TAG, "init with app secret " + appSecret);
    }

    public static GameCenterSDK getInstance() {
        if (instance == null) {
            instance = new GameCenterSDK();
        }
        return instance;
    }

    public void doLogin(Activity activity, ApiCallback callback) {
        if ("fail".equals(System.getProperty("gamecenter.login"))) {
            token = null;
            ssoid = null;
            answer("doLogin", callback, "login failed", FAILED);
            return;
        }
        token = UUID.randomUUID().toString();
        ssoid = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
        answer("doLogin", callback, "login ok", 0);
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (token == null) {
            answer("doGetTokenAndSsoid", callback, "not signed in", FAILED);
            return;
        }
        answer("doGetTokenAndSsoid", callback, "{\"token\":\"" + token + "\",\"ssoid\":\"" + ssoid + "\"}", 0);
    }

    public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
        if (token == null || !token.equals(param.getToken()) || !ssoid.equals(param.getSsoid())) {
            answer("doGetUserInfo", callback, "token or ssoid not signed in", FAILED);
            return;
        }
        answer("doGetUserInfo", callback, "{\"ssoid\":\"" + ssoid + "\",\"nickName\":\"player" + ssoid + "\"}", 0);
    }

    public void doGetVerifiedInfo(ApiCallback callback) {
        String fail_code = System.getProperty("gamecenter.verify.fail");
        if (fail_code != null) {
            answer("doGetVerifiedInfo", callback, "verification failed", Integer.parseInt(fail_code));
            return;
        }
        answer("doGetVerifiedInfo", callback, System.getProperty("gamecenter.age", "18"), 0);
    }

    public void onExit(Activity activity, final GameExitCallback callback) {
        if ("cancel".equals(System.getProperty("gamecenter.exit"))) {
            Log.i(TAG, "onExit -> the player stays");
            return;
        }
        Log.i(TAG, "onExit -> exitGame");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.exitGame();
            }
        });
    }

    public void jumpLeisureSubject() {
        Log.i(TAG, "jumpLeisureSubject");
    }

    /** A result code of 0 answers onSuccess, any other onFailure. */
    private void answer(final String call, final ApiCallback callback, final String msg, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    Log.i(TAG, call + " -> onSuccess " + msg);
                    callback.onSuccess(msg);
                } else {
                    Log.i(TAG, call + " -> onFailure " + code + " " + msg);
                    callback.onFailure(msg, code);
                }
            }
        });
    }
}
