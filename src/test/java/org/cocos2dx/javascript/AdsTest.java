/*
 * Each test writes 8×8 PNG creatives with their .properties files into a temporary folder and
 * points the ad SDK classes at it through mobad.inventory. It then launches AppActivity through
 * Start.launch and drives the static JS entry points. Results are read back from log lines
 * (scripts under Cocos2dxJsBridge, impressions under MobAd), from dialogs and views, and from
 * counters that the fail and close events bump. Timing rests on run_until pumping the main looper.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.Start.launch;
import static org.cocos2dx.javascript.Start.run_until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.zwzzmnq.nearme.gamecenter.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The ads, run from AppActivity's JS calls on a creatives folder the test writes. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * A fresh folder for each test, so creatives from one test never reach another.
     */
    @Rule
    public TemporaryFolder inventory = new TemporaryFolder();

    /** The native interstitial's first load comes ~3 s after the start. */
    private static final long FIRST_LOAD = 4000;
    /** and every load after a show or a failure ~1 s after it. */
    private static final long RELOAD = 1500;

    /**
     * One-element arrays so the lambdas in count_events can increment them; they are shared by
     * every ad a test registers, so counts add up across ads.
     */
    private final int[] fails = {0};
    private final int[] closes = {0};

    @After
    public void clear_settings() {
        // Cleared so that a test which writes no creative, such as the no-fill one, finds no
        // inventory at all.
        System.clearProperty("mobad.inventory");
    }

    private void creative(String name, boolean valid) throws IOException {
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", inventory.newFile(name + ".png"));
        // Both icon and image name the same PNG; valid=false makes isAdValid report false for this
        // creative.
        Files.writeString(inventory.newFile(name + ".properties").toPath(), "title=" + name + "\ndesc=about " + name
                + "\nbutton=get " + name + "\nicon=" + name + ".png\nimage=" + name + ".png\nvalid=" + valid + "\n");
        System.setProperty("mobad.inventory", inventory.getRoot().getPath());
    }

    private void count_events(Ad_Interface ad) {
        ad.set_fail_event(() -> fails[0]++);
        ad.set_close_event(() -> closes[0]++);
    }

    /** The scripts the game's JS received, in order. */
    private static List<String> js() {
        List<String> scripts = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJsBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** The titles of the native ads shown, in order. */
    private static List<String> shown() {
        List<String> titles = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobAd")) {
            // Strips the prefix and keeps only the creative's title; dialog lines under the same
            // tag pass through unchanged.
            titles.add(item.msg.replace("native ad shows ", ""));
        }
        return titles;
    }

    @Test
    public void rewarded_video_answers_true_on_reward_then_false_on_close() throws Exception {
        creative("a", true);
        creative("b", true);
        launch();
        Ad_RewardVideo video = Ad_RewardVideo.get_interface();
        count_events(video);
        AppActivity.show_video();
        // Start, reward and completion are posted right after the dialog opens, so the first
        // script is video_end(true) while the dialog is still up; dismissing it brings the close
        // and a second, false, script.
        assertTrue(run_until(() -> js().size() == 1, 3000));
        assertEquals("video_end(true)", js().get(0));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(run_until(() -> js().size() == 2, 3000));
        assertEquals("video_end(false)", js().get(1));
        assertEquals(0, video.get_state());
        assertEquals(1, closes[0]);
        assertEquals(0, fails[0]);
    }

    @Test
    public void no_fill_runs_each_fail_event_once() throws Exception {
        AppActivity activity = launch();
        Ad_Interface[] ads = {Ad_RewardVideo.get_interface(), Ad_interst.get_interface(), Ad_Native_Interst.get_interface()};
        for (Ad_Interface ad : ads) {
            count_events(ad);
        }
        for (int i = 0; i < 2; i++) {
            AppActivity.show_video();
            AppActivity.show_interst();
            AppActivity.show_native_interst();
            // A condition that is always false just pumps the main looper for 300 ms, which lets
            // the no-fill answers arrive before the second round.
            run_until(() -> false, 300);
        }
        // Three ads shown twice still give three fails: each fail event runs once and is then
        // spent.
        assertEquals(ads.length, fails[0]);
        // Only the video reports to JS, and it does so on both failures, not just the first.
        assertEquals(List.of("video_end(false)", "video_end(false)"), js());
        assertTrue(ShadowToast.showedToast("暂无广告,请稍后再试"));
        for (Ad_Interface ad : ads) {
            assertEquals(0, ad.get_state());
        }
        // The overlay is native_kuang's grandparent; it stays invisible because no native ad ever
        // loaded.
        assertEquals(View.INVISIBLE, ((View) activity.findViewById(R.id.native_kuang).getParent().getParent()).getVisibility());
    }

    @Test
    public void interstitial_close_runs_the_close_event_once() throws Exception {
        creative("a", true);
        launch();
        Ad_interst interst = Ad_interst.get_interface();
        count_events(interst);
        // Two rounds on one wrapper: the close event fires on the first dismissal only, so closes
        // ends at 1.
        for (int i = 0; i < 2; i++) {
            AppActivity.show_interst();
            assertTrue(run_until(() -> interst.get_state() == 2, 3000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
            assertTrue(run_until(() -> interst.get_state() == 0, 3000));
        }
        assertEquals(1, closes[0]);
        assertEquals(0, fails[0]);
    }

    @Test
    public void native_interstitial_shows_its_overlay_until_closed() throws Exception {
        creative("a", true);
        creative("b", true);
        AppActivity activity = launch();
        Ad_Native_Interst interst = Ad_Native_Interst.get_interface();
        count_events(interst);
        // Waits past FIRST_LOAD so the native interstitial already holds an ad when it is shown.
        run_until(() -> false, FIRST_LOAD);
        AppActivity.show_native_interst();
        View kuang = activity.findViewById(R.id.native_kuang);
        View overlay = (View) kuang.getParent().getParent();
        assertTrue(run_until(() -> overlay.getVisibility() == View.VISIBLE && interst.get_state() == 2, 3000));
        assertEquals("a", ((TextView) kuang.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("about a", ((TextView) kuang.findViewById(R.id.desc_tv)).getText().toString());
        assertEquals("get a", ((TextView) kuang.findViewById(R.id.click_bn)).getText().toString());
        assertTrue(run_until(() -> ((ImageView) kuang.findViewById(R.id.img_iv)).getDrawable() != null, 3000));
        // The box is 90% of the screen's shorter side, floored: a shorter side of 480 gives a
        // width of 432.
        int side = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        assertEquals((int) Math.floor(side * 0.9), kuang.getLayoutParams().width);

        ((View) kuang.getParent()).findViewById(R.id.close_iv).performClick();
        // Closing hides the overlay and resets the state at once, with no looper run in between.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(0, interst.get_state());
        assertEquals(1, closes[0]);
        assertEquals(0, fails[0]);
    }

    @Test
    public void native_interstitial_shows_each_ad_once() throws Exception {
        creative("a", true);
        launch();
        Ad_Native_Interst interst = Ad_Native_Interst.get_interface();
        run_until(() -> false, FIRST_LOAD);
        AppActivity.show_native_interst();
        run_until(() -> false, 200);
        AppActivity.close_native_interst();
        // Counting starts only after the first show and close, so the single fail below comes from
        // showing the same ad again.
        count_events(interst);
        AppActivity.show_native_interst();
        // The loaded ad was already shown, so a repeat show fails at once and leaves the state at
        // 0.
        assertEquals(1, fails[0]);
        assertEquals(0, interst.get_state());

        // After RELOAD a new load has brought creative a back, so the next show goes straight to
        // state 2.
        run_until(() -> false, RELOAD);
        AppActivity.show_native_interst();
        assertEquals(2, interst.get_state());
        run_until(() -> false, RELOAD);
        AppActivity.show_native_interst();
        run_until(() -> false, 200);
        // The last show comes while the previous one is still up and adds no impression, so the
        // list holds two entries.
        assertEquals(List.of("a", "a"), shown());
    }

    @Test
    public void native_icon_skips_expired_ads_and_moves_on_after_a_click() throws Exception {
        creative("a", true);
        creative("b", true);
        creative("expired", false);
        AppActivity activity = launch();
        Ad_Native_icon icon = Ad_Native_icon.get_interface();
        count_events(icon);
        AppActivity.show_native_icon();
        assertTrue(run_until(() -> shown().size() == 1, 8000));
        View icon_view = activity.findViewById(R.id.icon_view);
        assertTrue(icon_view.isShown());
        assertNotNull(((ImageView) icon_view.findViewById(R.id.img_iv)).getDrawable());

        // A click moves the icon on to another creative, so the second impression differs from the
        // first and is never the invalid one.
        icon_view.performClick();
        assertTrue(run_until(() -> shown().size() == 2, 4000));
        assertNotEquals(shown().get(0), shown().get(1));
        assertFalse(shown().contains("expired"));

        ((View) icon_view.getParent()).findViewById(R.id.close_iv).performClick();
        assertFalse(icon_view.isShown());
        assertEquals(0, icon.get_state());
        assertEquals(1, closes[0]);
    }

    @Test
    public void native_banner_stays_off_without_an_ad_id() throws Exception {
        creative("a", true);
        AppActivity activity = launch();
        AppActivity.show_native_banner();
        run_until(() -> false, 200);
        // With a null ad id the banner stays off: showing it changes nothing and its view is never
        // added.
        assertNull(Ad_Native_Banner.get_interface().get_ad_id());
        assertEquals(0, Ad_Native_Banner.get_interface().get_state());
        assertNull(activity.findViewById(R.id.native_ad_banner));
    }
}
