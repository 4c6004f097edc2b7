/*
 * Reads the ad blocker's on state and its allowed-site list from the ad block library, shows them,
 * and writes each change back. The in-memory sites list is the one copy the list view shows: every
 * add or tap-to-remove edits it, then saveSites stores it in the library's settings storage, hands
 * it to a running engine and refreshes the view. Toggling the switch calls the enable or disable
 * helper at once.
 */
package talnotro.gbwdm.pro.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.adblockplus.AdblockEngine;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;

import java.util.ArrayList;
import java.util.Locale;

import app.download.AdblockUtils;
import app.download.ThemedActivity;
import talnotro.gbwdm.pro.R;

/**
 * "Manage filters": turns the ad blocker on or off and keeps the list of sites where ads are
 * allowed (tap a site to remove it).
 */
public class AdBlockSettings extends ThemedActivity {
    private final ArrayList<String> sites = new ArrayList<>();
    private ArrayAdapter<String> sitesAdapter;

    public static void turnOn(Context context) {
        AdblockUtils.enableAdblock(context);
    }

    public static void turnOff(Context context) {
        AdblockUtils.disableAdblock(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is set up here, before its storage and provider are read further down.
        AdblockHelper.get().init(this);
        setContentView(R.layout.activity_ad_block_settings);
        final SwitchMaterial adBlockSwitch = findViewById(R.id.adBlockSwitch);
        final EditText siteField = findViewById(R.id.allowlistET);
        final MaterialButton addButton = findViewById(R.id.allowlistAddBtn);
        final ListView siteList = findViewById(R.id.allowlistLV);

        adBlockSwitch.setChecked(AdblockUtils.isAdblockEnabled(this));
        // The listener is attached after setChecked, so showing the stored state does not itself
        // switch the blocker on or off.
        adBlockSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (checked) turnOn(this);
            else turnOff(this);
        });

        sites.addAll(loadSettings().getAllowlistedDomains());
        sitesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sites);
        siteList.setAdapter(sitesAdapter);
        // The adapter wraps the sites list itself, so the tapped position is the index to remove.
        siteList.setOnItemClickListener((parent, view, position, id) -> {
            sites.remove(position);
            saveSites();
        });
        addButton.setOnClickListener(v -> {
            String site = siteField.getText().toString().trim().toLowerCase(Locale.ROOT);
            if (site.contains("://")) site = site.substring(site.indexOf("://") + 3);
            if (site.contains("/")) site = site.substring(0, site.indexOf('/'));
            // Blank input and a site already in the list are dropped without saving.
            if (site.isEmpty() || sites.contains(site)) return;
            sites.add(site);
            siteField.setText("");
            saveSites();
        });
    }

    private AdblockSettings loadSettings() {
        AdblockSettings settings = AdblockHelper.get().getStorage().load();
        // With nothing stored yet, the library's default settings are the starting point.
        return settings != null ? settings : AdblockSettingsStorage.getDefaultSettings(this);
    }

    private void saveSites() {
        final AdblockSettings settings = loadSettings();
        settings.setAllowlistedDomains(new ArrayList<>(sites));
        AdblockHelper.get().getStorage().save(settings);
        final AdblockEngine engine = AdblockHelper.get().getProvider().getEngine();
        // With no engine yet, only the stored settings carry the new list.
        if (engine != null) engine.setAllowlistedDomains(sites);
        sitesAdapter.notifyDataSetChanged();
    }
}
