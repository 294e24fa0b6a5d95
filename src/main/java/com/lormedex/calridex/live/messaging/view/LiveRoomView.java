/*
 * onChestCopy takes the chest copy as unparsed JSON text, while the medal callbacks take the
 * parsed list or a single medal that was lit or turned off.
 */
package com.lormedex.calridex.live.messaging.view;

import com.lormedex.calridex.fansmedal.model.FansMedalBean;
import com.lormedex.calridex.fansmedal.model.FansMedalListBean;

/** The live room's view of the chest copy and the fans medals. */
public interface LiveRoomView {
    void onChestCopy(String json);

    void showFansMedalList(FansMedalListBean fansMedalList);

    void onFansMedalLit(FansMedalBean medal);

    void onFansMedalOff(FansMedalBean medal);
}
