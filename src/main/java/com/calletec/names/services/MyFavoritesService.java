/*
 * Persists the user's favourite names as a JSON array of Favorite objects in a fixed file in the
 * app's private files directory. SaveFavorites rewrites the whole file from the current flags in
 * the activity's nameList. LoadFavorites reads the file back and marks matching items. Both
 * methods log errors and swallow them.
 */
package com.calletec.names.services;

import android.content.Context;

import com.calletec.names.MainActivity;
import com.calletec.names.fragments.adapters.NameItem;
import com.calletec.names.services.models.Favorite;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MyFavoritesService {
    /**
     * Joins lines with "\n" but adds none after the last, so "a\nb\n" comes back as "a\nb". Bytes
     * are decoded with the platform's default charset.
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        Boolean firstLine = true;
        while ((line = reader.readLine()) != null) {
            if(firstLine){
                sb.append(line);
                firstLine = false;
            } else {
                sb.append("\n").append(line);
            }
        }
        reader.close();
        return sb.toString();
    }

    public static void SaveFavorites(Context context) {
        try {
            // The context must be the MainActivity itself; any other context fails the cast, and
            // the error is only logged.
            MainActivity activity = (MainActivity)context;
            ArrayList<Favorite> favoritesList = new ArrayList<>();

            for (NameItem nameItem : activity.nameList) {
                if (nameItem.IsFavourite) {
                    Favorite favorite = new Favorite();
                    favorite.name = nameItem.Name;
                    favoritesList.add(favorite);
                }
            }

            Gson gson = new Gson();
            String json = gson.toJson(favoritesList, new TypeToken<ArrayList<Favorite>>(){}.getType());

            // LoadFavorites reads this same file name. Each successful save replaces the file with
            // the names flagged at that moment.
            String filename = "favorites-cat.json";
            File file = new File(context.getFilesDir(), filename);
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(json.getBytes());
                outputStream.flush();
            }
        }
        catch(Exception e) {
            MainActivity.log("[ERR] Error in MyFavoritesService.SaveFavorites");
        }
    }

    public static void LoadFavorites(Context context, ArrayList<NameItem> nameList) {
        try {
            String filename = "favorites-cat.json";
            File file = new File(context.getFilesDir(), filename);
            // A missing file, as before the first save, is caught below and leaves every flag as
            // it was.
            FileInputStream fis = new FileInputStream(file);
            String json = convertStreamToString(fis);
            fis.close();
            Gson gson = new Gson();
            ArrayList<Favorite> favoritesList = gson.fromJson(json, new TypeToken<ArrayList<Favorite>>(){}.getType());
            // This only sets flags to true and never clears them, so the list should arrive with
            // favourites unset. Every item whose Name equals a saved name is marked, duplicates
            // included.
            for (Favorite favorite : favoritesList) {
                for (NameItem nameItem : nameList) {
                    if (favorite.name.equals(nameItem.Name)) {
                        nameItem.IsFavourite = true;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            MainActivity.log("[ERR] Error in MyFavoritesService.LoadFavorites - Favorites file not found");
        } catch (Exception e) {
            MainActivity.log("[ERR] Error in MyFavoritesService.LoadFavorites");
        }
    }
}
