/*
 * Checks UrlUtils: root domains with two-part suffixes, matching a url against a block list, and
 * building the javascript: url that injects css and js.
 */
package cc.galvivan.miniset.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void rootDomainKeepsTwoPartSuffixes() {
        assertEquals("example.org", UrlUtils.getRootDomain("https://shop.example.org/a"));
        assertEquals("example.co.uk", UrlUtils.getRootDomain("https://news.example.co.uk:8080/"));
        assertEquals("example.com.cn", UrlUtils.getRootDomain("http://m.example.com.cn"));
        // A host with a single label is its own root domain.
        assertEquals("localhost", UrlUtils.getRootDomain("http://localhost/x"));
    }

    @Test
    public void listMatchesPartsHostsAndRootDomains() {
        // Empty entries never match, and a path such as /ads/ matches as well as a host.
        assertTrue(UrlUtils.isInList(Arrays.asList("", "/ads/"), "https://site.example/ads/1.js"));
        // Matching ignores case, and a root domain entry covers its subdomains.
        assertTrue(UrlUtils.isInList(Collections.singletonList("example.co.uk"), "https://CDN.Example.co.uk/x"));
        assertFalse(UrlUtils.isInList(Arrays.asList("", "other.example"), "https://site.example/"));
    }

    @Test
    public void injectScriptHasOnePrefix() {
        assertEquals("", UrlUtils.buildInjectScript("", ""));
        // Blank css counts as none, and js that already has the prefix is not given a second one.
        assertEquals("javascript:a()", UrlUtils.buildInjectScript("  ", "javascript:a()"));
        assertEquals("javascript:a()", UrlUtils.toJavascriptUrl("javascript:a()"));
        assertTrue(UrlUtils.buildInjectScript("p{}", "").contains("createTextNode('p{}')"));
        assertEquals("javascript:a()", UrlUtils.buildInjectScript(null, "a()"));
        // Quotes in the css are escaped and the newline becomes \n, so the css fits in one quoted
        // JS string.
        assertTrue(UrlUtils.buildInjectScript("q::after{content:'x'}\np{}", null)
                .contains("createTextNode('q::after{content:\\'x\\'}\\np{}')"));
    }
}
