package com.ixrovio.kidgame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fixed set of pages with titles; both lists must be the same length and in the same order.
 */
public class OrderFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> goodDetailFragments = null;
    private List<String> goodDetailTitles = null;

    /**
     * With this constructor both lists stay null, so any page lookup or count fails until lists
     * are provided.
     */
    public OrderFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public OrderFragmentPagerAdapter(FragmentManager fm, List<Fragment> goodDetailFragments, List<String> goodDetailTitles) {
        super(fm);
        this.goodDetailFragments = goodDetailFragments;
        this.goodDetailTitles = goodDetailTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return goodDetailFragments.get(position);
    }

    @Override
    public int getCount() {
        return goodDetailFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return goodDetailTitles.get(position);
    }

}
