/*
 * Builds the top-names page. Lists under 50 names are shown whole; larger ones show the 25
 * highest-scoring non-male names followed by the 25 highest-scoring male names.
 */
package com.calletec.names.fragments;

import android.support.annotation.NonNull;

import com.calletec.names.MainActivity;
import com.calletec.names.fragments.adapters.NameItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class TopNamesFragment extends NameListBaseFragment {

    @NonNull
    @Override
    protected ArrayList<NameItem> getItemsForFragment(MainActivity activity) {
        // Below 50 names the activity's own list is returned as is, neither sorted by points nor
        // split by gender.
        if (activity.nameList.size() < 50) {
            return activity.nameList;
        } else {
            ArrayList<NameItem> list = GetTopNames(activity.nameList, true);
            list.addAll(GetTopNames(activity.nameList, false));
            return list;
        }
    }

    /**
     * Copies the list, then keeps the non-Male items when getFemale is true and the Male items
     * otherwise. It sorts them by Points, highest first, and returns at most 25. A name with both
     * flags lands only in the male group. Example: 30 non-male and 20 male items give 25 rows,
     * then 20.
     */
    private ArrayList<NameItem> GetTopNames(ArrayList<NameItem> nameList, boolean getFemale) {
        ArrayList<NameItem> resultList = new ArrayList<>(nameList);

        for (Iterator<NameItem> iterator = resultList.iterator(); iterator.hasNext();) {
            NameItem name = iterator.next();
            if (getFemale) {
                if (name.Male)
                    iterator.remove();
            } else {
                if (!name.Male)
                    iterator.remove();
            }
        }

        Collections.sort(resultList, new PointsComparator());
        return new ArrayList<>(resultList.subList(0, Math.min(25, resultList.size())));
    }

    class PointsComparator implements Comparator<NameItem> {
        public int compare(NameItem a, NameItem b) {
            return b.Points - a.Points;
        }
    }
}
