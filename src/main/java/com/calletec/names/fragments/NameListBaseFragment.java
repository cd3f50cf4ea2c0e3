/*
 * Gives each name page a vertical RecyclerView over its own nameList, which a subclass fills from
 * MainActivity through getItemsForFragment. onCreateView sets up the view, and onActivityCreated
 * fills the list and attaches a NamesListAdapter that shares that same list object. UpdateList
 * later refills it in place and notifies the adapter. Becoming visible forces a detach and
 * reattach, so the page rebuilds from current activity data.
 */
package com.calletec.names.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calletec.names.MainActivity;
import com.calletec.names.R;
import com.calletec.names.fragments.adapters.NameItem;
import com.calletec.names.fragments.adapters.NamesListAdapter;

import java.util.ArrayList;

public abstract class NameListBaseFragment extends Fragment {
    public ArrayList<NameItem> nameList;
    protected RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    public NameListBaseFragment() {
         // Created once and then only cleared and refilled, so the adapter holding this instance
         // always sees the current rows.
         nameList = new ArrayList<>();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_nameslist, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is filled before the adapter is created so the first layout shows the rows.
        // mRecyclerView is already set because the fragment lifecycle runs onCreateView first.
        ResetDataFromActivity((MainActivity)getActivity());
        mAdapter = new NamesListAdapter(nameList, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Detaching and reattaching recreates the view, rerunning onCreateView and
                // onActivityCreated, so the page re-reads the activity's data each time it is
                // shown.
                fragmentTransaction.detach(this).attach(this).commit();
            }
        }
        catch (IllegalStateException ignore) {
            // ignore illegal state exception
        }
    }

    public void UpdateList(MainActivity activity) {
        ResetDataFromActivity(activity);
        // Before onActivityCreated there is no adapter yet, so only the list is refilled.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private void ResetDataFromActivity(MainActivity activity) {
        nameList.clear();
        nameList.addAll(getItemsForFragment(activity));
    }

    @NonNull
    protected abstract ArrayList<NameItem> getItemsForFragment(MainActivity activity);
}
