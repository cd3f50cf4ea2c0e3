/*
 * Supplies the main screen's three swipeable tabs and hands each live tab fragment back to
 * MainActivity. getItem builds a new fragment for a position. instantiateItem stores whichever
 * fragment the pager actually uses, new or restored, into the matching MainActivity field.
 * getPageTitle reads each tab label from resources. Positions 0, 1 and 2 stand for all names, top
 * names and favourites in every switch, so the three switches must keep the same order.
 */
package com.calletec.names;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.calletec.names.fragments.AllNamesFragment;
import com.calletec.names.fragments.MyFavoriteNamesFragment;
import com.calletec.names.fragments.TopNamesFragment;

public class TabAdapter extends FragmentPagerAdapter {
    /**
     * Used to reach the fragment manager, the resources and the fragment fields that
     * instantiateItem fills.
     */
    private MainActivity activity;

    public TabAdapter(MainActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 and any position outside 1 and 2 fall to the default branch and get the
        // all-names list.
        switch (position) {
            case 1: {
                return (new TopNamesFragment());
            }
            case 2: {
                return (new MyFavoriteNamesFragment());
            }
            default: {
                return (new AllNamesFragment());
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the fragment manager restored rather than one just
        // built by getItem, so the activity's references are set here to the instance actually on
        // screen.
        Fragment frag = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                this.activity.allNamesFragment = (AllNamesFragment) frag;
                break;
            case 1:
                this.activity.topNamesFragment = (TopNamesFragment) frag;
                break;
            case 2:
                this.activity.myFavoriteNamesFragment = (MyFavoriteNamesFragment) frag;
                break;
        }
        return frag;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: {
                return (this.activity.getResources().getString(R.string.tab_names));
            }
            case 1: {
                return (this.activity.getResources().getString(R.string.tab_top));
            }
            case 2: {
                return (this.activity.getResources().getString(R.string.tab_favourites));
            }
            // Only reached for positions outside 0 to 2; getCount returns 3, so the pager never
            // asks for one.
            default:
                return (null);
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
