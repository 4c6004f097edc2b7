/*
 * Runnable that opens the license at pathToFile in the given CreditsActivity.
 */
package app.download;

import talnotro.gbwdm.pro.activities.CreditsActivity;

public final class CreditsActionRunnable implements Runnable {
    public final int id;
    public final CreditsActivity activity;
    public final String pathToFile;

    public CreditsActionRunnable(CreditsActivity creditsActivity, String file, int licenseId) {
        id = licenseId;
        activity = creditsActivity;
        pathToFile = file;
    }

    @Override
    public final void run() {
        // All three branches make the same showLicense call, so the id stored at construction does
        // not change what runs.
        switch (id) {
            case 0: CreditsActivity.showLicense(activity, pathToFile); break;
            case 1: CreditsActivity.showLicense(activity, pathToFile); break;
            default: CreditsActivity.showLicense(activity, pathToFile);
        }
    }
}
