/*
 * Maps nine settings-screen buttons onto SettingsActivity's static handlers through a single
 * listener class. The kind given at construction picks the handler, and the stored activity plus
 * the clicked view are passed on.
 */
package com.zenrorel;

import android.view.View;

/**
 * Click listener for the settings screen; kind selects the SettingsActivity handler.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 7 each have their own case; 8 and any other value, including negatives, reach
        // the export-log handler.
        switch (kind) {
            case 0: SettingsActivity.onCheckUpdateClick(activity, v); break;
            case 1: SettingsActivity.on2FAClick(activity, v); break;
            case 2: SettingsActivity.onRefetchConfigClick(activity, v); break;
            case 3: SettingsActivity.onChangePasswordClick(activity, v); break;
            case 4: SettingsActivity.onBackClick(activity, v); break;
            case 5: SettingsActivity.onBatteryOptClick(activity, v); break;
            case 6: SettingsActivity.onAutostartClick(activity, v); break;
            case 7: SettingsActivity.onUploadLogClick(activity, v); break;
            default: SettingsActivity.onExportLogClick(activity, v); break;
        }
    }
}
