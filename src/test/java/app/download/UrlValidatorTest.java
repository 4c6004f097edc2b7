/*
 * Unit tests of the URL-versus-search decision. UrlValidator accepts bare hosts, hosts with paths,
 * host:port pairs, and IPv4 or bracketed IPv6 addresses. It rejects text with spaces, a single
 * word, an out-of-range octet, and a dotted name with no public suffix. UrlParser splits a host
 * into parts, reports where the suffix sits, and throws IllegalArgumentException on text that is
 * not a host.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * How typed text without a scheme is told apart from a search query (SearchController.resolveInput
 * and SearchHistoryAdapter.setFavicon).
 */
public class UrlValidatorTest {

    @Test
    public void hostsAndAddressesAreUrls() {
        assertTrue(UrlValidator.instance.isValid("example.com"));
        assertTrue(UrlValidator.instance.isValid("example.com/path?q=1"));
        assertTrue(UrlValidator.instance.isValid("192.168.0.1:8080"));
        assertTrue(UrlValidator.instance.isValid("localhost:3000"));
        assertTrue(UrlValidator.instance.isValid("[::1]:80"));
    }

    @Test
    public void wordsAreSearches() {
        assertFalse(UrlValidator.instance.isValid("hello world"));
        assertFalse(UrlValidator.instance.isValid("foo"));
        // 256 is outside the 0 to 255 range of an IPv4 octet, so this is not taken as an address.
        assertFalse(UrlValidator.instance.isValid("256.1.1.1"));
        assertFalse(UrlValidator.instance.isValid("a.b.c.d"));
    }

    @Test
    public void parserFindsTheSuffix() {
        UrlParser parser = new UrlParser("example.com");
        assertEquals(2, parser.parts.size());
        // For the two parts of "example.com" the suffix index is 1; a dotted name with no known
        // suffix gets NO_SUFFIX.
        assertEquals(1, parser.publicSuffixIndex);
        assertEquals(UrlParser.NO_SUFFIX, new UrlParser("a.b.c.d").publicSuffixIndex);
    }

    @Test(expected = IllegalArgumentException.class)
    public void parserRejectsText() {
        new UrlParser("hello world");
    }

    @Test
    public void ipAddresses() {
        assertTrue(IpAddressValidator.INSTANCE.isIpv4Address("10.0.0.1"));
        // A leading zero in an octet makes the address invalid.
        assertFalse(IpAddressValidator.INSTANCE.isIpv4Address("10.0.0.01"));
        // A zone index after "%" is accepted.
        assertTrue(IpAddressValidator.INSTANCE.isIpv6Address("fe80::1%eth0"));
        // The "::" shorthand may appear at most once in an IPv6 address.
        assertFalse(IpAddressValidator.INSTANCE.isIpv6Address("1::2::3"));
    }
}
