/*
 * Adds nothing to AppCompatEditText: each constructor forwards its arguments to the matching
 * superclass constructor, for creation in code, XML inflation, or inflation with a default style
 * attribute.
 */
package talnotro.gbwdm.pro.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * File name field of the new-task and rename popups.
 */
public class FileNameEditText extends AppCompatEditText {
    public FileNameEditText(Context context) {
        super(context);
    }

    public FileNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileNameEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
