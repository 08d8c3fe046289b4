/*
 * Supplies the pages of a tabbed view pager, each built around the one Dictionary given at
 * construction, with the page count also fixed by the constructor.
 */
package com.qualerel.freelang.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.fragments.PracticeListFragment;
import com.qualerel.freelang.newlist.ActiveDictionaryFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    private int totalTabs;

    Dictionary dict;

    public TabsPagerAdapter(FragmentManager fm, int totalTabs, Dictionary dict) {
        super(fm);
        this.totalTabs = totalTabs;
        this.dict = dict;
    }

    @Override
    public Fragment getItem(int index) {

        // Pages alternate by parity: indexes 0, 2, 4 get a new ActiveDictionaryFragment and 1, 3,
        // 5 a new PracticeListFragment, so with totalTabs of 2 the pager shows one of each.
        switch (index % 2) {
            case 0:
                Log.d("ViewPager", "TabsPagerAdapter 1");
                return new ActiveDictionaryFragment(dict);
            case 1:
                Log.d("ViewPager", "TabsPagerAdapter 2");
                return new PracticeListFragment(dict);
        }

        return null;
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
