/*
 * A plain AppCompatEditText subtype with no behavior of its own: each constructor only forwards to
 * the superclass, for creation in code or from XML.
 */
package talnotro.gbwdm.pro.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search and find-in-page field of the browser.
 */
public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
