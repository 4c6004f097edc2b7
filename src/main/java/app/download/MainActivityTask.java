/*
 * Runnable that opens the stored URL through MainActivity.openUrl on whichever thread runs it;
 * every mode takes this path.
 */
package app.download;

import talnotro.gbwdm.pro.activities.MainActivity;

public final class MainActivityTask implements Runnable {
	public final int mode;
	public final MainActivity argument0;
	public final String argument1;

	public MainActivityTask(MainActivity i0, String i1, int mode) {
		this.mode = mode;
		argument0 = i0;
		argument1 = i1;
	}

	@Override
	public void run() {
		switch (this.mode) {
			default:
				MainActivity.openUrl(argument0, argument1);
				break;
		}
	}
}
