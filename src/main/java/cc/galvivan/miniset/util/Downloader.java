/*
 * Handles a file download offered by a web page. It checks storage permission, may hand the url to
 * an external download app, and otherwise asks the user to confirm. It then either opens the file
 * in a viewer or queues it with the system DownloadManager. Control runs showDownloadDialog, then
 * openOrDownload, then startDownloadManager, which escapes the path and attaches the page's
 * cookies before queueing. The mime type is refined from the file extension before the dialog, and
 * a null type routes the request to DownloadTask instead of enqueueing it directly.
 */
package cc.galvivan.miniset.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import cc.galvivan.miniset.MiniApp;
import cc.galvivan.miniset.R;

public class Downloader {

    /**
     * Returns true only when the package is installed and its application is enabled; a missing
     * package gives false rather than an exception.
     */
    public static boolean isPackageEnabled(Context context, String pkg) {
        boolean ret = false;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        if (info != null) {
            if (info.applicationInfo.enabled) {
                ret = true;
            }
        }
        return ret;
    }

    public static void showDownloadDialog(final Activity activity, final String url, final String userAgent,
                                          final String contentDisposition, final String mimetype,
                                          final String suggestedName) {
        // Without storage permission this only asks for it and returns, so no dialog appears and
        // the download has to be started again after the grant.
        if (!PermissionUtils.hasStoragePermission(activity)) {
            PermissionUtils.requestStoragePermission(activity);
            return;
        }

        // If either of two external packages is enabled, the url goes to that app instead of the
        // dialog.
        boolean useAdm = isPackageEnabled(activity, "com.dv.adm.pay")
                || isPackageEnabled(activity, "com.dv.adm");
        Log.d("download", "use adm: "+useAdm);
        if (useAdm) {
            try {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                String p = "com.dv.adm";
                // When both packages are enabled, the first one checked wins.
                if (isPackageEnabled(activity, "com.dv.adm.pay")) {
                    p = "com.dv.adm.pay";
                }
                // Targets an explicit activity class inside that package; if starting it throws,
                // the catch prints the error and control falls through to the normal dialog.
                ComponentName cn = new ComponentName(p, p + ".AEditor");
                i.setComponent(cn);
                activity.startActivity(i);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty suggested name counts as absent here, so the name is guessed from the url,
        // content disposition and mime type.
        final String filename = (suggestedName != null && !suggestedName.isEmpty()) ?
                suggestedName : URLUtil.guessFileName(url, contentDisposition, mimetype);

        String lmimetype = null;

        final int dotIndex = filename.lastIndexOf(".");
        String extension = null;

        // Looks up a type only for a non-empty extension shorter than 8 characters after the last
        // dot: "report.pdf" gives "pdf" and "a.tar.gz" gives "gz", while "file.", a name with no
        // dot, or a longer extension keeps the caller's type.
        if (dotIndex != -1 && !TextUtils.isEmpty(extension = filename.substring(dotIndex + 1)) &&
                extension.length() < 8) {
            lmimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        // A type found from the extension overrides the one the server sent; if none is found, the
        // server's type, possibly null, goes on.
        final String inMimetype = (!TextUtils.isEmpty(lmimetype)) ? lmimetype : mimetype;

        // The dialog cannot be dismissed by back or an outside touch; only Yes continues, and No
        // just closes it.
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setTitle(filename)
                .setMessage(R.string.download_file)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openOrDownload(activity, url, userAgent, contentDisposition, inMimetype, filename);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create().show();
    }

    public static void openOrDownload(Activity activity, String url, String userAgent,
                                      String contentDisposition, String mimetype, String suggestedName) {
        // A content disposition starting with "attachment", matched ignoring case, forces a
        // download; anything else, including a shorter or null value, first tries a viewer.
        if (contentDisposition == null ||
                !contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimetype);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the default handler is resolved; if nothing handles this url and type, control
            // goes straight to the download.
            ResolveInfo info = activity.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                ComponentName myName = activity.getComponentName();
                // If we resolved to ourselves, we don't want to attempt to
                // load the url only to try and download it again.
                if (!myName.getPackageName().equals(
                        info.activityInfo.packageName)
                        || !myName.getClassName().equals(info.activityInfo.name)) {
                    try {
                        activity.startActivity(intent);
                        return; // successfully launched the intent, don't
                        // download
                    } catch (ActivityNotFoundException ex) {
                        // fall back to downloading
                    } catch (SecurityException ex) {
                        // fall back to downloading
                    }
                }
            }
        }
        startDownloadManager(activity, url, userAgent, contentDisposition, mimetype, suggestedName);
    }

    /**
     * Replaces each '[', ']' and '|' with '%' plus its lowercase hex code, so "a[1]" becomes
     * "a%5b1%5d"; other characters, including existing escapes, pass unchanged, and a null input
     * throws.
     */
    private static String escapeUrl(String rawUrl) {
        // Percent-escapes '[', ']' and '|'.
        char[] requiredEscape = new char[]{'[', ']', '|'};
        // a quick test to bail without object allocation if escaping is not required.
        boolean needsEscape = false;
        char[] rawUrlChars = rawUrl.toCharArray();
        for (char c : rawUrlChars) {
            if (c == requiredEscape[0]
                    || c == requiredEscape[1]
                    || c == requiredEscape[2]) {
                needsEscape = true;
                break;
            }
        }
        if (needsEscape) {
            StringBuilder sb = new StringBuilder("");
            for (char c : rawUrlChars) {
                if (c == requiredEscape[0]
                        || c == requiredEscape[1]
                        || c == requiredEscape[2]) {
                    sb.append('%');
                    sb.append(Integer.toHexString(c));
                } else {
                    sb.append(c);
                }
            }
            rawUrl = sb.toString();
        }

        return rawUrl;
    }

    private static void startDownloadManager(Activity activity, String url, String userAgent,
                                             String contentDisposition, String mimetype, String suggestedName) {
        // Here only null counts as absent, so an empty suggested name is kept, unlike in
        // showDownloadDialog.
        final String filename =
                (suggestedName != null) ? suggestedName :
                        URLUtil.guessFileName(url, contentDisposition, mimetype);

        String externalStorageState = Environment.getExternalStorageState();
        // Any storage state other than mounted ends with a toast and no download.
        if (!externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            String msg;

            // Check to see if we are in the middle of copying the download to/from
            // the SD card
            if (externalStorageState.equals(Environment.MEDIA_SHARED)) {
                msg = activity.getString(R.string.download_sdcard_busy_dlg_msg);
            } else {
                msg = activity.getString(R.string.download_no_sdcard_dlg_msg);
            }

            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

            return;
        }

        DownloadManager.Request request;
        ParsedUrl p;
        try {
            // ParsedUrl splits the url so only its path is escaped; any exception while parsing or
            // escaping, such as from a null path, ends the method with no message.
            p = new ParsedUrl(url);
            p.setPath(escapeUrl(p.getPath()));
        } catch (Exception e) {
            return;
        }
        final String fixedUrl = p.toString();

        try {
            // DownloadManager.Request rejects urls that are not http or https with
            // IllegalArgumentException, which leads to the cannot-download toast.
            request = new DownloadManager.Request(Uri.parse(fixedUrl));
        } catch (IllegalArgumentException e) {
            Toast.makeText(activity, activity.getString(R.string.cannot_download),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        request.setMimeType(mimetype);
        // set downloaded file destination to the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        // let this downloaded file be scanned by MediaScanner.
        request.allowScanningByMediaScanner();

        request.setTitle(filename);
        request.setDescription(url);

        // Cookies are looked up for the original url, not the escaped one, so the request carries
        // the page's cookies for that address.
        final String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        final DownloadManager manager = (DownloadManager)
                activity.getSystemService(Context.DOWNLOAD_SERVICE);

        // A null type sends the request, cookies, user agent and name to DownloadTask; an empty
        // escaped url ends here, before the pending toast.
        if (mimetype == null) {
            if (TextUtils.isEmpty(fixedUrl)) {
                return;
            }
            // The mimetype is unknown; hand the request over to a DownloadTask
            new DownloadTask(activity, request, fixedUrl, cookies, userAgent, filename).start();
        } else {
            // Enqueueing runs on the app executor, off the calling thread; a null manager or a
            // failed enqueue is only printed, and the pending toast below is shown without waiting
            // for it.
            MiniApp.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (manager != null) {
                            manager.enqueue(request);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        Toast.makeText(activity, activity.getString(R.string.download_pending),
                Toast.LENGTH_SHORT).show();
    }
}
