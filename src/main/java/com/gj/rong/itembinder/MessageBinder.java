/*
 * Base for the chat rows in the multitype adapter: every subclass inflates item_message and fills
 * it in onBindViewHolder with the Holder helpers. contentOf turns a message into the text shown or
 * copied. imageOf picks the image for picture and emoji rows, and Holder.content uses its result
 * to switch the row between text and image. bindMore wires the long-press menu and passes it the
 * anchor view and the row's current text. The owner of the adapter sets the message list and the
 * partner info on each binder.
 */
package com.gj.rong.itembinder;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gj.basemodule.db.model.IMUserInfo;
import com.gj.basemodule.image.ImageLoader;
import com.gj.rong.R;
import com.gj.rong.emoji.EmojiParser;
import com.gj.rong.message.CustomDynamicMessage;
import com.gj.rong.message.CustomNotifMessage;
import com.gj.rong.message.CustomerMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import me.drakeet.multitype.ItemViewBinder;

/** The shared part of the chat rows: one row layout (avatar, text or image, status) and what the row shows. */
public abstract class MessageBinder extends ItemViewBinder<Message, MessageBinder.Holder> {
    /** Long press on a row: the menu titles, whether the first one copies, the text it copies. */
    public interface OnMoreListener {
        void onMore(View anchor, List<String> titles, boolean showCopy, Message message, String content);
    }

    /**
     * setMessages stores the caller's list itself, not a copy, so later changes to that list are
     * seen here.
     */
    protected List<Message> messages = new ArrayList<>();
    /**
     * The conversation partner. It stays null until setUserInfo is called, which is why the
     * subclasses check it before reading headPic.
     */
    protected IMUserInfo userInfo;

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public void setUserInfo(IMUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @NonNull
    @Override
    protected Holder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new Holder(inflater.inflate(R.layout.item_message, parent, false));
    }

    /** What a row shows of its message. */
    static String contentOf(Message message) {
        // The checks run in this order on the content's class. A type that none of them matches
        // gives an empty string, so the row shows nothing.
        if (message.getContent() instanceof TextMessage) {
            // The raw text goes through EmojiParser and the result is turned into a String.
            return EmojiParser.parse(((TextMessage) message.getContent()).getContent()).toString();
        } else if (message.getContent() instanceof ImageMessage) {
            // String.valueOf gives the text "null" when the image has no remote uri.
            return String.valueOf(((ImageMessage) message.getContent()).getRemoteUri());
        } else if (message.getContent() instanceof CustomerMessage) {
            CustomerMessage customer = (CustomerMessage) message.getContent();
            // A gift reads as name, then x, then count; for example name Rose with content 3 shows
            // Rose x3. Without a gift the message's own text is shown.
            if (customer.getExtra() != null && customer.getExtra().gift != null) {
                return customer.getExtra().gift.name + " x" + customer.getExtra().gift.content;
            }
            return customer.getContent();
        } else if (message.getContent() instanceof CustomNotifMessage) {
            return ((CustomNotifMessage) message.getContent()).getContent();
        } else if (message.getContent() instanceof CustomDynamicMessage) {
            // Only the id is shown; for example momentId 42 gives #42.
            return "#" + ((CustomDynamicMessage) message.getContent()).getExtra().momentId;
        }
        return "";
    }

    /** The image a picture or GIF row shows, else null: the user's own picture from its local file. */
    static String imageOf(Message message) {
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) message.getContent();
            Uri local = image.getLocalUri();
            return image.getExtra() == null && local != null
                    ? Uri.fromFile(new File(local.getPath())).toString() : String.valueOf(image.getRemoteUri());
        } else if (message.getContent() instanceof CustomerMessage) {
            CustomerMessage customer = (CustomerMessage) message.getContent();
            // Among customer messages only EmoMsg counts as an image, and its content string is
            // used as the image url. The rest fall through to null and show as text.
            if (customer.getExtra() != null && "EmoMsg".equals(customer.getExtra().contentType)) {
                return customer.getContent();
            }
        }
        return null;
    }

    void bindMore(Holder holder, Message message, OnMoreListener more, List<String> titles, boolean showCopy) {
        // Reattached on every bind so that a recycled row acts on the message it now shows;
        // returning true consumes the long press.
        holder.itemView.setOnLongClickListener(v -> {
            // The menu anchors on whichever view the row shows: the image for picture rows, the
            // text otherwise.
            View anchor = holder.ivImage.getVisibility() == View.VISIBLE ? holder.ivImage : holder.tvContent;
            // The text is read from tvContent, which Holder.content fills even while it is hidden,
            // so image rows pass their uri text.
            more.onMore(anchor, titles, showCopy, message, holder.tvContent.getText().toString());
            return true;
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivAvatar;
        final TextView tvContent;
        final ImageView ivImage;
        final TextView tvStatus;

        Holder(View view) {
            super(view);
            // The layout must contain all four ids. The lookups happen once here so that binding
            // does not search the view tree again.
            ivAvatar = view.findViewById(R.id.ivAvatar);
            tvContent = view.findViewById(R.id.tvContent);
            ivImage = view.findViewById(R.id.ivImage);
            tvStatus = view.findViewById(R.id.tvStatus);
        }

        /**
         * Makes the avatar visible and loads the url, with the default avatar as both the
         * placeholder and the error image.
         */
        void avatar(String url) {
            ivAvatar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().builder().placeholder(R.drawable.im_avatar_default)
                    .error(R.drawable.im_avatar_default).load(url).into(itemView.getContext(), ivAvatar);
        }

        /** A picture or GIF shows its image (the loading image until it comes or can't be had), the rest their text. */
        void content(Message message) {
            String image = imageOf(message);
            tvContent.setText(contentOf(message));
            // Exactly one of text and image is visible. Both visibilities are set on every bind
            // because a recycled holder may have shown the other kind before.
            tvContent.setVisibility(image == null ? View.VISIBLE : View.GONE);
            ivImage.setVisibility(image == null ? View.GONE : View.VISIBLE);
            if (image != null) {
                ImageLoader.getInstance().builder().placeholder(R.drawable.icon_loading)
                        .error(R.drawable.icon_loading).load(image).into(itemView.getContext(), ivImage);
            }
        }
    }
}
