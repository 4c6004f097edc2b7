/*
 * Resets a download form whenever its text input changes: if the toggle button or the placeholder
 * text is showing, both are hidden and the download button's label goes back to the plain download
 * string. Only onTextChanged does work; the before and after hooks are empty.
 */
package app.download;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import talnotro.gbwdm.pro.R;

public final class DownloadButtonWatcher implements TextWatcher {
    public final Object owner;
    public final MaterialButton toggleButton;
    public final TextView placeholderView;
    public final MaterialButton downloadButton;
    public final int mode;

    public DownloadButtonWatcher(Object owner, MaterialButton toggleIcon, TextView placeholderText, MaterialButton downloadBtn, int mode) {
        this.owner = owner;
        this.toggleButton = toggleIcon;
        this.placeholderView = placeholderText;
        this.downloadButton = downloadBtn;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        MaterialButton download;

        // Mode 0 treats the placeholder as a MaterialTextView, so it throws ClassCastException if
        // another kind of TextView was passed; otherwise both paths do the same.
        switch (this.mode) {
            case 0:
                View view = toggleButton;
                // Once both views are gone this check fails, so later keystrokes change nothing.
                if (view.getVisibility() == View.VISIBLE
                    || ((MaterialTextView) placeholderView).getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                    download = downloadButton;
                    download.setText(R.string.download);
                    ((MaterialTextView) placeholderView).setVisibility(View.GONE);
                }
                return;
            default:
                if (toggleButton.getVisibility() == View.VISIBLE
                    || placeholderView.getVisibility() == View.VISIBLE) {
                    toggleButton.setVisibility(View.GONE);
                    downloadButton.setText(R.string.download);
                    placeholderView.setVisibility(View.GONE);
                }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
