/*
 * Adds only data, typed as the same stop model that StopCallEvent carries.
 */
package com.calridex.audiochat.onevone.models;

import com.gj.basemodule.model.Result;

/** The whole stopCall / onStopCall frame. */
public class OnStopCallResult extends Result {
    public OVOStopCallModel data;
}
