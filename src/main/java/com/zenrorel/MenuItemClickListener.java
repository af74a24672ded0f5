/*
 * Implements both the Toolbar and MenuItem click interfaces with one method, so the same object
 * can be attached either way; the boolean it returns comes straight from the selected activity
 * handler.
 */
package com.zenrorel;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * Menu item listener; kind selects MessageDetailActivity or WebViewActivity.
 */
public final class MenuItemClickListener implements Toolbar.OnMenuItemClickListener, MenuItem.OnMenuItemClickListener {
    public final int kind;
    /**
     * Held as Object and cast on each click, so it must be a MessageDetailActivity when kind is 0
     * and a WebViewActivity for any other kind.
     */
    public final Object target;

    public MenuItemClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (kind) {
            case 0: return MessageDetailActivity.onToolbarMenuItemSelected((MessageDetailActivity) target, item);
            default: return WebViewActivity.handleMenuItemClick((WebViewActivity) target, item);
        }
    }
}
