/*
 * Supplies a fresh fragment for each of the two pages of the downloads screen's ViewPager2.
 */
package download;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.download.DownloaderFragment;
import app.download.DownloadingFragment;

/**
 * Pages of the downloads screen: 0 = tasks in progress, 1 = completed tasks.
 */
public class TabPagerAdapter extends FragmentStateAdapter {
    public TabPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Any position other than 0 gets the completed-tasks page.
        if (position == 0) {
            return new DownloadingFragment();
        }
        return new DownloaderFragment();
    }

    @Override
    public int getItemCount() {
        // Fixed page count, so positions 0 and 1 are the only ones requested.
        return 2;
    }
}
