/*
 * Pager adapter that creates one PartFragment per tab of an App. It passes the app and that tab as
 * parcelable arguments and hands every page the same progress bar. Fragments are cached by index
 * in a SparseArray, so getCachedFragment can reach a page created earlier. For a page not created
 * yet it returns null.
 */
package cc.galvivan.miniset.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.widget.ProgressBar;

import cc.galvivan.miniset.beans.App;
import cc.galvivan.miniset.ui.PartFragment;

import java.util.List;

public class AppPagerAdapter extends FragmentPagerAdapter {

    private final App app;
    private final List<App.Part> parts;
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private final int count;
    private final ProgressBar progressBar;

    public AppPagerAdapter(FragmentManager fm, App app, ProgressBar progressBar) {
        super(fm);
        this.app = app;
        this.parts = this.app.getTabs();
        // The count is fixed here, so tabs added to the list later do not become pages.
        this.count = this.parts.size();
        this.progressBar = progressBar;
    }

    @Override
    public Fragment getItem(int i) {
        return obtainFragment(i);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return parts.get(position).getLabel();
    }

    /**
     * The fragment is built once per index and then returned from the cache. The progress bar is
     * set through a method call, not through the arguments bundle.
     */
    private Fragment obtainFragment(int i) {
        Fragment fragment = fragments.get(i);
        if (fragment == null) {
            fragment = new PartFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("app", app);
            bundle.putParcelable("part", parts.get(i));
            fragment.setArguments(bundle);
            ((PartFragment) fragment).setProgressBar(progressBar);
            fragments.append(i, fragment);
        }
        return fragment;
    }

    public PartFragment getCachedFragment(int i) {
        return (PartFragment) fragments.get(i);
    }

}
