/*
 * Bundles conversation models, models without injected user info, and an optional list listener.
 */
package com.gj.rong.conversations

import com.gj.rong.bean.RongModel

class ConversationListData(
    val rongModels: List<RongModel>,
    val uninjectUserInfos: List<RongModel>,
    val listener: ConversationListListener?
)
