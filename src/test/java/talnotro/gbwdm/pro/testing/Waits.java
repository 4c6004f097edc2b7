package talnotro.gbwdm.pro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The user's finger and the tests' patience: a tap on a view, and a bounded wait for what background threads do. */
public final class Waits {
	private Waits() {
	}

	/** Polls until done holds, moving the main looper's clock by idleStepMillis each round; fails after timeoutMillis. */
	public static void until(Supplier<String> what, long timeoutMillis, long idleStepMillis, BooleanSupplier done) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) throw new AssertionError("timed out waiting for " + what.get());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleStepMillis));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A finger down and up in the middle of the view, as the touch-driven toolbar buttons need. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
