package app.download;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.StringUtils;

/**
 * File names for new downloads, from the response headers, the URL and the MIME type. Extensions
 * are returned with their dot, e.g. ".pdf".
 */
public final class FileNameUtils {

    private static final Pattern DISPOSITION_NAME_STAR =
            Pattern.compile("filename\\*\\s*=\\s*(?:[\\w-]+'[^']*')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DISPOSITION_NAME =
            Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private FileNameUtils() {
    }

    /**
     * The file name a response names: Content-Disposition first, then the last path part of
     * Content-Location, then that of the URL; "downloadfile" when none gives a name.
     */
    public static String fromHeaders(String url, String contentDisposition, String contentLocation) {
        String name = fromDisposition(contentDisposition);
        if (name == null) {
            name = lastPathSegment(contentLocation);
        }
        if (name == null) {
            name = lastPathSegment(url);
        }
        if (name == null) {
            name = "downloadfile";
        }
        // Characters a document provider cannot take in a file name.
        return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    /**
     * The extension for a MIME type, or the one at the end of the URL's path when the type is
     * unknown or generic. Returns null when neither gives one.
     */
    public static String extensionFromMime(String mimeType, String url, boolean useUrl) {
        String extension = null;
        if (mimeType != null && !mimeType.isEmpty()) {
            String type = mimeType;
            int semicolon = type.indexOf(';');
            if (semicolon >= 0) {
                type = type.substring(0, semicolon);
            }
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type.trim().toLowerCase(Locale.ROOT));
            if ("bin".equals(extension)) {
                extension = null;
            }
        }
        if (extension == null && useUrl) {
            String segment = lastPathSegment(url);
            if (segment != null) {
                int dot = segment.lastIndexOf('.');
                if (dot >= 0) {
                    extension = segment.substring(dot + 1);
                }
            }
        }
        return extension == null || extension.isEmpty() ? null : "." + extension;
    }

    /**
     * The extension of a name whose last dot is at index dot. When that is no usable extension,
     * the one the MIME type or URL gives, and ".unknown" when there is none.
     */
    public static String extensionFromName(String mimeType, String name, int dot, String url) {
        String extension = name.substring(dot);
        if (StringUtils.isValidExtension(extension)) {
            return extension;
        }
        extension = extensionFromMime(mimeType, url, false);
        return StringUtils.isValidExtension(extension) ? extension : ".unknown";
    }

    /**
     * The base name (without extension) the platform would give a download of this URL.
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String fromDisposition(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        Matcher matcher = DISPOSITION_NAME_STAR.matcher(contentDisposition);
        if (matcher.find()) {
            return decode(matcher.group(1));
        }
        matcher = DISPOSITION_NAME.matcher(contentDisposition);
        if (matcher.find()) {
            String name = matcher.group(1).trim();
            int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
            name = name.substring(slash + 1);
            return name.isEmpty() ? null : name;
        }
        return null;
    }

    private static String lastPathSegment(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            String segment = Uri.parse(url).getLastPathSegment();
            return segment == null || segment.trim().isEmpty() ? null : segment;
        } catch (Exception e) {
            return null;
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8").trim();
        } catch (Exception e) {
            return value.trim();
        }
    }
}
