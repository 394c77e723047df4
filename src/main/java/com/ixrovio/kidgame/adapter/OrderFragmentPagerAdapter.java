/*
 * Serves a fixed list of order fragments to a ViewPager, using the string at the same position in
 * a parallel list as each page's title. getCount comes from the fragment list alone, so the title
 * list needs at least as many entries.
 */
package com.ixrovio.kidgame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class OrderFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> orderFragments = null;
    private List<String> orderTitles = null;

    public OrderFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public OrderFragmentPagerAdapter(FragmentManager fm, List<Fragment> orderFragments, List<String> orderTitles) {
        super(fm);
        this.orderFragments = orderFragments;
        this.orderTitles = orderTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return orderFragments.get(position);
    }

    @Override
    public int getCount() {
        return orderFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return orderTitles.get(position);
    }

}
