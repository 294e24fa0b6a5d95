package com.zenlemex.login.model;

import java.util.ArrayList;
import java.util.List;

/** The configuration the server hands out after sign-in (Gson model). */
public class MFConfig {
    private static final MFConfig INSTANCE = new MFConfig();

    /** The friends screen's tabs, in order. */
    public List<BusinessTab> businessTabs = new ArrayList<>();
    /** The text of the intimacy dialog. */
    public String intimacyTips;

    public static MFConfig getInstance() {
        return INSTANCE;
    }

    public static class BusinessTab {
        public int id;
        /** The tab's title. */
        public String name;
        /** Shown when the tab's list is empty. */
        public String desc;
    }
}
