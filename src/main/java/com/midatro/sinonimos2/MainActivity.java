/*
 * Opens the word database, creates the interstitial ad and analytics objects, reloads saved
 * bookmarks and, on first creation only, adds a MainList fragment to the container. The static
 * fields keep this state for the whole process, not just for one activity instance. saveBookmarks
 * depends on the preferences object that onCreate sets, so calling it before any onCreate would
 * throw a NullPointerException. The options menu passes its two items on to MainList's static show
 * methods.
 */
package com.midatro.sinonimos2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Launcher activity: the search bar over MainList, and the state MainList shares through static
 * fields (database, bookmarks, history, ads and analytics).
 */
public class MainActivity extends AppCompatActivity {

    static DBAdapter mDBHelper;
    static ArrayList<String> bookmarks = new ArrayList<String>();
    static ArrayList<String> history = new ArrayList<String>();
    static boolean disabledAds = false;
    static boolean isblocker = false;
    static InterstitialAd interstitial;
    static FirebaseAnalytics mFirebaseAnalytics;
    private static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDBHelper = new DBAdapter(this).open();
        interstitial = new InterstitialAd(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Bookmarks are kept in their order as a JSON array of words.
        preferences = getPreferences(MODE_PRIVATE);
        // Because the list is static it outlives the activity, so without this clear a second
        // onCreate would append the saved words again.
        bookmarks.clear();
        try {
            // When nothing is saved, the "[]" default gives an empty list; when the stored text is
            // not a JSON array, the constructor throws and bookmarks stays empty.
            JSONArray saved = new JSONArray(preferences.getString("bookmarks", "[]"));
            for (int i = 0; i < saved.length(); i++)
                bookmarks.add(saved.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On recreation the fragment manager restores the existing MainList, so adding another
        // here would stack two lists in the container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new MainList()).commit();
    }

    @Override
    protected void onDestroy() {
        mDBHelper.close();
        super.onDestroy();
    }

    /**
     * Writes the whole list each time, keeping its order, to the same per-activity preferences
     * that onCreate reads; apply saves in the background.
     */
    public static void saveBookmarks() {
        preferences.edit().putString("bookmarks", new JSONArray(bookmarks).toString()).apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ids Menu.FIRST and Menu.FIRST + 1 are what onOptionsItemSelected matches, so
        // changing one means changing both places.
        menu.add(0, Menu.FIRST, 0, "Marcadores");
        menu.add(0, Menu.FIRST + 1, 0, "Historial");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; any other id goes to the default handling.
        if (item.getItemId() == Menu.FIRST)
            MainList.showBookmarks();
        else if (item.getItemId() == Menu.FIRST + 1)
            MainList.showHistory();
        else
            return super.onOptionsItemSelected(item);
        return true;
    }
}
