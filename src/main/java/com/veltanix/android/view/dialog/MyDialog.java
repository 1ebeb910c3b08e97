/*
 * Builds a title-less Dialog from one layout with a title, a message or custom content, and up to
 * two buttons. The Builder collects text and listeners. build() inflates the layout, fills it, and
 * wires each button so that a tap forwards to its DialogInterface listener with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. Subclasses create their own dialog type and hand it to build(), so they share
 * the same filling logic.
 */
package com.veltanix.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.veltanix.mobile.hospital.ui.R;

/**
 * 自定义对话框：标题、消息（或自定义内容）、左右两个按钮
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
        // The window feature has to be requested before any content is set, and build() sets the
        // content later. This keeps the system title bar off, because the layout draws its own
        // title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        /**
         * The field is protected so subclasses can inflate their own views with this context.
         */
        protected Context context;
        private String title;
        private CharSequence message;
        private View contentView;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        /**
         * The divider is also hidden without this flag whenever either button has no text.
         */
        private boolean buttonLineGone;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // The resource is resolved right away, so the builder's context must be valid when
            // this is called.
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** 无消息时显示的自定义内容 */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** 隐藏两个按钮之间的分隔线（只有一个按钮时用） */
        public Builder setButtonLineGone() {
            buttonLineGone = true;
            return this;
        }

        public MyDialog create() {
            // Subclasses override create() and pass their own dialog type to build().
            return build(new MyDialog(context));
        }

        /** 把内容装进给定的对话框 */
        protected <T extends MyDialog> T build(final T dialog) {
            // The generic parameter returns the caller's own dialog type, for example
            // DialogAdvancedSetting, without a cast.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_my, null);
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            // A message always wins, and contentView is ignored whenever a message is set. If both
            // are null, the layout's own content area is left as it is.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            } else if (contentView != null) {
                ViewGroup content = (ViewGroup) layout.findViewById(R.id.dialog_content);
                // Anything the layout already had in the content area is removed, so only the
                // supplied view is shown.
                content.removeAllViews();
                content.addView(contentView);
            }
            initButton(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            initButton(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // Example: a builder with only setPositiveButton has a null negativeText, so the
            // divider is hidden even though setButtonLineGone was never called.
            if (buttonLineGone || positiveText == null || negativeText == null) {
                layout.findViewById(R.id.dialog_button_line).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        private void initButton(final Dialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A null text means the button was never configured, so it is hidden and gets no click
            // handler.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener a tap does nothing and the dialog stays open. Listeners
                    // must call dismiss themselves, as all callers shown here do.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
