/*
 * Serves two sliders, chosen by kind. Kind 0 shows the segment count for the slider index and
 * saves the index to the preferences table. Any other kind shows the value and applies it as the
 * web view's text zoom. What target and callback must hold depends on kind.
 */
package app.download;

import android.content.ContentValues;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.google.android.material.textview.MaterialTextView;

import com.google.android.material.slider.Slider;

public final class SliderChangeListener implements Slider.OnChangeListener {
    public final int kind;
    /**
     * A TextView for kind 0 and a WebSettings otherwise. The cast fails if the pairing is wrong.
     */
    public final Object target;
    /**
     * Read only in the default branch, where it must be a MaterialTextView used as the zoom label.
     */
    public final KeyEvent.Callback callback;

    public SliderChangeListener(KeyEvent.Callback arg, Object target, int kind) {
        this.kind = kind;
        this.callback = arg;
        this.target = target;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        Object o = this.callback;
        switch (kind) {
            case 0: {
                TextView textView = (TextView) this.target;
                // The float is truncated to an index. For example, 3.0 becomes 3, and "6" is
                // displayed.
                int val = (int) value;
                // slider index -> segment count shown to the user
                switch (val) {
                    case 0:
                        textView.setText(String.valueOf(1));
                        break;
                    case 1:
                        textView.setText(String.valueOf(2));
                        break;
                    case 2:
                        textView.setText(String.valueOf(4));
                        break;
                    case 3:
                        textView.setText(String.valueOf(6));
                        break;
                    case 4:
                        textView.setText(String.valueOf(8));
                        break;
                    case 5:
                        textView.setText(String.valueOf(16));
                        break;
                    case 6:
                        textView.setText(String.valueOf(32));
                        break;
                    default:
                        break;
                }
                ContentValues values = new ContentValues();
                // The index is saved, not the displayed count: index 5 stores 5 while "16" is
                // shown. An index above 6 leaves the label unchanged but is still written to row
                // upId 1.
                values.put("uDefaultSegments", Integer.valueOf(val));
                DownloadManager.database.update("userPreferencesTBL", values, "upId=?", new String[]{String.valueOf(1)});
                return;
            }
            default: {
                TextView textView = (MaterialTextView) o;
                WebSettings settings = (WebSettings) this.target;
                // Used directly as a percentage. For example, 120 sets the text zoom to 120
                // percent and shows "120". fromUser is ignored here and in kind 0.
                int zoom = (int) value;
                textView.setText(String.valueOf(zoom));
                settings.setTextZoom(zoom);
                return;
            }
        }
    }
}
