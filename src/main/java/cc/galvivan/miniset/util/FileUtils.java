/*
 * Manages JSON setting files in a MiniSet folder on external storage: it lists them, switches them
 * between active (".json") and backed-up (".json.bak") by renaming, seeds the folder from bundled
 * assets, and reads text. listFiles wraps each file in a Setting whose key is the name before
 * ".json", whose enabled flag says whether the name ends in ".json", and whose value is the
 * absolute path. restoreBackup and backupFile act only when that flag no longer matches the file's
 * suffix, that is, after the caller has flipped it. copyAssets writes through copyStreamToFile,
 * which never overwrites an existing file.
 */
package cc.galvivan.miniset.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import cc.galvivan.miniset.beans.Setting;
import cc.galvivan.miniset.web.WebConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    private final static String separator = File.separator;
    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    private static final String miniSetDir = Environment.getExternalStorageDirectory() + separator + "MiniSet";

    /**
     * Puts enabled settings before disabled ones, then sorts by key ignoring case, so a disabled
     * "Alpha" comes after an enabled "zeta".
     */
    private static final Comparator<Setting> fileComparator = new Comparator<Setting>() {

        @Override
        public int compare(Setting item0, Setting item1) {
            int result = 0;
            if (item0.getEnabled() && !item1.getEnabled()) {
                result = -1;
            } else if (!item0.getEnabled() && item1.getEnabled()) {
                result = 1;
            }
            if (result == 0) {
                result = item0.getKey().toLowerCase(Locale.getDefault()).compareTo(item1.getKey().toLowerCase(Locale.getDefault()));
            }
            return result;
        }
    };

    /**
     * Appends lines with no separator, so line breaks are lost; on any error the exception is
     * printed and the text read so far is returned, which is empty if the asset could not be
     * opened.
     */
    public static String readAssetText(Activity activity, String fileName) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            is = activity.getResources().getAssets().open(fileName);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
        }
        return sb.toString();
    }

    private static void closeQuietly(InputStream c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With type 0 every name containing ".json" is listed, with 1 only names ending in ".json",
     * and with 2 only names ending in ".json.bak". The folder is created if it is missing, and the
     * list is empty if the folder cannot be created or read.
     */
    public static List<Setting> listFiles(int type) {
        List<Setting> settings = new ArrayList<>();
        File directory = new File(miniSetDir);
        if (directory.exists() || directory.mkdirs()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    String fullName = file.getName();
                    boolean matched = type == 0;
                    if (type == 1) {
                        matched = fullName.endsWith(".json");
                    } else if (type == 2) {
                        matched = fullName.endsWith(".json.bak");
                    }
                    // The contains test also filters type 0 and guarantees that indexOf below
                    // never returns -1.
                    if (matched && fullName.contains(".json")) {
                        Setting setting = new Setting();
                        // The key is the text before the first ".json", so "news.json.bak" gives
                        // "news".
                        setting.setKey(fullName.substring(0, fullName.indexOf(".json")));
                        setting.setEnabled(fullName.endsWith(".json"));
                        setting.setValue(file.getAbsolutePath());
                        settings.add(setting);
                    }
                }
                Collections.sort(settings, fileComparator);
            }
        }
        return settings;
    }

    public static void restoreBackup(Setting setting) {
        if (setting.getEnabled() && setting.getValue().endsWith(".json.bak")) {
            File oldFile = new File(setting.getValue());
            // Removes the final ".bak": "/x/news.json.bak" becomes "/x/news.json".
            String newPath = oldFile.getPath().substring(0, oldFile.getPath().lastIndexOf(".bak"));
            File newFile = new File(newPath);
            // On a name clash, numbered names are tried from prefix_1.json upward; if news.json
            // and news_1.json both exist, the backup becomes news_2.json.
            if (newFile.exists()) {
                int number = 0;
                String prefix = newPath.substring(0, newPath.lastIndexOf("."));
                newFile = new File(prefix + ".json");
                while (newFile.exists()) {
                    newFile = new File(prefix + "_" + (++number) + ".json");
                }
            }
            oldFile.renameTo(newFile);
        }
    }

    public static void backupFile(Setting setting) {
        // Appends ".bak", so news.json becomes news.json.bak; when that name already exists, the
        // loop below moves on to numbered names starting at news_1.json.bak.
        if (!setting.getEnabled() && setting.getValue().endsWith(".json")) {
            File oldFile = new File(setting.getValue());
            String newPath = oldFile.getPath() + ".bak";
            File newFile = new File(newPath);
            if (newFile.exists()) {
                int number = 0;
                String prefix = newPath.substring(0, newPath.lastIndexOf(".json.bak"));
                newFile = new File(prefix + ".json");
                while (newFile.exists()) {
                    newFile = new File(prefix + "_" + (++number) + ".json.bak");
                }
            }
            oldFile.renameTo(newFile);
        }
    }

    /**
     * Treats "" and the separator as the asset root and drops a trailing separator. It then copies
     * every plain file in that asset folder, or the single file the path names, into the MiniSet
     * folder, keeping only the file name.
     */
    public static void copyAssets(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath) || filePath.equals(separator)) {
            filePath = "";
        } else if (filePath.endsWith(separator)) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        AssetManager assetManager = context.getAssets();
        try {
            File directory = new File(miniSetDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // AssetManager.list gives an empty array for a plain file, which is how a single-file
            // path is told apart from a folder.
            String[] fileNames = assetManager.list(filePath);
            if (fileNames.length > 0) {
                String path = "";
                for (String fileName : fileNames) {
                    if (!TextUtils.isEmpty(filePath)) {
                        path = filePath + separator + fileName;
                    } else {
                        path = fileName;
                    }
                    String[] subPaths = assetManager.list(path);
                    // only plain files are copied, sub directories are skipped
                    if (TextUtils.isEmpty(path) || subPaths.length <= 0) {
                        InputStream is = assetManager.open(path);
                        copyStreamToFile(miniSetDir + separator + fileName, is);
                    }
                }
            } else {
                InputStream is = assetManager.open(filePath);
                // Keeps the last path segment with its leading separator: "data/a.json" gives
                // "/a.json".
                String newFilePath = filePath.contains(separator) ? filePath.substring(filePath.lastIndexOf(separator), filePath.length()) : filePath;
                copyStreamToFile(miniSetDir + separator + newFilePath, is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing target is left as it is, so repeated seeding keeps the current file; the input
     * stream is closed either way, unless an exception is thrown first.
     */
    public static void copyStreamToFile(String filePath, InputStream is) {
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                while (true) {
                    int byteCount = is.read(buffer);
                    if (byteCount == -1) {
                        break;
                    }
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                fos.close();
            }
            is.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reads the file in a single read sized by available() and decodes it with
     * WebConstants.charsetName; on any error the result is an empty string.
     */
    public static String readFileText(String filePath) {
        String result = "";
        try {
            File file = new File(filePath);
            FileInputStream is = new FileInputStream(file);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            result = new String(buffer, WebConstants.charsetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
