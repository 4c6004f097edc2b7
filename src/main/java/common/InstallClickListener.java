package common;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.InstallerActivity;

/**
 * The Install button: streams the APK at uri into a new PackageInstaller session and commits it.
 * The installer reports back to InstallerActivity with the action
 * "talnotro.gbwdm.pro.SESSION_API_PACKAGE_INSTALLED" (onNewIntent), which also asks the user to
 * confirm.
 */
public final class InstallClickListener implements View.OnClickListener {

    public static final String ACTION_INSTALLED = "talnotro.gbwdm.pro.SESSION_API_PACKAGE_INSTALLED";

    public final InstallerActivity activity;
    public final Uri uri;
    public final String fileName;
    public final int kind;

    public InstallClickListener(InstallerActivity activity, Uri uri, String fileName, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.fileName = fileName;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        PackageInstaller.Session session = null;
        try {
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int sessionId = installer.createSession(params);
            session = installer.openSession(sessionId);
            activity.copyUriToSession(uri, fileName, session);
            Intent intent = new Intent(activity, InstallerActivity.class);
            intent.setAction(ACTION_INSTALLED);
            // Mutable, so the installer can add its status extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pendingIntent.getIntentSender());
            session.close();
        } catch (Exception e) {
            if (session != null) {
                session.abandon();
                session.close();
            }
            Toast.makeText(activity, R.string.install_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
