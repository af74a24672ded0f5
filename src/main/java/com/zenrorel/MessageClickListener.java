/*
 * Binds one Message to a click so the handler receives that message along with the clicked view.
 * The constructor that is called decides the kind, and the kind decides whether the adapter's
 * click handler or the detail screen's link handler runs.
 */
package com.zenrorel;

import android.view.View;

import com.zenrorel.model.Message;

/**
 * Click listener bound to a message:
 *   0 → MessageAdapter handler
 *   1 → MessageDetailActivity.openLinkClicked
 */
public final class MessageClickListener implements View.OnClickListener {
    /**
     * Set only by the constructors and never by the caller, so it always agrees with the type of
     * target and the casts in onClick succeed.
     */
    public final int kind;
    public final Message message;
    public final Object target;            // MessageAdapter 或 MessageDetailActivity

    public MessageClickListener(MessageAdapter target, Message message) {
        this.kind = 0;
        this.target = target;
        this.message = message;
    }

    public MessageClickListener(MessageDetailActivity target, Message message) {
        this.kind = 1;
        this.message = message;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: MessageAdapter.onMessageClick((MessageAdapter) target, message, v); break;
            // The argument order differs from case 0: the message comes before the activity here.
            default: MessageDetailActivity.openLinkClicked(message, (MessageDetailActivity) target, v); break;
        }
    }
}
