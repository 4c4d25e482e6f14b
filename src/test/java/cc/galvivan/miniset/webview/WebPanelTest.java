/*
 * Opens a DetailActivity the way a detail link does and checks what it sets on the WebView inside
 * its container: user agent, request blocking, and when the app and part css and js are injected.
 * The detail helper is public and shared with the download tests, so changes to its extras affect
 * them too.
 */
package cc.galvivan.miniset.webview;

import static cc.galvivan.miniset.activities.AppActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cc.galvivan.miniset.R;
import cc.galvivan.miniset.activities.DetailActivity;
import cc.galvivan.miniset.beans.App;
import cc.galvivan.miniset.util.UrlUtils;
import cc.galvivan.miniset.web.WebConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebPanelTest {

    /**
     * A DetailActivity on the link, as a detail url opens it, and its panel's WebView.
     */
    public static WebView detail(App app, App.Part part, String link) {
        Intent intent = new Intent().putExtra("app", app).putExtra("part", part).putExtra("link", link);
        // setup runs the activity through its lifecycle up to visible, so the WebView exists and
        // has loaded the link before it is returned.
        Activity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        return find(activity.findViewById(R.id.fl_container), WebView.class);
    }

    @Test
    public void appliesTheUserAgentAndTheBlockList() {
        App app = new App();
        app.setUa("TestAgent/1");
        app.setBlock(Collections.singletonList("ads.example"));
        WebView webView = detail(app, new App.Part(), "https://site.example/");
        assertEquals("TestAgent/1", webView.getSettings().getUserAgentString());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A blocked subdomain gets the one shared empty response object, checked by identity.
        assertSame(WebConstants.emptyResponse, client.shouldInterceptRequest(webView, "https://cdn.ads.example/x.js"));
        // Null lets the WebView load the request itself.
        assertNull(client.shouldInterceptRequest(webView, "https://site.example/app.js"));
    }

    @Test
    public void injectsTheCssAndJsWhileLoadingAndWhenFinished() {
        App app = new App();
        app.setCss("body{color:red}");
        app.setJs("a()");
        App.Part part = new App.Part();
        part.setCss("p{margin:0}");
        part.setJs("b()");
        WebView webView = detail(app, part, "https://site.example/");
        // App css comes before part css with nothing between, and the two js snippets are joined
        // with a semicolon.
        String script = UrlUtils.buildInjectScript("body{color:red}p{margin:0}", "a();b()");
        ProgressBar progressBar = (ProgressBar) webView.getRootView().findViewById(R.id.pb_loading);
        WebChromeClient chromeClient = shadowOf(webView).getWebChromeClient();

        chromeClient.onProgressChanged(webView, 10);
        assertEquals(script, shadowOf(webView).getLastLoadedUrl());
        // Early progress both injects the script and shows the bar at that value.
        assertEquals(10, progressBar.getProgress());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        webView.loadUrl("https://site.example/next");
        // Progress 50 on the next page does not inject again; only the finished page does.
        chromeClient.onProgressChanged(webView, 50);
        assertEquals("https://site.example/next", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://site.example/next");
        assertEquals(script, shadowOf(webView).getLastLoadedUrl());
        // Full progress hides the bar.
        chromeClient.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void withoutCssOrJsNothingIsInjected() {
        WebView webView = detail(new App(), new App.Part(), "https://site.example/");
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 10);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://site.example/");
        // With no css or js the last load stays the initial link, so neither callback loads
        // anything.
        assertEquals("https://site.example/", shadowOf(webView).getLastLoadedUrl());
    }
}
