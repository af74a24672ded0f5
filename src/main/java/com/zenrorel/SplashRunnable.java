package com.zenrorel;

/**
 * Runnable posted from SplashActivity:
 *   0 → SplashActivity$onCreate$1.runGoLogin
 *   1 → SplashActivity.runBootstrap
 */
public final class SplashRunnable implements Runnable {
    public final int kind;
    public final SplashActivity activity;

    public SplashRunnable(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Only kind 0 goes to the login step. Every other value, including negatives, starts the
     * bootstrap.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0: SplashActivity$onCreate$1.runGoLogin(activity); break;
            default: SplashActivity.runBootstrap(activity); break;
        }
    }
}
