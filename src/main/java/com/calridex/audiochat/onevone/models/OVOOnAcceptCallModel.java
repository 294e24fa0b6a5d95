package com.calridex.audiochat.onevone.models;

/** onAcceptCall: the server's answer to my acceptCall, with the call I took. */
public class OVOOnAcceptCallModel extends OVOAcceptCallModel {
}
