/*
 * Builds the settings screen and routes its rows. onCreate inflates the layout, writes the stored
 * search engine's title into searchEngineTV, and registers this activity as click listener of
 * every row id. onClick then turns the clicked id into one of three things: a sub-screen activity,
 * a bottom sheet shown through the fragment manager, or a SearchEngineManager built with registry,
 * searchEngineTV and rootLayout. Any exception thrown while routing becomes a short toast instead
 * of a crash.
 */
package talnotro.gbwdm.pro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import talnotro.gbwdm.pro.R;

import app.dialogs.ClearRecordsDialog;
import app.dialogs.ResetDefaultsSheet;
import app.dialogs.ResetListener;
import app.download.DownloadManager;
import app.download.SearchEngineManager;
import app.download.ThemedActivity;
import app.model.SearchEngineEntry;

/**
 * The browser's settings screen (main menu "Settings"): search engine, the settings sub-screens,
 * bookmarks, history, clearing browsing records, reset to defaults and legal information.
 * ResetDefaultsSheet and its reset handler (ToolbarClickHandler kind 16) use searchEngineTV.
 */
public class SettingsActivity extends ThemedActivity implements View.OnClickListener, ResetListener {

    /**
     * The DownloadManager instance fetched in onCreate; it is handed to SearchEngineManager when
     * the engine row is clicked.
     */
    public DownloadManager registry;
    /** Name of the current search engine; SearchEngineManager and the reset handler update it. */
    public TextView searchEngineTV;
    /**
     * The settings root layout, handed to SearchEngineManager together with registry and
     * searchEngineTV.
     */
    public ViewGroup rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        registry = DownloadManager.getInstance(this);
        rootLayout = findViewById(R.id.settingsRootLL);
        searchEngineTV = findViewById(R.id.searchEngineTV);
        // A failing lookup is swallowed, and a null engine writes nothing, so in both cases
        // searchEngineTV keeps the text it has from the layout.
        try {
            SearchEngineEntry engine = DownloadManager.getSearchEngine(DownloadManager.getSearchEngineId());
            if (engine != null) searchEngineTV.setText(engine.title);
        } catch (Exception ignored) {
        }
        // Each id here must exist in activity_settings: findViewById would return null for a
        // missing one, and the loop below would throw a NullPointerException inside onCreate.
        int[] rows = {R.id.backIB, R.id.searchEngineRL, R.id.securitySettingsTV, R.id.startupAndExitTV,
                R.id.downloaderSettingsTV, R.id.manageBookmarksTV, R.id.manageHistoryTV, R.id.homePagesTV, R.id.searchHistoryTV, R.id.clearRecordsTV, R.id.resetToDefaultsTV,
                R.id.legalInformationTV};
        for (int id : rows) findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Wraps every branch, so a failing startActivity or dialog show ends in the toast below.
        try {
            if (id == R.id.backIB) {
                finish();
            } else if (id == R.id.searchEngineRL) {
                // The manager dialog shows itself; picking an engine updates searchEngineTV.
                new SearchEngineManager(registry, this, searchEngineTV, rootLayout, null, null, this);
            } else if (id == R.id.securitySettingsTV) {
                startActivity(new Intent(this, SecurityActivity.class));
            } else if (id == R.id.startupAndExitTV) {
                startActivity(new Intent(this, StartupAndExitFeatures.class));
            } else if (id == R.id.downloaderSettingsTV) {
                startActivity(new Intent(this, DownloaderSettingsActivity.class));
            } else if (id == R.id.manageBookmarksTV) {
                startActivity(new Intent(this, ManageBookmarks.class));
            } else if (id == R.id.manageHistoryTV) {
                startActivity(new Intent(this, ManageHistory.class));
            } else if (id == R.id.homePagesTV) {
                // This row and the search history row open the same ManageSavedItems screen and
                // differ only in the "type" extra, HOME_PAGES here and SEARCHES there.
                startActivity(new Intent(this, ManageSavedItems.class).putExtra("type", ManageSavedItems.HOME_PAGES));
            } else if (id == R.id.searchHistoryTV) {
                startActivity(new Intent(this, ManageSavedItems.class).putExtra("type", ManageSavedItems.SEARCHES));
            } else if (id == R.id.clearRecordsTV) {
                // The tag names the sheet in the fragment manager, so the shown instance can be
                // looked up by that name later.
                new ClearRecordsDialog().show(getSupportFragmentManager(), "clearRecordsSheet");
            } else if (id == R.id.resetToDefaultsTV) {
                new ResetDefaultsSheet().show(getSupportFragmentManager(), "resetToDefaultsSheet");
            } else if (id == R.id.legalInformationTV) {
                startActivity(new Intent(this, LegalInformation.class));
            }
        } catch (Exception e) {
            android.widget.Toast.makeText(this, R.string.oops_something_went_wrong, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
