/*
 * Lists only the items of the activity's nameList whose IsFavourite flag is set, keeping their
 * original order, as the rows of the favourites page.
 */
package com.calletec.names.fragments;

import android.support.annotation.NonNull;

import com.calletec.names.MainActivity;
import com.calletec.names.fragments.adapters.NameItem;

import java.util.ArrayList;

public class MyFavoriteNamesFragment extends NameListBaseFragment {

    @NonNull
    @Override
    protected ArrayList<NameItem> getItemsForFragment(MainActivity activity) {
        ArrayList<NameItem> list = new ArrayList<>();

        for (NameItem nameItem : activity.nameList) {
            if (nameItem.IsFavourite) {
                list.add(nameItem);
            }
        }

        return list;
    }
}
