package app.download;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * The patterns IpAddressValidator matches an IPv4 address against: each group of a match is one
 * dotted-decimal octet.
 */
public final class IpPatternSet implements Serializable {
    public final Pattern[] patterns;

    public IpPatternSet() {
        patterns = new Pattern[]{Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$")};
    }
}
