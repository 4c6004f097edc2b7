package app.download;

import talnotro.gbwdm.pro.activities.RVIndicator;

/**
 * b, c, d and e ignore their arguments and all redo a(). a() sets the dot count from adapter.a()
 * and resyncs the indicator through notifyScrolled.
 */
public final class IndicatorPageObserver extends a1.v0_2 {
public final PageIndicatorSync pagerAdapter;
public final RVIndicator indicator;

public IndicatorPageObserver(final PageIndicatorSync adapt, final RVIndicator ind) {
        super();
        this.pagerAdapter = adapt;
        this.indicator = ind;
        }

public final void a() {
final PageIndicatorSync adapt = this.pagerAdapter;
final int items = adapt.adapter.a();
final var ind = this.indicator;
ind.setDotCount(items);
adapt.notifyScrolled();
        }

public final void b(final int i1, final int i2, final Object obj) {
this.a();
        }

public final void c(final int i1, final int i2) {
this.a();
        }

public final void d(final int i1, final int i2) {
this.a();
        }

public final void e(final int i1, final int i2) {
this.a();
        }
        }
