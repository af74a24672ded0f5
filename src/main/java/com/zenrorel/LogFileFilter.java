/*
 * Lets one FileFilter class serve three different file checks, so any API taking a FileFilter can
 * be given an instance built with the wanted kind; accept only delegates to the chosen static
 * check and returns its answer.
 */
package com.zenrorel;

import com.zenrorel.util.CrashHandler;
import com.zenrorel.util.LogUploader;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter; kind selects the check:
 *   0 → SettingsActivity.isAppLogFile
 *   1 → CrashHandler.isCrashFile
 *   2 → LogUploader.isAppLogFile
 */
public final class LogFileFilter implements FileFilter {
    /**
     * Values other than 0 and 1 all select the LogUploader check.
     */
    public final int kind;

    public LogFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File f) {
        switch (kind) {
            case 0: return SettingsActivity.isAppLogFile(f);
            case 1: return CrashHandler.isCrashFile(f);
            default: return LogUploader.isAppLogFile(f);
        }
    }
}
