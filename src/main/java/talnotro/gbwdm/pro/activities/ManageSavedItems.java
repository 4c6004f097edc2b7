package talnotro.gbwdm.pro.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.MultiListAdapter;
import app.download.ThemedActivity;
import talnotro.gbwdm.pro.R;

/**
 * Settings > Home page / Search history: the list MultiListAdapter keeps for its type extra "type"
 * (1: the saved home pages, a radio to choose one and delete; 2: the saved searches, delete).
 */
public class ManageSavedItems extends ThemedActivity {
    public static final int HOME_PAGES = 1, SEARCHES = 2;

    public MultiListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_saved_items);
        int type = getIntent().getIntExtra("type", HOME_PAGES) == SEARCHES ? SEARCHES : HOME_PAGES;
        ((TextView) findViewById(R.id.savedItemsTitleTV)).setText(type == SEARCHES ? R.string.clear_search_history : R.string.home_page);
        RecyclerView list = findViewById(R.id.savedItemsRV);
        adapter = new MultiListAdapter(this, this, type);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        if (type == SEARCHES) adapter.loadSearchHistory();
        else adapter.loadHomePages();
        findViewById(R.id.backIB).setOnClickListener(v -> finish());
    }
}
