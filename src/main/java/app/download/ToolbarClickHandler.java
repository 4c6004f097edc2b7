/*
 * Routes clicks from many unrelated screens through one View.OnClickListener. The constructor
 * stores a kind code and two untyped references, host and extra, and onClick switches on kind,
 * casting both to whatever that branch expects. Kinds 0 to 7 are handled inline, kinds 8 to 17 go
 * to private helpers, and any other kind reaches the rate-dialog handler. Many branches read and
 * write the static DownloadManager database and settings, and the browser branches act on the
 * BrowserController's currentPage. Each kind must be paired with a host and extra of the matching
 * types, because a mismatch only shows up as a ClassCastException when the view is clicked.
 */
package app.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.FirstActivity;
import talnotro.gbwdm.pro.activities.MainActivity;
import talnotro.gbwdm.pro.activities.SecurityActivity;
import talnotro.gbwdm.pro.activities.SettingsActivity;
import talnotro.gbwdm.pro.classes.CustomEditText;

import app.model.BookmarkEntry;
import app.model.QuickLinkEntry;
import app.dialogs.BlockedDialog;
import app.dialogs.FileChooserSheet;
import app.dialogs.MessageSheet;
import app.dialogs.PrivacyPolicyDialog;
import app.dialogs.RateUsDialog;
import app.dialogs.ResetDefaultsSheet;
import app.dialogs.ResetSiteSettingsSheet;
import app.dialogs.ShieldInfoDialog;
import app.dialogs.ShieldInfoSheet;
import app.dialogs.TextScaleSheet;
import app.dialogs.ThemesSheet;
import app.drawable.LetterIconDrawable;
import app.model.BrowserSettings;
import app.model.HomePageEntry;
import app.storage.documents.DispatchTask;
import app.util.StringUtils;

import com.journeyapps.barcodescanner.ScanOptions;

import java.io.File;
import java.net.URL;
import java.util.Date;

/**
 * All three fields are final and set only in the constructor, so each listener instance keeps one
 * fixed behaviour for its whole lifetime.
 */
public final class ToolbarClickHandler implements View.OnClickListener {
   /**
    * Selects the branch in onClick. Values 0 to 17 each have their own case, and any other value,
    * negatives included, reaches handleRateClick.
    */
   public final int kind;
   /**
    * Its type depends on kind. It is a list view holder for kinds 0 and 5 to 7, a MenuViewHolder
    * for kinds 8 and 9, a MainActivity for kinds 3 and 4, and a FirstActivity, SecurityActivity or
    * SettingsActivity for kinds 1, 15 and 16.
    */
   public final Object host;
   /**
    * Its type also depends on kind. For kinds 1 to 4, 10, 13, 15 and 16 it is the dialog or sheet
    * to dismiss. For the list popups it is the parent view, and elsewhere it is a button, text
    * field, permission request or Context.
    */
   public final Object extra;

   /**
    * The parameter order is host, kind, extra, which differs from the field order. No argument is
    * checked here, so a wrong type only fails once onClick casts it.
    */
   public ToolbarClickHandler(Object host, int kind, Object extra) {
      this.kind = kind;
      this.host = host;
      this.extra = extra;
   }

   /**
    * Kind 9. The host is a MenuViewHolder whose owner is the BrowserController, and extra is the menu button
    * whose text and icon show the bookmark or mode state.
    */
   private final void handlePageActionClick(View view) {
      MenuViewHolder holder = (MenuViewHolder) this.host;
      MaterialButton button = (MaterialButton) this.extra;
      BrowserController owner = (BrowserController) holder.owner;
      // The branch is chosen by the clicked view's id, so one instance can serve several menu
      // buttons. An id that matches no branch does nothing and leaves the sheet open.
      int id = view.getId();

      if (id == R.id.printBtn) {
         // The menu sheet is dismissed before printing starts, whether or not printing then
         // succeeds.
         owner.menuSheet.dismiss();
         try {
            // A null PrintManager falls through to the error toast below. Any exception, for
            // example from a null currentPage or from building the adapter, ends up in the catch
            // and shows the same toast.
            PrintManager printManager = (PrintManager) owner.context.getSystemService("print");
            // The job name is the app name followed by " Document". The same string labels both
            // the adapter and the print job.
            String jobName = owner.context.getString(R.string.app_name) + " Document";
            PrintDocumentAdapter adapter = owner.currentPage.webView.createPrintDocumentAdapter(jobName);
            if (printManager != null) {
               // Default PrintAttributes leave paper size and layout to the system print dialog.
               printManager.print(jobName, adapter, new PrintAttributes.Builder().build());
               return;
            }
            Toast.makeText(owner.context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
         } catch (Exception ex) {
            Toast.makeText(owner.context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
         }
      } else if (id == R.id.copyLinkBtn) {
         BrowserController state = owner;
         // A null or empty URL shows the not-found toast instead of copying anything.
         if (!TextUtils.isEmpty(owner.currentPage.currentUrl)) {
            ClipboardManager clipboard = (ClipboardManager) owner.context.getSystemService("clipboard");
            ClipData data = ClipData.newPlainText("URL", owner.currentPage.currentUrl);
            if (clipboard != null) {
               clipboard.setPrimaryClip(data);
            }
            state.showToast(R.string.copied_to_clipboard);
         } else {
            state.showToast(R.string.oops_unable_to_find_url);
         }
      } else if (id == R.id.bookmarkThisBtn) {
         // URLs that StringUtils.isWebUrl rejects return silently, leaving the button and the
         // sheet unchanged.
         if (!StringUtils.isWebUrl(owner.currentPage.currentUrl)) {
            return;
         }
         BrowserFragment page = owner.currentPage;
         // The button works as a toggle. An unbookmarked URL is added, and a URL that is already
         // bookmarked is removed.
         boolean bookmarked = DownloadManager.isBookmarked(page.currentUrl);
         Context context = owner.context;
         if (!bookmarked) {
            BookmarkEntry entry = new BookmarkEntry();
            String title = page.webView.getTitle();
            // The title falls back from the page title to the URL host and then to the literal "No
            // title". For example, an untitled page gets its host name, and a malformed URL throws
            // inside the try and ends at "No title".
            if (!TextUtils.isEmpty(title)) {
               entry.title = title;
            } else {
               try {
                  String urlHost = new URL(owner.currentPage.currentUrl).getHost();
                  if (!TextUtils.isEmpty(urlHost)) {
                     entry.title = urlHost;
                  } else {
                     entry.title = "No title";
                  }
               } catch (Exception ex) {
                  entry.title = "No title";
               }
            }
            BrowserController state = owner;
            // The icon path keys on the raw page title, not on the fallback title chosen above. An
            // untitled page therefore gets defaultIconPath even when its entry title came from the
            // host. With iconDir "/x/" and title "News" the path is "/x/News", with no separator
            // added.
            entry.iconPath = !TextUtils.isEmpty(title)
                  ? state.iconDir + title
                  : state.defaultIconPath;
            entry.url = page.currentUrl;
            // The write is started rather than run inline, and the button text and icon change
            // right after it starts, without waiting for it to finish.
            new HistoryWriteTask(holder, entry).start();
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.bookmarked_icon);
            button.setText(R.string.bookmarked);
            button.setIcon(icon);
            return;
         }

         // Removal path. It relies on isBookmarked having matched this URL, so a row should exist.
         // The id is looked up by exact URL, and if several rows match, only the first row's id is
         // used.
         Cursor cursor = DownloadManager.database.query("bookmarkTBL", new String[]{"bId"}, "bItemURL=?",
               new String[]{String.valueOf(page.currentUrl)}, null, null, null, null);
         cursor.moveToFirst();
         int bookmarkId = cursor.getInt(cursor.getColumnIndexOrThrow("bId"));
         cursor.close();
         // The full entry is loaded before deleting, so DispatchTask with kind 9 receives the
         // bookmark's data while deleteBookmark removes the row by its id.
         BookmarkEntry entry = DownloadManager.getBookmark(bookmarkId);
         new Thread(new DispatchTask(holder, 9, entry)).start();
         DownloadManager.deleteBookmark((Integer) entry.id);
         Drawable icon = ContextCompat.getDrawable(context, R.drawable.bookmark_this_icon);
         button.setText(R.string.bookmark_this);
         button.setIcon(icon);
         Toast.makeText(context, "Bookmark removed", Toast.LENGTH_SHORT).show();
      } else if (id == R.id.addToQuickLinkBtn) {
         if (!StringUtils.isWebUrl(owner.currentPage.currentUrl)) {
            return;
         }
         BrowserFragment page = owner.currentPage;
         // Speed dials are deduplicated by exact URL. If a matching row already exists, a toast is
         // shown and nothing is added.
         Cursor cursor = DownloadManager.database.query("quickLinksTBL", new String[]{"qLId"}, "qLItemURL=?",
               new String[]{page.currentUrl}, null, null, null, null);
         boolean exists = cursor.moveToFirst();
         cursor.close();
         BrowserController state = owner;
         if (exists) {
            state.showToast(R.string.speed_dial_already_present);
            return;
         }
         QuickLinkEntry link = new QuickLinkEntry();
         String title = page.webView.getTitle();
         if (!TextUtils.isEmpty(title)) {
            link.title = title;
         } else {
            try {
               String urlHost = new URL(owner.currentPage.currentUrl).getHost();
               if (!TextUtils.isEmpty(urlHost)) {
                  link.title = urlHost;
               } else {
                  link.title = "No title";
               }
            } catch (Exception ex) {
               link.title = "No title";
            }
         }
         // Same icon rule as for bookmarks: the path uses the raw page title, and defaultIconPath
         // is used when the page has no title.
         link.iconPath = !TextUtils.isEmpty(title)
               ? state.iconDir + title
               : state.defaultIconPath;
         link.url = page.currentUrl;
         // The new link goes one past the current count. For example, with 4 items in the adapter,
         // visiblePosition becomes 5.
         link.visiblePosition = page.quickLinksAdapter.getItemCount() + 1;
         new HistoryWriteTask(holder, link).start();
         Toast.makeText(owner.context, "Speed dial added", Toast.LENGTH_SHORT).show();
      } else if (id == R.id.setAsHPBtn) {
         if (!StringUtils.isWebUrl(owner.currentPage.currentUrl)) {
            return;
         }
         BrowserFragment page = owner.currentPage;
         Cursor cursor = DownloadManager.database.query("homePagesTBL", new String[]{"hPId"}, "hPItemURL=?",
               new String[]{page.currentUrl}, null, null, null, null);
         boolean exists = cursor.moveToFirst();
         cursor.close();
         // A URL already stored as a home-page row is simply marked as the home page. A new URL is
         // only inserted through HistoryWriteTask in the else branch.
         if (exists) {
            DownloadManager.setHomePage(page.currentUrl);
         } else {
            HomePageEntry entry = new HomePageEntry();
            String title = page.webView.getTitle();
            if (!TextUtils.isEmpty(title)) {
               entry.title = title;
            } else {
               try {
                  String urlHost = new URL(owner.currentPage.currentUrl).getHost();
                  if (!TextUtils.isEmpty(urlHost)) {
                     entry.title = urlHost;
                  } else {
                     entry.title = "No title";
                  }
               } catch (Exception ex) {
                  entry.title = "No title";
               }
            }
            BrowserController state = owner;
            entry.iconPath = !TextUtils.isEmpty(title)
                  ? state.iconDir + title
                  : state.defaultIconPath;
            entry.url = page.currentUrl;
            new HistoryWriteTask(holder, entry).start();
         }
         // "Success!" is shown on both paths, and on the insert path it is shown as soon as the
         // write has been started.
         Toast.makeText(owner.context, "Success!", Toast.LENGTH_SHORT).show();
      } else if (id == R.id.shareBtn) {
         // Non-web URLs do nothing and keep the menu open, because the dismiss sits inside this
         // check.
         if (StringUtils.isWebUrl(owner.currentPage.currentUrl)) {
            owner.menuSheet.dismiss();
            try {
               // ACTION_SEND carries the URL as plain text and is wrapped in a chooser. If
               // starting it throws, a toast is shown instead.
               Intent intent = new Intent("android.intent.action.SEND");
               intent.setTypeAndNormalize("text/plain");
               intent.putExtra("android.intent.extra.TEXT", owner.currentPage.currentUrl);
               owner.activity.startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Exception ex) {
               owner.showToast(R.string.no_app_found_to_open_this_file);
            }
         }
      } else if (id == R.id.findInPageBtn) {
         owner.menuSheet.dismiss();
         BrowserFragment page = owner.currentPage;
         try {
            // The finally shows the box even if wiring the listeners fails after inflation. If
            // inflation itself fails, anchorView and findBox stay null, the finally throws, and
            // the outer catch swallows that exception.
            try {
               // The find box is inflated lazily on first use
               if (page.findBox == null) {
                  // Once this block has run, findBox is no longer null, which keeps the stub from
                  // being inflated a second time.
                  page.anchorView = page.findBoxStub.inflate();
                  page.findBox = (RelativeLayout) page.anchorView.findViewById(R.id.findBoxRL);
                  CustomEditText findText = (CustomEditText) page.findBox.findViewById(R.id.findEditTextFBLL);
                  TextView countView = (TextView) page.findBox.findViewById(R.id.occurrenceCountTV);
                  ImageButton upButton = (ImageButton) page.findBox.findViewById(R.id.findAboveIBFB);
                  ImageButton downButton = (ImageButton) page.findBox.findViewById(R.id.findBelowIBFB);
                  View closeButton = (ImageButton) page.findBox.findViewById(R.id.closeIBFB);
                  // The count label reads "0/0" until a search updates it.
                  countView.setText("0/0");
                  // The editor action listener, the text watcher and the close button all share
                  // the same field and labels. The close button uses kind 11, which clears the
                  // text and hides the box.
                  findText.setOnEditorActionListener(new EditorActionListener(page, findText, countView, upButton, downButton, 0));
                  findText.addTextChangedListener(new FindTextWatcher(page, findText, countView, upButton, downButton));
                  closeButton.setOnClickListener(new ToolbarClickHandler(page, 11, findText));
               }
            } finally {
               // bringToFront raises the anchor above its siblings within its parent before the
               // box is made visible.
               page.anchorView.bringToFront();
               page.findBox.setVisibility(View.VISIBLE);
            }
         } catch (Exception ignored) {
         }
      } else if (id == R.id.textScaleBtn) {
         owner.menuSheet.dismiss();
         try {
            // Showing the sheet can throw, for example after the activity's state has been saved.
            // Such failures are ignored.
            new TextScaleSheet().show(owner.activity.getSupportFragmentManager(), "textScalingSheet");
         } catch (Exception ignored) {
         }
      }
   }

   /**
    * Kind 8 handles the main-menu buttons. Host and extra are read as in kind 9, but the button is
    * only used by the web-mode toggle.
    */
   private final void handleMenuClick(View view) {
      MenuViewHolder holder = (MenuViewHolder) this.host;
      MaterialButton button = (MaterialButton) this.extra;
      BrowserController owner = (BrowserController) holder.owner;
      int id = view.getId();
      if (id == R.id.downloadsBtn) {
         owner.menuSheet.dismiss();
         // Downloads open as a separate FirstActivity started from the browser activity.
         owner.activity.startActivity(new Intent(owner.context, FirstActivity.class));
      } else if (id == R.id.bookmarksBtn) {
         owner.menuSheet.dismiss();
         // BookmarksScreen and HistoryScreen are constructed for their side effects, and the
         // instances are not kept here.
         new BookmarksScreen(owner.context, owner.rootLayout, owner, owner.activity);
      } else if (id == R.id.historyBtn) {
         owner.menuSheet.dismiss();
         new HistoryScreen(owner.context, owner.activity, owner.downloads, owner.rootLayout, owner);
      } else if (id == R.id.themesBtn) {
         owner.menuSheet.dismiss();
         try {
            new ThemesSheet().show(owner.activity.getSupportFragmentManager(), "themesSheet");
         } catch (Exception ignored) {
         }
      } else if (id == R.id.qrCodeScannerBtn) {
         owner.menuSheet.dismiss();
         try {
            // If launching the scanner throws, a toast is shown instead.
            owner.activity.qrScanLauncher.launch(new ScanOptions());
         } catch (Exception ex) {
            owner.showToast(R.string.unable_to_find_contents);
         }
      } else if (id == R.id.webModeBtn) {
         BrowserFragment page = owner.currentPage;
         if (page != null) {
            // Home pages only switch the user agent; other pages are reloaded with it
            toggleWebMode(owner, button, !page.isHomepage);
         }
      } else if (id == R.id.closeBtn) {
         // When carousel.isNotBusy() returns false, the click is ignored and the menu stays open.
         if (!owner.carousel.isNotBusy()) {
            return;
         }
         owner.menuSheet.dismiss();
         BrowserFragment page = owner.currentPage;
         if (page != null) {
            // With a current page, its card slides up by the toolbar height over 175 ms, and
            // ViewTeardownRunnable with kind 0 runs when the animation ends.
            page.itemView.animate().translationY(-owner.toolbarHeight).withEndAction(new ViewTeardownRunnable(holder, 0))
                  .setDuration(175L).start();
            return;
         }
         BrowserController state = owner;
         // Without a current page, every bound tab is closed. Holding the controller's lock keeps
         // tabs and tabStates stable against any other code that synchronizes on the same
         // controller.
         synchronized (state) {
            // Zero tabs means nothing happens. For example, with four tabs and tabStates [A, null,
            // C, null], last steps from 3 to 2. A is animated out, index 1 is skipped, and C is
            // passed to BrowserFragment.u.
            int size = state.tabs.size();
            if (size > 0) {
               int last = size - 1;
               // tabStates holds each tab's BrowserFragment once its card was bound; cards never
               // shown hold null and have no page to slide, so the last bound one finishes.
               while (last > 0 && state.tabStates.get(last) == null) {
                  last--;
               }
               try {
                  for (int i = 0; i < last; i++) {
                     BrowserFragment closing = (BrowserFragment) state.tabStates.get(i);
                     if (closing == null) {
                        continue;
                     }
                     BrowserController closingState = closing.host;
                     // isClosingAll is set on each page's own controller before its animation
                     // starts, so it is already true when BrowserTaskRunnable with kind 6 runs at
                     // the end.
                     closingState.isClosingAll = true;
                     closing.itemView.animate().translationY(-closingState.toolbarHeight)
                           .withEndAction(new BrowserTaskRunnable(closing, 6)).setDuration(175L).start();
                  }
               } finally {
                  // The finally hands the last bound tab to BrowserFragment.u even if an earlier
                  // animation call throws.
                  BrowserFragment.u((BrowserFragment) state.tabStates.get(last));
               }
            }
         }
      } else if (id == R.id.shieldBtn) {
         owner.menuSheet.dismiss();
         BrowserFragment page = owner.currentPage;
         try {
            // With a page open, the detailed shield dialog is shown; otherwise the summary sheet
            // is shown. Failures to show either one are ignored.
            if (page != null) {
               new ShieldInfoDialog().show(owner.activity.getSupportFragmentManager(), "detailedShieldInfoBottomSheet");
            } else {
               new ShieldInfoSheet().show(owner.activity.getSupportFragmentManager(), "shieldInfoBottomSheet");
            }
         } catch (Exception ignored) {
         }
      }
   }

   /**
    * Flips currentPage between two user agents, using isWebViewReady as the desktop flag, where
    * true means the desktop agent is active. Each path then updates the flag, the button text and
    * the icon, and reload decides whether the page is loaded again.
    */
   private static void toggleWebMode(BrowserController owner, MaterialButton button, boolean reload) {
      try {
         WebSettings settings = owner.currentPage.webView.getSettings();
         Drawable icon;
         if (owner.currentPage.isWebViewReady) {
            // Mobile agent: the system default with the app suffix appended, then "; wv" removed,
            // so the string drops the WebView marker.
            settings.setUserAgentString((WebSettings.getDefaultUserAgent(owner.context)
                  + " ExampleBrowser/13.0").replace("; wv", ""));
            if (reload) {
               reloadPage(owner);
            }
            owner.currentPage.isWebViewReady = false;
            icon = ContextCompat.getDrawable(owner.context, R.drawable.desktop_mode_off_background);
            button.setText(R.string.mobile_mode);
         } else {
            // The desktop agent is derived from the current agent. The span from the first "(" to
            // the first ")" becomes "(X11; Linux x86_64)", and "Mobile " is removed. For example,
            // "A (Linux; Android 14) B Mobile C" becomes "A (X11; Linux x86_64) B C". A string
            // without that span throws and goes to the catch.
            String userAgent = settings.getUserAgentString();
            settings.setUserAgentString(userAgent.replace(userAgent.substring(userAgent.indexOf("("),
                  userAgent.indexOf(")") + 1), "(X11; Linux x86_64)").replace("Mobile ", ""));
            if (reload) {
               reloadPage(owner);
            }
            owner.currentPage.isWebViewReady = true;
            icon = ContextCompat.getDrawable(owner.context, R.drawable.desktop_mode_on_background);
            button.setText(R.string.desktop_mode);
         }
         button.setIcon(icon);
      } catch (Exception ex) {
         // Fall back to the default mobile user agent
         try {
            owner.currentPage.webView.getSettings().setUserAgentString((WebSettings.getDefaultUserAgent(owner.context)
                  + " ExampleBrowser/13.0").replace("; wv", ""));
            if (reload) {
               reloadPage(owner);
            }
            owner.currentPage.isWebViewReady = false;
            Drawable icon = ContextCompat.getDrawable(owner.context, R.drawable.desktop_mode_off_background);
            button.setText(R.string.mobile_mode);
            button.setIcon(icon);
            // The error toast still appears after a successful fallback, because the first attempt
            // failed.
            Toast.makeText(owner.context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
         } catch (Exception ignored) {
            // If the fallback throws as well, only the toast is shown, and whatever changes were
            // already applied remain.
            Toast.makeText(owner.context, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
         }
      }
   }

   /**
    * Shows the stop icon only when no load is in progress. It then loads currentUrl again, and
    * only when isWebUrl accepts that URL.
    */
   private static void reloadPage(BrowserController owner) {
      if (!owner.currentPage.isLoading) {
         owner.currentPage.showStopIcon();
      }
      if (StringUtils.isWebUrl(owner.currentPage.currentUrl)) {
         owner.currentPage.webView.loadUrl(owner.currentPage.currentUrl);
      }
   }

   /**
    * Kind 10 clears needsWebViewTransport, queues the page's pendingMessage on the controller,
    * posts code 4 with "ST", hides the tab and dismisses the dialog. An exception ends the
    * sequence at that step and is swallowed, so the later steps are skipped.
    */
   private final void resumeSession() {
      BrowserFragment page = (BrowserFragment) this.host;
      BlockedDialog dialog = (BlockedDialog) this.extra;
      BrowserController state = page.host;
      try {
         page.needsWebViewTransport = false;
         state.messageQueue.add(page.pendingMessage);
         state.post(4, "ST");
         page.hideTab();
         dialog.dismiss();
      } catch (Exception ignored) {
      }
   }

   /**
    * Kind 11 is the close button of the find box. It empties the field, hides the box with
    * INVISIBLE so the box keeps its layout space, removes the match highlights and hides the
    * keyboard.
    */
   private final void clearFindText() {
      BrowserFragment page = (BrowserFragment) this.host;
      CustomEditText findText = (CustomEditText) this.extra;
      Editable text = findText.getText();
      if (text != null) {
         text.clear();
      }
      page.findBox.setVisibility(View.INVISIBLE);
      page.webView.clearMatches();
      try {
         // Hiding the keyboard is best effort: a missing service or any exception from the call is
         // ignored.
         InputMethodManager inputManager = (InputMethodManager) page.host.context.getSystemService("input_method");
         if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(findText.getWindowToken(), 0);
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Kind 12 denies the page's pending permission request and then dismisses the tab's permission
    * dialog. The deny comes first, so the request is answered even if the dismiss throws.
    */
   private final void denyPermission() {
      BrowserChromeClient handler = (BrowserChromeClient) this.host;
      PermissionRequest request = (PermissionRequest) this.extra;
      request.deny();
      handler.tab.permissionDialog.dismiss();
   }

   /**
    * Kind 13 dismisses the explanation dialog and then requests fine and coarse location together
    * through the activity's launcher.
    */
   private final void requestLocationPermission() {
      BrowserChromeClient handler = (BrowserChromeClient) this.host;
      AlertDialog dialog = (AlertDialog) this.extra;
      dialog.dismiss();
      handler.tab.host.activity.locationPermissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"});
   }

   /**
    * Kind 14 hides the host scroll view and shows the extra one. GONE also frees the host's layout
    * space.
    */
   private final void swapVisibility() {
      View hidden = (NestedScrollView) this.host;
      View shown = (NestedScrollView) this.extra;
      hidden.setVisibility(View.GONE);
      shown.setVisibility(View.VISIBLE);
   }

   /**
    * Kind 15 deletes every site-settings row and inserts one default row: id 1, every permission
    * column set to 1, and sIsChanged null. It then refreshes SettingsCache, shows a message and
    * restarts this screen.
    */
   private final void resetSiteSettings() {
      SecurityActivity activity = (SecurityActivity) this.host;
      ResetSiteSettingsSheet sheet = (ResetSiteSettingsSheet) this.extra;
      Integer enabled = 1;
      DownloadManager.database.delete("siteSettingsTBL", null, null);
      ContentValues values = new ContentValues();
      values.put("sId", enabled);
      values.put("sLocation", enabled);
      values.put("sCookies", enabled);
      values.put("sJavaScript", enabled);
      values.put("sSaveSitesInHistory", enabled);
      values.put("sSaveSearchHistory", enabled);
      values.put("sIsChanged", (Integer) null);
      DownloadManager.database.insert("siteSettingsTBL", null, values);
      // The cache is refreshed after the insert, so it reads the new row.
      SettingsCache.refresh(activity);
      activity.showMessage(R.string.restart_talnotro_browser_only, true);
      sheet.dismiss();
      // The screen opens anew so its switches show the reset values (a recreate would restore the old ones).
      activity.startActivity(activity.getIntent());
      activity.finish();
   }

   /**
    * Kind 16 saves a full BrowserSettings built from defaults. It then resets the engine
    * selection, the ad blocker, the first-run value and the site settings, updates the engine
    * label and stores a restart flag.
    */
   private final void resetSettings() {
      SettingsActivity activity = (SettingsActivity) this.host;
      ResetDefaultsSheet sheet = (ResetDefaultsSheet) this.extra;
      BrowserSettings settings = new BrowserSettings();
      Integer enabled = 1;
      settings.id = enabled;
      settings.downloadPath = "Not found";
      settings.searchEngineId = enabled;
      settings.searchUrl = "https://www.google.com/search?q=";
      settings.newTabPage = "NewTab";
      settings.adBlockEnabled = enabled;
      // Text zoom, font size and user agent are read back from storage rather than set to fixed
      // values, so the current values carry into the saved defaults.
      settings.textZoom = DownloadManager.getTextZoom();
      settings.fontSize = DownloadManager.getFontSize();
      settings.userAgent = DownloadManager.getUserAgent();
      Integer disabled = 0;
      settings.desktopMode = disabled;
      settings.saveHistory = enabled;
      settings.saveSearchHistory = enabled;
      settings.incognitoMode = disabled;
      settings.forceDark = disabled;
      // maxDownloads is a plain count of 6, unlike the 1/0 flags around it.
      settings.maxDownloads = 6;
      settings.showImages = enabled;
      settings.blockPopups = enabled;
      settings.allowCookies = enabled;
      DownloadManager.saveSettings(settings);
      // The engine list marks its selection in its own table; the default engine is id 1.
      DownloadManager.setSelectedSearchEngine(enabled);
      // The ad blocker keeps its on/off state in its own settings storage.
      AdblockUtils.enableAdblock(activity);
      SettingsCache.refresh(activity);
      DownloadManager.setFirstRun(1);
      // This writes the same single default site-settings row that resetSiteSettings writes.
      DownloadManager.database.delete("siteSettingsTBL", null, null);
      ContentValues values = new ContentValues();
      values.put("sId", enabled);
      values.put("sLocation", enabled);
      values.put("sCookies", enabled);
      values.put("sJavaScript", enabled);
      values.put("sSaveSitesInHistory", enabled);
      values.put("sSaveSearchHistory", enabled);
      values.put("sIsChanged", (Integer) null);
      DownloadManager.database.insert("siteSettingsTBL", null, values);
      // The engine label is set by hand, because this screen is not recreated after the reset.
      activity.searchEngineTV.setText(R.string.g_string);
      sheet.dismiss();
      // The restart flag is stored before the message sheet is shown, so it is kept even if
      // showing the sheet throws.
      DownloadManager.setRestartRequired(enabled);
      try {
         MessageSheet messageSheet = new MessageSheet();
         Bundle bundle = new Bundle();
         bundle.putInt("message", R.string.restart_talnotro_browser);
         messageSheet.setArguments(bundle);
         messageSheet.show(activity.getSupportFragmentManager(), "messageSheet");
      } catch (Exception ignored) {
      }
   }

   /**
    * Kind 17 opens the policy or terms page with ACTION_VIEW and leaves the dialog open. The close
    * id dismisses the dialog, any other id does nothing, and a failed start shows a toast and
    * keeps the dialog open.
    */
   private final void openPolicyLink(View view) {
      PrivacyPolicyDialog dialog = (PrivacyPolicyDialog) this.host;
      View anchor = (View) this.extra;
      int id = view.getId();
      try {
         Intent intent;
         if (id == R.id.viewPrivacyPolicyTV) {
            intent = new Intent("android.intent.action.VIEW",
                  Uri.parse("https://browser.example/privacy-policy"));
            dialog.startActivity(intent);
            return;
         }
         if (id == R.id.viewTermsAndConditions) {
            intent = new Intent("android.intent.action.VIEW",
                  Uri.parse("https://browser.example/terms-and-conditions"));
            dialog.startActivity(intent);
            return;
         }
         if (id != R.id.close) {
            return;
         }
      } catch (Exception ex) {
         Toast.makeText(anchor.getContext(), "Sorry...... something is not right", Toast.LENGTH_SHORT).show();
         return;
      }
      dialog.dismiss();
   }

   /**
    * This is the default kind. Positive opens the app's store page and clears the
    * android_rate_is_agree_show_dialog flag, neutral stores the current time as the remind
    * interval, and negative only clears the flag. All three then dismiss the dialog, and any
    * exception also clears the flag and dismisses.
    */
   private final void handleRateClick(View view) {
      RateUsDialog dialog = (RateUsDialog) this.host;
      Context context = (Context) this.extra;
      try {
         int id = view.getId();
         SharedPreferences.Editor editor;
         if (id == R.id.positiveBtn) {
            String packageName = context.getPackageName();
            // A null package name produces an intent with no data URI.
            Intent intent = new Intent("android.intent.action.VIEW",
                  packageName == null ? null
                  : Uri.parse("https://play.google.com/store/apps/details?id=".concat(packageName)));
            boolean hasPlayStore = false;
            try {
               // getPackageInfo throws when the store app is not installed. Only when it is found
               // is the intent pinned to that package; otherwise any app that handles the link may
               // open it.
               context.getPackageManager().getPackageInfo("com.android.vending", 0);
               hasPlayStore = true;
            } catch (Exception ignored) {
            }
            if (hasPlayStore) {
               intent.setPackage("com.android.vending");
            }
            context.startActivity(intent);
            editor = context.getSharedPreferences("android_rate_pref_file", 0).edit();
            editor.putBoolean("android_rate_is_agree_show_dialog", false);
            editor.apply();
         } else if (id == R.id.neutralBtn) {
            SharedPreferences.Editor remindEditor = context.getSharedPreferences("android_rate_pref_file", 0).edit();
            remindEditor.remove("android_rate_remind_interval");
            // Date.getTime gives the current time as milliseconds since the epoch.
            remindEditor.putLong("android_rate_remind_interval", new Date().getTime());
            remindEditor.apply();
         } else {
            // Clicks from other ids return before the dismiss, leaving the dialog open.
            if (id != R.id.negativeBtn) {
               return;
            }
            editor = context.getSharedPreferences("android_rate_pref_file", 0).edit();
            editor.putBoolean("android_rate_is_agree_show_dialog", false);
            editor.apply();
         }
         dialog.dismiss();
      } catch (Exception ex) {
         try {
            SharedPreferences.Editor editor = context.getSharedPreferences("android_rate_pref_file", 0).edit();
            editor.putBoolean("android_rate_is_agree_show_dialog", false);
            editor.apply();
            dialog.dismiss();
         } catch (Exception ignored) {
         }
      }
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0: {
            BookmarkHolder holder = (BookmarkHolder) this.host;
            View parent = (View) this.extra;
            MultiListAdapter adapter = holder.adapter;
            // NO_POSITION means the row is no longer bound to a valid adapter position, so the
            // click is dropped.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) break;
            // items holds Integer row ids, indexed by the holder's current adapter position.
            int itemId = (Integer) adapter.items.get(holder.getAdapterPosition());
            ViewGroup group = (ViewGroup) parent;
            // The position is captured now and passed to ItemActionListener along with the id.
            int position = holder.getAdapterPosition();
            Context context = adapter.context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The inflater comes from the BookmarksScreen stored in adapter.query. The parent is
            // passed with attachToRoot false, so layout params resolve without adding the popup to
            // the parent.
            View popupView = ((BookmarksScreen) adapter.query).activity.getLayoutInflater()
                  .inflate(R.layout.popup_delete_quick_link, group, false);
            builder.setView(popupView);
            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null) {
               WindowManager.LayoutParams attributes = window.getAttributes();
               // The small-popup animation style is set on the window before the dialog is shown.
               attributes.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
               window.setAttributes(attributes);
            }
            ImageView faviconView = (ImageView) popupView.findViewById(R.id.qlFaviconIV);
            TextView titleView = (TextView) popupView.findViewById(R.id.qlTitle);
            View cancelButton = (MaterialButton) popupView.findViewById(R.id.cancelBtn);
            View removeButton = (MaterialButton) popupView.findViewById(R.id.removeBtn);
            BookmarkEntry entry = DownloadManager.getBookmark(itemId);
            faviconView.setBackground(null);
            faviconView.setImageBitmap(null);
            faviconView.setBackgroundResource(0);
            String iconPath = (String) entry.iconPath;
            // The sentinel path "R.drawable" means a bundled drawable named after the lowercased
            // title; for example, title "News" looks up drawable "news". A resId of 0 throws into
            // the letter-icon or earth_background fallback.
            if (iconPath != null && iconPath.equals("R.drawable")) {
               try {
                  int resId = StringUtils.getResourceId(context, ((String) entry.title).toLowerCase(), "drawable",
                        context.getPackageName());
                  if (resId == 0) {
                     throw new Exception();
                  }
                  faviconView.setBackgroundResource(resId);
               } catch (Exception ex) {
                  if (!((String) entry.title).equals("No title")) {
                     faviconView.setBackground(new LetterIconDrawable(context, ((String) entry.title).substring(0, 1)));
                  } else {
                     faviconView.setBackgroundResource(R.drawable.earth_background);
                  }
               }
            } else {
               try {
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inPreferredConfig = Bitmap.Config.RGB_565;
                  // A file icon is used only when the file exists and is not the screen's
                  // noIconPath. Otherwise "No title" gets earth_background and any other title
                  // gets a LetterIconDrawable of its first character.
                  if (new File((String) entry.iconPath).exists()
                        && !((String) entry.iconPath).equals(((BookmarksScreen) adapter.query).noIconPath)) {
                     // RGB_565 stores 2 bytes per pixel instead of 4 by dropping alpha.
                     faviconView.setImageBitmap(BitmapFactory.decodeFile((String) entry.iconPath, options));
                  } else if (((String) entry.title).equals("No title")) {
                     faviconView.setBackgroundResource(R.drawable.earth_background);
                  } else {
                     faviconView.setBackground(new LetterIconDrawable(context, ((String) entry.title).substring(0, 1)));
                  }
               } catch (Exception ex) {
                  if (!((String) entry.title).equals("No title")) {
                     faviconView.setBackground(new LetterIconDrawable(context, ((String) entry.title).substring(0, 1)));
                  } else {
                     faviconView.setBackgroundResource(R.drawable.earth_background);
                  }
               }
            }
            titleView.setText((String) entry.title);
            // Cancel uses DialogDismissClickListener kind 0. Remove gets holder, entry, id,
            // position and dialog with ItemActionListener kind 0.
            cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 0));
            removeButton.setOnClickListener(new ItemActionListener(holder, entry, itemId, position, dialog, 0));
            // Both the back button and a touch outside the popup close it.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
         }
         case 1: {
            FirstActivity activity = (FirstActivity) this.host;
            AlertDialog dialog = (AlertDialog) this.extra;
            // The dialog is dismissed before the POST_NOTIFICATIONS prompt is launched.
            dialog.dismiss();
            activity.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
            return;
         }
         case 2: {
            SearchController helper = (SearchController) this.host;
            AlertDialog dialog = (AlertDialog) this.extra;
            dialog.dismiss();
            // Request code 2 is how this request is matched in the activity's permission result
            // callback.
            ActivityCompat.requestPermissions(helper.activity, new String[]{"android.permission.RECORD_AUDIO"}, 2);
            return;
         }
         case 3: {
            MainActivity activity = (MainActivity) this.host;
            ThemesSheet sheet = (ThemesSheet) this.extra;
            // This default is read only by the follow-system branch.
            int nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            int id = view.getId();
            // Night stores dark theme 1, theme mode 1 and night mode 2, while day stores 0, 0 and
            // 1. Follow-system stores only theme mode 2 and leaves the other two values unchanged.
            if (id == R.id.mcvNight) {
               sheet.dismiss();
               activity.themeChanged = true;
               DownloadManager.setDarkTheme(1);
               DownloadManager.setThemeMode(1);
               DownloadManager.setNightMode(2);
               AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else if (id == R.id.mcvDay) {
               sheet.dismiss();
               activity.themeChanged = true;
               DownloadManager.setDarkTheme(0);
               DownloadManager.setThemeMode(0);
               DownloadManager.setNightMode(1);
               AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else {
               // Any other id returns without dismissing the sheet or recreating the activity.
               if (id != R.id.mcvFollowSystem) {
                  return;
               }
               sheet.dismiss();
               activity.themeChanged = true;
               DownloadManager.setThemeMode(2);
               // Following the system theme needs Android 10; older versions follow battery saver
               if (Build.VERSION.SDK_INT < 29) {
                  nightMode = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
               }
               AppCompatDelegate.setDefaultNightMode(nightMode);
            }
            // The activity is recreated after every one of the three theme choices.
            activity.recreate();
            return;
         }
         case 4: {
            MainActivity activity = (MainActivity) this.host;
            FileChooserSheet sheet = (FileChooserSheet) this.extra;
            // Case 4: the chosen flag is set before the picker starts, so dismissing the sheet does not
            // release the pending callback. OPENABLE limits results to
            // streams that can be opened, and ALLOW_MULTIPLE lets several files be chosen.
            activity.browserController.fileChosen = true;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setTypeAndNormalize("*/*");
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            activity.fileChooserLauncher.launch(intent);
            sheet.dismiss();
            return;
         }
         case 5: {
            BookmarkViewHolder holder = (BookmarkViewHolder) this.host;
            View parent = (View) this.extra;
            MultiListAdapter adapter = holder.adapter;
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) break;
            int itemId = (Integer) adapter.items.get(holder.getAdapterPosition());
            ViewGroup group = (ViewGroup) parent;
            int position = holder.getAdapterPosition();
            Context context = adapter.context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Same popup as kind 0, but the inflater comes from adapter.callback cast to an
            // activity, and adapter.query is compared as the placeholder icon path.
            View popupView = ((AppCompatActivity) adapter.callback).getLayoutInflater()
                  .inflate(R.layout.popup_delete_quick_link, group, false);
            builder.setView(popupView);
            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null) {
               WindowManager.LayoutParams attributes = window.getAttributes();
               attributes.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
               window.setAttributes(attributes);
            }
            ImageView faviconView = (ImageView) popupView.findViewById(R.id.qlFaviconIV);
            TextView titleView = (TextView) popupView.findViewById(R.id.qlTitle);
            View cancelButton = (MaterialButton) popupView.findViewById(R.id.cancelBtn);
            View removeButton = (MaterialButton) popupView.findViewById(R.id.removeBtn);
            BookmarkEntry entry = DownloadManager.getBookmark(itemId);
            faviconView.setBackground(null);
            faviconView.setImageBitmap(null);
            faviconView.setBackgroundResource(0);
            String iconPath = (String) entry.iconPath;
            if (iconPath != null && iconPath.equals("R.drawable")) {
               try {
                  int resId = StringUtils.getResourceId(context, ((String) entry.title).toLowerCase(), "drawable",
                        context.getPackageName());
                  if (resId == 0) {
                     throw new Exception();
                  }
                  faviconView.setBackgroundResource(resId);
               } catch (Exception ex) {
                  if (!((String) entry.title).equals("No title")) {
                     faviconView.setBackground(new LetterIconDrawable(context, ((String) entry.title).substring(0, 1)));
                  } else {
                     faviconView.setBackgroundResource(R.drawable.earth_background);
                  }
               }
            } else {
               try {
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inPreferredConfig = Bitmap.Config.RGB_565;
                  if (new File((String) entry.iconPath).exists()
                        && !((String) entry.iconPath).equals((String) adapter.query)) {
                     faviconView.setImageBitmap(BitmapFactory.decodeFile((String) entry.iconPath, options));
                  } else if (((String) entry.title).equals("No title")) {
                     faviconView.setBackgroundResource(R.drawable.earth_background);
                  } else {
                     faviconView.setBackground(new LetterIconDrawable(context, ((String) entry.title).substring(0, 1)));
                  }
               } catch (Exception ex) {
                  if (!((String) entry.title).equals("No title")) {
                     faviconView.setBackground(new LetterIconDrawable(context, ((String) entry.title).substring(0, 1)));
                  } else {
                     faviconView.setBackgroundResource(R.drawable.earth_background);
                  }
               }
            }
            titleView.setText((String) entry.title);
            // Cancel kind 7 and remove kind 1 set this list's listeners apart from those of kind
            // 0.
            cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 7));
            removeButton.setOnClickListener(new ItemActionListener(holder, entry, itemId, position, dialog, 1));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
         }
         case 6: {
            HistoryViewHolder holder = (HistoryViewHolder) this.host;
            View parent = (View) this.extra;
            MultiListAdapter adapter = holder.adapter;
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) break;
            int itemId = (Integer) adapter.items.get(holder.getAdapterPosition());
            ViewGroup group = (ViewGroup) parent;
            int position = holder.getAdapterPosition();
            Context context = adapter.context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View popupView = ((AppCompatActivity) adapter.callback).getLayoutInflater()
                  .inflate(R.layout.popup_delete_quick_link, group, false);
            builder.setView(popupView);
            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null) {
               WindowManager.LayoutParams attributes = window.getAttributes();
               attributes.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
               window.setAttributes(attributes);
            }
            ImageView faviconView = (ImageView) popupView.findViewById(R.id.qlFaviconIV);
            TextView titleView = (TextView) popupView.findViewById(R.id.qlTitle);
            View cancelButton = (MaterialButton) popupView.findViewById(R.id.cancelBtn);
            View removeButton = (MaterialButton) popupView.findViewById(R.id.removeBtn);
            // Home-page entries are read with getHomePageEntry. Here the "R.drawable" sentinel
            // shows splash_logo_light, with no title lookup.
            HomePageEntry entry = DownloadManager.getHomePageEntry(itemId);
            faviconView.setBackground(null);
            faviconView.setImageBitmap(null);
            faviconView.setBackgroundResource(0);
            String iconPath = entry.iconPath;
            if (iconPath != null && iconPath.equals("R.drawable")) {
               faviconView.setBackgroundResource(R.drawable.splash_logo_light);
            } else {
               try {
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inPreferredConfig = Bitmap.Config.RGB_565;
                  // The same file, placeholder and title fallback as the bookmark popups, compared
                  // against adapter.query.
                  if (new File(entry.iconPath).exists() && !entry.iconPath.equals((String) adapter.query)) {
                     faviconView.setImageBitmap(BitmapFactory.decodeFile(entry.iconPath, options));
                  } else if (entry.title.equals("No title")) {
                     faviconView.setBackgroundResource(R.drawable.earth_background);
                  } else {
                     faviconView.setBackground(new LetterIconDrawable(context, entry.title.substring(0, 1)));
                  }
               } catch (Exception ex) {
                  if (!entry.title.equals("No title")) {
                     faviconView.setBackground(new LetterIconDrawable(context, entry.title.substring(0, 1)));
                  } else {
                     faviconView.setBackgroundResource(R.drawable.earth_background);
                  }
               }
            }
            titleView.setText(entry.title);
            // Cancel kind 10 and remove kind 2 are this list's listener kinds.
            cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 10));
            removeButton.setOnClickListener(new ItemActionListener(holder, entry, itemId, position, dialog, 2));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
         }
         case 7: {
            ItemViewHolder holder = (ItemViewHolder) this.host;
            View parent = (View) this.extra;
            MultiListAdapter adapter = holder.adapter;
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) break;
            int itemId = (Integer) adapter.items.get(holder.getAdapterPosition());
            ViewGroup group = (ViewGroup) parent;
            int position = holder.getAdapterPosition();
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            View popupView = ((AppCompatActivity) adapter.callback).getLayoutInflater()
                  .inflate(R.layout.popup_delete_search_item, group, false);
            builder.setView(popupView);
            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null) {
               WindowManager.LayoutParams attributes = window.getAttributes();
               attributes.windowAnimations = R.style.PopupWindowAnimationStyleSmallPopupWindow;
               window.setAttributes(attributes);
            }
            TextView titleView = (TextView) popupView.findViewById(R.id.siTitle);
            View cancelButton = (MaterialButton) popupView.findViewById(R.id.cancelBtn);
            View deleteButton = (MaterialButton) popupView.findViewById(R.id.deleteBtn);
            // The title is read from storage by row id, not from the list row.
            titleView.setText(DownloadManager.getSearchItemTitle(itemId));
            cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 11));
            // DeleteItemClickListener receives holder, id, position and dialog for this row.
            deleteButton.setOnClickListener(new DeleteItemClickListener(holder, itemId, position, dialog));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
         }
         case 8:
            this.handleMenuClick(view);
            return;
         case 9:
            this.handlePageActionClick(view);
            return;
         case 10:
            this.resumeSession();
            return;
         case 11:
            this.clearFindText();
            return;
         case 12:
            this.denyPermission();
            return;
         case 13:
            this.requestLocationPermission();
            return;
         case 14:
            this.swapVisibility();
            return;
         case 15:
            this.resetSiteSettings();
            return;
         case 16:
            this.resetSettings();
            return;
         case 17:
            this.openPolicyLink(view);
            return;
         default:
            // Any kind outside 0 to 17 lands here, so host must be a RateUsDialog and extra a
            // Context.
            this.handleRateClick(view);
      }
   }
}
