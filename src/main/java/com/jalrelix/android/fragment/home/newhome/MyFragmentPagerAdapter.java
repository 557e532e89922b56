/*
 * Serves a ViewPager from a ready list of ListFragments. The page count follows fragmentList, and
 * each tab title comes from sceneList at the same index.
 */
package com.jalrelix.android.fragment.home.newhome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalrelix.android.bean.pull.Scene;

import java.util.List;

/**
 * One ListFragment page per scene; the tab titles are the scene names.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<ListFragment> fragmentList;
    private List<Scene> sceneList;

    public MyFragmentPagerAdapter(FragmentManager fm, List<ListFragment> fragmentList, List<Scene> sceneList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.sceneList = sceneList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The two lists may differ in length. With 3 fragments and 2 scenes, the third tab gets an
        // empty title instead of an IndexOutOfBoundsException.
        return position < sceneList.size() ? sceneList.get(position).getName() : "";
    }
}
