/*
 * Shows the stored privacy and site settings as switches and radio buttons. The ad-blocker state
 * comes from AdblockUtils and every other value from DownloadManager's static getters. Each
 * control then gets a SettingsToggleListener with its own index from 0 to 8, and that listener
 * writes a change back. The back, cookies-info and reset buttons share one ClickDispatcher built
 * with the same argument for all three.
 */
package talnotro.gbwdm.pro.activities;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.download.AdblockUtils;
import app.download.DownloadManager;
import app.download.SettingsToggleListener;
import app.download.ThemedActivity;
import app.listeners.ClickDispatcher;
import talnotro.gbwdm.pro.R;

/**
 * Site settings and privacy: saved searches, sites in history, JavaScript, the ad blocker, cookies
 * (siteSettingsTBL sCookies: 0 block all, 1 allow all, 2 block third-party) and location (sLocation:
 * 1 sites may ask, 0 never). Each switch writes at once through SettingsToggleListener.
 */
public class SecurityActivity extends ThemedActivity {

    /**
     * Obtained in onCreate, although the settings reads below use static getters.
     */
    public DownloadManager registry;

    /** A short message; {@code longer} keeps it on screen longer. */
    public void showMessage(int message, boolean longer) {
        // Takes a string resource id; longer picks the long toast duration.
        Toast.makeText(this, message, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        registry = DownloadManager.getInstance(this);

        ImageButton backButton = findViewById(R.id.backIB);
        ImageButton cookiesInfoButton = findViewById(R.id.cookiesInfoIB);
        MaterialButton resetButton = findViewById(R.id.resetSiteSettingsBtn);
        // One dispatcher instance serves all three buttons, built with OPEN_COOKIE_SHEET whichever
        // button is pressed.
        ClickDispatcher clickDispatcher = new ClickDispatcher(ClickDispatcher.OPEN_COOKIE_SHEET, this);
        backButton.setOnClickListener(clickDispatcher);
        cookiesInfoButton.setOnClickListener(clickDispatcher);
        resetButton.setOnClickListener(clickDispatcher);

        SwitchMaterial saveSearchHistory = findViewById(R.id.saveSearchHistorySwitch);
        SwitchMaterial saveSitesInHistory = findViewById(R.id.saveSitesInHistorySwitch);
        SwitchMaterial javaScript = findViewById(R.id.javaScriptSwitch);
        SwitchMaterial adBlocker = findViewById(R.id.adBlockerSwitch);
        MaterialRadioButton blockAllCookies = findViewById(R.id.blockAllCookiesRB);
        MaterialRadioButton allowAllCookies = findViewById(R.id.allowAllCookiesRB);
        MaterialRadioButton blockThirdPartyCookies = findViewById(R.id.blockThirdPartyCookiesRB);
        MaterialRadioButton allowLocation = findViewById(R.id.allowLocationRB);
        MaterialRadioButton denyLocation = findViewById(R.id.denyLocationRB);

        // The stored state is applied before the listeners are attached, so loading it writes nothing.
        saveSearchHistory.setChecked(DownloadManager.getSearchHistoryEnabled() == 1);
        saveSitesInHistory.setChecked(DownloadManager.getSaveSitesInHistory() == 1);
        javaScript.setChecked(DownloadManager.getJavaScriptSetting() == 1);
        // The ad blocker's state is read from AdblockUtils, not from DownloadManager.
        adBlocker.setChecked(AdblockUtils.isAdblockEnabled(this));
        int cookies = DownloadManager.getCookieSetting();
        // A stored cookie value outside 0 to 2 leaves all three cookie buttons unchecked.
        blockAllCookies.setChecked(cookies == 0);
        allowAllCookies.setChecked(cookies == 1);
        blockThirdPartyCookies.setChecked(cookies == 2);
        int location = DownloadManager.getLocationSetting();
        // Any location value other than 1 shows as deny, so exactly one of the two is checked.
        allowLocation.setChecked(location == 1);
        denyLocation.setChecked(location != 1);

        // Indexes 0 to 3 are the switches in screen order, 4 to 6 the cookie buttons and 7 and 8
        // the location buttons.
        saveSearchHistory.setOnCheckedChangeListener(new SettingsToggleListener(this, 0));
        saveSitesInHistory.setOnCheckedChangeListener(new SettingsToggleListener(this, 1));
        javaScript.setOnCheckedChangeListener(new SettingsToggleListener(this, 2));
        adBlocker.setOnCheckedChangeListener(new SettingsToggleListener(this, 3));
        blockAllCookies.setOnCheckedChangeListener(new SettingsToggleListener(this, 4));
        allowAllCookies.setOnCheckedChangeListener(new SettingsToggleListener(this, 5));
        blockThirdPartyCookies.setOnCheckedChangeListener(new SettingsToggleListener(this, 6));
        allowLocation.setOnCheckedChangeListener(new SettingsToggleListener(this, 7));
        denyLocation.setOnCheckedChangeListener(new SettingsToggleListener(this, 8));
    }
}
