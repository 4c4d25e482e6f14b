/*
 * Wraps one WebView in a FrameLayout and applies a plugin's rules through its two clients.
 * Requests matching the app's block list get an empty response, and navigations are offered first
 * to an optional UrlInterceptor. The app's and part's css and js are injected once early in each
 * page load and again when the page finishes. Downloads go to Downloader's dialog. The owner
 * forwards pause, resume and destroyAll to the panel.
 */
package cc.galvivan.miniset.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cc.galvivan.miniset.beans.App;
import cc.galvivan.miniset.util.Downloader;
import cc.galvivan.miniset.util.UrlUtils;
import cc.galvivan.miniset.web.WebConstants;

/**
 * A WebView in a FrameLayout that applies a plugin's rules: its user agent, its css and js (the
 * app's together with the part's), its block list, and the detail links its interceptor takes.
 */
public class WebPanel extends FrameLayout {

    private final App app;
    private final App.Part part;
    private final WebView webView;
    private UrlInterceptor urlInterceptor;
    private ProgressBar progressBar;
    /**
     * Reset at each page start and set at the first progress report below 100, so a load gets at
     * most one early injection besides the one at finish.
     */
    private boolean injectedWhileLoading;

    @SuppressLint("SetJavaScriptEnabled")
    public WebPanel(Context context, App app, App.Part part, UrlInterceptor urlInterceptor) {
        super(context);
        this.app = app;
        this.part = part;
        this.urlInterceptor = urlInterceptor;
        webView = new WebView(context);
        // JavaScript must be on for the injected script and for javascript: urls sent through
        // navigate.
        webView.getSettings().setJavaScriptEnabled(true);
        if (!TextUtils.isEmpty(app.getUa())) {
            webView.getSettings().setUserAgentString(app.getUa());
        }
        webView.setWebViewClient(new PanelClient());
        webView.setWebChromeClient(new PanelChromeClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // The context is cast to Activity, so the panel must be built with an Activity
                // context.
                Downloader.showDownloadDialog((Activity) getContext(), url, userAgent,
                        contentDisposition, mimetype, null);
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContainer() {
        return this;
    }

    public void setUrlInterceptor(UrlInterceptor urlInterceptor) {
        this.urlInterceptor = urlInterceptor;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void navigate(String url) {
        // A null url, such as a missing "link" extra, loads nothing.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    public void destroyAll() {
        // The WebView is detached from this layout before it is destroyed.
        removeView(webView);
        webView.destroy();
    }

    private void inject(WebView view) {
        // App rules come before the part's. The css pieces are joined directly and the js pieces
        // with ";", so two scripts don't run together as one statement.
        String script = UrlUtils.buildInjectScript(join("", app.getCss(), part.getCss()),
                join(";", app.getJs(), part.getJs()));
        if (!script.isEmpty()) {
            view.loadUrl(script);
        }
    }

    /**
     * join(";", "a()", "b()") gives "a();b()", and join(";", null, "b()") gives "b()"; when first
     * is empty, second is returned even if it is empty or null too.
     */
    private static String join(String separator, String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        return TextUtils.isEmpty(second) ? first : first + separator + second;
    }

    public interface UrlInterceptor {
        /**
         * True when the url is taken elsewhere and the panel must not load it.
         */
        boolean shouldInterceptUrl(String url);
    }

    private class PanelClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView loading the url; with no interceptor, every url
            // loads here.
            return urlInterceptor != null && urlInterceptor.shouldInterceptUrl(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Each resource request is checked against the app's block list, and a match is
            // answered with the shared empty response instead of being fetched.
            if (UrlUtils.isInList(app.getBlock(), url)) {
                return WebConstants.emptyResponse;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            injectedWhileLoading = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            inject(view);
        }
    }

    private class PanelChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: reports of 10, 50 and 100 inject only at 10; the finished page is injected
            // again by onPageFinished.
            if (newProgress < 100 && !injectedWhileLoading) {
                injectedWhileLoading = true;
                inject(view);
            }
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once the page reports 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
