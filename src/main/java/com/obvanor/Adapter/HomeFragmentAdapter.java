/*
 * Pages a fixed list of fragments, titling each page from the matching entry of a parallel title
 * list.
 */
package com.obvanor.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvanor.Bean.HomeBean;

import java.util.List;

public class HomeFragmentAdapter extends FragmentStatePagerAdapter {
    List<HomeBean.Materia> titleList;
    List<Fragment> list = null;

    public HomeFragmentAdapter(FragmentManager fm, List<HomeBean.Materia> titleList, List<Fragment> list) {
        super(fm);
        this.titleList = titleList;
        this.list = list;
    }


    @Override
    public Fragment getItem(int i) {
        // Returns the instance already in the list, so a page recreated by the pager is the same
        // fragment object.
        return list.get(i);
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the fragment's index, so titleList needs at least as many entries as list; a
        // shorter or null titleList throws here.
        return titleList.get(position).getValue();
    }
}
