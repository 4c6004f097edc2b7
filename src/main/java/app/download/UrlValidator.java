/*
 * Decides whether scheme-less text is an address by cutting it at the earliest '/', '?' or '#' and
 * checking only the part before that cut. A part that opens with '[' must hold an IPv6 address,
 * optionally followed by a port. Otherwise any trailing ':digits' port is split off. The host left
 * over must then be an IPv4 address, the single word localhost, or a dotted name whose last label
 * is a letter or xn-- top-level domain. The patterns are static and isValid keeps no state, so one
 * shared object serves every caller.
 */
package app.download;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells whether text typed without a scheme is an address: a host name with a top-level domain,
 * or an IP address, optionally followed by a port and a path, such as "example.com/a" or
 * "192.168.0.1:8080".
 */
public final class UrlValidator {
    /**
     * Both constants refer to this one object.
     */
    public static final UrlValidator instance = new UrlValidator();

    public static final UrlValidator INSTANCE = instance;

    private static final Pattern LABEL = Pattern.compile("[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?");

    private static final Pattern TLD = Pattern.compile("[a-z]{2,63}|xn--[a-z0-9-]{1,59}");

    public final boolean isValid(String input) {
        if (input == null) {
            return false;
        }
        String text = input.trim();
        // Text with an inner space fails, so a phrase such as "cats near me" is never taken as an
        // address.
        if (text.isEmpty() || text.contains(" ")) {
            return false;
        }
        int end = text.length();
        // The loop keeps the smallest index found. For "a.com?x/y" the cut falls at the '?', index
        // 5, leaving "a.com".
        for (char c : new char[]{'/', '?', '#'}) {
            int index = text.indexOf(c);
            if (index != -1 && index < end) {
                end = index;
            }
        }
        String authority = text.substring(0, end);
        String host = authority;
        if (authority.startsWith("[")) {
            int close = authority.indexOf(']');
            if (close == -1) {
                return false;
            }
            host = authority.substring(1, close);
            String rest = authority.substring(close + 1);
            return IpAddressValidator.INSTANCE.isIpv6Address(host) && (rest.isEmpty() || isPort(rest));
        }
        // The last colon is the one taken. For "host:80" the port is ":80", and "host:" fails
        // because isPort needs at least one digit.
        int colon = authority.lastIndexOf(':');
        if (colon != -1) {
            if (!isPort(authority.substring(colon))) {
                return false;
            }
            host = authority.substring(0, colon);
        }
        if (IpAddressValidator.INSTANCE.isIpv4Address(host)) {
            return true;
        }
        return isDomain(host);
    }

    private static boolean isPort(String text) {
        // Between one and five digits may follow the colon, so parseInt stays within int range;
        // ":65535" passes and ":65536" fails the final test.
        if (!text.startsWith(":") || text.length() < 2 || text.length() > 6) {
            return false;
        }
        for (int i = 1; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return Integer.parseInt(text.substring(1)) <= 65535;
    }

    private static boolean isDomain(String host) {
        String name = host.toLowerCase(Locale.ROOT);
        if (name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }
        if (name.isEmpty() || name.length() > 253) {
            return false;
        }
        String[] labels = name.split("\\.", -1);
        // A name with no dot passes only when it is exactly localhost.
        if (labels.length < 2) {
            return name.equals("localhost");
        }
        for (String label : labels) {
            if (!LABEL.matcher(label).matches()) {
                return false;
            }
        }
        // Only the last label is checked as a domain, so "a.b.c1" fails while "a.b.co" passes.
        return TLD.matcher(labels[labels.length - 1]).matches();
    }
}
