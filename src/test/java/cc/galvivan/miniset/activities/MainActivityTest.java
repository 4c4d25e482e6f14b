/*
 * Robolectric tests of the launcher: copying bundled plugins on the first run, the storage
 * permission flow, edit mode, opening a plugin and the about screen. Settings and the plugin
 * folder outlive a single test, so emptyMiniSetFolder resets the first-run flag and deletes the
 * plugin files before each one. item() lays out the RecyclerView at 480 by 800 so its cards exist,
 * and reads the card view at an adapter position.
 */
package cc.galvivan.miniset.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.galvivan.miniset.R;
import cc.galvivan.miniset.beans.Setting;
import cc.galvivan.miniset.ui.Settings;
import cc.galvivan.miniset.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application application;

    @Before
    public void emptyMiniSetFolder() {
        application = RuntimeEnvironment.getApplication();
        // Settings and the MiniSet folder are fixed by the first test of the JVM: start each test
        // from a first run with an empty folder.
        Settings.getInstance(application).setInitialized(false);
        // Deletes every file listFiles(0) reports, so copying in each test starts from an empty
        // folder.
        for (Setting setting : FileUtils.listFiles(0)) {
            new File(setting.getValue()).delete();
        }
    }

    private void grantStorage() {
        // Both storage permissions are granted before the activity is created, so onCreate copies
        // at once instead of requesting.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_apps);
    }

    private static View item(MainActivity activity, int position) {
        RecyclerView list = list(activity);
        // A RecyclerView makes no view holders until measured and laid out; 480 by 800 leaves room
        // for both cards.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(MainActivity activity, int position) {
        return ((TextView) item(activity, position).findViewById(R.id.tv_item_app_name)).getText().toString();
    }

    @Test
    public void firstRunCopiesTheBundledPluginsOnce() {
        grantStorage();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The two bundled plugins show in this order, and the second card's icon is the letter "W"
        // on the first card colour.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("HackerNews", name(activity, 0));
        assertEquals("Wikipedia", name(activity, 1));
        TextView icon = (TextView) item(activity, 1).findViewById(R.id.tv_item_app_icon);
        assertEquals("W", icon.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorCard0),
                ((ShapeDrawable) icon.getBackground()).getPaint().getColor());
        assertTrue(Settings.getInstance(application).isInitialized());

        // Deleting one copied plugin and restarting shows one card: the first run is recorded and
        // the version is unchanged, so nothing is copied again.
        new File(FileUtils.listFiles(1).get(1).getValue()).delete();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void listFillsOnceStorageIsGranted() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // Without storage access the list is empty and permission is requested with request code
        // 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial leaves the list empty; only the later grant copies and reloads the two plugins.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        grantStorage();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void editModeRenamesTheSwitchedFiles() {
        grantStorage();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String path = FileUtils.listFiles(1).get(0).getValue();

        // A long press enters edit mode, shown as the subtitle; a tap in that mode switches the
        // card instead of opening it.
        item(activity, 0).performLongClick();
        assertEquals(activity.getString(R.string.edit_mode), activity.getSupportActionBar().getSubtitle());
        item(activity, 0).performClick();
        activity.onBackPressed();
        assertNull(activity.getSupportActionBar().getSubtitle());
        // Leaving edit mode disables the switched plugin: its file has ".bak" added and it drops
        // out of the normal list.
        assertTrue(new File(path + ".bak").exists());
        assertEquals(1, list(activity).getAdapter().getItemCount());

        item(activity, 0).performLongClick();
        // In edit mode the disabled plugin is listed again, so both cards show.
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // disabled plugins sort last
        item(activity, 1).performClick();
        activity.onBackPressed();
        // Switching it back restores the original file name; the next back, now outside edit mode,
        // closes the activity.
        assertTrue(new File(path).exists());
        assertEquals(2, list(activity).getAdapter().getItemCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensThePluginScreen() {
        grantStorage();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The second card's path must match the second entry of listFiles(1), so the list and the
        // files share one order.
        item(activity, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FileUtils.listFiles(1).get(1).getValue(), intent.getStringExtra("path"));
    }

    @Test
    public void menuOpensAboutWithTheFormatHelp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The about item works without storage access; its text must name the app and describe the
        // "search" field of the plugin format.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        String text = ((TextView) about.findViewById(R.id.tv_about)).getText().toString();
        assertTrue(text.contains("MiniSet") && text.contains("\"search\""));
    }
}
