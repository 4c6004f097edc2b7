/*
 * Keeps an RVIndicator's dots matched to the item count of the adapter held by a
 * PageIndicatorSync, acting as that adapter's data observer.
 */
package app.download;

import androidx.recyclerview.widget.RecyclerView;

import talnotro.gbwdm.pro.activities.RVIndicator;

/**
 * Every change notification ignores its arguments and redoes onChanged(), which sets the dot count from getItemCount()
 * and resyncs the indicator through notifyScrolled.
 */
public final class IndicatorPageObserver extends RecyclerView.AdapterDataObserver {
public final PageIndicatorSync pagerAdapter;
public final RVIndicator indicator;

public IndicatorPageObserver(final PageIndicatorSync adapt, final RVIndicator ind) {
        super();
        this.pagerAdapter = adapt;
        this.indicator = ind;
        }

public final void onChanged() {
final PageIndicatorSync adapt = this.pagerAdapter;
// The count is read fresh on every change, so inserts and removals of any size give the same
// result as a full refresh.
final int items = adapt.adapter.getItemCount();
final var ind = this.indicator;
ind.setDotCount(items);
// Runs after setDotCount, so the scroll resync works against the new number of dots.
adapt.notifyScrolled();
        }

public final void onItemRangeChanged(final int i1, final int i2, final Object obj) {
this.onChanged();
        }

public final void onItemRangeChanged(final int i1, final int i2) {
this.onChanged();
        }

public final void onItemRangeInserted(final int i1, final int i2) {
this.onChanged();
        }

public final void onItemRangeRemoved(final int i1, final int i2) {
this.onChanged();
        }
        }
