/*
 * Opens one plugin link in a WebPanel, taking its title, colours and rules from the "app" and
 * "part" extras and its address from "link". It forwards back, pause, resume and destroy to the
 * panel, so the panel's WebView follows this activity's lifecycle.
 */
package cc.galvivan.miniset.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cc.galvivan.miniset.R;
import cc.galvivan.miniset.beans.App;
import cc.galvivan.miniset.util.Utils;
import cc.galvivan.miniset.webview.WebPanel;

/**
 * Opens one link of a plugin ("link"), with the rules of its app ("app") and part ("part").
 */
public class DetailActivity extends AppCompatActivity {

    private WebPanel webPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Intent intent = getIntent();
        App app = intent.getParcelableExtra("app");
        App.Part part = intent.getParcelableExtra("part");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_app);
        setTitle(app.getTitle());
        setSupportActionBar(toolbar);
        Utils.applyBackgroundColor(app.getColor(), toolbar);
        Utils.setStatusBarColor(this, app.getColor());

        // With no interceptor, shouldOverrideUrlLoading returns false, so every link followed here
        // loads in this same panel.
        webPanel = new WebPanel(this, app, part, null);
        webPanel.setProgressBar((ProgressBar) findViewById(R.id.pb_loading));
        ((FrameLayout) findViewById(R.id.fl_container)).addView(webPanel.getContainer());
        webPanel.navigate(intent.getStringExtra("link"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only once there is none.
        if (webPanel.canGoBack()) {
            webPanel.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        webPanel.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webPanel.resume();
    }

    @Override
    protected void onDestroy() {
        // The panel removes and destroys its WebView before the activity itself is torn down.
        webPanel.destroyAll();
        super.onDestroy();
    }
}
