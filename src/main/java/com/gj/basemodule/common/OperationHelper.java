/*
 * Sends analytics events to Umeng's MobclickAgent with the application context from CommonUtils;
 * build() returns a new helper on each call, and both event methods report the id in the same way.
 */
package com.gj.basemodule.common;

import com.umeng.analytics.MobclickAgent;

import tv.zenlemex.core.util.CommonUtils;

/** Records the user's operations with the analytics service. */
public class OperationHelper {

    public static OperationHelper build() {
        return new OperationHelper();
    }

    public void onEvent(String eventId) {
        MobclickAgent.onEvent(CommonUtils.getApplicationContext(), eventId);
    }

    /** An event under the old event names. */
    public void onOldEvent(String eventId) {
        MobclickAgent.onEvent(CommonUtils.getApplicationContext(), eventId);
    }
}
