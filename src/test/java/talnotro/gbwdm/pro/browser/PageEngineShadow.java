// T5B-OWNED
package talnotro.gbwdm.pro.browser;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.os.Bundle;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page engine's side of find in page, printing and loading, which the stock WebView shadow leaves
 * out: records what the app asks of the web view (searches, steps, cleared highlights, print
 * adapters, every URL load) and keeps the find listener so a test can answer as the engine would.
 */
@Implements(WebView.class)
public class PageEngineShadow extends ShadowWebView {
	public WebView.FindListener findListener;
	public final List<String> searches = new ArrayList<>();
	public final List<Boolean> steps = new ArrayList<>();
	public int clearedMatches;
	public final List<String> printJobs = new ArrayList<>();
	public final List<String> loads = new ArrayList<>();

	@Implementation
	protected void setFindListener(WebView.FindListener listener) {
		findListener = listener;
	}

	@Implementation
	protected void findAllAsync(String find) {
		searches.add(find);
	}

	@Implementation
	protected void findNext(boolean forward) {
		steps.add(forward);
	}

	@Implementation
	protected void clearMatches() {
		clearedMatches++;
	}

	@Implementation
	protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
		printJobs.add(documentName);
		return new PrintDocumentAdapter() {
			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
					LayoutResultCallback callback, Bundle extras) {
				callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).build(), true);
			}

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
					WriteResultCallback callback) {
				callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
			}
		};
	}

	@Override
	@Implementation
	protected void loadUrl(String url) {
		loads.add(url);
		super.loadUrl(url);
	}
}
