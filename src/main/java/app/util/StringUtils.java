package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.DecimalFormat;

/**
 * The one text/URL helper of the app (sizes, speeds, time left, text checks, clipboard, URL checks,
 * resource lookup). Every StringUtils/UrlUtils/TextHelper call site points here.
 */
public final class StringUtils {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    private StringUtils() {
    }

    /**
     * A byte count as a short size text with a 1024 base, e.g. "1.5 MB".
     */
    public static String formatSize(long bytes, DecimalFormat format) {
        if (bytes < 1024L) {
            return Math.max(0L, bytes) + " " + SIZE_UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024.0 && unit < SIZE_UNITS.length - 1) {
            value /= 1024.0;
            unit++;
        }
        return format.format(value) + " " + SIZE_UNITS[unit];
    }

    /**
     * Bytes gained in one second as a speed text, e.g. "1.5 MB/s".
     */
    public static String formatSpeed(double bytesPerSecond, DecimalFormat format) {
        double value = Math.max(0.0, bytesPerSecond);
        int unit = 0;
        while (value >= 1024.0 && unit < SIZE_UNITS.length - 1) {
            value /= 1024.0;
            unit++;
        }
        return format.format(value) + " " + SIZE_UNITS[unit] + "/s";
    }

    /**
     * The time left of a download: seconds below a minute, then minutes, hours and days with the
     * given format. Nothing left to load gives "0 sec".
     */
    public static String formatTimeRemaining(long bytesLeft, long seconds, DecimalFormat format) {
        if (bytesLeft <= 0L || seconds <= 0L) {
            return "0 sec";
        }
        if (seconds < 60L) {
            return seconds + " sec";
        }
        if (seconds < 3600L) {
            return format.format(seconds / 60.0) + " min";
        }
        if (seconds < 86400L) {
            return format.format(seconds / 3600.0) + " hr";
        }
        return format.format(seconds / 86400.0) + " days";
    }

    /**
     * True when the text holds at least one character that is not white space.
     */
    public static boolean isNotEmpty(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A file extension with its dot, such as ".pdf": a dot followed by 1 to 10 letters or digits.
     */
    public static boolean isValidExtension(String extension) {
        return extension != null && extension.matches("\\.[A-Za-z0-9]{1,10}");
    }

    /**
     * The text of the primary clip, or "" when the clipboard is empty or holds no text.
     */
    public static String readClipboard(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null || !clipboard.hasPrimaryClip()) {
                return "";
            }
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return "";
            }
            CharSequence text = clip.getItemAt(0).coerceToText(context);
            return text == null ? "" : text.toString().trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True for an http:// or https:// address with a host part.
     */
    public static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        if (lower.startsWith("http://")) {
            return lower.length() > 7;
        }
        return lower.startsWith("https://") && lower.length() > 8;
    }

    /**
     * The id of a resource by name, or 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
