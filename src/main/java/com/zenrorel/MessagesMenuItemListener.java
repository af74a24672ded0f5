/*
 * Forwards each toolbar menu click to MessagesActivity's static handler together with the stored
 * activity, and returns that handler's result as the consumed flag.
 */
package com.zenrorel;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar menu listener for MessagesActivity.
 */
public final class MessagesMenuItemListener implements Toolbar.OnMenuItemClickListener {
    public final MessagesActivity activity;

    public MessagesMenuItemListener(MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return MessagesActivity.onMenuItemClicked(activity, item);
    }
}
