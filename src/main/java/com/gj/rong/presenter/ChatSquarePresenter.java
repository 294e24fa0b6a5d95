/*
 * Refresh-only presenter that backs ChatSquareFragment. Each data request goes to RoomRepository
 * for the chat square list, and the base refresh presenter handles delivering the result to the
 * view.
 */
package com.gj.rong.presenter;

import com.calridex.audiochat.onevone.presenter.OVOBaseRefreshPresenter;
import com.gj.rong.fragment.ChatSquareFragment;
import com.gj.rong.model.ChatSquareModel;
import com.gj.rong.room.RoomRepository;

import io.reactivex.Observable;

import java.util.List;

public class ChatSquarePresenter extends OVOBaseRefreshPresenter<ChatSquareModel, ChatSquareFragment> {

    public ChatSquarePresenter(ChatSquareFragment view) {
        super(view);
    }

    /**
     * page is not passed on, so every call fetches the same list. Load-more is switched off below,
     * which suits a single unpaged list.
     */
    @Override
    protected Observable<List<ChatSquareModel>> requestData(int page) {
        return RoomRepository.getInstance().getChatSquareList();
    }


    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }
}
