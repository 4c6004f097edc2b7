/*
 * Robolectric test of FirstActivity started with ACTION_MAIN on a database that AppState.reset
 * empties before each test. After a short idle of the main looper, it checks for exactly two tabs
 * with the first and second tab titles, a badge of 0 on each, a pager with two pages, and the
 * loading text gone.
 */
package talnotro.gbwdm.pro.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.testing.AppState;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	@Before
	public void freshDatabase() throws Exception {
		AppState.reset();
	}

	@Test
	public void opensOnAnEmptyDatabaseWithActiveAndCompletedTabs() {
		FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// 50 ms of virtual time lets work posted during startup run before the views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		TabLayout tabs = activity.findViewById(R.id.tabs);
		assertEquals(2, tabs.getTabCount());
		assertEquals(activity.getString(R.string.tab_text_1), tabs.getTabAt(0).getText().toString());
		assertEquals(activity.getString(R.string.tab_text_2), tabs.getTabAt(1).getText().toString());
		// With nothing in the reset database, each tab's badge number is 0.
		assertEquals(0, tabs.getTabAt(0).getBadge().getNumber());
		assertEquals(0, tabs.getTabAt(1).getBadge().getNumber());
		ViewPager2 pager = activity.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getItemCount());
		assertEquals(View.GONE, activity.findViewById(R.id.loadingMTV).getVisibility());
	}
}
