/*
 * Joins page paths to a web domain kept in one static field, so every caller sees the domain that
 * was set last.
 */
package com.gj.basemodule.common;

/**
 * The app's web pages: paths on the web domain. The domain is a setting ({@link #setWebMDomain}),
 * pointed at the server that serves the pages.
 */
public class WebConstants {
    public static final String GET_RECHARGE_LIST_URL = "/m/recharge/list";
    public static final String GET_TASK_CENTER_URL = "/m/task/center";

    private static volatile String webMDomain = "";

    /**
     * A single trailing slash is cut, so a domain ending in "/" followed by "/m/recharge/list"
     * leaves one slash between them; until this runs, paths come back unchanged.
     */
    public static void setWebMDomain(String domain) {
        webMDomain = domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
    }

    /** The full address of a page path on the web domain. */
    public static String getFullWebMDomain(String path) {
        return webMDomain + path;
    }
}
