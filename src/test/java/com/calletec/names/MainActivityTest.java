/*
 * Runs MainActivity under Robolectric against a MockWebServer on 127.0.0.1. The server answers the
 * app's requests in the order the responses were queued: a GET for the names, a POST for a
 * suggestion, a PUT when a name is favourited. setUp makes AsyncTask bodies run at once on
 * submission, so idling the main looper in a test delivers their results and dialogs. start()
 * queues the GET body, creates the activity and idles. Tests then drive views, menu items and
 * dialog buttons, read requests back with takeRequest in the order they were sent, and check
 * nameList, the tab lists, the favourites file and started intents.
 */
package com.calletec.names;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.calletec.names.dialogs.DoYouLikeThisAppFragment;
import com.calletec.names.fragments.adapters.NameItem;
import com.calletec.names.services.models.ApiNameItem;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

/**
 * Each job of the app, started as the host starts it, against a names API on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws IOException {
        // Tasks run as they are executed; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        // With fail-fast set, a request that finds the queue empty gets an immediate failure
        // response instead of blocking the test; port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The app is pointed at this server through the names.api system property.
        System.setProperty("names.api", server.url("/names.php").toString());
    }

    @After
    public void tearDown() throws IOException {
        // Cleared so that each test points the app at its own fresh server.
        System.clearProperty("names.api");
        server.shutdown();
    }

    /**
     * Sets exactly one of male and female; a test needing both flags sets the other field
     * afterwards, as the top-tab test does.
     */
    private static ApiNameItem name(String name, int points, boolean female) {
        ApiNameItem item = new ApiNameItem();
        item.name = name;
        item.points = points;
        item.female = female;
        item.male = !female;
        return item;
    }

    /**
     * Each call queues one GET body and counts one more start in the activity preferences, which
     * the rating test relies on; with no arguments the body is "[]".
     */
    private MainActivity start(ApiNameItem... names) {
        server.enqueue(new MockResponse().setBody(new Gson().toJson(names)));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The load's result waits on the main looper, so without this idle nameList would still be
        // empty.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void saveFavourites(String json) throws IOException {
        // Writes the favourites file the app reads when it loads names, so a name listed here
        // comes back with IsFavourite set.
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "favorites-cat.json"))) {
            writer.write(json);
        }
    }

    private static List<String> names(List<NameItem> items) {
        List<String> names = new ArrayList<>();
        for (NameItem item : items)
            names.add(item.Name);
        return names;
    }

    private static void showTab(MainActivity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        // Idling lets the pager build or refill the tab that is now current.
        shadowOf(getMainLooper()).idle();
    }

    private static AlertDialog openFromMenu(MainActivity activity, int menuId, String tag) {
        shadowOf(activity).clickMenuItem(menuId);
        shadowOf(getMainLooper()).idle();
        return dialog(activity, tag);
    }

    private static AlertDialog dialog(MainActivity activity, String tag) {
        // Dialogs are found through their DialogFragment by the tag the activity showed them with,
        // such as "add" or "filter".
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Suggests the male name Tom. The API answers the POST with status, then the reload with no names.
     */
    private void suggestTomAsMale(MainActivity activity, int status) {
        AlertDialog dialog = openFromMenu(activity, R.id.action_add, "add");
        ((EditText) dialog.findViewById(R.id.name)).setText("Tom");
        ((RadioButton) dialog.findViewById(R.id.radio_male)).setChecked(true);
        // Queued in send order: the first response answers the POST, the second answers the GET
        // that onDialogAddComplete starts.
        server.enqueue(new MockResponse().setResponseCode(status));
        server.enqueue(new MockResponse().setBody("[]"));
        click(dialog, Dialog.BUTTON_POSITIVE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // getCreatedFromResId tells which drawable resource the icon was built from, so rows can
        // be compared with R.drawable.saved or not_saved.
        return shadowOf(((ImageView) row.findViewById(R.id.favourite_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startLoadsSortedNamesWithSavedFavouritesInThreeTabs() throws Exception {
        saveFavourites("[{\"name\":\"Luna\"}]");
        MainActivity activity = start(name("Tom Cat", 3, false), name("Luna", 5, true), name("Bella", 1, true));

        // The first request is the load; en_US is Robolectric's default locale.
        assertEquals("/names.php?app-id=3&locale=en_US", server.takeRequest().getPath());
        // The names were sent as Tom Cat, Luna, Bella and come back sorted by name.
        assertEquals(List.of("Bella", "Luna", "Tom Cat"), names(activity.nameList));
        // After the sort Luna is at index 1 and matches the saved file; Bella at 0 does not.
        assertTrue(activity.nameList.get(1).IsFavourite);
        assertFalse(activity.nameList.get(0).IsFavourite);
        // The load's spinner is the latest alert dialog, and it is dismissed once the names
        // arrive.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(activity.getString(R.string.tab_names), pager.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.tab_top), pager.getAdapter().getPageTitle(1));
        assertEquals(activity.getString(R.string.tab_favourites), pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void noNetworkShowsFatalErrorWhoseCloseFinishes() throws IOException {
        // With the server shut down the connection fails, which is the no-network case.
        server.shutdown();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.label_fatal_error), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.error_no_network), shadowOf(dialog).getMessage());
        // The neutral button of the fatal error closes the activity.
        click(dialog, Dialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void namesTabShowsLetterHeadersTagsAndSavedIcons() throws IOException {
        saveFavourites("[{\"name\":\"Luna\"}]");
        MainActivity activity = start(name("Luna", 0, true), name("Bob", 0, false), name("Bella", 0, true));

        RecyclerView rows = (RecyclerView) activity.allNamesFragment.getView();
        // All three rows fit on screen; sorted, they are Bella, Bob, Luna.
        assertEquals(3, rows.getChildCount());
        View bella = rows.getChildAt(0), bob = rows.getChildAt(1), luna = rows.getChildAt(2);
        assertEquals("B", text(bella, R.id.category));
        // Bob shares the letter B with Bella above it, so only Bella's row shows the B header.
        assertEquals(View.GONE, bob.findViewById(R.id.category).getVisibility());
        assertEquals("L", text(luna, R.id.category));
        assertEquals("Bob", text(bob, R.id.name));
        assertEquals(activity.getString(R.string.female), text(bella, R.id.tag));
        assertEquals(activity.getString(R.string.male), text(bob, R.id.tag));
        assertEquals(R.drawable.not_saved, icon(bella));
        assertEquals(R.drawable.saved, icon(luna));
    }

    /**
     * Thirty females F10–F39 and thirty males M10–M39, each with points equal to its number.
     */
    @Test
    public void topTabRanksTop25FemalesThenTop25MalesUnderHeaders() {
        List<ApiNameItem> names = new ArrayList<>();
        for (int i = 10; i < 40; i++) {
            names.add(name("F" + i, i, true));
            names.add(name("M" + i, i, false));
        }
        // Index 59 holds M39, which now has both flags. The female block still runs from F39 down
        // to F15, 25 names, and the male block starts with M39, so a name with both flags ranks
        // only among the males.
        names.get(59).female = true;
        MainActivity activity = start(names.toArray(new ApiNameItem[0]));
        showTab(activity, 1);

        List<NameItem> top = activity.topNamesFragment.nameList;
        // 25 females plus 25 males; F10–F14 and M10–M14 fall outside.
        assertEquals(50, top.size());
        assertEquals("F39", top.get(0).Name);
        assertEquals("F15", top.get(24).Name);
        assertEquals("M39", top.get(25).Name);
        assertEquals("M15", top.get(49).Name);
        RecyclerView list = (RecyclerView) activity.topNamesFragment.getView();
        // Rows are bound by hand so positions 25 and 26, far below the screen, can be checked
        // without scrolling.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        String header = activity.getString(R.string.label_top_names) + " - ";
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(header + activity.getString(R.string.females), text(row.itemView, R.id.category));
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.category).getVisibility());
        list.getAdapter().bindViewHolder(row, 25);
        assertEquals(header + activity.getString(R.string.males), text(row.itemView, R.id.category));
        list.getAdapter().bindViewHolder(row, 26);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.category).getVisibility());
    }

    @Test
    public void topTabBelow50NamesShowsAllNamesAsTheyAre() {
        MainActivity activity = start(name("Luna", 1, true), name("Oscar", 9, false), name("Bella", 5, true));
        showTab(activity, 1);

        // With three names the top tab keeps the alphabetical order of nameList instead of ranking
        // by points 5, 1, 9.
        assertEquals(List.of("Bella", "Luna", "Oscar"), names(activity.topNamesFragment.nameList));
    }

    @Test
    public void favouriteIconSavesSendsListsAndSurvivesRestart() throws Exception {
        // The trailing space shows that the favourites file stores the name as given while the PUT
        // sends it trimmed.
        MainActivity activity = start(name("Tom Cat ", 0, false), name("Luna", 0, true));
        // Answers the PUT that the click sends.
        server.enqueue(new MockResponse().setResponseCode(202));
        // Sorted, Luna is row 0 and "Tom Cat " is row 1.
        View tom = ((RecyclerView) activity.allNamesFragment.getView()).getChildAt(1);

        tom.findViewById(R.id.favourite_icon).performClick();
        assertEquals(R.drawable.saved, icon(tom));
        assertTrue(activity.nameList.get(1).IsFavourite);
        File file = new File(activity.getFilesDir(), "favorites-cat.json");
        assertEquals("[{\"name\":\"Tom Cat \"}]", new String(Files.readAllBytes(file.toPath())));
        // Skips the load's GET so the next request taken is the PUT.
        server.takeRequest();
        assertEquals("PUT /names.php?app-id=3&locale=en_US&name=Tom+Cat HTTP/1.1", server.takeRequest().getRequestLine());
        showTab(activity, 2);
        assertEquals(List.of("Tom Cat "), names(activity.myFavoriteNamesFragment.nameList));

        // A second activity queues a new GET; the favourite comes back from the file written
        // above.
        MainActivity restarted = start(name("Tom Cat ", 1, false), name("Luna", 0, true));
        assertTrue(restarted.nameList.get(1).IsFavourite);
        tom = ((RecyclerView) restarted.allNamesFragment.getView()).getChildAt(1);
        tom.findViewById(R.id.favourite_icon).performClick();
        assertEquals(R.drawable.not_saved, icon(tom));
        assertFalse(restarted.nameList.get(1).IsFavourite);
        // Unfavouriting rewrites the file as an empty list.
        assertEquals("[]", new String(Files.readAllBytes(file.toPath())));
        // Three requests in total (GET, PUT, GET): unfavouriting sent none.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void filterNarrowsNamesTabCancelLeavesItResetClearsIt() {
        MainActivity activity = start(name("Bella", 0, true), name("Bob", 0, false), name("Luna", 0, true));

        AlertDialog dialog = openFromMenu(activity, R.id.action_filter, "filter");
        Spinner letters = (Spinner) dialog.findViewById(R.id.spinner_startletter);
        // The first entry is "all letters", then one entry per distinct first letter: B and L, so
        // three.
        assertEquals(3, letters.getCount());
        assertEquals(activity.getString(R.string.all_letters), letters.getItemAtPosition(0));
        assertEquals("L", letters.getItemAtPosition(2));
        letters.setSelection(1);
        ((RadioButton) dialog.findViewById(R.id.radio_male)).setChecked(true);
        click(dialog, Dialog.BUTTON_POSITIVE);
        // Start letter B and male leave only Bob.
        assertEquals(List.of("Bob"), names(activity.allNamesFragment.nameList));

        dialog = openFromMenu(activity, R.id.action_filter, "filter");
        // Reopening the dialog shows the filter in force.
        assertEquals("B", ((Spinner) dialog.findViewById(R.id.spinner_startletter)).getSelectedItem());
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_male)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.radio_female)).setChecked(true);
        // Cancel drops the female choice, and the list keeps the male filter.
        click(dialog, Dialog.BUTTON_NEGATIVE);
        assertEquals(List.of("Bob"), names(activity.allNamesFragment.nameList));

        // Neutral resets both the letter and the gender.
        click(openFromMenu(activity, R.id.action_filter, "filter"), Dialog.BUTTON_NEUTRAL);
        assertNull(activity.filterStartLetter);
        assertEquals(List.of("Bella", "Bob", "Luna"), names(activity.allNamesFragment.nameList));
    }

    @Test
    public void addNameWantsTwoCharactersAndAGenderThenPostsAndReloads() throws Exception {
        MainActivity activity = start();
        AlertDialog dialog = openFromMenu(activity, R.id.action_add, "add");
        EditText name = (EditText) dialog.findViewById(R.id.name);

        // A one-character name is refused with a toast.
        name.setText("T");
        click(dialog, Dialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.error_missing_name), ShadowToast.getTextOfLatestToast());
        // Two or more characters pass, but no gender is chosen yet, so the sex error shows and the
        // dialog stays open.
        name.setText(" Tom Cat ");
        click(dialog, Dialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.error_missing_sex), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((RadioButton) dialog.findViewById(R.id.radio_female)).setChecked(true);
        // 201 answers the POST; the body answers the reload that follows.
        server.enqueue(new MockResponse().setResponseCode(201));
        server.enqueue(new MockResponse().setBody(new Gson().toJson(new ApiNameItem[] { name("Tom Cat", 0, true) })));
        click(dialog, Dialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.item_saved_message), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        server.takeRequest();
        // The name is sent trimmed and form-encoded, with the gender as female=1&male=0.
        assertEquals("POST /names.php?app-id=3&locale=en_US&name=Tom+Cat&female=1&male=0 HTTP/1.1",
                server.takeRequest().getRequestLine());
        // The reload replaced nameList with the API's new answer.
        assertEquals(List.of("Tom Cat"), names(activity.nameList));
    }

    @Test
    @Config(qualifiers = "b+sr+Latn+RS")
    public void localeWithAScriptReachesTheApiWithEveryParameter() throws Exception {
        MainActivity activity = start(name("Luna", 0, true));
        // In the Serbian Latin locale, Locale.toString() gives sr_RS_#Latn, and the # is encoded
        // as %23 in the query; the PUT and POST below carry the same locale.
        assertEquals("/names.php?app-id=3&locale=sr_RS_%23Latn", server.takeRequest().getPath());
        server.enqueue(new MockResponse().setResponseCode(202));
        ((RecyclerView) activity.allNamesFragment.getView()).getChildAt(0).findViewById(R.id.favourite_icon).performClick();
        assertEquals("/names.php?app-id=3&locale=sr_RS_%23Latn&name=Luna", server.takeRequest().getPath());

        suggestTomAsMale(activity, 201);
        assertEquals("/names.php?app-id=3&locale=sr_RS_%23Latn&name=Tom&female=0&male=1", server.takeRequest().getPath());
    }

    @Test
    public void addNameRefusedByTheApiShowsNoFatalError() {
        MainActivity activity = start();
        suggestTomAsMale(activity, 500);
        // After a 500 on the POST, no error dialog is left showing and the activity keeps running.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ratingPromptOnThirdStartLeadsToMailOrStorePage() {
        // First start stores 1; the second stores 2 and shows no prompt; the third, below, shows
        // it.
        start();
        assertNull(start().getFragmentManager().findFragmentByTag("doyoulikethisapp"));
        MainActivity activity = start();

        click(dialog(activity, "doyoulikethisapp"), Dialog.BUTTON_NEGATIVE);
        click(dialog(activity, "sorryyoudidntlikethisapp"), Dialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.contact_email), mail.getData().toString());

        // The count has passed 3, so the like path is tested by showing the prompt again under a
        // new tag.
        new DoYouLikeThisAppFragment().show(activity.getFragmentManager(), "again");
        shadowOf(getMainLooper()).idle();
        click(dialog(activity, "again"), Dialog.BUTTON_POSITIVE);
        click(dialog(activity, "gladyoulikethisapp"), Dialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, store.getData().toString());
    }

    @Test
    public void tabsShowTheirListsRefreshedFromNameList() {
        MainActivity activity = start(name("Bella", 0, true), name("Luna", 0, true));
        showTab(activity, 1);
        // The favourites tab is built as the top tab's neighbour while no name is a favourite.
        assertTrue(activity.myFavoriteNamesFragment.nameList.isEmpty());
        // Only the shared nameList is changed; no view or file is touched.
        activity.nameList.get(1).IsFavourite = true;

        // The favourites tab is already built beside the top tab; showing it refills it.
        showTab(activity, 2);
        assertEquals(List.of("Luna"), names(activity.myFavoriteNamesFragment.nameList));
    }
}
