/*
 * Installs a package file chosen elsewhere and reports how the install went, using Android's
 * PackageInstaller session API. When launched with "uriString" and "fileName" extras, it shows the
 * file name and wires the install and back buttons to listeners that receive this activity and the
 * Uri. When launched instead with the SESSION_API_PACKAGE_INSTALLED action, it reads the installer
 * status, shows a toast and finishes. Status broadcasts that reach an already running instance
 * arrive through onNewIntent and are written to installStatusView. copyUriToSession streams the
 * file's bytes into an open session, and startConfirmation forwards the system's user-confirmation
 * intent.
 */
package talnotro.gbwdm.pro.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import common.BackClickListener;
import common.BaseActivity;
import common.InstallClickListener;

public class InstallerActivity extends BaseActivity {
    public final static int DEFAULT_VALUE = 0;
    public MaterialTextView installStatusView;

    /**
     * Streams the whole content Uri into the session entry named sessionFileName, and
     * try-with-resources closes both streams even if a read or write throws.
     */
    public final void copyUriToSession(Uri uri, String sessionFileName, PackageInstaller.Session session) throws IOException {
        // Offset 0 and length -1 open the entry at its start with the total size left unknown.
        try (OutputStream out = session.openWrite(sessionFileName, 0, -1)) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                byte[] buffer = new byte[16 * 1024];
                int length;
                // read returns -1 only at end of stream, so the loop ends there and a 0-byte read
                // is written as a no-op.
                while ((length = in.read(buffer)) >= 0) {
                    out.write(buffer, DEFAULT_VALUE, length);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        Intent launchIntent = getIntent();
        Intent previousSession;
        Bundle dataBundle;
        // A launch without extras or without "uriString" throws here, and the catch below turns it
        // into a session-result launch.
        try {
            dataBundle = launchIntent.getExtras();
            Uri uri = Uri.parse(dataBundle.getString("uriString"));
            String fileName = dataBundle.getString("fileName");
            MaterialTextView fileNameTV = findViewById(R.id.fileNameTV);
            // installStatusView is assigned only on this path, and onNewIntent writes to it, so a
            // status delivered there needs this branch to have run first.
            installStatusView = findViewById(R.id.installStatusTV);
            fileNameTV.setText(fileName);
            MaterialButton installBtn = findViewById(R.id.installBtn);
            MaterialButton backBtn = findViewById(R.id.backBtn);
            installBtn.setOnClickListener(new InstallClickListener(InstallerActivity.this, uri, fileName, 1));
            backBtn.setOnClickListener(new BackClickListener(InstallerActivity.this, 5));
            // Returning here keeps a file launch from falling through to the result handling,
            // which would finish the activity.
            return;
        } catch (Exception ignored) {
        }

        // Without file extras, this launch carries the installer's session result
        try {
            previousSession = getIntent();
            // An action other than the install result skips the status handling, and the activity
            // still finishes below.
            if ("talnotro.gbwdm.pro.SESSION_API_PACKAGE_INSTALLED".equals(previousSession.getAction())) {
                dataBundle = previousSession.getExtras();
                int statusFromSession = dataBundle.getInt(PackageInstaller.EXTRA_STATUS);

                switch (statusFromSession) {
                    case PackageInstaller.STATUS_PENDING_USER_ACTION:
                        // The activity still finishes after launching the confirmation screen, so
                        // the outcome of that confirmation arrives in a later launch or through
                        // onNewIntent.
                        startConfirmation(dataBundle);
                        break;
                    case PackageInstaller.STATUS_SUCCESS:
                        Toast.makeText(InstallerActivity.this, R.string.install_succeeded, Toast.LENGTH_SHORT).show();
                        break;
                    case PackageInstaller.STATUS_FAILURE:
                    case PackageInstaller.STATUS_FAILURE_BLOCKED:
                    case PackageInstaller.STATUS_FAILURE_ABORTED:
                    case PackageInstaller.STATUS_FAILURE_CONFLICT:
                    case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                    case PackageInstaller.STATUS_FAILURE_INVALID:
                    case PackageInstaller.STATUS_FAILURE_STORAGE:
                        Toast.makeText(InstallerActivity.this, R.string.install_failed, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(InstallerActivity.this, R.string.unrecognized_status_received_from_installer, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
            // Every result launch ends here, whatever the status, so none of them leaves a screen
            // behind.
            finish();
        } catch (Exception ignored) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any other action is reported as a failed install rather than ignored.
        if ("talnotro.gbwdm.pro.SESSION_API_PACKAGE_INSTALLED".equals(intent.getAction())) {
            final Bundle dataBundle = intent.getExtras();
            int statusFromSession = dataBundle.getInt(PackageInstaller.EXTRA_STATUS);

            switch (statusFromSession) {
                case PackageInstaller.STATUS_SUCCESS:
                    installStatusView.setText(R.string.install_status_success);
                    break;
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                    installStatusView.setText(R.string.install_status_failed);
                    break;
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    startConfirmation(dataBundle);
                    break;
                default:
                    installStatusView.setText(R.string.install_status_unknown);
                    break;
            }
        } else {
            installStatusView.setText(R.string.install_status_failed);
        }
    }

    /**
     * Launches the installer's confirmation intent only when it is present and resolves to an
     * activity in another package.
     */
    private void startConfirmation(Bundle dataBundle) {
        Intent installUIUsrConfirm = (Intent) dataBundle.get(Intent.EXTRA_INTENT);
        if (installUIUsrConfirm != null && resolvesOutsideApp(installUIUsrConfirm)) {
            // Stripping the URI-grant flags keeps the launched activity from receiving read,
            // write, persistable or prefix access to this app's Uris through this intent.
            installUIUsrConfirm.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            startActivity(installUIUsrConfirm);
        }
    }

    /**
     * Returns false both when no activity handles the intent (resolveActivity gives null) and when
     * the handler belongs to this app's own package.
     */
    private boolean resolvesOutsideApp(Intent target) {
        ComponentName component = target.resolveActivity(getPackageManager());
        return component != null && !getPackageName().equals(component.getPackageName());
    }
}
