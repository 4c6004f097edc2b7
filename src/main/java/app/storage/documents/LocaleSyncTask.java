/*
 * On Android 13 and later, copies the app's stored locale tag into the system locale service. It
 * does this only when the system reports no app locales and only until the AppCompat locales
 * metadata component is enabled. Current locales come from the locale service of the first live
 * ThemeManager context when LocaleSupport allows it, otherwise from ThemeManager.cachedResult, and
 * an empty result is the fallback. Enabling the component afterwards makes later runs skip the
 * work, and ThemeManager.initialized is set at the end on every path.
 */
package app.storage.documents;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import locale.LocaleListResult;
import locale.LocaleListWrapper;
import locale.LocaleSupport;
import util.LocaleUtils;

/**
 * Pushes the stored locale to the system locale service when none is set, then enables the
 * locales metadata holder service so this runs only once.
 */
public final class LocaleSyncTask implements Runnable {
    public final Context context;

    @Override
    public final void run() {
        if (Build.VERSION.SDK_INT >= 33) {
            Context context = this.context;
            ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
            // 1 is PackageManager's enabled state. Any other state, including the default, means
            // the sync has not happened yet.
            if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                LocaleListResult localesWithReflection;
                if (LocaleSupport.isSupported()) {
                    Object obj = null;
                    // Instances are held weakly, so cleared references and null contexts are
                    // skipped. The loop stops at the first usable locale service.
                    Iterator it = ThemeManager.instances.iterator();
                    while (it.hasNext()) {
                        ThemeManager themeManager = (ThemeManager) ((WeakReference) it.next()).get();
                        if (themeManager != null) {
                            Context context2 = ((LocaleHost) themeManager).context;
                            if (context2 != null) {
                                Object systemService = context2.getSystemService("locale");
                                obj = systemService;
                                break;
                            }
                        }
                    }
                    if (obj != null) {
                        LocaleList localeList = LocaleServiceHelper.getLocales(obj);
                        localesWithReflection = new LocaleListResult(new LocaleListWrapper(localeList));
                    } else {
                        localesWithReflection = LocaleListResult.EMPTY;
                    }
                } else {
                    LocaleListResult localesWithReflection2 = ThemeManager.cachedResult;
                    if (localesWithReflection2 != null) {
                        localesWithReflection = localesWithReflection2;
                    } else {
                        localesWithReflection = LocaleListResult.EMPTY;
                    }
                }
                // Only an empty list triggers the write, so locales the user already set in system
                // settings are kept.
                if (((LocaleListWrapper) localesWithReflection.locales).list.isEmpty()) {
                    String storedLocaleTag = LocaleUtils.getLocaleTag(context);
                    Object systemService2 = context.getSystemService("locale");
                    if (systemService2 != null) {
                        // The stored tag is parsed into a locale list before being set. Without a
                        // locale service nothing is written, yet the component is still enabled
                        // below.
                        LocaleServiceHelper.setLocales(systemService2, LanguageTagHelper.parse(storedLocaleTag));
                    }
                }
                // Flag 1 is DONT_KILL_APP, so enabling the component does not stop the running
                // app.
                context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
            }
        }
        // Set even on older Android versions or when the component was already enabled.
        ThemeManager.initialized = true;
    }

    public LocaleSyncTask(Context context) {
        this.context = context;
    }
}
