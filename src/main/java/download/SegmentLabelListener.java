/*
 * Maps each whole step of the new-task popup's slider to a segment count and writes it as the
 * label text on every value change, whether the user or code moved the slider.
 */
package download;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

/**
 * Shows the segment count for the new-task popup's slider position: 0→1, 1→2, 2→4, 3→6, 4→8,
 * 5→16, 6→32. Unlike the settings slider, nothing is stored.
 */
public final class SegmentLabelListener implements Slider.OnChangeListener {
    public final TextView label;
    public final int mode;

    public SegmentLabelListener(TextView label, int mode) {
        this.label = label;
        this.mode = mode;
    }

    @Override
    public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
        // The cast truncates the float, so 5.0 becomes case 5 and shows 16, while a value outside
        // 0 to 6 matches no case and leaves the old label in place.
        switch ((int) value) {
            case 0:
                label.setText(String.valueOf(1));
                break;
            case 1:
                label.setText(String.valueOf(2));
                break;
            case 2:
                label.setText(String.valueOf(4));
                break;
            case 3:
                label.setText(String.valueOf(6));
                break;
            case 4:
                label.setText(String.valueOf(8));
                break;
            case 5:
                label.setText(String.valueOf(16));
                break;
            case 6:
                label.setText(String.valueOf(32));
                break;
        }
    }
}
