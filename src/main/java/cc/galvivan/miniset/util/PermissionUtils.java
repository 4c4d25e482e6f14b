/*
 * Requests and checks write access to external storage, and interprets the permission result.
 * requestStoragePermission and onPermissionResult share request code 1: the first asks for read
 * and write storage on API 23 and later when write access is missing, and the second checks grant
 * results only for that code, treating any other code as granted.
 */
package cc.galvivan.miniset.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {
    public static void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            try {
                int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, permissions, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    public static boolean hasStoragePermission(Context context) {
        // Before API 23, storage permissions are granted at install, so the result is true without
        // a check; the lint suppression covers the API 23 call behind that guard.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context
                .checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean onPermissionResult(Context context, int requestCode, int[] grantResults) {
        boolean granted;
        if (requestCode == 1) {
            // An empty result array counts as denied, as happens when the request is interrupted;
            // otherwise every entry must be granted.
            granted = grantResults.length != 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            return granted;
        }
        return true;
    }

}
