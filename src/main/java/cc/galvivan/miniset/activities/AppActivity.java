/*
 * Shows one plugin, read from the JSON file whose path is in the "path" extra, and closes with a
 * toast when the file won't parse. The parsed App drives everything after it: the toolbar colours,
 * a ViewPager of the plugin's tabs through AppPagerAdapter, a drawer of extra parts, and options
 * items for its search and menu entries. Each link that leaves this screen (drawer item, menu url,
 * search) goes through openDetail, which hands the app, a part and the link to DetailActivity.
 * Back is offered first to the fragment of the current page.
 */
package cc.galvivan.miniset.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cc.galvivan.miniset.R;
import cc.galvivan.miniset.adapter.AppPagerAdapter;
import cc.galvivan.miniset.beans.App;
import cc.galvivan.miniset.ui.PartFragment;
import cc.galvivan.miniset.util.FileUtils;
import cc.galvivan.miniset.util.UrlUtils;
import cc.galvivan.miniset.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A plugin's screen, for the plugin file whose path is the extra "path": its tabs as pages, its
 * drawer, its menu entries and its search.
 */
public class AppActivity extends AppCompatActivity {

    private App app;
    private ViewPager viewPager;
    private AppPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Gson yields null for an empty file and throws JsonParseException for a mismatched
            // one, such as "tabs" given as a number; both cases end up null below.
            app = new Gson().fromJson(FileUtils.readFileText(getIntent().getStringExtra("path")), App.class);
        } catch (JsonParseException e) {
            app = null;
        }
        // Returning before setContentView means no view or adapter is built for a bad file; every
        // later method reads app, so this exit must stay first.
        if (app == null) {
            Toast.makeText(this, R.string.plugin_invalid, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_app);
        setTitle(app.getTitle());
        setSupportActionBar(toolbar);
        Utils.applyBackgroundColor(app.getColor(), toolbar);
        Utils.setStatusBarColor(this, app.getColor());

        viewPager = (ViewPager) findViewById(R.id.vp_app);
        // One progress bar from the layout is shared by all pages of the adapter.
        pagerAdapter = new AppPagerAdapter(getSupportFragmentManager(), app, (ProgressBar) findViewById(R.id.pb_loading));
        viewPager.setAdapter(pagerAdapter);
        initDrawer(toolbar);
    }

    private void initDrawer(Toolbar toolbar) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.dl_app);
        final List<App.Part> drawer = app.getDrawer();
        // With no drawer parts, the drawer is locked shut so it can't be swiped open, and no
        // toggle icon is added.
        if (drawer.isEmpty()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }
        List<String> labels = new ArrayList<>();
        for (App.Part part : drawer) {
            labels.add(part.getLabel());
        }
        ListView drawerList = (ListView) findViewById(R.id.lv_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Labels were built in the order of drawer, so a list position indexes the same
                // part.
                openDetail(drawer.get(position));
            }
        });
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current state.
        drawerToggle.syncState();
        // A plugin without tabs shows its drawer at once, since its pages are empty.
        if (app.getTabs().isEmpty()) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void openDetail(App.Part part) {
        Intent intent = new Intent(this, DetailActivity.class);
        // DetailActivity reads these three extras; "link" is always the part's url here, since
        // menu and search links arrive as parts made by linkPart.
        intent.putExtra("app", app);
        intent.putExtra("part", part);
        intent.putExtra("link", part.getUrl());
        startActivity(intent);
    }

    /**
     * Builds a part holding only a name and url, so a detail page opened from the menu or search
     * gets the app's css and js and none of a part's own.
     */
    private static App.Part linkPart(String name, String url) {
        App.Part part = new App.Part();
        part.setName(name);
        part.setUrl(url);
        return part;
    }

    /**
     * Null when the pager holds no fragment for the current position; both callers check for that.
     */
    private PartFragment currentFragment() {
        return pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        PartFragment fragment = currentFragment();
        // The fragment takes back first, such as a step back in its page history; the screen
        // closes only when it declines or there is none.
        if (fragment == null || !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item is added only when the plugin gives a search url prefix.
        if (!TextUtils.isEmpty(app.getSearch())) {
            menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.search)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (app.getMenu() != null) {
            // An entry's item id is its index in the plugin's menu.
            for (int i = 0; i < app.getMenu().size(); i++) {
                menu.add(Menu.NONE, i, Menu.NONE, app.getMenu().get(i).getLabel());
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Search is tested before the index range, so its resource id is never read as a menu
        // index.
        if (id == R.id.action_search) {
            showSearchDialog();
            return true;
        } else if (app.getMenu() != null && id >= 0 && id < app.getMenu().size()) {
            App.Menu entry = app.getMenu().get(id);
            PartFragment fragment = currentFragment();
            // An entry's js wins over its url: "scrollTo(0,0)" runs in the current page as
            // "javascript:scrollTo(0,0)"; an entry with neither still consumes the click.
            if (!TextUtils.isEmpty(entry.getJs())) {
                if (fragment != null && fragment.getPartView() != null) {
                    fragment.getPartView().navigate(UrlUtils.toJavascriptUrl(entry.getJs()));
                }
            } else if (!TextUtils.isEmpty(entry.getUrl())) {
                openDetail(linkPart(entry.getLabel(), entry.getUrl()));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSearchDialog() {
        final EditText keywordView = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.search)
                .setView(keywordView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String keyword = keywordView.getText().toString().trim();
                        if (!keyword.isEmpty()) {
                            openDetail(linkPart(keyword, app.getSearch() + keyword));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }
}
