/*
 * One shared instance held only in memory. The filter screen writes it and each list request
 * copies all five fields, so the values last only while the process lives.
 */
package com.zenlemex.chatapp.filter;

/** The friends lists' filter, as the filter screen sets it: users aged filterMin to filterMax. */
public class FilterSettings {
    private static final FilterSettings INSTANCE = new FilterSettings();

    public boolean filterEnabled;
    public int filterType;
    public int filterMode;
    public int filterMin;
    public int filterMax;

    public static FilterSettings getInstance() {
        return INSTANCE;
    }

    public boolean hasFilter() {
        return filterEnabled;
    }
}
