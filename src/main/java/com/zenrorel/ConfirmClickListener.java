/*
 * Routes a dialog button click to one of three confirm handlers, chosen by kind, and passes that
 * handler the stored activity, the dialog and the button that was pressed.
 */
package com.zenrorel;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final AppCompatActivity target;

    public ConfirmClickListener(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kind 0 goes to KeysActivity, kind 1 goes to MessageDetailActivity, and any other value
        // goes to MessagesActivity. The target must be of the matching class, or the cast throws
        // ClassCastException.
        switch (kind) {
            case 0:
                KeysActivity.onResetConfirmed((KeysActivity) target, dialog, which);
                break;
            case 1:
                MessageDetailActivity.onDeleteConfirmed((MessageDetailActivity) target, dialog, which);
                break;
            default:
                MessagesActivity.confirmClearAllClicked((MessagesActivity) target, dialog, which);
                break;
        }
    }
}
