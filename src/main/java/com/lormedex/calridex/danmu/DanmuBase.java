package com.lormedex.calridex.danmu;

/** The room's bullet messages (Gson models). */
public class DanmuBase {
    /** A bullet message of an activity. */
    public static class ActBulletBarrage {
    }
}
