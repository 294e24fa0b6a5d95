/*
 * Filled by field name from JSON; medals that are off carry status 0.
 */
package com.lormedex.calridex.fansmedal.model;

/** A fans medal of the user: lit (status 1) or off (Gson model). */
public class FansMedalBean {
    public String medalId;
    public String name;
    public int status;
}
