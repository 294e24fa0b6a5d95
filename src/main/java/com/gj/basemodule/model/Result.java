/*
 * Plain fields that the parser fills from a socket frame's JSON.
 */
package com.gj.basemodule.model;

/** A socket frame's envelope: its command, error number ("0" ok) and message. */
public class Result {
    public String cmd;
    public String errno;
    public String msg;
}
