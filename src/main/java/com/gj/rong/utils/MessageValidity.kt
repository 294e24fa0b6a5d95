/*
 * Extension properties that decide whether a message may serve as a conversation preview.
 */
package com.gj.rong.utils

import com.gj.rong.message.CustomerMessage
import com.gj.rong.message.MessageExtraUtils
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent

/** A message the conversation list can show as its preview: a chat message the server did not block. */
val Message.isValid: Boolean
    get() = content.isValidPreview

/**
 * Null content and any type but CustomerMessage give false; otherwise the extra decides.
 */
val MessageContent?.isValidPreview: Boolean
    get() = this is CustomerMessage && MessageExtraUtils.isValidExtra(extra)
