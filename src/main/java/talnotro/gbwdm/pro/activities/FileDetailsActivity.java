package talnotro.gbwdm.pro.activities;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import java.text.DecimalFormat;

import app.download.CopyClickListener;
import app.download.DownloadManager;
import app.download.ThemedActivity;
import app.listeners.ClickDispatcher;
import app.model.DownloadInfo;
import app.util.StringUtils;
import talnotro.gbwdm.pro.R;

/**
 * Properties of one download task. Started from FirstActivity's properties button with the extra
 * "id" (the task id as a String). The two copy buttons go through CopyClickListener (0 file URL,
 * 1 page URL) and the back button through ClickDispatcher type 5, which finishes this screen.
 */
public class FileDetailsActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_details);
        ImageButton backButton = findViewById(R.id.fileDetailsBackIB);
        backButton.setOnClickListener(new ClickDispatcher(ClickDispatcher.GOTO_HOME, this));

        DownloadInfo info;
        try {
            DownloadManager.getInstance(this);
            info = DownloadManager.getTask(Integer.parseInt(getIntent().getStringExtra("id")));
        } catch (Exception e) {
            info = null;
        }
        // A missing or unknown id leaves nothing to show.
        if (info == null) {
            Toast.makeText(this, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        ((TextView) findViewById(R.id.fileNameDetailsTV)).setText(info.fileName);
        // A total of 0 or less means the server sent no size.
        ((TextView) findViewById(R.id.fileSizeDetailsTV)).setText(info.totalSize > 0
                ? StringUtils.formatSize(info.totalSize, decimalFormat) : "-");
        ((TextView) findViewById(R.id.downloadedDetailsTV)).setText(
                StringUtils.formatSize(info.downloadedBytes, decimalFormat) + " (" + info.progress + "%)");
        ((TextView) findViewById(R.id.statusDetailsTV)).setText(statusText(info));
        ((TextView) findViewById(R.id.partsDetailsTV)).setText(String.valueOf(info.partCount));
        ((TextView) findViewById(R.id.resumableDetailsTV)).setText(textOrDash(info.resumeLabel));
        ((TextView) findViewById(R.id.mimeTypeDetailsTV)).setText(textOrDash(info.mimeType));
        ((TextView) findViewById(R.id.errorDetailsTV)).setText(textOrDash(info.errorName));
        ((TextView) findViewById(R.id.fileUrlDetailsTV)).setText(textOrDash(info.url));
        ((TextView) findViewById(R.id.pageUrlDetailsTV)).setText(textOrDash(info.pageUrl));
        ((TextView) findViewById(R.id.folderDetailsTV)).setText(textOrDash(info.uri));

        MaterialButton copyFileUrlButton = findViewById(R.id.copyFileUrlBtn);
        MaterialButton copyPageUrlButton = findViewById(R.id.copyPageUrlBtn);
        copyFileUrlButton.setOnClickListener(new CopyClickListener(this, info, 0));
        copyPageUrlButton.setOnClickListener(new CopyClickListener(this, info, 1));
    }

    /** The status column's text, or the list's label for it when the task is complete. */
    private static String statusText(DownloadInfo info) {
        switch (info.status) {
            case 1:
            case 3:
                return "Queued";
            case 2:
                return "Downloading";
            case 4:
                return "Paused";
            case 5:
                return "Error";
            case 6:
                return "Waiting for network";
            case 7:
                return "Complete";
            default:
                return textOrDash(info.timeLeft);
        }
    }

    private static String textOrDash(String text) {
        return StringUtils.isNotEmpty(text) ? text : "-";
    }
}
