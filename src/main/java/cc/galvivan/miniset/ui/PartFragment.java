package cc.galvivan.miniset.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cc.galvivan.miniset.R;
import cc.galvivan.miniset.activities.DetailActivity;
import cc.galvivan.miniset.beans.App;
import cc.galvivan.miniset.webview.WebPanel;

public class PartFragment extends Fragment {

    private Activity activity;
    private App app = new App();
    private App.Part part = new App.Part();
    private String url;
    private WebPanel partView;
    private ProgressBar progressBar;
    private boolean viewCreated = false;
    private boolean needsLoad = true;
    private boolean visibleToUser = false;
    private boolean lazyLoad = true;

    // Reads the app and part from the fragment arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Reset before reading the arguments. If the arguments exist but lack "app" or "part", the
        // field ends up null, not empty.
        app = new App();

        if (getArguments() != null) {
            app = getArguments().getParcelable("app");
            part = getArguments().getParcelable("part");
            // A missing part leaves url null, and that null is what gets passed to navigate.
            url = part == null ? null : part.getUrl();
        }
    }

    // Inflates the layout and sets up the web panel.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_part, container, false);

        initTabView(view);
        // Set before the load attempt, so a fragment that was already visible loads here rather
        // than waiting for another visibility change.
        viewCreated = true;
        // A new panel needs the url, also when the pager makes the view anew.
        needsLoad = true;
        loadUrlIfReady();

        return view;
    }

    private void initTabView(View view) {
        FrameLayout flTabContainer = (FrameLayout) view.findViewById(R.id.fl_tab_container);
        // The panel of a view that the pager dropped is released before its successor is made.
        if (partView != null) {
            partView.destroyAll();
        }
        partView = new WebPanel(getActivity(), app, part, null);

        partView.setUrlInterceptor(new WebPanel.UrlInterceptor() {
            @Override
            public boolean shouldInterceptUrl(String url) {
                // Any detail entry found as a substring of the url opens DetailActivity and stops
                // the panel from loading it. The first match wins, and an empty entry matches
                // every url.
                for (final String d : app.getDetail()) {
                    if (url.contains(d)) {
                        Intent detailIntent = new Intent(activity, DetailActivity.class);
                        detailIntent.putExtra("app", app);
                        detailIntent.putExtra("part", part);
                        detailIntent.putExtra("link", url);
                        activity.startActivity(detailIntent);
                        return true;
                    }
                }
                return false;
            }
        });

        // progressBar may still be null if setProgressBar has not been called yet. setProgressBar
        // forwards it to the panel later.
        partView.setProgressBar(progressBar);
        flTabContainer.addView(partView.getContainer());
    }

    private void loadUrlIfReady() {
        // Loads once per view, because needsLoad is set back to true only when a view is created.
        // With lazyLoad off, the load runs as soon as the view exists, whatever the visibility.
        if ((!lazyLoad || visibleToUser) && needsLoad && viewCreated) {
            partView.navigate(url);
            needsLoad = false;
        }
    }

    // Destroys the web panel.
    @Override
    public void onDestroy() {
        partView.destroyAll();
        super.onDestroy();
    }

    /**
     * Returns true when the panel stepped back in its own history, meaning the back press was
     * consumed. It returns false when the caller should handle the press.
     */
    public boolean handleBackPressed() {
        boolean wentBack = false;

        if (partView.canGoBack()) {
            partView.goBack();
            wentBack = true;
        }

        return wentBack;
    }

    // Pauses the web panel.
    @Override
    public void onPause() {
        partView.pause();
        super.onPause();
    }

    // Resumes the web panel.
    @Override
    public void onResume() {
        partView.resume();
        super.onResume();
    }

    // Visibility change: with lazy loading the url is loaded once the page becomes visible.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // With lazyLoad off, visibility changes are ignored entirely.
        if (lazyLoad) {
            visibleToUser = isVisibleToUser;
            if (isVisibleToUser) {
                loadUrlIfReady();
            }
        }
    }

    public WebPanel getPartView() {
        return partView;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (partView != null) {
            partView.setProgressBar(progressBar);
        }
    }

    /**
     * Takes effect only if called before the view is created and the first load has run.
     */
    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }
}
