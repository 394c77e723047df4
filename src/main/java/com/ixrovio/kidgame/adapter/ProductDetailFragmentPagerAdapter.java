/*
 * Feeds a ViewPager with a fixed list of product-detail fragments and their tab titles, both
 * indexed by page position.
 */
package com.ixrovio.kidgame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ProductDetailFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> productDetailFragments = null;
    private List<String> productDetailTitles = null;

    public ProductDetailFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists are held as given and read by position. The titles list needs at least as many
     * entries as the fragments list, because getPageTitle is asked for every page that getCount
     * reports.
     */
    public ProductDetailFragmentPagerAdapter(FragmentManager fm, List<Fragment> productDetailFragments, List<String> productDetailTitles) {
        super(fm);
        this.productDetailFragments = productDetailFragments;
        this.productDetailTitles = productDetailTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return productDetailFragments.get(position);
    }

    @Override
    public int getCount() {
        return productDetailFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return productDetailTitles.get(position);
    }


}
