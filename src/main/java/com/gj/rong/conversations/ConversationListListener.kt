package com.gj.rong.conversations

import com.gj.rong.bean.RongModel

/** A group row and its position, so that its group info can be filled in and that row redrawn. */
class ConversationListListener(val rongModel: RongModel, val index: Int)
