/*
 * Dispatches clicks on the two-factor setup screen to either the copy handler or the confirm
 * handler of the stored activity, chosen by kind.
 */
package com.zenrorel;

import android.view.View;

/**
 * Click listener for the two-factor setup screen; kind selects the handler.
 */
public final class TwoFactorSetupClickListener implements View.OnClickListener {
    public final int kind;
    public final TwoFactorSetupActivity activity;

    public TwoFactorSetupClickListener(TwoFactorSetupActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Only 0 picks copy; any other kind, not just 1, runs confirm.
        switch (kind) {
            case 0: TwoFactorSetupActivity.onCopyClicked(activity, v); break;
            default: TwoFactorSetupActivity.onConfirmClicked(activity, v); break;
        }
    }
}
