/*
 * Static helpers for package info, applying hex colors to views and the status bar, copying to the
 * clipboard, showing toasts and launching share or view intents. Package lookups catch and print
 * their errors and return a default instead: null for the package name and 0 for a version code.
 */
package cc.galvivan.miniset.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

public class Utils {

    public static String currentPackageName(Context context) {
        String packageName = null;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }

    public static void applyBackgroundColor(final String color, final View... views) {
        // Only a seven-character "#RRGGBB" string is applied: "#ff0000" works, while "#80ff0000"
        // or "red" are ignored even though parseColor accepts them; a bad hex digit throws before
        // any view changes.
        if (color != null && color.length() == 7 && color.startsWith("#")) {
            try {
                int c = Color.parseColor(color);

                for (final View v : views) {
                    v.setBackgroundColor(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void applyBackgroundColorToIds(final Activity activity, final String color, final int... ids) {
        if (color != null && color.length() == 7 && color.startsWith("#")) {
            try {
                int c = Color.parseColor(color);

                for (final int id : ids) {
                    // A null result from findViewById throws inside the try, so ids before it keep
                    // the new color and the rest are skipped.
                    activity.findViewById(id).setBackgroundColor(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String text, int successMessageResId) {
        // Null text does nothing and shows no toast; otherwise the copied text is trimmed of
        // surrounding whitespace.
        if (text != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, text.trim());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(text.trim());
                }
            }

            final String successMessage = context.getString(successMessageResId);
            // An empty string resource turns the toast off.
            if (!successMessage.isEmpty()) {
                showToast(context, successMessage);
            }
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void shareText(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the target app under the given title.
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void openLink(Context context, String url, String hint) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(Intent.createChooser(intent, hint));
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static int getVersionCode(Context context, String packageName) {
        int versionCode = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Returns 0 when the package is not installed or the lookup fails.
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static void setStatusBarColor(Activity activity, String color) {
        // Accepts any format parseColor knows, unlike the seven-character check above; before
        // Lollipop the color is parsed but not applied.
        if (color != null) {
            try {
                int c = Color.parseColor(color);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
