package com.lordevo.newsheadlines;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A pager adapter that keeps the saved state of the pages it removes, so a channel page comes back
 * as it was left.
 */
public abstract class StatefulFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public StatefulFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
