/*
 * Robolectric tests that write plugin JSON to a temporary file and start AppActivity on it. They
 * cover pages, back, detail links, drawer, menu, search and invalid files. TABS has three tabs,
 * two menu entries, a detail rule and a search prefix, while DRAWER has only a drawer. Helpers
 * find views by type in a view tree and reach a page's WebView through the adapter's fragment
 * cache. nextDetail takes the next started intent and checks that it targets DetailActivity.
 */
package cc.galvivan.miniset.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import cc.galvivan.miniset.R;
import cc.galvivan.miniset.adapter.AppPagerAdapter;
import cc.galvivan.miniset.beans.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The line comment checks that the plugin reader accepts comments. Only the first tab has a
     * name, so the other page titles fall back to their urls, and the detail rule "/item"
     * separates "/item?id=1" from "/news".
     */
    static final String TABS = "{\n  //comment as in the About text\n  \"title\": \"Demo\", \"color\": \"#0084ff\",\n"
            + "  \"tabs\": [{\"name\": \"One\", \"url\": \"https://one.example/\"}, {\"url\": \"https://two.example/\"}, {\"url\": \"https://three.example/\"}],\n"
            + "  \"menu\": [{\"name\": \"Top\", \"js\": \"scrollTo(0,0)\"}, {\"name\": \"Help\", \"url\": \"https://help.example/\"}],\n"
            + "  \"detail\": [\"/item\"], \"search\": \"https://one.example/s?q=\"\n}";
    /**
     * No tabs, menu or search: this gives an empty toolbar menu and a drawer as the only way to
     * open links.
     */
    static final String DRAWER = "{\"title\": \"Drawer\", \"drawer\": [{\"name\": \"Inbox\", \"url\": \"https://mail.example/inbox\"}]}";

    private AppActivity start(String json) throws IOException {
        File file = folder.newFile();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
        Intent intent = new Intent().putExtra("path", file.getPath());
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent);
        // setup runs the activity through create, start and resume, so the pages and the options
        // menu exist when it returns.
        return controller.setup().get();
    }

    /** The first view of the type in the tree below view (or view itself), else null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Depth-first search; the instanceof test in the loop condition guards the cast for views
        // without children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView page(AppActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_app);
        // getCachedFragment gives null for a page the pager hasn't created, which makes the call
        // fail with a NullPointerException.
        return find(((AppPagerAdapter) pager.getAdapter()).getCachedFragment(position).getView(), WebView.class);
    }

    private static Intent nextDetail(AppActivity activity) {
        // getNextStartedActivity removes the intent it returns, so a later call returns the next
        // one or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tabsAreLabelledAndLoadWhenShown() throws IOException {
        AppActivity activity = start(TABS);
        assertEquals("Demo", activity.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_app);
        assertEquals("One", pager.getAdapter().getPageTitle(0));
        assertEquals("https://two.example/", pager.getAdapter().getPageTitle(1));
        // Page 1 exists as the pager's neighbour but has loaded nothing until it is shown.
        assertEquals("https://one.example/", shadowOf(page(activity, 0)).getLastLoadedUrl());
        assertNull(shadowOf(page(activity, 1)).getLastLoadedUrl());
        pager.setCurrentItem(1);
        assertEquals("https://two.example/", shadowOf(page(activity, 1)).getLastLoadedUrl());
        // The pager drops the first page's view two pages away and makes it anew on return.
        WebView first = page(activity, 0);
        pager.setCurrentItem(2);
        pager.setCurrentItem(0);
        assertEquals("https://one.example/", shadowOf(page(activity, 0)).getLastLoadedUrl());
        // The dropped page's WebView is destroyed, not just detached.
        assertTrue(shadowOf(first).wasDestroyCalled());
    }

    /** Back steps back in the page's history while it has one, then closes the screen. */
    private static void assertBackStepsBackThenCloses(Activity activity, WebView webView) {
        // Faking a history lets one back press be used up by the page.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStepsBackInThePageThenCloses() throws IOException {
        AppActivity activity = start(TABS);
        assertBackStepsBackThenCloses(activity, page(activity, 0));
    }

    @Test
    public void detailLinkOpensDetailActivityWhichStepsBack() throws IOException {
        AppActivity activity = start(TABS);
        WebView webView = page(activity, 0);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // "/news" matches no detail rule, so it loads in the tab and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://one.example/news"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An "/item" link is taken from the tab and opened in DetailActivity, with the part of tab
        // "One".
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://one.example/item?id=1"));
        Intent intent = nextDetail(activity);
        assertEquals("One", intent.<App.Part>getParcelableExtra("part").getLabel());

        // The same intent starts the detail screen, so the app and part extras are checked as they
        // arrive.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Demo", detail.getSupportActionBar().getTitle());
        WebView detailView = find(detail.findViewById(R.id.fl_container), WebView.class);
        assertEquals("https://one.example/item?id=1", shadowOf(detailView).getLastLoadedUrl());
        assertBackStepsBackThenCloses(detail, detailView);
    }

    @Test
    public void drawerItemOpensDetailWithoutTabs() throws IOException {
        AppActivity activity = start(DRAWER);
        ListView drawer = (ListView) activity.findViewById(R.id.lv_drawer);
        assertEquals("Inbox", drawer.getAdapter().getItem(0));
        // DRAWER has no tabs, so the drawer's list is the only way to open its link.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        Intent intent = nextDetail(activity);
        assertEquals("https://mail.example/inbox", intent.getStringExtra("link"));
        assertEquals("Drawer", intent.<App>getParcelableExtra("app").getTitle());
    }

    @Test
    public void menuRunsJsInThePageOrOpensItsUrl() throws IOException {
        AppActivity activity = start(TABS);
        // Item id 0 is "Top", whose js runs in page 0; id 1 is "Help", whose url opens a detail
        // screen.
        shadowOf(activity).clickMenuItem(0);
        assertEquals("javascript:scrollTo(0,0)", shadowOf(page(activity, 0)).getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(1);
        assertEquals("https://help.example/", nextDetail(activity).getStringExtra("link"));
    }

    @Test
    public void searchOpensTheKeywordAndIgnoresAnEmptyOne() throws IOException {
        AppActivity activity = start(TABS);
        // "  " trims to empty and must start nothing; "cats" must start exactly one detail, as the
        // final null check shows.
        for (String keyword : new String[]{"  ", "cats"}) {
            shadowOf(activity).clickMenuItem(R.id.action_search);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            find(dialog.getWindow().getDecorView(), EditText.class).setText(keyword);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the dialog's click handling finish before the next
            // round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("https://one.example/s?q=cats", nextDetail(activity).getStringExtra("link"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionsFollowThePluginsMenuAndSearch() throws IOException {
        AppActivity activity = start(TABS);
        // Three items: search, "Top" and "Help".
        assertEquals(3, ((Toolbar) activity.findViewById(R.id.tb_app)).getMenu().size());
        activity = start(DRAWER);
        assertEquals(0, ((Toolbar) activity.findViewById(R.id.tb_app)).getMenu().size());
    }

    @Test
    public void invalidFileClosesTheScreen() throws IOException {
        // The empty file parses to null, and a number for "tabs" throws; both must close the
        // screen with the same toast.
        for (String json : new String[]{"", "{\"tabs\": 3}"}) {
            AppActivity activity = start(json);
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.plugin_invalid), ShadowToast.getTextOfLatestToast());
        }
    }
}
