package com.zenlemex.chatapp.model;

/** EventBus event: MFConfig has been loaded anew. */
public class LoadMFConfigSuccessEvent {
}
