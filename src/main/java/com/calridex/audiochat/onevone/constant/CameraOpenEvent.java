package com.calridex.audiochat.onevone.constant;

/** The other side opened the camera. */
public class CameraOpenEvent {
}
