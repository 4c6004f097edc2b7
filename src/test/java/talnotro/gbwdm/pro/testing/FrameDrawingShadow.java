package talnotro.gbwdm.pro.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewRootImpl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The frame a device draws on the main thread after a layout pass, which Robolectric leaves out. Without it the
 * app's tab thumbnail, drawn on a background thread, is the views' first draw: it sets their background bounds and
 * starts their ripples there, which schedules a traversal from that thread and can leave the main looper's sync
 * barrier wrong (a new tab then never shows). Registered for every test in robolectric.properties.
 */
@Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
public class FrameDrawingShadow extends ShadowViewRootImpl {
	@RealObject
	private ViewRootImpl root;

	@Implementation
	protected void performTraversals() {
		View view = root.getView();
		// only after a layout pass: a draw after each invalidation would keep a running animation going for ever
		boolean layout = view != null && view.isLayoutRequested();
		reflector(Traversals.class, root).performTraversals();
		if (layout && view.getWidth() > 0 && view.getHeight() > 0) {
			view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	@ForType(ViewRootImpl.class)
	interface Traversals {
		@Direct
		void performTraversals();
	}
}
