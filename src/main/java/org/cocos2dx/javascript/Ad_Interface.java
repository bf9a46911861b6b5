package org.cocos2dx.javascript;

/**
 * What every ad wrapper offers the activity: set up once at start, then show and close on the
 * game's call, with one-shot fail and close events for the caller. state is 0 (none), 1 (loading)
 * or 2 (showing); a null ad id turns the ad off.
 */
public interface Ad_Interface {

    void init_ad(AppActivity app);

    void show_ad(AppActivity app);

    void close_ad(AppActivity app);

    void set_fail_event(Runnable fail_event);

    void set_close_event(Runnable close_event);

    int get_state();

    String get_ad_id();
}
