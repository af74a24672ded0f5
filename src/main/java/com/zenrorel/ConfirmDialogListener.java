/*
 * Routes a dialog button click to a confirm handler chosen by kind, and hands that handler the
 * stored target, the payload and the click arguments.
 */
package com.zenrorel;

import android.content.DialogInterface;

import com.zenrorel.model.ApiKey;

import java.util.List;

/**
 * KeysActivity end:  on(Copy|Revoke)Confirmed
 * MessageListFragment end: confirmBatchDeleteConfirmed
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object payload;

    public ConfirmDialogListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each kind fixes both casts: 0 needs a KeysActivity and a String payload, 1 needs a
        // KeysActivity and an ApiKey, and any other value needs a MessageListFragment and a List.
        // Any mismatch throws ClassCastException when the dialog is clicked.
        switch (kind) {
            case 0:
                KeysActivity.onCopyConfirmed((KeysActivity) target, ((String) payload), dialog, which);
                break;
            case 1:
                KeysActivity.onRevokeConfirmed((KeysActivity) target, ((ApiKey) payload), dialog, which);
                break;
            default:
                MessageListFragment.confirmBatchDeleteConfirmed((MessageListFragment) target, ((List) payload), dialog, which);
                break;
        }
    }
}
