package app.download;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits a domain name into its labels and finds where its public suffix starts. Only the last
 * label is taken as the suffix, and only when it is a top-level-domain name (letters, 2 to 63).
 * Text that is not a domain name throws IllegalArgumentException.
 */
public final class UrlParser {
    public static final int NO_SUFFIX = -1;

    public final List<String> parts;

    /**
     * Index in parts where the public suffix starts, or NO_SUFFIX. "example.com" gives 1.
     */
    public final int publicSuffixIndex;

    public UrlParser(String domain) {
        String name = domain.trim().toLowerCase(Locale.ROOT);
        if (name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }
        if (name.isEmpty() || name.length() > 253) {
            throw new IllegalArgumentException("Not a domain name: " + domain);
        }
        List<String> labels = new ArrayList<>();
        for (String label : name.split("\\.", -1)) {
            if (!label.matches("[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?")) {
                throw new IllegalArgumentException("Not a domain name: " + domain);
            }
            labels.add(label);
        }
        parts = labels;
        String last = labels.get(labels.size() - 1);
        publicSuffixIndex = last.matches("[a-z]{2,63}") ? labels.size() - 1 : NO_SUFFIX;
    }
}
