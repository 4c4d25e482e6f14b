package cc.galvivan.miniset.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class UrlUtils {

    public static String toJavascriptUrl(String script) {
        // The prefix check prevents doubling, so "javascript:a()" is returned unchanged.
        return script.startsWith("javascript:") ? script : "javascript:" + script;
    }

    /**
     * Returns "" when both parts are empty; otherwise it returns one javascript: URL that first
     * appends a style element holding the CSS to document.head and then runs the JS.
     */
    public static String buildInjectScript(String css, String js) {
        if (TextUtils.isEmpty(css) && TextUtils.isEmpty(js)) {
            return "";
        }
        String style = css == null ? "" : css.trim();
        String script = js == null ? "" : js.trim();
        // Removed so that the single prefix added below is the only one.
        if (script.startsWith("javascript:")) {
            script = script.substring("javascript:".length());
        }
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        if (!TextUtils.isEmpty(style)) {
            builder.append("var d=document;var s=d.createElement('style');s.setAttribute('type','text/css');")
                    .append("var t=d.createTextNode('")
                    .append(style.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r"))
                    .append("');")
                    .append("s.appendChild(t);d.head.appendChild(s);");
        }
        if (!TextUtils.isEmpty(script)) {
            builder.append(script);
        }
        return builder.toString();
    }

    public static boolean isInList(List<String> entries, String url) {
        boolean result = false;
        Locale locale = Locale.getDefault();
        // Host and root domain are computed from the original URL, before it is cut below.
        String host = UrlUtils.extractHost(url, false).toLowerCase(locale);
        String rootDomain = UrlUtils.getRootDomain(url).toLowerCase(locale);
        if (url.contains("://")) {
            url = url.substring(url.indexOf("://") + "://".length()).toLowerCase(locale);
        }
        // check if url or url's host or root domain in list
        for (String entry : entries) {
            if (!TextUtils.isEmpty(entry) && url.contains(entry)) {
                result = true;
                break;
            }
        }
        if (!result) {
            result = entries.contains(host) || entries.contains(rootDomain) || entries.contains(url);
        }
        return result;
    }

    public static String extractHost(String url, boolean removeWww) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // parse host
        if (url.contains("://")) {
            url = url.substring(url.indexOf("://") + "://".length());
        }
        if (url.contains("/")) {
            url = url.substring(0, url.indexOf("/"));
        }
        if (url.contains(":")) {
            url = url.substring(0, url.indexOf(":"));
        }
        // remove a leading www. or m.
        if (removeWww) {
            if (url.startsWith("www.")) {
                return url.substring("www.".length());
            } else if (url.startsWith("m.")) {
                return url.substring("m.".length());
            }
        }
        return url;
    }

    /**
     * "shop.example.org" gives "example.org", "example.com" stays as it is, "news.example.co.uk"
     * gives "example.co.uk", and a host without a dot, such as "localhost", is returned whole.
     */
    public static String getRootDomain(String url) {
        // An empty URL gives an empty host and therefore an empty result.
        String ext, domain, subExt, host = extractHost(url, true);
        // find last dot
        int lastDot = host.lastIndexOf(".");
        if (lastDot >= 0) {
            ext = host.substring(lastDot);
            domain = host.substring(0, lastDot);
            // check whether the part before the last dot is a generic suffix such as .com
            lastDot = domain.lastIndexOf(".");
            if (lastDot >= 0) {
                subExt = domain.substring(lastDot);
                if (subExt.equalsIgnoreCase(".com")
                        || subExt.equalsIgnoreCase(".net")
                        || subExt.equalsIgnoreCase(".org")
                        || subExt.equalsIgnoreCase(".gov")
                        || subExt.equalsIgnoreCase(".co")) {
                    ext = subExt + ext;
                    domain = domain.substring(0, lastDot);
                    // find last word
                    lastDot = domain.lastIndexOf(".");
                    if (lastDot >= 0) {
                        // substring(1) drops the leading dot, leaving just the label.
                        domain = domain.substring(lastDot).substring(1);
                    }
                } else {
                    // For a non-generic second-to-last label, only that label is kept:
                    // "a.b.example.org" gives "example" plus ".org".
                    domain = subExt.substring(1);
                }
            }
        } else {
            domain = "";
            ext = host;
        }
        return domain + ext;
    }

    // 0: offline, 1: wifi, 2: cellular
    public static int getNetworkType(Context context) {
        // Wi-Fi is checked first, so a device connected to both Wi-Fi and cellular reports 1.
        int status = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo != null && wifiInfo.isConnected()) {
                status = 1;
            } else if (mobileInfo != null && mobileInfo.isConnected()) {
                status = 2;
            }
        }
        return status;
    }
}
