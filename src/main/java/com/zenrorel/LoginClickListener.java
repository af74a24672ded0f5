/*
 * Sends a login-screen click to either the login handler or the register handler of the stored
 * LoginActivity, picked by kind.
 */
package com.zenrorel;

import android.view.View;

/**
 * Click listener for the login screen; kind selects the LoginActivity handler.
 */
public final class LoginClickListener implements View.OnClickListener {
    /**
     * 0 selects the login handler; every other value selects the register handler.
     */
    public final int kind;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: LoginActivity.onLoginClick(activity, v); break;
            default: LoginActivity.onRegisterClick(activity, v); break;
        }
    }
}
