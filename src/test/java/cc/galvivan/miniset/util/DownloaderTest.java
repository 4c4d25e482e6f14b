/*
 * Drives downloads started from a page in a DetailActivity WebView and checks what reaches
 * Android's DownloadManager, which toast is shown, and when nothing happens at all. Each test goes
 * through the page's download listener, clicks the positive button of the newest dialog, then
 * drains the main looper; the resulting request is awaited by polling. It also checks how
 * ParsedUrl splits, rebuilds and rejects urls.
 */
package cc.galvivan.miniset.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import cc.galvivan.miniset.R;
import cc.galvivan.miniset.beans.App;
import cc.galvivan.miniset.webview.WebPanelTest;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private Application application;
    private WebView webView;

    @Before
    public void openAPage() {
        application = RuntimeEnvironment.getApplication();
        // Storage permission and a mounted state are set up front, so a test only has to change
        // the one condition it checks.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        webView = WebPanelTest.detail(new App(), new App.Part(), "https://files.example/");
    }

    /** The page starts a download and the user says yes in the dialog. */
    private void downloadAndConfirm(String url, String contentDisposition, String mimetype) {
        // The last argument is a content length of 0.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "Agent", contentDisposition, mimetype, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the test reads toasts or
        // requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadManager.Request awaitRequest() throws InterruptedException {
        ShadowDownloadManager manager = shadowOf((DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE));
        // Polls up to 100 times at 50 ms, about five seconds, because the request can be queued
        // after the click has returned.
        for (int i = 0; i < 100 && manager.getRequestCount() == 0; i++) {
            Thread.sleep(50);
        }
        // Exactly one request must exist, so a duplicate enqueue fails as well as a missing one.
        assertEquals(1, manager.getRequestCount());
        return manager.getRequest(0);
    }

    @Test
    public void confirmedDownloadReachesTheDownloadManager() throws InterruptedException {
        downloadAndConfirm("https://files.example/a.zip", null, "application/zip");
        assertEquals(application.getString(R.string.download_pending), ShadowToast.getTextOfLatestToast());
        DownloadManager.Request request = awaitRequest();
        assertEquals("https://files.example/a.zip", shadowOf(request).getUri().toString());
        assertEquals("application/zip", shadowOf(request).getMimeType());
    }

    @Test
    public void unknownTypeIsProbedAtTheEscapedUrl() throws Exception {
        // The handler runs on the server's own thread, so the recorded paths go in a list that is
        // read safely from the test thread.
        List<String> paths = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getRawPath());
            exchange.getResponseHeaders().add("Content-Type", "application/x-probed; charset=binary");
            // A length of -1 sends headers with no body, which is all a type probe needs.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // With no mimetype the type must be probed over the network; the brackets show how the
            // url is escaped for that request.
            downloadAndConfirm("http://127.0.0.1:" + server.getAddress().getPort() + "/files/a[1].zzq", "attachment", null);
            DownloadManager.Request request = awaitRequest();
            // The probe asked for the brackets percent-encoded, while the saved file name checked
            // below keeps them as given.
            assertEquals("[/files/a%5b1%5d.zzq]", paths.toString());
            assertTrue(shadowOf(request).getDestination().toString().endsWith("a[1].zzq"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutMountedStorageOnlyAToast() throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        downloadAndConfirm("https://files.example/a.zip", null, "application/zip");
        assertEquals(application.getString(R.string.download_no_sdcard_dlg_msg), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        downloadAndConfirm("https://files.example/a.zip", null, "application/zip");
        assertEquals(application.getString(R.string.download_sdcard_busy_dlg_msg), ShadowToast.getTextOfLatestToast());
        // Gives any request sent in the background time to show up before checking that none was
        // made.
        Thread.sleep(200);
        assertEquals(0, shadowOf((DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void urlThatDoesNotParseIsDropped() {
        // With a single slash after the scheme there is no host, and the download ends with no
        // toast at all.
        downloadAndConfirm("file:/sdcard/a.zip", null, "application/zip");
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parsedUrlKeepsEveryPart() {
        ParsedUrl url = new ParsedUrl("https://user:pw@host.example:8443/a/b?q=1#top");
        assertEquals("/a/b?q=1#top", url.getPath());
        url.setPath("/c");
        // Setting the path replaces the query and fragment too, since getPath returned all three
        // together.
        assertEquals("https://user:pw@host.example:8443/c", url.toString());
        assertEquals("http://host.example?q=[1]", new ParsedUrl("http://host.example?q=[1]").toString());
        for (String bad : new String[]{"host.example/a", "http:///a", "http://host.example:port/"}) {
            try {
                new ParsedUrl(bad);
                // Thrown outside the caught exception type, so a bad url that is accepted fails
                // the test.
                throw new AssertionError(bad);
            } catch (IllegalArgumentException expected) {
                // rejected
            }
        }
    }
}
