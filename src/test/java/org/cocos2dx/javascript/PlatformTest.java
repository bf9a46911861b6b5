/*
 * Each test sets gamecenter.* system properties to choose how login, age, verification and exit
 * turn out, then launches AppActivity. It polls the main looper with run_until while checking
 * toasts, log lines under GameCenterSDK and whether the activity is finishing. The properties are
 * cleared after each test, so every test starts from the default outcomes.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.Start.launch;
import static org.cocos2dx.javascript.Start.logged;
import static org.cocos2dx.javascript.Start.run_until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, login, age check, exit and more games, through AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    @After
    public void clear_settings() {
        System.clearProperty("gamecenter.login");
        System.clearProperty("gamecenter.age");
        System.clearProperty("gamecenter.verify.fail");
        System.clearProperty("gamecenter.exit");
    }

    /**
     * The login ends with the age check, and a doGetVerifiedInfo log line means that check has
     * been answered.
     */
    private static boolean verified() throws InterruptedException {
        return run_until(() -> logged("GameCenterSDK", "doGetVerifiedInfo ->"), 5000);
    }

    /** The thread that ends an under-age player's game, if one runs. */
    private static Thread time_limit() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The test looks for a thread whose class is nested in Platform; finding one means the
            // time limit is running.
            if (thread.getClass().getName().startsWith(Platform.class.getName() + "$")) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void start_inits_the_sdks() {
        AppActivity activity = launch();
        // Mapplication.getInstance() must be the running Application, since onCreate calls
        // init_sdk on it.
        assertSame(activity.getApplication(), Mapplication.getInstance());
        assertTrue(logged("GameCenterSDK", "init with app secret " + Mapplication.APP_SECRET));
        assertTrue(logged("MobAdManager", "init " + Mapplication.APP_ID + " debug=true"));
        assertEquals(Mapplication.UM_ID, UMConfigure.sAppkey);
        assertEquals(MobclickAgent.PageMode.AUTO, UMConfigure.AUTO_ACTIVITY_PAGE_COLLECTION);
    }

    @Test
    public void login_asks_user_info_with_token_and_ssoid_and_checks_age() throws Exception {
        AppActivity activity = launch();
        assertTrue(run_until(() -> logged("GameCenterSDK", "doGetUserInfo -> onSuccess"), 5000));
        assertTrue(verified());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failed_login_toasts_and_finishes() throws Exception {
        System.setProperty("gamecenter.login", "fail");
        AppActivity activity = launch();
        assertTrue(run_until(() -> ShadowToast.showedToast("登录失败,即将退出游戏"), 5000));
        // The 3 s wait does not block the UI thread: the game is still up while the toast shows.
        assertFalse(activity.isFinishing());
        assertTrue(run_until(activity::isFinishing, 8000));
        // A failed login never goes on to fetch the token and ssoid.
        assertFalse(logged("GameCenterSDK", "doGetTokenAndSsoid"));
    }

    @Test
    public void only_an_age_under_18_starts_the_time_limit() throws Exception {
        AppActivity activity = launch();
        assertTrue(verified());
        assertNull(time_limit());

        // An unknown age starts no limit; the age 17 below shows that a numeric age under 18 does.
        System.setProperty("gamecenter.age", "unknown");
        Platform.getInstance().shiMingRenZheng(activity);
        run_until(() -> false, 300);
        assertNull(time_limit());

        System.setProperty("gamecenter.age", "17");
        Platform.getInstance().shiMingRenZheng(activity);
        assertTrue(run_until(() -> time_limit() != null, 3000));
        assertFalse(activity.isFinishing());
        Thread limit = time_limit();
        // Interrupting and joining the limit thread makes it end the game, which is checked right
        // after.
        limit.interrupt();
        limit.join(3000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void verify_failure_1013_exits_and_1012_does_not() throws Exception {
        // Code 1012 lets the game go on, while 1013 toasts and exits.
        System.setProperty("gamecenter.verify.fail", "1012");
        AppActivity activity = launch();
        assertTrue(verified());
        assertFalse(activity.isFinishing());

        System.setProperty("gamecenter.verify.fail", "1013");
        Platform.getInstance().shiMingRenZheng(activity);
        assertTrue(run_until(activity::isFinishing, 8000));
        assertTrue(ShadowToast.showedToast("实名认证失败,即将退出游戏"));
    }

    @Test
    public void back_key_exits_only_when_the_sdk_calls_exit_game() throws Exception {
        AppActivity activity = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With the exit cancelled the activity stays up; once the property is cleared, the default
        // path calls exit and the activity finishes.
        System.setProperty("gamecenter.exit", "cancel");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        run_until(() -> false, 300);
        assertFalse(activity.isFinishing());

        System.clearProperty("gamecenter.exit");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(run_until(activity::isFinishing, 3000));
    }

    @Test
    public void more_games_opens_the_leisure_subject() {
        launch();
        AppActivity.more_game();
        // The call goes through Platform to the game center's leisure subject and shows only as a
        // log line.
        assertTrue(logged("GameCenterSDK", "jumpLeisureSubject"));
    }
}
