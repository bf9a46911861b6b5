package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The start, kept out of the default test run: AppActivity under Robolectric as the launcher
 * starts it, with the log on the console. The main looper and the loader threads run for
 * start.seconds (default 8); then each AppActivity method named in start.js (comma-separated, as
 * the game's JavaScript calls them) runs, and again for start.seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppActivity activity = launch();
        long millis = 1000L * Integer.parseInt(System.getProperty("start.seconds", "8"));
        run_until(() -> false, millis);
        report(activity);
        String js = System.getProperty("start.js", "");
        for (String call : js.split(",")) {
            if (!call.isEmpty()) {
                System.out.println("JS -> AppActivity." + call + "()");
                AppActivity.class.getMethod(call.trim()).invoke(null);
                run_until(() -> false, millis);
                report(activity);
            }
        }
    }

    private int toasts_seen = 0;

    /** Toasts and the activity's end leave no log line: they are printed here. */
    private void report(AppActivity activity) {
        if (ShadowToast.shownToastCount() > toasts_seen) {
            toasts_seen = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity.isFinishing()) {
            System.out.println("AppActivity is finishing");
        }
    }

    /** A start as the launcher makes it; the tests drop the ad singletons of an earlier start. */
    static AppActivity launch() {
        Ad_RewardVideo._interface = null;
        Ad_interst._interface = null;
        Ad_Native_Interst._interface = null;
        Ad_Native_icon._interface = null;
        Ad_Native_Banner._interface = null;
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds or the time is up; says which. */
    static boolean run_until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
