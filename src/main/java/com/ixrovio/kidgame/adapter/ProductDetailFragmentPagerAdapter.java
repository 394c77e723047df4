package com.ixrovio.kidgame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages and titles are matched by index, so both lists must have the same length. The one-argument
 * constructor leaves them null, and any page call then throws.
 */
public class ProductDetailFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> orderFragments = null;
    private List<String> orderTitles = null;

    public ProductDetailFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public ProductDetailFragmentPagerAdapter(FragmentManager fm, List<Fragment> orderFragments, List<String> orderTitles) {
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
