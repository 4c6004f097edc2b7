package app.download;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.CreditsActivity;

/**
 * Reads the licence text shipped in res/raw off the UI thread and hands it to the credits screen,
 * which shows it in a LicenseSheet. Every credited library is Apache-2.0 licensed, so all "view
 * licence" links share this one text. A failed read passes null, which the sheet reports.
 */
public final class LicenseTextLoader implements Runnable {
    public final CreditsActivity activity;

    public LicenseTextLoader(CreditsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String text = null;
        try (InputStream in = activity.getResources().openRawResource(R.raw.apache_license_2_0)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            text = out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception ignored) {
        }
        activity.runOnUiThread(new CreditsActionRunnable(activity, text, 0));
    }
}
