/*
 * Builds the all-names page by copying, in source order, each item of the activity's nameList that
 * passes both the start-letter filter and the gender filter held on MainActivity.
 */
package com.calletec.names.fragments;

import android.support.annotation.NonNull;

import com.calletec.names.MainActivity;
import com.calletec.names.fragments.adapters.NameItem;

import java.util.ArrayList;

public class AllNamesFragment extends NameListBaseFragment {

    @NonNull
    @Override
    protected ArrayList<NameItem> getItemsForFragment(MainActivity activity) {
        if (activity == null) MainActivity.log("[ERR] parameter MainActivity is null");
        if (activity.nameList == null) MainActivity.log("[ERR] parameter MainActivity.nameList is null");

        ArrayList<NameItem> list = new ArrayList<>();

        // A null nameList yields an empty list rather than a failure here.
        if (activity.nameList != null)
        for (NameItem nameItem : activity.nameList) {

            boolean filterLetterPassed = false;
            boolean filterGenderPassed = false;

            // First check filter letter
            if (activity.filterStartLetter == null || activity.filterStartLetter.equals((nameItem.Name.charAt(0)))) {
                filterLetterPassed = true;
            }

            // Then check filter gender
            if (activity.filterGender == MainActivity.Genders.ALL) {
                filterGenderPassed = true;
            } else if (activity.filterGender == MainActivity.Genders.MALE && nameItem.Male) {
                filterGenderPassed = true;
            } else if (activity.filterGender == MainActivity.Genders.FEMALE && nameItem.Female) {
                filterGenderPassed = true;
            }

            if (filterLetterPassed && filterGenderPassed)
                list.add(nameItem);
        }
        return list;
    }

}
