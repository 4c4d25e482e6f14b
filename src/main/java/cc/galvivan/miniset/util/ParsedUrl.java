/*
 * Splits a url once in the constructor. The path is the only part that can be replaced afterwards,
 * and toString reassembles the url with the scheme, user info, host and port unchanged.
 */
package cc.galvivan.miniset.util;

/**
 * A url split by hand into scheme, user info, host, port and path (the rest, with any query and
 * fragment). java.net.URI would refuse the '[', ']' and '|' that Downloader escapes in the path.
 */
public class ParsedUrl {

    private final String scheme;
    private final String userInfo;
    private final String host;
    private final int port;
    private String path;

    /**
     * Throws IllegalArgumentException for a url without "scheme://", without a host, or with a
     * port that is not a number.
     */
    public ParsedUrl(String url) {
        // schemeEnd <= 0 rejects both a missing "://" and an empty scheme such as "://host".
        int schemeEnd = url == null ? -1 : url.indexOf("://");
        if (schemeEnd <= 0) {
            throw new IllegalArgumentException("no scheme: " + url);
        }
        scheme = url.substring(0, schemeEnd);
        String rest = url.substring(schemeEnd + "://".length());
        int pathStart = rest.length();
        // The authority ends at the first '/', '?' or '#', so "a.com?x=1" gives host "a.com" and
        // path "?x=1".
        for (char c : new char[]{'/', '?', '#'}) {
            int index = rest.indexOf(c);
            if (index != -1 && index < pathStart) {
                pathStart = index;
            }
        }
        String authority = rest.substring(0, pathStart);
        path = rest.substring(pathStart);
        // The last '@' is taken, so user info may itself contain '@'.
        int at = authority.lastIndexOf('@');
        userInfo = at == -1 ? null : authority.substring(0, at);
        String hostPort = authority.substring(at + 1);
        int colon = hostPort.lastIndexOf(':');
        // A colon followed by no ']' marks a port: "[::1]:8080" gives host "[::1]" and port 8080,
        // while for "[::1]" the colon sits inside the brackets and there is no port. "host:"
        // throws, because parseInt("") fails.
        if (colon != -1 && hostPort.indexOf(']', colon) == -1) {
            // Integer.parseInt throws NumberFormatException, an IllegalArgumentException.
            port = Integer.parseInt(hostPort.substring(colon + 1));
            host = hostPort.substring(0, colon);
        } else {
            port = -1;
            host = hostPort;
        }
        if (host.isEmpty()) {
            throw new IllegalArgumentException("no host: " + url);
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        // Port -1 is omitted; a parsed port is printed as a number, so "h:080" comes back as
        // "h:80".
        return scheme + "://" + (userInfo == null ? "" : userInfo + "@") + host
                + (port == -1 ? "" : ":" + port) + path;
    }
}
