/*
 * Forwards a view click to ApiKeyAdapter's copy or revoke handler for one ApiKey, passing the
 * adapter, that key and the clicked view.
 */
package com.zenrorel;

import android.view.View;

import com.zenrorel.model.ApiKey;

public final class ItemClickListener implements View.OnClickListener {

    public final ApiKey bean;
    public final ApiKeyAdapter adapter;
    /**
     * 0 selects the copy handler, any other value the revoke handler
     */
    public final int mode;

    public ItemClickListener(ApiKeyAdapter adapter, ApiKey bean, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // Only mode 0 picks copy; every other value, including negative or large ones, falls
        // through to revoke.
        switch (mode) {
            case 0:
                ApiKeyAdapter.onCopyClick(adapter, bean, v);
                break;
            default:
                ApiKeyAdapter.onRevokeClick(adapter, bean, v);
                break;
        }
    }
}
