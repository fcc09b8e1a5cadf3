/*
 * The callback contract between LicenseChecker and the activity that starts it.
 */
package com.fentalor.license;

/**
 * Receives the answer of the store licence check: 1 means licensed, 0 refused.
 */
public interface LicenseListener {
    void onResult(int resultCode);
}
