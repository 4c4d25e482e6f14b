/*
 * Shares a UTF-8 charset and its name, plus one plain-text WebResourceResponse with an empty body
 * for web code that answers a request with no content.
 */
package cc.galvivan.miniset.web;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

public class WebConstants {
    public static final Charset charset = Charset.forName("UTF-8");
    public static final String charsetName = charset.name();
    /**
     * Every use shares this one instance and its zero-length stream.
     */
    public static final WebResourceResponse emptyResponse = new WebResourceResponse("text/plain", WebConstants.charsetName,
            new ByteArrayInputStream("".getBytes(charset)));
}
