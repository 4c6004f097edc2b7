package talnotro.gbwdm.pro.activities;

import android.os.Bundle;
import android.widget.ImageButton;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.download.DownloadManager;
import app.download.SettingsCheckedListener;
import app.download.ThemedActivity;
import app.listeners.ClickDispatcher;
import talnotro.gbwdm.pro.R;

/**
 * Startup and exit options: open the home page (startup mode 0) or reopen the last tabs (1), and
 * whether to ask before leaving the browser.
 */
public class StartupAndExitFeatures extends ThemedActivity {

    public static int value;
    public DownloadManager registry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_and_exit);
        registry = DownloadManager.getInstance(this);

        ImageButton backButton = findViewById(R.id.backIB);
        backButton.setOnClickListener(new ClickDispatcher(ClickDispatcher.FINISH_STARTUP_ACTIVITY, this));

        MaterialRadioButton openHomePage = findViewById(R.id.openHomePageRB);
        MaterialRadioButton restoreTabs = findViewById(R.id.restoreTabsRB);
        SwitchMaterial exitPrompt = findViewById(R.id.exitPromptSwitch);

        // The stored state is applied before the listeners are attached, so loading it writes nothing.
        int startupMode = DownloadManager.getStartupMode();
        openHomePage.setChecked(startupMode != 1);
        restoreTabs.setChecked(startupMode == 1);
        exitPrompt.setChecked(DownloadManager.getExitPrompt() == 1);

        openHomePage.setOnCheckedChangeListener(new SettingsCheckedListener(this, registry, 0));
        restoreTabs.setOnCheckedChangeListener(new SettingsCheckedListener(this, registry, 1));
        exitPrompt.setOnCheckedChangeListener(new SettingsCheckedListener(this, registry, 2));
    }
}
