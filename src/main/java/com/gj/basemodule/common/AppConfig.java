/*
 * Holds the app-wide configuration switches in one shared instance; the fields are public and
 * mutable, so a change made by any writer is seen by every caller of getInstance().
 */
package com.gj.basemodule.common;

/** Switches of the app's configuration, as the server hands them out. */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    /** Review (check) mode: recharge and task entries are shown in their plain form. */
    public boolean checkMode;
    /** The app runs in the KS channel build. */
    public boolean isKsChannel;
    /** The video-date tab shows its title. */
    public boolean datingTab;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isCheckMode() {
        return checkMode;
    }
}
