package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;
import java.util.Objects;

/**
 * Serves two roles: a rate prompt helper built from a Context, where bounds holds the application
 * context, and a shape built from a Rect. Members that cast bounds work only in the matching role.
 * For the rate prompt the host sets instance once, calls recordLaunch on every launch and then
 * showRateDialogIfNeeded. The showcase library's Shape and Target types are not part of the app, so
 * the shape members take a plain Rect.
 */
public final class RateUsHelper {

    public static volatile RateUsHelper instance;
    // Holds the application context for the rate helper, or the bounds rect when used as a shape.
    public Object bounds;

    /**
     * Defaults: prompt after 10 launches, 10 days after install, and 1 day after the remind time.
     */
    public RateUsHelper(Context context){
        width = 10;
        height = 10;
        padding = 1;
        fillWidth = false;
        bounds = context.getApplicationContext();
    }

    /**
     * Throws if instance is unset. Missing preferences read as 0, which counts as far in the past,
     * so then only the agree flag and launch count hold the prompt back.
     */
    public static void showRateDialogIfNeeded(AppCompatActivity callback) {
        Objects.requireNonNull(instance);
        boolean show = false;
        RateUsHelper helper = instance;
        boolean shouldShow = ((Context)helper.bounds).getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getBoolean("android_rate_is_agree_show_dialog",true);
        boolean thresholdMet = ((Context)helper.bounds).getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getInt("android_rate_launch_times",0) >= helper.height;
        if(shouldShow && thresholdMet){
            long installDate = ((Context)helper.bounds).getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getLong("android_rate_install_date", 0);
            if(hasIntervalPassed(helper.width, installDate)){
                long remindInterval = ((Context)helper.bounds).getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getLong("android_rate_remind_interval", 0);
                if(hasIntervalPassed(helper.padding, remindInterval)) show = true;
            }
        }
        // Nothing is shown once the host is finishing, and any failure while showing is ignored.
        if(show){
            RateUsHelper.instance.getClass();
            try {
                if(!callback.isFinishing()) {
                    RateUsDialog dialog = new RateUsDialog();
                    dialog.show(callback.getSupportFragmentManager(),"rateUsSheet");
                }
            }
            catch (Exception ignore) {}
        }
    }


    // For the rate helper these also serve as launch threshold, install days and remind days.
    public int height;
    public int width;
    public int padding;
    public final boolean fillWidth;

    public final void setBounds(Rect rect)
    {
        this.height = rect.height();

        // fillWidth spans the widest possible shape; halving below keeps the edges from
        // overflowing.
        this.width = fillWidth ? Integer.MAX_VALUE : rect.width();
        // Centered on the origin with integer halves, so a 41 by 20 rect becomes (-20,-10,20,10).
        this.bounds = new Rect(-this.width/2,-this.height/2,this.width/2,this.height/2);
    }

    public final void draw(Canvas canvas, Paint paint, int x, int y)
    {
        if(!((Rect)this.bounds).isEmpty())
        {
            Rect r = (Rect)this.bounds;
            // Offsets by (x, y) and grows every edge by padding.
            canvas.drawRect(r.left + x - padding, r.top + y - padding, r.right + x + padding, r.bottom + y + padding, paint);
        }
    }

    public final int getHeight(){ return this.height; }

    public final void resetPadding(){ padding = 10; }

    public RateUsHelper(Rect bounds,boolean fillWidth)
    {
        this.fillWidth = fillWidth;
        this.height = bounds.height();
        this.width = this.fillWidth ? Integer.MAX_VALUE : bounds.width();
        this.bounds = new Rect(-this.width/2,-this.height/2,this.width/2,this.height/2);
    }

    /**
     * interval is in days, so 10 gives 864,000,000 ms; the long constants keep the product out of
     * int range.
     */
    public static boolean hasIntervalPassed(int interval,long firstTime){
        final long second = 1000L;
        final long minute = 60L;
        final long hour = 60L;
        final long day = 24L;

        long i = interval * day * hour * minute * second;
        return new Date().getTime() - firstTime >= i;
    }

    public final void recordLaunch(){
        // The install date is written only on the first launch, when none is stored yet.
        if(((Context)this.bounds).getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getLong("android_rate_install_date", 0) == 0) {
            SharedPreferences.Editor editor = ((Context)this.bounds).getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
            editor.putLong("android_rate_install_date", new Date().getTime());
            editor.apply();
        }
        // apply writes in the background, but the next read already sees the new count.
        int launchTimes = ((Context)this.bounds).getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getInt("android_rate_launch_times",0) + 1;
        SharedPreferences.Editor editor = ((Context)this.bounds).getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
        editor.putInt("android_rate_launch_times",launchTimes);
        editor.apply();

    }
}
