/*
 * Bundles unrelated callbacks into one class whose behaviour depends on the object held in target
 * and, for window insets, on kind. Each method casts target to the type it needs: a GaloisField
 * for Reed-Solomon decoding, a DownloaderSettingsActivity for the folder-picker result, a
 * ScanRequest or PreviewState for the scanner, or a View, FloatingActionButton, swipe or side
 * sheet behavior for layout work. An instance must only be used through the methods that match the
 * target it was built with, since any other call fails its cast. The constructors choose kind and
 * target, and the methods read them without coordinating with each other.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.c0_2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.sidesheet.SideSheetBehavior;

import actions.ViewAction;

import core.Defaults;

import delegates.ViewDelegate;

import ecc.GaloisField;
import ecc.ReedSolomonException;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.DownloaderSettingsActivity;

import lists.ListCallback;

import logging.HandlerRegistry;

import scanner.PreviewState;
import scanner.ResultCallback;
import scanner.ScanRequest;
import scanner.ScanResult;

import app.storage.documents.DispatchTask;

import sheets.InsetsListener;
import sheets.SheetDialog;

import app.download.DownloadManager;

import util.EqualityUtils;

import views.ButtonOwner;
import views.LayoutUtils;
import views.PasswordToggleHolder;
import views.ViewUtils;
import views.WindowInsetsHolder;

import work.WorkQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class ActivityResultHandler implements PasswordToggleHolder, ViewAction, ListCallback, ResultCallback, androidx.activity.result.c_2, ViewDelegate {

    /**
     * Selects the branch taken in onApplyWindowInsets: 1 for an app bar, 2 for a collapsing
     * toolbar, anything else for a sheet dialog; the constructors also store 5, 10, 11 and 20.
     */
    public int kind;
    /**
     * Object that every instance method casts to its own expected type; only the constructors
     * assign it in this class.
     */
    public Object target;

    /**
     * With kind 20 the target becomes a fresh ThreadLocal, so each thread sees its own value;
     * every other kind starts from Defaults.DEFAULT.
     */
    public ActivityResultHandler(int kind) {
        this.kind = kind;
        if (kind == 20) {
            this.target = new ThreadLocal<>();
        } else {
            this.target = Defaults.DEFAULT;
        }
    }

    public static void logDebug(Object... args) {
        for (ActivityResultHandler handler : HandlerRegistry.handlers) {
            handler.getClass();
            logDebug(args);
        }
    }

    public static void logError(Object... args) {
        for (ActivityResultHandler handler : HandlerRegistry.handlers) {
            handler.getClass();
            logError(args);
        }
    }

    public static void logFlush() {
        for (ActivityResultHandler handler : HandlerRegistry.handlers) {
            handler.getClass();
            logFlush();
        }
    }

    public static void logInfo(Object... args) {
        for (ActivityResultHandler handler : HandlerRegistry.handlers) {
            handler.getClass();
            logInfo(args);
        }
    }

    public static void logVerbose(Object... args) {
        for (ActivityResultHandler handler : HandlerRegistry.handlers) {
            handler.getClass();
            logVerbose(args);
        }
    }

    public static void logWarn(Object... args) {
        for (ActivityResultHandler handler : HandlerRegistry.handlers) {
            handler.getClass();
            logWarn(args);
        }
    }

    // Corrects the received codeword in place from its Reed-Solomon syndromes.
    public final void decode(int[] received, int twoS) throws ReedSolomonException {
        // The target must be the GaloisField all arithmetic runs in; twoS is the number of
        // syndromes to compute, and the Euclidean loop below stops at half of it.
        GaloisField field = (GaloisField) this.target;
        c0_2 poly = new c0_2(field, received);
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        // Evaluates the received polynomial at twoS consecutive powers starting at exponent
        // generatorBase; results are written back to front, so with twoS 4 the value for i 0 lands
        // in slot 3 and i 3 in slot 0. If all are zero the codeword is returned untouched.
        for (int i = 0; i < twoS; i++) {
            int eval = poly.f(field.expTable[field.generatorBase + i]);
            syndromeCoefficients[(twoS - 1) - i] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        if (noError) {
            return;
        }
        c0_2 r = new c0_2(field, syndromeCoefficients);
        field.getClass();
        if (twoS < 0) {
            throw new IllegalArgumentException();
        }
        // Builds a polynomial with a single leading 1 followed by twoS zeros; coefficient arrays
        // here run from the highest term down, which is why the leading value sits at index 0, as
        // the monomial at scale also shows.
        int[] monomialCoefficients = new int[twoS + 1];
        monomialCoefficients[0] = 1;
        c0_2 rLast = new c0_2(field, monomialCoefficients);
        // The two starting polynomials are ordered so rLast holds the one with the larger k()
        // value before reduction begins.
        if (rLast.k() < r.k()) {
            c0_2 temp = rLast;
            rLast = r;
            r = temp;
        }
        c0_2 tLast = field.zero;
        c0_2 t = field.one;
        // Each pass reduces rLast against r while accumulating q, then rotates the pairs; the loop
        // ends once r.k() falls below twoS/2, for example below 2 when twoS is 4. t starts at one
        // and tLast at zero.
        while (r.k() >= twoS / 2) {
            if (r.r()) {
                throw new ReedSolomonException("r_{i-1} was zero");
            }
            c0_2 zero = field.zero;
            int dltInverse = field.inverse(r.j(r.k()));
            c0_2 q = zero;
            while (rLast.k() >= r.k() && !rLast.r()) {
                int degreeDiff = rLast.k() - r.k();
                int scale = field.multiply(rLast.j(rLast.k()), dltInverse);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                c0_2 monomial;
                if (scale == 0) {
                    monomial = zero;
                } else {
                    int[] coefficients = new int[degreeDiff + 1];
                    coefficients[0] = scale;
                    monomial = new c0_2(field, coefficients);
                }
                q = q.e(monomial);
                if (degreeDiff < 0) {
                    throw new IllegalArgumentException();
                }
                c0_2 product;
                if (scale == 0) {
                    product = ((GaloisField) r.b).zero;
                } else {
                    // The product copies r's coefficients, each multiplied by scale, into an array
                    // degreeDiff slots longer, leaving trailing zeros; with the highest-first
                    // ordering this shifts r up by degreeDiff places.
                    int length = ((int[]) r.c).length;
                    int[] coefficients = new int[degreeDiff + length];
                    for (int i = 0; i < length; i++) {
                        coefficients[i] = ((GaloisField) r.b).multiply(((int[]) r.c)[i], scale);
                    }
                    product = new c0_2((GaloisField) r.b, coefficients);
                }
                rLast = rLast.e(product);
            }
            if (!((GaloisField) q.b).equals((GaloisField) t.b)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            c0_2 qTimesT;
            if (!q.r() && !t.r()) {
                int[] qCoefficients = (int[]) q.c;
                int qLength = qCoefficients.length;
                int[] tCoefficients = (int[]) t.c;
                int tLength = tCoefficients.length;
                // Plain polynomial multiplication of q and t: each coefficient pair i, j
                // contributes to slot i+j and contributions combine by XOR, the field's addition;
                // lengths 3 and 2 give a result of length 4.
                int[] productCoefficients = new int[qLength + tLength - 1];
                for (int i = 0; i < qLength; i++) {
                    int coefficient = qCoefficients[i];
                    for (int j = 0; j < tLength; j++) {
                        productCoefficients[i + j] ^= ((GaloisField) q.b).multiply(coefficient, tCoefficients[j]);
                    }
                }
                qTimesT = new c0_2((GaloisField) q.b, productCoefficients);
            } else {
                qTimesT = ((GaloisField) q.b).zero;
            }
            c0_2 newT = qTimesT.e(tLast);
            // If reduction left rLast with a k() value not below r's, the pass made no progress,
            // so the method stops instead of looping again.
            if (rLast.k() >= r.k()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
            // Rotates both pairs: the old t becomes tLast and the reduced rLast becomes the next
            // r.
            tLast = t;
            t = newT;
            c0_2 temp = rLast;
            rLast = r;
            r = temp;
        }
        // Both results are scaled by the inverse of t.j(0); a zero there has no inverse, hence the
        // exception.
        int sigmaTildeAtZero = t.j(0);
        if (sigmaTildeAtZero == 0) {
            throw new ReedSolomonException("sigmaTilde(0) was zero");
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        c0_2 sigma = t.u(inverse);
        c0_2 omega = r.u(inverse);
        int numErrors = sigma.k();
        int[] errorLocations;
        // With exactly one error the location is read from sigma.j(1) without a search.
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.j(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Otherwise each nonzero field element i is tried, and every one where sigma.f(i) is
            // zero stores its inverse as a location; the search stops once numErrors are found,
            // and finding fewer means the word cannot be corrected.
            for (int i = 1; i < field.size && found < numErrors; i++) {
                if (sigma.f(i) == 0) {
                    errorLocations[found] = field.inverse(i);
                    found++;
                }
            }
            if (found != numErrors) {
                throw new ReedSolomonException("Error locator degree does not match number of roots");
            }
        }
        int length = errorLocations.length;
        int[] errorMagnitudes = new int[length];
        // Each magnitude is omega.f at the inverse location divided by the product, over all other
        // locations, of 1 plus that location times the inverse.
        for (int i = 0; i < length; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < length; j++) {
                if (i != j) {
                    int term = field.multiply(errorLocations[j], xiInverse);
                    // Flipping the low bit equals XOR with 1, so this factor is 1 + term in the
                    // field: term 6 gives 7 and term 7 gives 6.
                    denominator = field.multiply(denominator, (term & 1) == 0 ? term | 1 : term & (-2));
                }
            }
            errorMagnitudes[i] = field.multiply(omega.f(xiInverse), field.inverse(denominator));
            // With a nonzero generatorBase the magnitude needs one more factor of the inverse
            // location.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(errorMagnitudes[i], xiInverse);
            }
        }
        // Each location becomes an index counted from the array's end via its log: with 10
        // received symbols and a log of 3, position is 9 - 3 = 6. A zero location has no log, and
        // a negative position is rejected; the magnitude is then XORed into that symbol.
        for (int i = 0; i < errorLocations.length; i++) {
            int last = received.length - 1;
            int location = errorLocations[i];
            if (location == 0) {
                field.getClass();
                throw new IllegalArgumentException();
            }
            int position = last - field.logTable[location];
            if (position < 0) {
                throw new ReedSolomonException("Bad error location");
            }
            received[position] = received[position] ^ errorMagnitudes[i];
        }
    }

    /**
     * Width left for sheet content: container width minus the l and n values, floored at zero; 400
     * minus 16 and 24 gives 360, while 30 minus 16 and 24 gives 0 instead of -10.
     */
    public final int getAvailableWidth() {
        return Math.max(0, getContainerWidth() - ((SideSheetBehavior) this.target).l - ((SideSheetBehavior) this.target).n);
    }

    @Override
    public final boolean canSwipeDismissView(View view) {
        // Nothing is moved unless behavior.s accepts the view.
        SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.target;
        if (!behavior.s(view)) {
            return false;
        }
        WeakHashMap viewMap = ButtonOwner.viewMap;
        boolean rtl = LayoutUtils.getLayoutDirection(view) == 1;
        // dismissToLeft stays true only for direction 0 in a right-to-left layout or direction 1
        // in a left-to-right one; any other combination moves the view right.
        int direction = behavior.d;
        boolean dismissToLeft = true;
        if ((direction != 0 || !rtl) && (direction != 1 || rtl)) {
            dismissToLeft = false;
        }
        // The view is pushed a full width off to that side and made fully transparent, so a 300 px
        // view moves by -300 when dismissing left.
        int width = view.getWidth();
        if (dismissToLeft) {
            width = -width;
        }
        view.offsetLeftAndRight(width);
        view.setAlpha(0.0f);
        behavior.getClass();
        return true;
    }

    @Override
    public final void c(Object obj) {
        // Runs only when result.a is -1, the value of Activity.RESULT_OK, and an Intent is
        // present; otherwise nothing is changed and no toast appears.
        androidx.activity.result.b_2 result = (androidx.activity.result.b_2) obj;
        Object owner = this.target;
        try {
            if (result.a == -1) {
                Intent intent = result.b;
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        // The path is saved before the persistable permission is taken, so if
                        // takePersistableUriPermission throws, the retry toast appears after the
                        // path was already stored. Flag 3 requests both read and write access.
                        DownloadManager downloadManager = ((DownloaderSettingsActivity) owner).databaseHelper;
                        String string = data.toString();
                        downloadManager.getClass();
                        DownloadManager.saveDownloadPath(string);
                        ((DownloaderSettingsActivity) owner).getContentResolver().takePersistableUriPermission(data, 3);
                        ((DownloaderSettingsActivity) owner).downloadPathView.setText(data.toString());
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText((DownloaderSettingsActivity) owner, ((DownloaderSettingsActivity) owner).getString(R.string.download_directory_successfully_updated), 0).show();
                    } else {
                        Toast.makeText((DownloaderSettingsActivity) owner, ((DownloaderSettingsActivity) owner).getString(R.string.please_set_download_directory_again), 0).show();
                    }
                }
            }
        } catch (Exception unused) {
            // Any exception above ends here with the same retry message as a missing Uri.
            Toast.makeText((DownloaderSettingsActivity) owner, ((DownloaderSettingsActivity) owner).getString(R.string.please_set_download_directory_again), 0).show();
        }
    }

    /**
     * Resets the preview controller, stops the work queue under its own lock only if it is still
     * active, then posts the result as a DispatchTask with code 2 so delivery runs on the request
     * handler's thread.
     */
    @Override
    public final void handleResult(ScanResult result) {
        ((ScanRequest) this.target).preview.controller.reset();
        WorkQueue workQueue = ((ScanRequest) this.target).workQueue;
        synchronized (workQueue) {
            if (workQueue.active) {
                workQueue.stop();
            }
        }
        ((ScanRequest) this.target).handler.post(new DispatchTask(this, 2, result));
    }

    /**
     * Rectangle in window coordinates from the view's window offset and measured size: at offset
     * (10, 20) with a measured 100 by 50 it is (10, 20, 110, 70).
     */
    public final Rect getBoundsInWindow() {
        int[] location = new int[2];
        View view = (View) this.target;
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        return new Rect(left, top, ((View) this.target).getMeasuredWidth() + left, ((View) this.target).getMeasuredHeight() + location[1]);
    }

    /**
     * Uses the laid-out width and height rather than measured ones; at offset (10, 20) a 100 by 50
     * view centres at (60, 45), with integer division dropping halves.
     */
    public final Point getCenterInWindow() {
        int[] location = new int[2];
        View view = (View) this.target;
        view.getLocationInWindow(location);
        return new Point(location[0] + (((View) this.target).getWidth() / 2), location[1] + (((View) this.target).getHeight() / 2));
    }

    /**
     * Returns the m value of the side sheet behavior, which getAvailableWidth reduces.
     */
    public final int getContainerWidth() {
        return ((SideSheetBehavior) this.target).m;
    }

    /**
     * Changes to the list are ignored.
     */
    @Override
    public final void onListChanged(List list) {
    }

    @Override
    public final WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder windowInsetsHolder) {
        switch (this.kind) {
            // The app bar keeps the insets only when it fits system windows, otherwise null; work
            // happens only when this differs from what is stored, after which drawing is enabled
            // only when v is set and the top inset is positive, and a layout pass follows. Insets
            // are returned unconsumed.
            case 1:
                AppBarLayout appBarLayout = (AppBarLayout) this.target;
                appBarLayout.getClass();
                WeakHashMap weakHashMap = ButtonOwner.viewMap;
                WindowInsetsHolder appliedInsets = ViewUtils.fitsSystemWindows(appBarLayout) ? windowInsetsHolder : null;
                if (!EqualityUtils.equal(appBarLayout.g, appliedInsets)) {
                    appBarLayout.g = appliedInsets;
                    appBarLayout.setWillNotDraw(!(appBarLayout.v != null && appBarLayout.getTopInset() > 0));
                    appBarLayout.requestLayout();
                }
                return windowInsetsHolder;
            // The collapsing toolbar stores insets the same way but returns them consumed, so they
            // are not passed further down.
            case 2:
                CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) this.target;
                collapsingToolbarLayout.getClass();
                WeakHashMap weakHashMap2 = ButtonOwner.viewMap;
                WindowInsetsHolder appliedInsets2 = ViewUtils.fitsSystemWindows(collapsingToolbarLayout) ? windowInsetsHolder : null;
                if (!EqualityUtils.equal(collapsingToolbarLayout.A, appliedInsets2)) {
                    collapsingToolbarLayout.A = appliedInsets2;
                    collapsingToolbarLayout.requestLayout();
                }
                return windowInsetsHolder.impl.consume();
            // Rebuilds the dialog's InsetsListener: the previous one is removed from behavior.W
            // first and the new one added only if absent, so repeated inset passes do not pile up
            // listeners.
            default:
                SheetDialog dialog = (SheetDialog) this.target;
                InsetsListener previousListener = dialog.insetsListener;
                if (previousListener != null) {
                    dialog.behavior.W.remove(previousListener);
                }
                dialog.insetsListener = new InsetsListener(dialog.sheetView, windowInsetsHolder);
                dialog.insetsListener.setWindow(dialog.getWindow());
                BottomSheetBehavior bottomSheetBehavior = dialog.behavior;
                InsetsListener currentListener = dialog.insetsListener;
                ArrayList arrayList = bottomSheetBehavior.W;
                if (!arrayList.contains(currentListener)) {
                    arrayList.add(currentListener);
                }
                return windowInsetsHolder;
        }
    }

    /**
     * A null drawable is ignored instead of passed on.
     */
    public final void applyDrawable(Drawable drawable) {
        if (drawable != null) {
            FloatingActionButton.b((FloatingActionButton) this.target, drawable);
        }
    }

    /**
     * The running check and the send share the PreviewState lock, so the failure message goes out
     * only while the preview is marked running.
     */
    public final void notifyPreviewFailed() {
        synchronized (((PreviewState) this.target).lock) {
            if (((PreviewState) this.target).running) {
                ((PreviewState) this.target).resultHandler.obtainMessage(R.id.zxing_preview_failed).sendToTarget();
            }
        }
    }

    /**
     * General constructor for callers that pick the kind and matching target, as TelemetryUploader
     * does with kind 0.
     */
    public ActivityResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Uses kind 11 and configures the behavior in place: f and g are clamped to 0..1, so 0.1 and
     * 0.6 pass through unchanged, and d, the direction read by canSwipeDismissView, is set to 0.
     */
    public ActivityResultHandler(SwipeDismissBehavior swipeDismissBehavior) {
        this.kind = 11;
        swipeDismissBehavior.getClass();
        swipeDismissBehavior.f = Math.min(Math.max(0.0f, 0.1f), 1.0f);
        swipeDismissBehavior.g = Math.min(Math.max(0.0f, 0.6f), 1.0f);
        swipeDismissBehavior.d = 0;
    }

    /**
     * Kind 5 with the toggle group as target.
     */
    public ActivityResultHandler(MaterialButtonToggleGroup materialButtonToggleGroup) {
        this(5, materialButtonToggleGroup);
    }

    /**
     * Kind 10; this behavior is what getAvailableWidth and getContainerWidth read.
     */
    public ActivityResultHandler(SideSheetBehavior sideSheetBehavior) {
        this.kind = 10;
        this.target = sideSheetBehavior;
    }
}
