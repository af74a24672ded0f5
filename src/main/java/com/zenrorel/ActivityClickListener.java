/*
 * Routes a view click to one of three activity handlers, chosen by the kind integer fixed at
 * construction, and passes along the stored host and the clicked view.
 */
package com.zenrorel;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Click listener shared by several activities; kind selects the activity and handler.
 */
public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 or 1 falls to the WebViewActivity handler.
     */
    public final int kind;
    /**
     * Must be an instance of the activity that kind selects, because onClick casts it to that type
     * and the cast throws ClassCastException otherwise.
     */
    public final AppCompatActivity host;

    public ActivityClickListener(AppCompatActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: MessageDetailActivity.onNavigationClicked((MessageDetailActivity) host, v); break;
            case 1: TwoFactorActivity.onVerifyClick((TwoFactorActivity) host, v); break;
            default: WebViewActivity.handleNavigationClick((WebViewActivity) host, v); break;
        }
    }
}
