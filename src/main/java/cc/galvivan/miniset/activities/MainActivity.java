/*
 * Lists the plugin files as a three-column grid of cards through AppAdapter, whose item value is
 * the file path. Storage access comes first: with permission, the bundled plugins are copied;
 * without it, permission is requested and onRequestPermissionsResult copies them and reloads the
 * adapter. A tap opens AppActivity for that file. Edit mode is toggled inside the adapter on a
 * long press, reported back through onModeChanged as a toolbar subtitle, and left again with back.
 */
package cc.galvivan.miniset.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.galvivan.miniset.R;
import cc.galvivan.miniset.adapter.AppAdapter;
import cc.galvivan.miniset.beans.Setting;
import cc.galvivan.miniset.ui.Settings;
import cc.galvivan.miniset.util.FileUtils;
import cc.galvivan.miniset.util.PermissionUtils;
import cc.galvivan.miniset.util.Utils;

/**
 * The launcher: the plugins of the MiniSet folder as cards. A long press switches edit mode, where
 * each card's switch enables or disables its plugin.
 */
public class MainActivity extends AppCompatActivity implements AppAdapter.ItemListener, AppAdapter.ModeListener {

    private AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.tb_app));
        // Copying runs before the adapter is made; when permission is missing, the list stays
        // empty until the grant triggers reload.
        if (PermissionUtils.hasStoragePermission(this)) {
            copyBundledPlugins();
        } else {
            PermissionUtils.requestStoragePermission(this);
        }
        adapter = new AppAdapter(this);
        adapter.setListener(this);
        adapter.setModeListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_apps);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Copies the bundled plugins once per app version; a plugin file already there is kept.
     */
    private void copyBundledPlugins() {
        Settings settings = Settings.getInstance(this);
        int versionCode = Utils.getVersionCode(this);
        // Copies on the first run, or when the installed version code is higher than the stored
        // one, such as 3 stored against 4 installed; with equal codes nothing is copied, so a
        // deleted bundled plugin is not restored.
        if (!settings.isInitialized() || settings.getVersionCode() < versionCode) {
            FileUtils.copyAssets(this, "plugins");
            settings.setInitialized(true);
            settings.setVersionCode(versionCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant copies and reloads; a denial leaves the list empty. Reload is needed
        // because the adapter was built before the files existed.
        if (PermissionUtils.onPermissionResult(this, requestCode, grantResults)) {
            copyBundledPlugins();
            adapter.reload();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // getItem may give null, so the tap is ignored then.
        Setting setting = adapter.getItem(position);
        if (setting != null) {
            startActivity(new Intent(this, AppActivity.class).putExtra("path", setting.getValue()));
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // the adapter switches edit mode itself and reports it through onModeChanged
    }

    @Override
    public void onModeChanged(boolean editMode) {
        // A null subtitle clears the edit-mode label.
        getSupportActionBar().setSubtitle(editMode ? getString(R.string.edit_mode) : null);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, the first back only leaves the mode; a second one closes the activity.
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_about, Menu.NONE, R.string.about);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
