/*
 * Talks to the names web API on AsyncTask background threads and feeds the results back into
 * MainActivity. GetAllNames shows a blocking spinner and downloads the JSON name list for the
 * build's app id and a locale. It then rebuilds the activity's nameList, restores saved
 * favourites, sorts by name and refreshes the current page. AddItemTask POSTs to a URL the caller
 * gives, and AddFavouriteItemTask PUTs one name to the API URL. A failed download, or an exception
 * during the POST, shows a dialog whose only button closes the activity.
 */
package com.calletec.names.services;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calletec.names.BuildConfig;
import com.calletec.names.MainActivity;
import com.calletec.names.R;
import com.calletec.names.fragments.adapters.NameItem;
import com.calletec.names.services.models.ApiNameItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApiService {
    /**
     * Tries a modal error dialog first. If building or showing it throws, it falls back to a short
     * toast, and any failure there is ignored as well.
     */
    private static void showNetworkErrorDialog(final MainActivity _activity) {

        try {
            new AlertDialog.Builder(_activity)
                    .setTitle(_activity.getResources().getString(R.string.label_fatal_error))
                    .setMessage(_activity.getResources().getString(R.string.error_no_network))
                    .setNeutralButton(_activity.getResources().getString(R.string.button_close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            _activity.finish();
                        }
                    })
                    .setIcon(R.drawable.ic_error_black_24dp)
                    .create()
                    .show();
        }
        catch (Exception e) {
            try {
                Toast.makeText(_activity, _activity.getResources().getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
            }
            catch (Exception ignore) {
            }
        }
    }

    /**
     * The names API's address, from the system property names.api.
     */
    public static String getApiUrl() {
        return System.getProperty("names.api", "https://app-api.names.example/names.php");
    }

    /**
     * BuildConfig.FLAVOR is fixed at "cat", so this always returns 3. Any unlisted flavor would
     * map to 1.
     */
    public static int getAppIdFromBuildFlavor() {
        int result = 0;

        switch(BuildConfig.FLAVOR) {
            case "cat":
                result = 3;
                break;
            case "dog":
                result = 2;
                break;
            case "baby":
                result = 4;
                break;
            default:
                result = 1;
        }

        return result;
    }

    /**
     * doInBackground writes _exception, and AsyncTask runs onPostExecute after it. A stored
     * exception or a null result therefore selects the error path there.
     */
    public static class GetAllNames extends AsyncTask<Void, Void, List<ApiNameItem>> {
        private Exception _exception;
        private MainActivity _activity;
        private String locale;
        private ProgressDialog _progressDialog;

        public GetAllNames(MainActivity activity, String locale) {
            _activity = activity;
            this.locale = locale;
            _progressDialog = new ProgressDialog(_activity);
        }
        @Override
        protected void onPreExecute() {
            // The spinner is non-cancelable, so the user cannot dismiss it during the download;
            // only onPostExecute dismisses it.
            _progressDialog.setCancelable(false);
            _progressDialog.setMessage(_activity.getResources().getString(R.string.fetching_data));
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.show();
        }
        protected List<ApiNameItem> doInBackground(Void... params) {
            try {
                // Example: if the flavor maps to 3 and the locale is "en_US", this requests
                // getApiUrl() + "?app-id=3&locale=en_US". The locale is URL-encoded, so characters
                // such as spaces are escaped.
                String uri = getApiUrl() + "?app-id=" + getAppIdFromBuildFlavor() + "&locale=" + URLEncoder.encode(locale, "UTF-8");
                URL url = new URL(uri);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                StringBuilder builder = new StringBuilder();
                String line = "";

                // Try-with-resources closes the reader even if reading fails. Each line gets a
                // trailing newline, which JSON parsing ignores.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                }
                Gson gson = new Gson();

                // A TypeToken is needed because an ArrayList's element type is erased at runtime;
                // without it Gson could not build ApiNameItem objects.
                Type apiNames = new TypeToken<ArrayList<ApiNameItem>>() {}.getType();
                return gson.fromJson(builder.toString(), apiNames);
            } catch (UnknownHostException ex) {
                _exception = ex;
                MainActivity.log("[INF] No network in GetAllNames.doInBackground");
                return null;
            } catch (Exception e) {
                _exception = e;
                MainActivity.log("[ERR] Error in GetAllNames.doInBackground");
                return null;
            }
        }

        protected void onPostExecute(List<ApiNameItem> list) {
            if (_exception != null || list == null) {
                showNetworkErrorDialog(_activity);
                // On the error path the spinner is dismissed only while the activity is not
                // finishing.
                if(_progressDialog != null && _progressDialog.isShowing() && !_activity.isFinishing()) {
                    _progressDialog.dismiss();
                }
            }
            else {
                // Clear name list
                _activity.nameList.clear();
                // Every item starts as non-favourite. LoadFavorites then marks the ones saved on
                // the device; this must happen before the sort and refresh so the pages show those
                // flags.
                for (ApiNameItem name : list) {
                    _activity.nameList.add(new NameItem(name.name, false, name.points, name.female, name.male));
                }
                MyFavoritesService.LoadFavorites(_activity.getBaseContext(), _activity.nameList);
                // String.compareTo is case-sensitive, so "Zoe" sorts before "abby" because
                // uppercase letters have lower code points.
                Collections.sort(_activity.nameList, new Comparator<NameItem>() {
                    @Override
                    public int compare(NameItem a, NameItem b) {
                        return a.Name.compareTo(b.Name);
                    }
                });
                // Called only after the list is complete, so the page rebuilt from it sees the
                // restored favourites and the name order.
                _activity.refreshCurrentFragment();
                // Progress dialog
                if(_progressDialog != null && _progressDialog .isShowing()) {
                    try {
                        // If dismiss throws IllegalArgumentException, for example because the
                        // dialog's window is gone, it is swallowed so this step does not crash.
                        _progressDialog.dismiss();
                    }
                    catch (IllegalArgumentException ignore) {
                    }
                }
            }
        }
    }

    /**
     * Sends an empty POST to the URL passed as the first execute argument and reports success only
     * for HTTP 200 or 201.
     */
    public static class AddItemTask extends AsyncTask<String, Void, Boolean> {
        private Exception _exception;
        private ProgressDialog _progressDialog;
        private MainActivity _activity;

        public AddItemTask(MainActivity activity) {
            _activity = activity;
            _progressDialog = new ProgressDialog(_activity);
        }

        @Override
        protected void onPreExecute() {
            _progressDialog.setCancelable(false);
            _progressDialog.setMessage(_activity.getResources().getString(R.string.saving_data));
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.show();
        }

        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.connect();

                int statusCode = connection.getResponseCode();

                // Any other status returns false without setting _exception.
                if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED)
                    return true;
                else
                return false;
            } catch (Exception e) {
                _exception = e;
                MainActivity.log("[ERR] Error in AddItemTask.doInBackground");
                return false;
            }
        }

        protected void onPostExecute(Boolean isSuccess) {

            // doInBackground always returns a non-null Boolean, so the error dialog appears only
            // when an exception was caught. A false status result just dismisses the spinner.
            if (_exception != null || isSuccess == null) {
                showNetworkErrorDialog(_activity);
                _progressDialog.dismiss();
            }
            else {
                if(_progressDialog != null) {
                    _progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Registers one name as a favourite with the API for this app id and the device's current
     * locale. It shows no UI, and success means HTTP 202 or 201.
     */
    public static class AddFavouriteItemTask extends AsyncTask<String, Void, Boolean> {
        private MainActivity _activity;

        public AddFavouriteItemTask(MainActivity activity) {
            _activity = activity;
        }

        protected Boolean doInBackground(String... names) {
            try {
                String name = names[0];
                // The locale and the trimmed name are URL-encoded. Example: " Tom Cat " is sent as
                // "Tom+Cat".
                String uri = getApiUrl() + "?app-id=" + getAppIdFromBuildFlavor() + "&locale=" + URLEncoder.encode(_activity.getResources().getConfiguration().locale.toString(), "UTF-8") + "&name=" + URLEncoder.encode(name.trim(), "UTF-8");
                URL url = new URL(uri);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.connect();

                int statusCode = connection.getResponseCode();
                // The connection is released as soon as the status is read, since no response body
                // is used.
                connection.disconnect();

                if (statusCode == HttpURLConnection.HTTP_ACCEPTED || statusCode == HttpURLConnection.HTTP_CREATED)
                    return true;
                else
                    return false;
            } catch (Exception e) {
                // Any failure, whether in encoding, the URL or the network, is only logged and
                // reported as false.
                MainActivity.log("[ERR] Error in AddFavouriteItemTask.doInBackground");
                return false;
            }
        }
    }
}
