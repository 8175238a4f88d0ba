/*
 * Supplies the three pages of a view pager: position 2 is a FavouriteFragment and positions 0 and
 * 1 are HomeFragments, each told its position through its arguments.
 */
package com.torletix.bbc_nepali_fm.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torletix.bbc_nepali_fm.FavouriteFragment;
import com.torletix.bbc_nepali_fm.HomeFragment;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    static final int PAGE_COUNT = 3;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes the pager drop every page and rebuild it through getItem whenever
        // notifyDataSetChanged is called.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment ;
        Bundle args = new Bundle();
        // Pass the page position to the fragment.

        if (position == 2){
            fragment = new FavouriteFragment();
            args.putInt(FavouriteFragment.ARG_OBJECT, position);
            fragment.setArguments(args);
            return fragment;
        }
        else{
            fragment = new HomeFragment();
            // The home pages also store their position under FavouriteFragment.ARG_OBJECT, so both
            // fragment types read the same key.
            args.putInt(FavouriteFragment.ARG_OBJECT, position);
            fragment.setArguments(args);
            return fragment;
        }
    }

}
