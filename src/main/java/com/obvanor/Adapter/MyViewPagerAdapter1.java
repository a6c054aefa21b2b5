/*
 * Serves pages from a fixed list of fragments, with matching titles, to a ViewPager. It keeps the
 * caller's array and list rather than copies. Page i returns fragments.get(i) and titles[i], and
 * the page count is the list size, so titles needs at least that many entries.
 */
package com.obvanor.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

//标题+Fragment的ViewPager适配器
public class MyViewPagerAdapter1 extends FragmentStatePagerAdapter {
    private String[] titles;
    private List<Fragment> fragments;

    public MyViewPagerAdapter1(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return titles[i];
    }
}
