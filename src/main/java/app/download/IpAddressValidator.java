/*
 * Checks whether a string is a textual IPv4 or IPv6 address. isIpv4Address tries the patterns in
 * IpPatternSet and checks each captured group as a decimal value from 0 to 255 with no leading
 * zero. isIpv6Address accepts anything isIpv4Address accepts; otherwise it strips an optional
 * prefix length and zone id, expands "::" and counts hexadecimal groups. A trailing dotted IPv4
 * part counts as two groups.
 */
package app.download;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IpAddressValidator implements Serializable {

    public final IpPatternSet patterns;

    public static final IpAddressValidator INSTANCE = new IpAddressValidator();

    public IpAddressValidator() {
        patterns = new IpPatternSet();
    }

    public final boolean isIpv6Address(String address) {
        if (!isIpv4Address(address)) {
            // A limit of -1 keeps trailing empty parts, so "fe80::/" yields ["fe80::", ""] and
            // fails the digit check below.
            String[] parts = address.split("/", -1);

            if (parts.length > 2) {
                return false;
            } else if (parts.length == 2) {
                // The prefix must be 1 to 3 digits within 0..128: "/64" passes, "/129" fails.
                if (!parts[1].matches("\\d{1,3}")) {
                    return false;
                }
                final int bits = Integer.parseInt(parts[1]);
                if (bits < 0 || bits > 128) {
                    return false;
                }
            }
            // A zone id after '%' must be non-empty and contain no whitespace, '/' or '%'.
            String[] zoneIndexes = parts[0].split("%", -1);

            if (zoneIndexes.length > 2) {
                return false;
            } else if (zoneIndexes.length == 2) {
                if (!zoneIndexes[1].matches("[^\\s/%]+")) {
                    return false;
                }
            }
            String ipv6 = zoneIndexes[0];
            boolean compressed = ipv6.contains("::");

            if (compressed) {
                // Two separate "::" runs make the group count ambiguous, so "1::2::3" is rejected.
                if (ipv6.indexOf("::") != ipv6.lastIndexOf("::")) {
                    return false;
                }
            }
            // A lone leading or trailing colon is invalid: ":1:2" fails while "::1" passes.
            if (ipv6.startsWith(":") && !ipv6.startsWith("::")
                    || (ipv6.endsWith(":") && !ipv6.endsWith("::"))) {
                return false;
            }
            // split without a limit drops trailing empty strings but keeps leading ones: "1:2::"
            // gives ["1", "2"] and "::1" gives ["", "", "1"].
            String[] octets = ipv6.split(":");

            if (compressed) {
                List<String> octetList = new ArrayList<>(Arrays.asList(octets));

                // Restores the dropped empty group for a trailing "::", or drops one of the two
                // leading empties. "::1" becomes ["", "1"], and "::" (split to nothing) becomes
                // [""].
                if (ipv6.endsWith("::")) {
                    octetList.add("");
                } else if (ipv6.startsWith("::") && !octetList.isEmpty()) {
                    octetList.remove(0);
                }
                octets = octetList.toArray(new String[0]);
            }
            if (octets.length > 8) {
                return false;
            }
            int octetCount = 0;
            int emptyOctets = 0;

            // emptyOctets counts consecutive empty groups; a second one in a row is rejected.
            for (int i = 0; i < octets.length; i++) {
                String octet = octets[i];

                if (octet.length() == 0) {
                    emptyOctets++;
                    if (emptyOctets > 1) {
                        return false;
                    }
                } else {
                    emptyOctets = 0;
                    if (i == octets.length - 1 && octet.contains(".")) {
                        if (!isIpv4Address(octet)) {
                            return false;
                        }
                        // An embedded IPv4 address takes the place of two groups
                        octetCount += 2;
                        continue;
                    } else {
                        // At most four hex digits keeps the value within 0..0xffff.
                        if (octet.length() > 4 || !octet.matches("[0-9a-fA-F]+")) {
                            return false;
                        }
                        try {
                            int octetInt = Integer.parseInt(octet, 16);

                            if (octetInt < 0 || octetInt > 0xffff) {
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    }
                }
                octetCount++;
            }
            // An uncompressed address needs exactly 8 groups, e.g. "1:2:3:4:5:6:7:8"; with "::"
            // fewer are allowed, since the empty group stands for the missing ones.
            if (octetCount > 8 || (octetCount < 8 && !compressed)) {
                return false;
            }
        }
        return true;
    }

    public final boolean isIpv4Address(String address) {
        String[] octets = null;

        if (address != null) {
            // Patterns are tried in order, and the first full match supplies the captured groups.
            for (Pattern pattern : patterns.patterns) {
                Matcher matcher = pattern.matcher(address);

                if (matcher.matches()) {
                    octets = new String[matcher.groupCount()];

                    for (int i = 0; i < octets.length; i++) octets[i] = matcher.group(i + 1);

                    break;
                }
            }
        }

        // A null input or one that matches no pattern is not IPv4.
        if (octets == null) {
            return false;
        }

        for (String octet : octets) {
            // A group that captured nothing comes back null; it is rejected, as is an empty one.
            if (octet == null || octet.length() == 0) {
                return false;
            }

            try {
                // "256" fails here; digit strings too large for int throw and are also rejected.
                if (Integer.parseInt(octet) > 255) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }

            // Leading zeros are refused: "0" passes but "01" fails.
            if (octet.length() > 1 && octet.startsWith("0")) {
                return false;
            }
        }

        return true;
    }
}
