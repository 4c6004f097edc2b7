/*
 * Base activity that sets the theme in onCreate before calling super.onCreate, so every subclass
 * starts with it. Theme modes 0 and 1 use the stored theme index; mode 2 follows the system and
 * writes the chosen dark flag and index back to DownloadManager; any other mode leaves the
 * manifest theme.
 */
package app.download;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import talnotro.gbwdm.pro.R;

public abstract class ThemedActivity extends AppCompatActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		switch (DownloadManager.getInstance(this).getThemeMode()) {
			case 0:
			case 1:
				// A new process starts with the day or night mode the themes sheet stored last
				if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
					AppCompatDelegate.setDefaultNightMode(DownloadManager.getNightMode());
				// Indexes 1 to 13 each map to one style; any other index leaves the manifest theme
				// in place.
				switch (DownloadManager.getThemeIndex()) {
					case 1:
						setTheme(R.style.AppTheme);
						break;
					case 2:
						setTheme(R.style.DarkAppTheme);
						break;
					case 3:
						setTheme(R.style.LightBlueTheme);
						break;
					case 4:
						setTheme(R.style.LightOrangeTheme);
						break;
					case 5:
						setTheme(R.style.DarkYellowTheme);
						break;
					case 6:
						setTheme(R.style.DarkLightBlueTheme);
						break;
					case 7:
						setTheme(R.style.DarkPinkTheme);
						break;
					case 8:
						setTheme(R.style.DarkOrangeTheme);
						break;
					case 9:
						setTheme(R.style.LightPinkTheme);
						break;
					case 10:
						setTheme(R.style.LightLightBlueTheme);
						break;
					case 11:
						setTheme(R.style.LightTropicalRainForestTheme);
						break;
					case 12:
						setTheme(R.style.LightPurpleTheme);
						break;
					case 13:
						setTheme(R.style.DarkPurpleTheme);
						break;
				}
				break;
			case 2:
				// Follow the system: power saving or night mode picks the dark theme
				if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {
					// Below API 29 the switch gets UI_MODE_NIGHT_NO and always picks light; e.g.
					// on API 31 with night mode on, uiMode masks to UI_MODE_NIGHT_YES, storing
					// dark flag 1 and index 2.
					switch (Build.VERSION.SDK_INT >= 29 ? (getApplicationContext().getResources().getConfiguration().uiMode &
							Configuration.UI_MODE_NIGHT_MASK) : Configuration.UI_MODE_NIGHT_NO) {
						case Configuration.UI_MODE_NIGHT_UNDEFINED:
						case Configuration.UI_MODE_NIGHT_NO:
							DownloadManager.setDarkTheme(0);
							DownloadManager.setThemeIndex(1);
							setTheme(R.style.AppTheme);
							break;
						case Configuration.UI_MODE_NIGHT_YES:
							DownloadManager.setDarkTheme(1);
							DownloadManager.setThemeIndex(2);
							setTheme(R.style.DarkAppTheme);
							break;
					}
				} else {
					DownloadManager.setDarkTheme(1);
					DownloadManager.setThemeIndex(2);
					setTheme(R.style.DarkAppTheme);
				}
				break;
		}
		// setTheme has to come before super.onCreate for the theme to apply to the views created
		// afterwards.
		super.onCreate(savedInstanceState);
	}
}
