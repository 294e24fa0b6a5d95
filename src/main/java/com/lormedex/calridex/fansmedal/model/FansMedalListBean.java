/*
 * list stays null when the JSON has no list field.
 */
package com.lormedex.calridex.fansmedal.model;

import java.util.List;

/** A page of the user's fans medals (Gson model). */
public class FansMedalListBean {
    public List<FansMedalBean> list;
}
