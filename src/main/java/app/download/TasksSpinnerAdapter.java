package app.download;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The choices of the simultaneous-tasks spinner in the downloader settings ("1" to "4").
 */
public final class TasksSpinnerAdapter extends ArrayAdapter<String> {

    public TasksSpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
