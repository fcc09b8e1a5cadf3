/*
 * Calls the listener at once on the caller's thread, whatever the package.
 */
package com.fentalor.stubs;

/**
 * Stand-in for the app store's licence service, which LicenseChecker asks whether this install
 * was bought. The real service cannot be had here. This one knows no purchase, so it refuses every
 * package: it answers NOT_LICENSED, never LICENSED.
 */
public class StoreLicenseService {
    public static final int LICENSED = 0;
    public static final int NOT_LICENSED = 1;

    public interface ResultListener {
        void verifyLicense(int responseCode);
    }

    public void checkLicense(String packageName, ResultListener listener) {
        listener.verifyLicense(NOT_LICENSED);
    }
}
