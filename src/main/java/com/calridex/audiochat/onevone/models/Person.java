/*
 * ChatCallActivity shows nickname in place of the uid once the lookup returns.
 */
package com.calridex.audiochat.onevone.models;

/** A user as the call screen shows them (CallApi.getUserInfo). */
public class Person {
    public String uid;
    public String nickname;
    public String headPic;
}
