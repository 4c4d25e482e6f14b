/*
 * Runs on its own thread to probe a download URL with one HTTP request, then hands a caller-built
 * DownloadManager request to the system download service. The probe reads the Content-Type and
 * Content-Disposition headers, and run() uses them to adjust the request's MIME type and
 * destination. If the connection fails or the status is not 200, the request is enqueued exactly
 * as the caller built it. The caller creates the task and starts the thread; nothing is returned
 * to it.
 */
package cc.galvivan.miniset.util;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends Thread {

    private final Context context;
    private final DownloadManager.Request request;
    private final String url;
    private final String cookie;
    private final String userAgent;
    private final String fileName;

    public DownloadTask(Context context, DownloadManager.Request request, String url, String cookie, String userAgent, String fileName) {
        // The application context is kept so the running thread does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.request = request;
        this.url = url;
        this.cookie = cookie;
        this.userAgent = userAgent;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        String mimeType = null;
        String contentDisposition = null;
        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            if (cookie != null && !cookie.isEmpty()) {
                connection.addRequestProperty("Cookie", cookie);
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.connect();
            int response = connection.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                mimeType = connection.getHeaderField("Content-Type");
                if (mimeType != null) {
                    // Strips parameters, so "text/html; charset=utf-8" becomes "text/html", the
                    // form that the comparisons and guessFileName below expect.
                    int semicolonIndex = mimeType.indexOf(';');
                    if (semicolonIndex != -1) {
                        mimeType = mimeType.substring(0, semicolonIndex);
                    }
                }
                contentDisposition = connection.getHeaderField("Content-Disposition");
            }
        } catch (IllegalArgumentException ex) {
            // enqueue without the response headers
        } catch (IOException ex) {
            // enqueue without the response headers
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (mimeType != null) {
            // These generic types say nothing about the file, so the type is taken from the URL's
            // extension instead: ".../a.pdf" served as application/octet-stream gets
            // application/pdf, while an unknown extension leaves the request's type alone.
            if (mimeType.equalsIgnoreCase("text/plain") || mimeType.equalsIgnoreCase("application/octet-stream")) {
                String extensionMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                if (extensionMimeType != null) {
                    request.setMimeType(extensionMimeType);
                }
            }
            String downloadFileName = fileName;
            // A caller-supplied name wins; otherwise the name is guessed from Content-Disposition,
            // the URL and the MIME type.
            if (downloadFileName == null) {
                downloadFileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            }
            // Only reached after a successful probe, so a failed probe keeps whatever destination
            // the caller set.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null) {
            // Enqueue errors are printed and swallowed, so the thread ends without reporting a
            // failure.
            try {
                dm.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
