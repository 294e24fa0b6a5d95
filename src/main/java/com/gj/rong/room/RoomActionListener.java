package com.gj.rong.room;

import android.view.View;

/**
 * Callback for room commands and for view clicks inside a room.
 */
public interface RoomActionListener {
    /**
     * 接收到命令
     * @param targetId  目标Id
     * @param cmdType   命令类型
     * @param body 命令内容
     */
    void onRoomCommand(String targetId, String cmdType, String body);

    void onViewClicked(View view);
}
