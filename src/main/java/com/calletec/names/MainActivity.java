/*
 * Loads every name from the names API into the shared nameList when the activity is created, and
 * loads it again after a suggested name is sent. A ViewPager shows the three tab fragments, which
 * are reached through the public fields. The filter dialog's choices are kept in filterStartLetter
 * and filterGender. refreshCurrentFragment refills only the tab on screen. Menu items open the
 * filter and add dialogs, and the four dialog callbacks chain the rating flow: a like leads to an
 * offer of the store page, a dislike to an offer to send mail.
 */
package com.calletec.names;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.calletec.names.dialogs.AddNameFragment;
import com.calletec.names.dialogs.DoYouLikeThisAppFragment;
import com.calletec.names.dialogs.FilterFragment;
import com.calletec.names.dialogs.GladYouLikeThisAppFragment;
import com.calletec.names.dialogs.SorryYouDidntLikeThisAppFragment;
import com.calletec.names.fragments.AllNamesFragment;
import com.calletec.names.fragments.MyFavoriteNamesFragment;
import com.calletec.names.fragments.NameListBaseFragment;
import com.calletec.names.fragments.TopNamesFragment;
import com.calletec.names.fragments.adapters.NameItem;
import com.calletec.names.services.ApiService;

import java.util.ArrayList;

/**
 * The app's start: three tabs over the names loaded from the names API, a filter, a form to
 * suggest a name, and on the third start a prompt asking whether the user likes the app.
 */
public class MainActivity extends FragmentActivity implements AddNameFragment.OnCompleteListener,
        DoYouLikeThisAppFragment.OnCompleteListener, GladYouLikeThisAppFragment.OnCompleteListener,
        SorryYouDidntLikeThisAppFragment.OnCompleteListener {
    public enum Genders { ALL, MALE, FEMALE }

    /**
     * Assigned in onCreate, so it holds the most recently created instance; after a restart it is
     * the new activity, not the old one.
     */
    public static MainActivity mainActivity;

    /**
     * Every name from the API, sorted by name. The fragments copy from this list.
     */
    public ArrayList<NameItem> nameList = new ArrayList<>();
    /**
     * These three fields are indexed by pager position in refreshCurrentFragment (0 names, 1 top,
     * 2 favourites), matching the tab titles; a field that is still null is skipped there.
     */
    public AllNamesFragment allNamesFragment;
    public TopNamesFragment topNamesFragment;
    public MyFavoriteNamesFragment myFavoriteNamesFragment;
    /**
     * null shows all letters.
     */
    public Character filterStartLetter;
    public Genders filterGender = Genders.ALL;
    private ViewPager viewPager;

    public static void log(String message) {
        Log.d("Names", message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the pager adapter and the load are set up, so anything they run that
        // reads mainActivity already finds this instance.
        mainActivity = this;
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new TabAdapter(this));
        loadNames();

        // The rating prompt is shown once, on the third start.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // A missing key reads as 0, so the first start stores 1 and the third stores 3; later
        // starts store 4, 5 and so on, which never equal 3 again.
        int starts = preferences.getInt("starts", 0) + 1;
        // apply writes in the background; the check below uses the local count, so it does not
        // wait for the write.
        preferences.edit().putInt("starts", starts).apply();
        if (starts == 3)
            new DoYouLikeThisAppFragment().show(getFragmentManager(), "doyoulikethisapp");
    }

    private void loadNames() {
        // The locale is sent as Locale.toString(), so a locale with a script gives a form such as
        // sr_RS_#Latn rather than a language tag.
        new ApiService.GetAllNames(this, getResources().getConfiguration().locale.toString()).execute();
    }

    /**
     * Refills the list of the tab that is shown. The other tabs refill when they are shown.
     */
    public void refreshCurrentFragment() {
        // The array order must match the pager order: getCurrentItem() returning 1 picks
        // topNamesFragment.
        NameListBaseFragment[] fragments = { allNamesFragment, topNamesFragment, myFavoriteNamesFragment };
        NameListBaseFragment fragment = fragments[viewPager.getCurrentItem()];
        // A tab whose fragment has not been built is null here and is left alone.
        if (fragment != null)
            fragment.UpdateList(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true so the event stops here; any other id goes to the framework.
        switch (item.getItemId()) {
            case R.id.action_filter:
                new FilterFragment().show(getFragmentManager(), "filter");
                return true;
            case R.id.action_add:
                new AddNameFragment().show(getFragmentManager(), "add");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the names again. AsyncTask runs tasks one after another, so the load follows the POST.
     */
    @Override
    public void onDialogAddComplete() {
        loadNames();
    }

    @Override
    public void onDialogDoYouLikeThisAppComplete(boolean likes) {
        // The answer from the first rating dialog picks which follow-up dialog is shown; each
        // follow-up reports back through its own callback below.
        if (likes)
            new GladYouLikeThisAppFragment().show(getFragmentManager(), "gladyoulikethisapp");
        else
            new SorryYouDidntLikeThisAppFragment().show(getFragmentManager(), "sorryyoudidntlikethisapp");
    }

    @Override
    public void onDialogGladYouLikeThisAppComplete(boolean contacted) {
        // Opens this app's page through the market scheme, using the package id from BuildConfig.
        if (contacted)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
    }

    @Override
    public void onDialogSorryYouDidntLikeThisAppComplete(boolean contact) {
        // Opens a mail composer addressed to the contact_email string resource.
        if (contact)
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email))));
    }
}
