/*
 * Turns touches on the fullscreen video overlay into volume and brightness changes, and drives
 * picture-in-picture. The constructor hands this controller to GestureListenerAdapter and
 * PanelTouchListener as its touch entry points. handleVerticalScroll reads lastX to choose between
 * setVolumeLevel and adjustBrightness. gestureState locks a swipe to volume (1) or brightness (2)
 * once it has changed something, and needsBrightnessInit makes initScreenBrightness run before the
 * first brightness step. Both level paths show a bar and hide specialControls;
 * hideControlsAfterDelay and fadeOutControls fade specialControls back out, and fadeListener
 * finishes the fade.
 */
package app.download;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.button.MaterialButton;

import app.listeners.ClickDispatcher;

import talnotro.gbwdm.pro.R;
import talnotro.gbwdm.pro.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class GestureController {
    public GestureDetector gestureDetector;
    public DisplayMetrics displayMetrics;
    public MainActivity activity;
    public AudioManager audioManager;
    public ProgressBar brightnessBar, volumeBar;
    public MaterialButton progressButton;
    public RelativeLayout controlsLayout;
    public LinearLayout specialControls;
    public Window window;
    public Context context;
    public String pipLabel;
    public int maxVolume, longSide, shortSide, swipeRange;
    public float volumeThreshold, seekThreshold;
    public float touchDownX = 0, touchDownY = 0;
    public float lastX = -1, lastY = -1;
    public int gestureState = 0; //0: none, 1: volume, 2: brightness
    public boolean brightnessAdjusted = false;
    public boolean needsBrightnessInit = true;
    public float volumeBase = -1;
    public View overlayView = null;
    public Toast toast = null;
    public boolean gestureEnabled = true;
    public float savedBrightness = -1;

    public GestureController(@NonNull final Context context,
                             @NonNull final RelativeLayout parentView,
                             @NonNull final MainActivity activity,
                             @Px final int screenWi, @Px final int screenHi,
                             @NonNull final BrowserController state) {
        super();
        // Every step runs inside one try, so an exception partway, such as a missing view id,
        // stops setup silently and leaves the later fields null or at their defaults; most methods
        // below also catch Exception around their work.
        try {
            this.context = context;
            // Precompute screen dimensions
            shortSide = Math.min(screenWi, screenHi);
            // shortSide and longSide do not depend on orientation, so the thresholds and the PiP
            // aspect ratio come out the same whether the caller passes portrait or landscape
            // sizes.
            longSide = Math.max(screenWi, screenHi);
            // Get activity reference
            this.activity = activity;
            // The title becomes both the title and the content description of the PiP pause action
            // built in enterPip.
            pipLabel = state.title;
            // Initialize gesture detector
            gestureDetector = new GestureDetector(context, new GestureListenerAdapter(this));
            // Fullscreen video is landscape: with a long side of 1080 px, seekThreshold is about 617.1 and volumeThreshold about
            // 462.9.
            seekThreshold = 4 * longSide / 7f;
            // handleVerticalScroll treats x beyond seekThreshold as the volume zone and x below
            // volumeThreshold as the brightness zone, so a swipe in the middle seventh of the long
            // side does nothing.
            volumeThreshold = 3 * longSide / 7f;
            // Initialize UI components
            window = activity.getWindow();
            controlsLayout = parentView.findViewById(R.id.controlsRL);
            brightnessBar = controlsLayout.findViewById(R.id.brightnessPB);
            volumeBar = controlsLayout.findViewById(R.id.volumePB);
            progressButton = controlsLayout.findViewById(R.id.progressControlsTV);
            // Initialize audio manager and maxVolume
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Highest index of the music stream; it scales swipe distance into volume steps and
            // turns a level into a percentage.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Initialize special controls layout
            specialControls = parentView.findViewById(R.id.specialFSControlsLL);
            ImageButton gestureButton = specialControls.findViewById(R.id.gestureToggleIB);
            //Setup listeners below
            specialControls.findViewById(R.id.pipIB).setOnClickListener(new ClickDispatcher(16, this));
            gestureButton.setOnClickListener(new ActionClickListener2(this, gestureButton, context, 8));
            // Get the touch-sensitive view
            final ImageView touchableView = parentView.findViewById(R.id.touchableIV);
            displayMetrics = context.getResources().getDisplayMetrics();
            // This always equals shortSide, since shortSide is already min(screenWi, screenHi).
            // One swipe of this length moves brightness by 1.25 and volume by 1.25 × maxVolume
            // steps, before clamping.
            swipeRange = Math.min(screenWi, shortSide);
            // volumeBase is a float accumulator seeded with the current level, so small deltas
            // from many scroll events add up instead of each one being truncated away.
            volumeBase = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            //Setup the touch listener
            touchableView.setOnTouchListener(new PanelTouchListener(this, screenWi));
            // Touches on transView go only to the gesture detector, and its result decides whether
            // the touch is consumed.
            parentView.findViewById(R.id.transView).setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        } catch (Exception ignored) { }
    }

    /**
     * Hides the level bars and fades specialControls out over 250 ms after startOffset ms.
     * fadeListener() handles the end of the fade.
     */
    public static void fadeOutControls(final GestureController owner, final int startOffset) {
        final View controls = owner.specialControls;
        try {
            owner.volumeBar.setVisibility(View.INVISIBLE);
            owner.brightnessBar.setVisibility(View.INVISIBLE);
            owner.progressButton.setVisibility(View.INVISIBLE);
            controls.clearAnimation();
            // The controls are made visible and opaque first, so the fade starts from full alpha
            // even if an earlier fade had left them hidden.
            controls.setVisibility(View.VISIBLE);
            owner.controlsLayout.clearAnimation();
            controls.setAlpha(1.0f);
            // A hardware layer is used for the alpha animation; fadeListener drops it back to
            // LAYER_TYPE_NONE when the fade ends.
            controls.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            final Animation fade = new AlphaAnimation(1.0F, 0.0F);
            fade.setDuration(250L);
            fade.setStartOffset(startOffset);
            fade.setAnimationListener(owner.fadeListener());
            controls.startAnimation(fade);
        } catch (Exception ignored) {}
    }

    //Initialize screen brightness settings
    public final void initScreenBrightness() {
        //Set the default brightness if not set
        try {
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            float brightness = layoutParams.screenBrightness;
            // -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, meaning the window
            // follows the system level, so a starting value is derived from system settings
            // instead.
            if (brightness == -1.0F) {
                final ContentResolver resolver = context.getContentResolver();
                // In automatic mode (1) a fixed 0.3 is taken. In manual mode the 0–255 setting is
                // scaled, e.g. the default 128 gives about 0.502. A missing mode setting counts as
                // automatic.
                if (Settings.System.getInt(resolver, "screen_brightness_mode", 1) == 1) brightness = 0.3F;
                else
                    brightness = Settings.System.getInt(resolver, "screen_brightness", 128) / 255.0F;
            }
            // Clamps into 0.01..1, so a manual setting of 0 becomes 0.01.
            if (brightness > 1.0F) brightness = 1.0F;
            else if (brightness < 0.01F) brightness = 0.01F;
            layoutParams.screenBrightness = brightness;
            window.setAttributes(layoutParams);
            // The flag is cleared only after the window has been updated, here or in the fallback,
            // so adjustBrightness keeps calling this setup until one of the two paths succeeds.
            needsBrightnessInit = false;
        } catch (Exception e) {
            // Fallback to default brightness if there's an issue accessing system settings
            try {
                // The fallback skips system settings and applies 0.3 directly.
                final WindowManager.LayoutParams fallbackParams = window.getAttributes();
                fallbackParams.screenBrightness = 0.3F;
                final Window win = window;
                win.setAttributes(fallbackParams);
                needsBrightnessInit = false;
            } catch (Exception ignored) {}
        }
    }

    /**
     * Derives the same clamped starting level as initScreenBrightness but only stores it in
     * savedBrightness, leaving the window and needsBrightnessInit untouched; on failure
     * savedBrightness becomes -1.
     */
    public final void captureScreenBrightness() {
        try {
            final WindowManager.LayoutParams params = window.getAttributes();
            float brightness = params.screenBrightness;
            if (brightness == -1.0F) {
                final ContentResolver resolver = context.getContentResolver();
                if (Settings.System.getInt(resolver, "screen_brightness_mode", 1) == 1)
                    brightness = 0.3f;
                else
                    brightness = Settings.System.getInt(resolver, "screen_brightness", 128) / 255f;
            }
            if (brightness > 1.0F) brightness = 1.0F;
            else if (brightness < 0.01F) brightness = 0.01F;
            savedBrightness = brightness;
        } catch (Exception e) {
            try {
                savedBrightness = -1;
            } catch (Exception ignored) {
            }
        }
    }

    //Enter PiP mode (if supported)
    public final void enterPip() {
        final int wi = shortSide;
        final int hi = longSide;
        final Context ctx = context;
        try {
            Toast toast = null;
            // PictureInPictureParams and RemoteAction need API 26 or later (SDK_INT > 25), and the
            // device must also report the PiP feature; otherwise only the not-supported toast is
            // shown.
            if ((Build.VERSION.SDK_INT > 25) && ctx
                    .getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                final var pipParamsBuilder = new PictureInPictureParams.Builder();
                final List<RemoteAction> actions = new ArrayList<>();
                // Builds a single pause action that broadcasts "media_control" with control_type
                // 2.
                final PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 2, (new Intent("media_control")).putExtra("control_type", 2),
                        PendingIntent.FLAG_IMMUTABLE);
                final int name = R.drawable.pause_pip;
                final var icon = Icon.createWithResource(ctx, name);
                final var ra = new RemoteAction(icon, pipLabel, pipLabel, pendingIntent);
                actions.add(ra);
                pipParamsBuilder.setActions(actions);
                // Long side over short side, e.g. 1920 × 1080 gives Rational(1920, 1080), a 16:9
                // landscape window.
                final var arratio = new Rational(Math.max(hi, wi), Math.min(hi, wi));
                pipParamsBuilder.setAspectRatio(arratio).build();
                // The toast reflects whether the system accepted the PiP request.
                if (activity.enterPictureInPictureMode(pipParamsBuilder.build()))
                    toast = Toast.makeText(ctx, R.string.pip_note, Toast.LENGTH_SHORT);
                else
                    toast = Toast.makeText(ctx, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT);
            } else
                toast = Toast.makeText(ctx, R.string.pip_not_supported, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception ignored) {
            Toast.makeText(ctx, R.string.oops_something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    //Update PiP actions
    public final void updatePipActions(int icon, int control, int requestCode, String title) {
        // Replaces the PiP action list with one action that carries the given icon, title, request
        // code and control_type. There is no version check or try here, so callers must be on API
        // 26 or later, and any exception reaches them.
        final var pipParamsBuilder = new PictureInPictureParams.Builder();
        final List<RemoteAction> actions = new ArrayList<>();
        // Extras do not make PendingIntents distinct, so reusing an earlier requestCode with this
        // same action returns the existing intent with its old control_type, unless that intent
        // was cancelled; each control needs its own request code.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, (new Intent("media_control"))
                        .putExtra("control_type", control),
                PendingIntent.FLAG_IMMUTABLE);
        final var ic = Icon.createWithResource(context, icon);
        actions.add(new RemoteAction(ic, title, title, pendingIntent));
        pipParamsBuilder.setActions(actions);
        // Uses the same long-over-short ratio as enterPip, so the PiP window keeps its shape when
        // the actions change.
        final var arratio = new Rational(Math.max(longSide, shortSide), Math.min(longSide, shortSide));
        pipParamsBuilder.setAspectRatio(arratio).build();
        activity.setPictureInPictureParams(pipParamsBuilder.build());
    }

    // Handle vertical swipe gestures for brightness and volume
    public final void handleVerticalScroll(float distX) {
        try {
            int sw = swipeRange;
            // The zone is chosen by the last touch x-position, not by the distance argument.
            int lX = (int) lastX;
            // Example with a 1080 px long side: x = 700 is past 617.1 and adjusts volume, x = 300
            // is under 462.9 and adjusts brightness, and x = 500 falls between the two and
            // returns.
            boolean volLeft = lX > seekThreshold;
            boolean brightOperate = !volLeft && lX < volumeThreshold;
            // Only handle if gesture is in bright or volume area
            if (!volLeft && !brightOperate) {
                return;
            }
            if (volLeft) {
                //Right side: volume
                int gs = gestureState;
                // Once this swipe has adjusted brightness (state 2), volume changes are ignored.
                if ((gs != 0) && (gs != 1)) return;
                float ratio = distX / sw;           // normalize
                // Negative distances raise the volume. Example: maxVolume 15, swipeRange 1080 and
                // distX -108 give a ratio of -0.1 and a delta of +1.875 steps.
                float volDelta = -ratio * maxVolume * 1.25f;    // relative change
                if (volDelta != 0.0f) {
                    float vb = volumeBase;
                    // -1 marks that there is no base yet; the current system level is read and
                    // floored at 0.
                    if (vb == -1.0f) {
                        vb = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (vb < 0.0f) vb = 0.0f;
                    }
                    // volumeBase is stored unclamped, so after a swipe past maxVolume the extra
                    // distance must be swiped back before the level starts to fall.
                    vb += volDelta;
                    volumeBase = vb;
                    // Truncates toward zero, e.g. a base of 7.9 sets level 7; the result is then
                    // clamped to 0..maxVolume.
                    int newV = (int) vb;
                    int maxV = maxVolume;
                    if (newV < 0) newV = 0;
                    else if (newV > maxV) newV = maxV;
                    setVolumeLevel(newV); // Pass the absolute volume level
                    // This is set only when a nonzero delta was applied, so a zero-distance event
                    // leaves gestureState unchanged.
                    gestureState = 1;
                }
            } else adjustBrightness(distX);
        } catch (Exception ignored) {
        }
    }

    // Set system volume and update UI
    public final void setVolumeLevel(int absVol) {
        final var self = this;
        ProgressBar brightBar = self.brightnessBar;
        ProgressBar volBar = self.volumeBar;
        View specialControls = self.specialControls;
        RelativeLayout controls = self.controlsLayout;
        MaterialButton progressBtn = self.progressButton;
        Context ctx = self.context;
        try {
            AudioManager am = self.audioManager;
            // Flag 0 changes the level without showing the system volume panel.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, absVol, 0);
            // Calculate percentage based on maxVolume
            int vol = (int) ((absVol * 100f) / maxVolume);
            // Update UI
            specialControls.clearAnimation();
            // Only one level bar shows at a time: the volume bar here and the brightness bar in
            // adjustBrightness, with specialControls hidden while either is shown.
            specialControls.setVisibility(View.INVISIBLE);
            progressBtn.setVisibility(View.VISIBLE);
            volBar.setVisibility(View.VISIBLE);
            brightBar.setVisibility(View.INVISIBLE);

            controls.clearAnimation();
            controls.setAlpha(1.0f);
            controls.setVisibility(View.VISIBLE);
            final Drawable volIcon;
            // Zero percent switches to the mute icon and the off label; other values show text
            // such as " 46%".
            if (vol == 0) {
                volIcon = AppCompatResources.getDrawable(ctx, R.drawable.volume_mute_background);
                progressBtn.setText(R.string.off_string);
            } else {
                volIcon = AppCompatResources.getDrawable(ctx, R.drawable.volume_background);
                final String p = " " + vol + '%';
                progressBtn.setText(p);
            }
            progressBtn.setIcon(volIcon);
            volBar.setProgress(vol);
        } catch (Exception ignored) {
        }
    }

    // Adjust screen brightness with gesture
    public final void adjustBrightness(float distY) {
        ProgressBar brightBar = brightnessBar;
        View specialControls = this.specialControls;
        Window win = window;
        View controls = controlsLayout;
        MaterialButton progressBtn = progressButton;
        try {
            // A swipe already used for volume (state 1) is ignored. On the first brightness step,
            // initScreenBrightness gives the window an explicit level, so the delta is not added
            // to -1.
            int gs = gestureState;
            // Only handle if gesture is in bright or idle state
            if ((gs == 0) || (gs == 2)) {
                // Initialize if needed
                if (needsBrightnessInit)
                    initScreenBrightness();
                gestureState = 2;
                // Example: swipeRange 1080 and distY -216 give +0.25; a full-range swipe moves
                // 1.25, which is more than the whole 0.01..1 range.
                float delta = (-distY / swipeRange) * 1.25f;
                // Update brightness
                WindowManager.LayoutParams params = win.getAttributes();
                float bright = params.screenBrightness + delta;
                // The unclamped sum is written first and then overwritten if it is out of range,
                // so only the clamped value reaches the window.
                params.screenBrightness = bright;
                // Clamp brightness
                if (bright < 0.01f)
                    params.screenBrightness = 0.01f;
                else if (bright > 1.0f)
                    params.screenBrightness = 1.0f;
                win.setAttributes(params);
                // Truncated percent, e.g. 0.555 shows 55.
                int b_percent = (int) (params.screenBrightness * 100f);
                // Update UI
                specialControls.clearAnimation();
                specialControls.setVisibility(View.INVISIBLE);
                progressBtn.setVisibility(View.VISIBLE);
                volumeBar.setVisibility(View.INVISIBLE);
                brightnessBar.setVisibility(View.VISIBLE);
                controls.clearAnimation();
                controls.setAlpha(1.0f);
                controls.setVisibility(View.VISIBLE);
                final Drawable brightIcon = AppCompatResources.getDrawable(context, R.drawable.brightness_background);
                // A char plus a String concatenates, producing text such as " 55%".
                progressBtn.setText(' ' + String.valueOf(b_percent) + '%');
                brightBar.setProgress(b_percent);
                progressBtn.setIcon(brightIcon);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Works like fadeOutControls with a fixed 2000 ms offset: the bars hide at once, and
     * specialControls shows, then fades over 250 ms, gone about 2.25 s after the call.
     */
    public final void hideControlsAfterDelay() {
        final View controls = specialControls;
        try {
            volumeBar.setVisibility(View.INVISIBLE);
            brightnessBar.setVisibility(View.INVISIBLE);
            progressButton.setVisibility(View.INVISIBLE);
            controls.setVisibility(View.VISIBLE);
            controlsLayout.clearAnimation();
            controls.setAlpha(1.0f);
            controls.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(250L);
            anim.setStartOffset(2000L);
            anim.setAnimationListener(fadeListener());
            controls.startAnimation(anim);
        } catch (Exception ignored) {
        }
    }

    /**
     * At the end of a fade the special controls are hidden and their hardware layer dropped.
     */
    public final Animation.AnimationListener fadeListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An AlphaAnimation without fillAfter does not keep its final alpha, so without
                // hiding the controls here they would reappear at full opacity once the fade ends.
                specialControls.setVisibility(View.INVISIBLE);
                // Drops the hardware layer that both fade methods set before starting.
                specialControls.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }
}
