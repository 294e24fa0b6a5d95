package com.calridex.audiochat.onevone.constant;

/** The other side closed the camera. */
public class CameraCloseEvent {
}
