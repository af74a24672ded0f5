/*
 * Sends a view click to one of three KeysActivity handlers picked by kind: 0 goes to back
 * navigation, 1 goes to create, and any other value goes to reset, with each handler given the
 * activity and the clicked view.
 */
package com.zenrorel;

import android.view.View;

public final class KeysClickListener implements View.OnClickListener {
    public final int kind;
    public final KeysActivity activity;

    public KeysClickListener(KeysActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                KeysActivity.onNavigateBackClick(activity, v);
                break;
            case 1:
                KeysActivity.onCreateClick(activity, v);
                break;
            default:
                KeysActivity.onResetClick(activity, v);
                break;
        }
    }
}
