/*
 * Mutable state for one slot: the gift, the sender and the counts it shows, plus visibleTime and
 * isVisible for its display. GiftEffectUtils reads isActivityFlag and giftNum from it.
 */
package com.lormedex.calridex.model

/** What one combo slot shows; msgWhat is the id of the slot's hide message. */
class GiftEffectViewData(var msgWhat: Int) {
    var giftPrice: Int = 0
    var giftNum: Int = 0
    var groupCount: Int = 0
    var visibleTime: Int = 0
    var uid: String? = null
    var giftId: String? = null
    var giftName: String? = null
    var giftIcon: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var isActivityFlag: Boolean = false
    var isVisible: Boolean = false
}
