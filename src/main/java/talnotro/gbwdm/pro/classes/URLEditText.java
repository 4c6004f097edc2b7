/*
 * Turns a submit gesture into calls on every registered UrlSubmitCallback. onEditorAction lets the
 * framework handle the IME action first and then submits. onKeyUp catches a hardware Enter when no
 * IME action is configured. Both paths go through submit.
 */
package talnotro.gbwdm.pro.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

import app.callbacks.UrlSubmitCallback;

/**
 * Address field. Pressing the keyboard action (or Enter) runs every registered submit callback.
 */
public class URLEditText extends AppCompatEditText {
    public final ArrayList<UrlSubmitCallback> listeners = new ArrayList<>();

    public URLEditText(Context context) {
        super(context);
    }

    public URLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public URLEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        submit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only consumes Enter when the IME options name no action; with an action set, the key
        // goes to the superclass unchanged.
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                && (getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_UNSPECIFIED) {
            submit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void submit() {
        // Iterates over a copy, so a callback can add or remove listeners during submit without a
        // ConcurrentModificationException.
        for (UrlSubmitCallback listener : new ArrayList<>(listeners)) {
            listener.onSubmit();
        }
    }
}
