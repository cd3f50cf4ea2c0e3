package com.calletec.names.fragments.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletec.names.MainActivity;
import com.calletec.names.R;
import com.calletec.names.fragments.NameListBaseFragment;
import com.calletec.names.fragments.TopNamesFragment;
import com.calletec.names.services.ApiService;
import com.calletec.names.services.MyFavoritesService;

import java.util.ArrayList;

/**
 * Binds NameItem rows. The same class serves every tab, and only TopNamesFragment gets different
 * section headers.
 */
public class NamesListAdapter extends RecyclerView.Adapter<NamesListAdapter.ViewHolder> {
    private ArrayList<NameItem> mDataset;
    /**
     * The most recently inflated row. It is used only to reach resources.
     */
    private View _rootView;
    private NameListBaseFragment _fragment;

    // Provide a suitable constructor (depends on the kind of dataset)
    public NamesListAdapter(ArrayList<NameItem> myDataset, NameListBaseFragment fragment) {
        mDataset = myDataset;
        _fragment = fragment;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView category;
        protected TextView name;
        protected TextView tag;
        protected ImageView favouriteIcon;
        protected RecyclerView.Adapter _adapter;
        protected boolean isFavourite;

        public ViewHolder(View v, RecyclerView.Adapter adapter) {
            super(v);

            _adapter = adapter;
            category = (TextView)v.findViewById(R.id.category);
            name = (TextView)v.findViewById(R.id.name);
            tag = (TextView)v.findViewById(R.id.tag);
            favouriteIcon = (ImageView)v.findViewById(R.id.favourite_icon);

            favouriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Holders are reused, so isFavourite is reset on every bind. Only adding a
                    // favourite is sent to the server; removing one is changed only locally.
                    if (isFavourite) {
                        isFavourite = false;
                        favouriteIcon.setImageResource(R.drawable.not_saved);
                    }
                    else {
                        isFavourite = true;
                        favouriteIcon.setImageResource(R.drawable.saved);
                        String savedName = name.getText().toString();
                        (new ApiService.AddFavouriteItemTask(MainActivity.mainActivity)).execute(savedName);
                    }

                    // Mirrors the flag into the activity's master list, because SaveFavorites
                    // writes only from that list.
                    for (NameItem nameItem : MainActivity.mainActivity.nameList) {
                        if (nameItem.Name.equals(name.getText().toString()))
                            nameItem.IsFavourite = isFavourite;
                    }

                    // view.getContext() must be a MainActivity, since SaveFavorites casts it.
                    MyFavoritesService.SaveFavorites(view.getContext());
                }
            });
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public NamesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nameslist, parent, false);
        _rootView = v;
        return new ViewHolder(v, this);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Category is only shown if this name starts with a letter
        // that is not equal to the previous name
        if (_fragment instanceof TopNamesFragment) {
            // The female header sits on row 0. The male header goes on the first male row that
            // follows a row without the Male flag, which TopNamesFragment counts as female.
            if (position == 0) {
                holder.category.setText(_rootView.getResources().getString(R.string.label_top_names) + " - " + _rootView.getResources().getString(R.string.females));
                holder.category.setVisibility(View.VISIBLE);
            } else if (!mDataset.get(position - 1).Male && mDataset.get(position).Male) {
                holder.category.setText(_rootView.getResources().getString(R.string.label_top_names) + " - " + _rootView.getResources().getString(R.string.males));
                holder.category.setVisibility(View.VISIBLE);
            } else {
                holder.category.setVisibility(View.GONE);
            }
        }
        else if (showCategory(position)) {
            holder.category.setText("" + mDataset.get(position).Name.charAt(0));
            holder.category.setVisibility(View.VISIBLE);
        }
        else
            holder.category.setVisibility(View.GONE);

        holder.name.setText(mDataset.get(position).Name);

        // Both branches are needed: a recycled holder would otherwise keep the previous row's
        // icon.
        if (mDataset.get(position).IsFavourite) {
            holder.isFavourite = true;
            holder.favouriteIcon.setImageResource(R.drawable.saved);
        } else {
            holder.isFavourite = false;
            holder.favouriteIcon.setImageResource(R.drawable.not_saved);
        }

        // Female or male tag
        if (mDataset.get(position).Female) {
            holder.tag.setBackgroundResource(R.drawable.tag_background_female);
            holder.tag.setText(_rootView.getResources().getString(R.string.female));
        }
        else {
            holder.tag.setBackgroundResource(R.drawable.tag_background_male);
            holder.tag.setText(_rootView.getResources().getString(R.string.male));
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private static MainActivity getActivity(View view) {
        return (MainActivity)view.getContext();
    }

    private boolean showCategory(int position) {
        if (position == 0) {
            // Always show on the first one
            return true;
        } else {
            // Show if previous name does not start with the same letter
            return mDataset.get(position - 1).Name.charAt(0) != mDataset.get(position).Name.charAt(0);
        }
    }
}
