/*
 * Routes messages sent to the owning keyboard's Handler to its listeners: code 0 fires the show
 * listener, code 1 fires the hide listener and then calls back into the keyboard, and code 2
 * reports a new editor id.
 */
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Message;

final class UPSaftyKeyboard$1
  implements Handler.Callback
{
  final UPSaftyKeyboard keyboard;

  UPSaftyKeyboard$1(UPSaftyKeyboard paramUPSaftyKeyboard)
  {
    this.keyboard = paramUPSaftyKeyboard;
  }

  @Override
  public final boolean handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 0:
      if (this.keyboard.showListener != null)
        this.keyboard.showListener.onShow();
      return true;
    case 1:
      if (this.keyboard.hideListener != null)
        this.keyboard.hideListener.onHide();
      UPSaftyKeyboard.access$10800(this.keyboard);
      return true;
    case 2:
      if (this.keyboard.editorChangeListener != null)
      {
        // arg1 carries the editor id, and it is stored only when a listener is set.
        this.keyboard.currentEditorId = paramMessage.arg1;
        this.keyboard.editorChangeListener.onEditorChanged(this.keyboard.currentEditorId);
      }
      return true;
    default:
      // Returning false lets the Handler fall back to its own handleMessage for unknown codes.
      return false;
    }
  }
}
