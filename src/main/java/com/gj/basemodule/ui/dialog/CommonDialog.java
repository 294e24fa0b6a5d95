/*
 * Builds one CommonDialog from the dialog_common layout. The builder's setters only store values;
 * build() inflates the layout, fills or hides each part, wires the clicks and styles the window.
 * Every wired click first runs its listener, if there is one, and then dismisses the dialog.
 */
package com.gj.basemodule.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zhima.rrzb.R;

/**
 * The app's plain dialog: title, message, an extra (link) line, a content view and a
 * negative/positive button pair. Each button runs its listener and closes the dialog. Built with
 * {@link CommonDialogBuilder}; parts that are not set stay hidden.
 */
public class CommonDialog extends Dialog {

    /**
     * Private, so dialogs come only from CommonDialogBuilder.build().
     */
    private CommonDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Holds the settings until build(); -1 in messageGravity and cornerRadius means not set, and
     * both cancel switches default to true.
     */
    public static class CommonDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private int messageGravity = -1;
        private CharSequence extraText;
        private View.OnClickListener extraListener;
        private View contentView;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private float cornerRadius = -1;

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The resource overloads resolve the text right away and go through the CharSequence
         * setter.
         */
        public CommonDialogBuilder setTitle(@StringRes int title) {
            return setTitle(context.getText(title));
        }

        public CommonDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CommonDialogBuilder setMessage(@StringRes int message) {
            return setMessage(context.getText(message));
        }

        /** A {@link android.view.Gravity} value for the message text. */
        public CommonDialogBuilder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        /** A line under the message, often an underlined link; see {@link #setExtraListener}. */
        public CommonDialogBuilder setExtraText(CharSequence extraText) {
            this.extraText = extraText;
            return this;
        }

        public CommonDialogBuilder setExtraListener(View.OnClickListener listener) {
            this.extraListener = listener;
            return this;
        }

        /** A view shown in place of the text parts' body. */
        public CommonDialogBuilder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * There is no CharSequence overload for the negative text, so only a resource id can set
         * it.
         */
        public CommonDialogBuilder setNegativeText(@StringRes int text) {
            this.negativeText = context.getText(text);
            return this;
        }

        public CommonDialogBuilder setPositiveText(@StringRes int text) {
            this.positiveText = context.getText(text);
            return this;
        }

        public CommonDialogBuilder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public CommonDialogBuilder setNegativeListener(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public CommonDialogBuilder setPositiveListener(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public CommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /** Corner radius of the dialog's background, in dp. */
        public CommonDialogBuilder setCornerRadius(float radiusDp) {
            this.cornerRadius = radiusDp;
            return this;
        }

        public CommonDialog build() {
            // Each build() makes a new dialog and inflates a new layout, but a view can have only
            // one parent, so building twice with the same content view throws.
            final CommonDialog dialog = new CommonDialog(context);
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
            showText(root.findViewById(R.id.tvDialogTitle), title);
            TextView tvMessage = root.findViewById(R.id.tvDialogMessage);
            showText(tvMessage, message);
            // The layout's own gravity stays unless a value was set; -1 marks it as unset.
            if (messageGravity != -1) {
                tvMessage.setGravity(messageGravity);
            }
            TextView tvExtra = root.findViewById(R.id.tvDialogExtra);
            showText(tvExtra, extraText);
            // Clickable spans in the extra text need the link movement method.
            tvExtra.setMovementMethod(LinkMovementMethod.getInstance());
            // A listener on the extra line also dismisses the dialog after it runs.
            if (extraListener != null) {
                bindClick(dialog, tvExtra, extraListener);
            }
            // The content view fills the frame's width and takes the height it needs; the frame is
            // made visible only when a view is added.
            if (contentView != null) {
                FrameLayout content = root.findViewById(R.id.flDialogContent);
                content.addView(contentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                content.setVisibility(View.VISIBLE);
            }
            // Each call returns whether its button is shown.
            boolean negative = bindButton(dialog, root.findViewById(R.id.tvDialogNegative),
                    negativeText, R.string.common_dialog_cancel, negativeListener);
            boolean positive = bindButton(dialog, root.findViewById(R.id.tvDialogPositive),
                    positiveText, R.string.common_dialog_ok, positiveListener);
            // The whole button row is hidden when neither button has a text or a listener.
            root.findViewById(R.id.llDialogButtons).setVisibility(negative || positive ? View.VISIBLE : View.GONE);

            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            float density = context.getResources().getDisplayMetrics().density;
            // cornerRadius is in dp and is turned into pixels by the screen density; unset gives 8
            // dp, which is 24 px at a density of 3.
            background.setCornerRadius((cornerRadius >= 0 ? cornerRadius : 8) * density);
            root.setBackground(background);
            // Clipping to the outline keeps child views inside the rounded corners.
            root.setClipToOutline(true);

            dialog.setContentView(root);
            // A transparent window background lets the rounded corners of root show instead of the
            // window's own background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        /**
         * Sets the text, then hides the view when the text is null or empty, so an unset part
         * takes no space.
         */
        private static void showText(TextView view, CharSequence text) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        /** Shows the button when it has a text or a listener (a word stands in for a missing text). */
        private boolean bindButton(CommonDialog dialog, TextView button, CharSequence text,
                                   @StringRes int defaultText, View.OnClickListener listener) {
            if (text == null && listener == null) {
                button.setVisibility(View.GONE);
                return false;
            }
            // With only a listener, the default string resource gives the label, for example
            // common_dialog_ok for the positive button.
            button.setText(text != null ? text : context.getText(defaultText));
            // A null listener is still bound, so the button at least closes the dialog.
            bindClick(dialog, button, listener);
            return true;
        }

        /**
         * The listener sees the click before the dialog is dismissed.
         */
        private static void bindClick(final CommonDialog dialog, View view, final View.OnClickListener listener) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            });
        }
    }
}
