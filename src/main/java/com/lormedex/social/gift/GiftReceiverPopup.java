/*
 * Shows the room members as a dropdown list. setMembers refills the list the adapter was built on,
 * and a tap on row n hands members.get(n) to the select listener. The row callback reads
 * selectListener at tap time, so the listener may be set before or after show.
 */
package com.lormedex.social.gift;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gj.rong.R;
import com.gj.rong.room.itembinder.RoomOnlineBinder;
import com.gj.rong.room.model.RoomMember;
import com.gj.rong.utils.DismissListener;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/** The room's members as a popup over the gift panel: picking one makes them the gift's receiver. */
public class GiftReceiverPopup {

    public interface OnSelectChangeListener {
        void onSelectChange(RoomMember member);
    }

    private final PopupWindow popup;
    private final List<RoomMember> members = new ArrayList<>();
    /**
     * The adapter wraps this very list, so setMembers must change it in place rather than replace
     * it.
     */
    private final MultiTypeAdapter adapter = new MultiTypeAdapter(members);
    private OnSelectChangeListener selectListener;

    public GiftReceiverPopup(Activity activity) {
        // With a null root the layout's own root size is dropped; the popup's MATCH_PARENT width
        // and WRAP_CONTENT height below decide it.
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_gift_receiver, null);
        adapter.register(RoomMember.class, new RoomOnlineBinder((parent, item, position, id) -> {
            if (selectListener != null) {
                selectListener.onSelectChange(members.get(position));
            }
        }));
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setDismissListener(DismissListener listener) {
        popup.setOnDismissListener(listener::onDismiss);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        selectListener = listener;
    }

    public void setMembers(List<RoomMember> members) {
        this.members.clear();
        this.members.addAll(members);
        adapter.notifyDataSetChanged();
    }

    /** Under the anchor; dismissOnOutside: a touch outside closes it. */
    public void show(View anchor, boolean dismissOnOutside) {
        // Both flags are set before showAsDropDown because PopupWindow applies them when it shows;
        // a focusable popup with outside touch enabled closes when a touch lands outside it.
        popup.setOutsideTouchable(dismissOnOutside);
        popup.setFocusable(dismissOnOutside);
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
