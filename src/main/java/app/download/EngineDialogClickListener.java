/*
 * Handles clicks for three unrelated screens, and the kind code decides how the four untyped
 * constructor arguments are cast and used. Kind 0 toggles a media dialog between two layouts; once
 * the second layout is showing, a further click resets the download mode and dismisses the dialog.
 * Kind 1 checks the username and password fields before passing both values to an HTTP auth
 * handler. Any other kind serves a search-engine manager. There, the clicked view's id chooses
 * between opening an add-engine dialog, clearing the URL field and showing a small options popup.
 */
package app.download;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import app.util.StringUtils;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.classes.CustomEditText;
import talnotro.gbwdm.pro.classes.URLEditText;

public final class EngineDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object firstView;
    public final KeyEvent.Callback secondView;
    public final Object thirdView;

    public EngineDialogClickListener(Object owner, Object firstView, KeyEvent.Callback secondView, Object thirdView, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
    }


    @Override
    public final void onClick(View view) {

        int kind = this.kind;
        Object thirdView = this.thirdView;
        KeyEvent.Callback secondView = this.secondView;
        Object firstView = this.firstView;
        Object owner = this.owner;
        switch (kind) {
            case 0 -> {

                BrowserChromeClient this$0 = (BrowserChromeClient) owner;
                LinearLayout $assertsLayout = (LinearLayout) firstView;
                LinearLayout $checksLayout = (LinearLayout) secondView;
                Dialog $mediaDialog = (Dialog) thirdView;
                BrowserFragment tab = this$0.tab;
                // The first click hides the checks layout and reveals the asserts layout. Once
                // that layout is visible, a click calls the static setMode with 0 and dismisses
                // the dialog.
                if ($assertsLayout.getVisibility() == View.GONE) {
                    $checksLayout.setVisibility(View.GONE);
                    $assertsLayout.setVisibility(View.VISIBLE);
                } else {

                    try {
                        DownloadManager manager = tab.host.downloads;
                        byte index = 0;
                        DownloadManager.setMode(index);
                        $mediaDialog.dismiss();
                    } catch (Exception ex) {
                        DownloadManager manager = tab.host.downloads;
                        byte index1 = 0;
                        DownloadManager.setMode(index1);
                        $mediaDialog.dismiss();
                    }

                }
            }

            case 1 -> {
                TextInputEditText $username = (TextInputEditText) owner;
                TextInputEditText $password = (TextInputEditText) firstView;
                AlertDialog $dialog = (AlertDialog) secondView;
                HttpAuthHandler $handler = (HttpAuthHandler) thirdView;
                Editable password;
                Editable username = $username.getText();
                // The username is checked first. If StringUtils.isNotEmpty rejects it, only the
                // username error is set and the password is not examined on that click.
                if (!StringUtils.isNotEmpty(username)) {
                    $username.setError("Enter username");
                } else {
                    password = $password.getText();
                    if (!StringUtils.isNotEmpty(password)) {
                        $password.setError("Enter password");
                    } else {
                        // The dialog is dismissed before the handler receives both values as plain
                        // strings, so a valid submit always closes it.
                        $dialog.dismiss();
                        $handler.proceed(username.toString(), password.toString());
                    }
                }
            }

            default -> {
                SearchEngineManager $holder = (SearchEngineManager) owner;
                SearchEngineAdapter $seAdapter = (SearchEngineAdapter) firstView;
                CustomEditText $urlEditText = (CustomEditText) secondView;
                ImageButton $showMoreIB = (ImageButton) thirdView;

                // One listener instance is attached to several views, so the clicked view's id
                // picks the action. Ids matching none of the three branches do nothing.
                int id = view.getId();
                Object container = $holder.container;
                Object activity = $holder.activity;
                Context context = $holder.context;
                if (id == R.id.fabAddSe) {

                    // Any exception while building or showing the add dialog is swallowed, so that
                    // click may have no visible effect.
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Inflate the custom layout for the dialog
                        LayoutInflater inflater = ((AppCompatActivity) activity).getLayoutInflater();
                        ViewGroup viewGroup = (ViewGroup) container;
                        View dialogView = inflater.inflate(R.layout.popup_add_new_se, viewGroup, false);
                        builder.setView(dialogView);
                        // Create dialog
                        AlertDialog searchEnginesDialog = builder.create();
                        // Initialize views
                        MaterialButton addBtn = dialogView.findViewById(R.id.addBtn);
                        MaterialButton cancelBtn = dialogView.findViewById(R.id.cancelBtn);
                        ImageButton pasteIB = dialogView.findViewById(R.id.pasteIB);
                        URLEditText seNameET = dialogView.findViewById(R.id.seNameET);
                        URLEditText seURLeT = dialogView.findViewById(R.id.seURLeT);
                        MaterialTextView errorTV = dialogView.findViewById(R.id.errorTV);

                        // The editor-action listener and the click listener are built from the
                        // same six objects. The single click listener is shared by both buttons,
                        // the paste button and both text fields.
                        SearchEngineEditorListener editorListener = new SearchEngineEditorListener
                                ($holder, seNameET, seURLeT, $seAdapter, searchEnginesDialog, errorTV);
                        seURLeT.setOnEditorActionListener(editorListener);
                        SearchEngineDialogClickListener clickListener = new SearchEngineDialogClickListener
                                ($holder, seNameET, seURLeT, $seAdapter, searchEnginesDialog, errorTV);
                        cancelBtn.setOnClickListener(clickListener);
                        addBtn.setOnClickListener(clickListener);
                        pasteIB.setOnClickListener(clickListener);
                        seNameET.setOnClickListener(clickListener);
                        seURLeT.setOnClickListener(clickListener);
                        // Hiding the soft keyboard is best effort. A failure or a missing service
                        // is ignored so that the dialog is still configured and shown.
                        try {
                            InputMethodManager imm =
                                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.hideSoftInputFromWindow(addBtn.getWindowToken(), 0);
                        } catch (Exception ignored) {
                        }
                        // The dialog can be closed by a back press or by touching outside it, as
                        // well as through its own buttons.
                        searchEnginesDialog.setCanceledOnTouchOutside(true);
                        searchEnginesDialog.setCancelable(true);
                        // Show the dialog
                        searchEnginesDialog.show();
                    } catch (Exception ignored) {
                    }


                } else if (id == R.id.truncateETIB) {
                    // Clears the URL field in place. A null Editable is skipped rather than
                    // replaced.
                    Editable editable = $urlEditText.getText();
                    if (editable != null) {
                        editable.clear();
                    }

                } else if (id == R.id.showMoreIB) {
                    LayoutInflater inflater = ((AppCompatActivity) activity).getLayoutInflater();
                    ViewGroup viewGroup = (ViewGroup) container;
                    int layout = R.layout.show_more_layout_se;
                    View moreView = inflater.inflate(layout, viewGroup, false);
                    // Shifts the inflated popup content 10 pixels up and 10 pixels left from
                    // whatever translation it already had.
                    float tx = moreView.getTranslationX();
                    moreView.setTranslationX(tx - 10.0F);
                    float ty = moreView.getTranslationY();
                    moreView.setTranslationY(ty - 10.0F);
                    // The popup width is 60% of the container's shorter side. For example, a 1080
                    // by 1920 container gives 0.6 × 1080 = 648 pixels. The height of -2 is
                    // WRAP_CONTENT, and the true argument makes the popup focusable.
                    int width = Math.min(viewGroup.getWidth(), viewGroup.getHeight());
                    double ratio = 0.6;
                    width = (int) (ratio * width);
                    PopupWindow smallPopupWindow = new PopupWindow(moreView, width, -2, true);
                    // The elevation is read as a pixel size from a dimension resource, so it
                    // scales with screen density.
                    float elevation = (float) context.getResources().getDimensionPixelSize(R.dimen.eight);
                    smallPopupWindow.setElevation(elevation);
                    smallPopupWindow.setOutsideTouchable(true);
                    smallPopupWindow.setAnimationStyle(R.style.PopupWindowAnimationStyleSmallPopupWindow);
                    View resetButton = moreView.findViewById(R.id.smResetSesToDefault);
                    // Only the reset button inside the popup gets a listener: an
                    // ActionClickListener2 of kind 6 that holds the manager, the adapter and this
                    // popup.
                    ActionClickListener2 resetListener = new ActionClickListener2($holder, $seAdapter, smallPopupWindow, 6);
                    ((MaterialButton) resetButton).setOnClickListener(resetListener);
                    int gravity = 8388613;
                    // The popup is anchored to the show-more button with zero offsets.
                    smallPopupWindow.showAsDropDown($showMoreIB, 0, 0, gravity);
                }

            }
        }
    }
}
