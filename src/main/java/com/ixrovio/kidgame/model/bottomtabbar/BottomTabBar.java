/*
 * Builds a vertical layout with three parts: a fragment container that takes all spare height, a
 * thin divider, and a row of equally wide tabs, each an icon over a text. Callers chain init with
 * the FragmentManager, then the style setters, then addTabItem calls. Icon size, font size,
 * paddings and colours are read when a tab is added, so changing them later leaves existing tabs
 * as they are. The divider and row background setters apply at once. Selecting a tab repaints
 * every tab and, in one transaction, adds or shows its fragment and hides the others. The first
 * addTabItem selects at once, so init must come before it.
 */
package com.ixrovio.kidgame.model.bottomtabbar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment container above a divider and a row of tabs. Each tab (tagged with its text) shows
 * its fragment, created on first selection and kept, hidden while another tab is selected.
 */
public class BottomTabBar extends LinearLayout {

    /**
     * Holds the tab fragments. It gets a generated id because fragment transactions add into a
     * container by its id.
     */
    private final FrameLayout mContainer;
    private final View mDivider;
    private final LinearLayout mTabRow;
    /**
     * Tabs in the order they were added. A tab's position here is the index its click listener
     * passes to select.
     */
    private final List<Tab> mTabs = new ArrayList<>();
    private FragmentManager mFragmentManager;
    /**
     * Icon size in px as given to setImgSize; WRAP_CONTENT until it is called.
     */
    private int mImgWidth = LayoutParams.WRAP_CONTENT;
    private int mImgHeight = LayoutParams.WRAP_CONTENT;
    private float mFontSize = 14;
    /**
     * Paddings in px, converted from dp by setTabPadding; zero until it is called.
     */
    private int mPaddingTop;
    private int mImgTextPadding;
    private int mPaddingBottom;
    private int mSelectedColor = Color.BLACK;
    private int mUnselectedColor = Color.GRAY;

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContainer = new FrameLayout(context);
        mContainer.setId(View.generateViewId());
        // Height 0 with weight 1 lets the container take whatever height the divider and the tab
        // row leave.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.LTGRAY);
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        mTabRow = new LinearLayout(context);
        addView(mTabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public BottomTabBar init(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    /**
     * Icon width and height in px.
     */
    public BottomTabBar setImgSize(float width, float height) {
        mImgWidth = (int) width;
        mImgHeight = (int) height;
        return this;
    }

    /**
     * Text size in sp.
     */
    public BottomTabBar setFontSize(float fontSize) {
        mFontSize = fontSize;
        return this;
    }

    /**
     * Tab padding above the icon, between icon and text, and below the text, in dp.
     */
    public BottomTabBar setTabPadding(float top, float imgTextPadding, float bottom) {
        // The casts truncate. On a density-2 screen, 8 dp becomes 16 px; at density 1.5, 2.5 dp
        // gives 3.75 and becomes 3 px.
        float density = getResources().getDisplayMetrics().density;
        mPaddingTop = (int) (top * density);
        mImgTextPadding = (int) (imgTextPadding * density);
        mPaddingBottom = (int) (bottom * density);
        return this;
    }

    /**
     * Text colours of the selected tab and of the others.
     */
    public BottomTabBar setChangeColor(int selectedColor, int unselectedColor) {
        mSelectedColor = selectedColor;
        mUnselectedColor = unselectedColor;
        return this;
    }

    public BottomTabBar setTabBarBackgroundColor(int color) {
        mTabRow.setBackgroundColor(color);
        return this;
    }

    public BottomTabBar addTabItem(String name, int icon, int selectedIcon, Class<? extends Fragment> fragmentClass) {
        final Tab tab = new Tab(name, icon, selectedIcon, fragmentClass);
        LinearLayout tabView = new LinearLayout(getContext());
        tabView.setOrientation(VERTICAL);
        tabView.setGravity(Gravity.CENTER);
        tabView.setPadding(0, mPaddingTop, 0, mPaddingBottom);
        tabView.setTag(name);
        tab.image = new ImageView(getContext());
        tabView.addView(tab.image, new LayoutParams(mImgWidth, mImgHeight));
        tab.text = new TextView(getContext());
        tab.text.setText(name);
        tab.text.setTextSize(mFontSize);
        tab.text.setPadding(0, mImgTextPadding, 0, 0);
        tabView.addView(tab.text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Read before mTabs.add below, so it equals this tab's position in mTabs.
        final int index = mTabs.size();
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        mTabs.add(tab);
        // Width 0 with weight 1 splits the row evenly among the tabs.
        mTabRow.addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Selecting the first tab makes its fragment visible right away; later tabs only get the
        // unselected look.
        if (index == 0) {
            select(0);
        } else {
            paint(tab, false);
        }
        return this;
    }

    public BottomTabBar setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
        return this;
    }

    public BottomTabBar isShowDivider(boolean show) {
        mDivider.setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    private void paint(Tab tab, boolean selected) {
        tab.image.setImageResource(selected ? tab.selectedIcon : tab.icon);
        tab.text.setTextColor(selected ? mSelectedColor : mUnselectedColor);
    }

    /**
     * Runs one transaction over all tabs. The chosen tab is painted as selected, and its fragment
     * is added or shown. On first selection the fragment is tagged with the tab name. Fragments of
     * the other tabs are hidden, and tabs never selected get no fragment. Selecting the current
     * tab again just shows it again.
     */
    private void select(int index) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mTabs.size(); i++) {
            Tab tab = mTabs.get(i);
            boolean selected = i == index;
            paint(tab, selected);
            if (tab.fragment == null) {
                // After a re-creation the fragment manager has restored the fragment already.
                tab.fragment = mFragmentManager.findFragmentByTag(tab.name);
            }
            if (tab.fragment == null && selected) {
                // The fragment is created only on first selection; later selections reuse it
                // through show and hide.
                tab.fragment = Fragment.instantiate(getContext(), tab.fragmentClass.getName());
                transaction.add(mContainer.getId(), tab.fragment, tab.name);
            } else if (tab.fragment != null) {
                if (selected) {
                    transaction.show(tab.fragment);
                } else {
                    transaction.hide(tab.fragment);
                }
            }
        }
        // Commits even after the host's state was saved; such a change can be lost if the host is
        // later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The name serves as both view tag and fragment tag. With duplicate names, a tab selected for
     * the first time picks up the fragment already added under that name.
     */
    private static class Tab {
        final String name;
        final int icon;
        final int selectedIcon;
        final Class<? extends Fragment> fragmentClass;
        ImageView image;
        TextView text;
        Fragment fragment;

        Tab(String name, int icon, int selectedIcon, Class<? extends Fragment> fragmentClass) {
            this.name = name;
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.fragmentClass = fragmentClass;
        }
    }
}
