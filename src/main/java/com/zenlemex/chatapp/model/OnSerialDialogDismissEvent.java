package com.zenlemex.chatapp.model;

/** EventBus event: a dialog of the serial chain is done, the next one may show. */
public class OnSerialDialogDismissEvent {
}
