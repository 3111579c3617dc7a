/*
 * Runs MainActivity under Robolectric and checks the search screen through its views, its static
 * lists, the clipboard, toasts, popups and the analytics log. Before each test, start() clears the
 * static history and builds a fresh, resumed activity. The helpers read adapter rows as trimmed
 * text, tap rows by that text, and pick popup or options-menu items by title, so no test depends
 * on row positions. The tests cover suggestions, synonym display, the not-found view, bookmarks
 * that survive a restart, history with back navigation, copy and paste, the keyboard, the ad
 * wrapper, and direct database look-ups.
 */
package com.midatro.sinonimos2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.appbrain.AdListAdapter;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EditText edSearch;
    private ListView list;

    @Before
    public void start() {
        // history is static and lives on between tests in the same process, so it is emptied
        // before each new activity; bookmarks need no clearing here because onCreate clears and
        // reloads them itself.
        MainActivity.history.clear();
        // setup() creates, starts, resumes and shows the activity, so its views are attached and
        // isShown reflects real visibility.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        edSearch = activity.findViewById(R.id.edSearch);
        list = activity.findViewById(R.id.listWords);
    }

    /**
     * A null adapter gives an empty list instead of throwing; trimming strips any padding a row's
     * text carries so that comparisons see the bare word.
     */
    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(adapter.getItem(i).toString().trim());
        return rows;
    }

    private void tap(String word) {
        list.performItemClick(null, rows(list.getAdapter()).indexOf(word), 0);
    }

    private void search(String word) {
        // Typing the first two letters is what makes suggestions appear, so the word needs at
        // least two characters and must be among its prefix's suggestions; for "casa", "ca" lists
        // six words and the tap hits index 3.
        edSearch.setText(word.substring(0, 2));
        tap(word);
    }

    /** The list of the popup menu shown last, whose rows are its visible items. */
    private static ListView popup() {
        // The popup's content view is cast to ListView, so this works only for popups shown as a
        // list.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void choose(ListView popup, String title) {
        popup.performItemClick(null, rows(popup.getAdapter()).indexOf(title), 0);
    }

    /** Chooses an item of the activity's options menu by its title. */
    private void menu(String title) {
        // The options menu sits in the toolbar under the appcompat action_bar id; its items are
        // found by the titles onCreateOptionsMenu gives them.
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        MenuItem item = null;
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(title))
                item = menu.getItem(i);
        // true here means onOptionsItemSelected handled the item, which it does for both of its
        // ids.
        assertTrue(menu.performIdentifierAction(item.getItemId(), 0));
    }

    private int starIcon() {
        ImageButton btStar = activity.findViewById(R.id.btStar);
        // The resource the drawable was created from tells the outlined star (not bookmarked) from
        // the filled one (bookmarked).
        return shadowOf(btStar.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startCopiesTheDatabaseAndShowsTheSearchBar() {
        assertTrue(new File(activity.getFilesDir(), "Database/sinonimos.db").isFile());
        assertTrue(edSearch.isShown());
        assertTrue(activity.findViewById(R.id.btBack).isShown());
        assertTrue(activity.findViewById(R.id.btClear).isShown());
        assertTrue(activity.findViewById(R.id.btStar).isShown());
        assertTrue(list.isShown());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void startCopiesTheDatabaseIntoAnEmptyDatabaseFolder() {
        // Destroying the activity runs onDestroy, which closes the database before the file is
        // deleted.
        controller.pause().stop().destroy();
        File db = new File(activity.getFilesDir(), "Database/sinonimos.db");
        assertTrue(db.delete());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(db.isFile());
        // A successful look-up shows that the copy holds the word data, not just an empty file.
        assertTrue(MainActivity.mDBHelper.isWordExists("casa"));
    }

    @Test
    public void typingTwoCharactersListsMatchingWordsAndOneClearsThem() {
        edSearch.setText("ca");
        // Two characters give the matching words in alphabetical order; going back to one
        // character removes the adapter altogether.
        assertEquals(Arrays.asList("cama", "camino", "carta", "casa", "casar", "caso"), rows(list.getAdapter()));
        edSearch.setText("c");
        assertNull(list.getAdapter());
    }

    @Test
    public void tappingASuggestionShowsItsSynonymsPerMeaning() {
        // Clearing the log first makes entry 0 of the analytics tag belong to this search.
        ShadowLog.clear();
        search("casa");
        // Each meaning starts with its parenthesised header row, followed by its synonyms; a
        // synonym may carry a note in parentheses.
        assertEquals(Arrays.asList("(vivienda)", "hogar", "domicilio", "residencia", "morada (poético)", "vivienda",
                "(empresa)", "firma", "compañía", "sociedad", "negocio"), rows(list.getAdapter()));
        assertEquals("casa", edSearch.getText().toString());
        assertEquals(Arrays.asList("casa"), MainActivity.history);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, starIcon());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("search "));

        TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.txSyn);
        // Rows are rendered differently from their raw text: the header "(vivienda)" shows as
        // "VIVIENDA", and "morada (poético)" shows as "morada / poético".
        assertEquals("VIVIENDA", header.getText().toString());
        TextView note = list.getAdapter().getView(4, null, list).findViewById(R.id.txSyn);
        assertEquals("morada / poético", note.getText().toString());
    }

    @Test
    public void aWordWithoutSynonymsShowsNotFoundAndClearShowsNothing() {
        View imSad = activity.findViewById(R.id.imSad);
        TextView txSad = activity.findViewById(R.id.txNotFound);
        // Calling setListView directly with a word that has no synonyms hides the list and shows
        // the sad image together with the not-found text.
        MainList.setListView("gatito", true);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(imSad.isShown());
        assertEquals("No se han encontrado resultados:\n\rgatito", txSad.getText().toString());

        search("gato");
        assertFalse(imSad.isShown());
        // Clearing hides both the list and the not-found view and empties the search box.
        activity.findViewById(R.id.btClear).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(imSad.isShown());
        assertFalse(txSad.isShown());
        assertEquals("", edSearch.getText().toString());
    }

    @Test
    public void setListViewKeepsOnlyTheWordOfARow() {
        // Each row is cut down to its word before it is shown and saved: a leading "(coloquial)",
        // a trailing "(animal)" and everything from "//" on are dropped.
        MainList.setListView("(coloquial) perro", true);
        MainList.setListView("gato (animal)", true);
        MainList.setListView("luz // claridad", true);
        assertEquals(Arrays.asList("perro", "gato", "luz"), MainActivity.history);
        assertEquals("luz", edSearch.getText().toString());
    }

    @Test
    public void theStarTogglesABookmarkThatLastsARestart() {
        search("casa");
        ImageButton btStar = activity.findViewById(R.id.btStar);
        btStar.performClick();
        assertEquals(R.drawable.ic_favorite_black_24dp, starIcon());
        search("perro");
        // Two clicks on "perro" add and then remove it, so only "casa" and "gato" should survive,
        // in the order they were starred.
        btStar.performClick();
        btStar.performClick();
        assertEquals(R.drawable.ic_favorite_border_black_24dp, starIcon());
        search("gato");
        btStar.performClick();

        controller.pause().stop().destroy();
        // With the static list emptied, the expected words can only come from the saved
        // preferences, which the new activity reads.
        MainActivity.bookmarks.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList("casa", "gato"), MainActivity.bookmarks);
    }

    @Test
    public void theBookmarksMenuListsBookmarksAndTappingOneShowsIt() {
        // With no bookmarks, a toast is shown instead of a list.
        menu("Marcadores");
        assertEquals("No se encontraron marcadores.", ShadowToast.getTextOfLatestToast());

        search("casa");
        activity.findViewById(R.id.btStar).performClick();
        menu("Marcadores");
        assertEquals(Arrays.asList("casa"), rows(list.getAdapter()));
        tap("casa");
        assertEquals("(vivienda)", rows(list.getAdapter()).get(0));
        // A word opened from the bookmarks shows the filled star, since it is bookmarked.
        assertEquals(R.drawable.ic_favorite_black_24dp, starIcon());
    }

    @Test
    public void theHistoryMenuListsSearchedWordsAndTappingOneShowsIt() {
        menu("Historial");
        assertEquals("No se encontró historial de búsqueda.", ShadowToast.getTextOfLatestToast());

        search("casa");
        search("perro");
        menu("Historial");
        // History lists words oldest first, in the order they were searched.
        assertEquals(Arrays.asList("casa", "perro"), rows(list.getAdapter()));
        tap("casa");
        assertEquals("casa", edSearch.getText().toString());
        assertEquals("(vivienda)", rows(list.getAdapter()).get(0));
    }

    @Test
    public void backShowsThePreviousWordAndItsLongPressCutsHistory() {
        search("casa");
        search("perro");
        search("gato");
        search("luz");
        View btBack = activity.findViewById(R.id.btBack);
        // Back drops the current word, "luz", from history and shows the word before it.
        btBack.performClick();
        assertEquals("gato", edSearch.getText().toString());
        assertEquals(Arrays.asList("casa", "perro", "gato"), MainActivity.history);

        // The long-press popup lists the words before the current "gato", newest first; choosing
        // "perro" cuts history back to end at it, leaving casa, perro.
        btBack.performLongClick();
        assertEquals(Arrays.asList("perro", "casa"), rows(popup().getAdapter()));
        choose(popup(), "perro");
        assertEquals("perro", edSearch.getText().toString());
        assertEquals("(animal)", rows(list.getAdapter()).get(0));
        assertEquals(Arrays.asList("casa", "perro"), MainActivity.history);
    }

    @Test
    public void theSearchBoxCopiesAndPastesAndASuggestionOnlyCopies() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        edSearch.setText("ga");
        edSearch.performLongClick();
        // With nothing on the clipboard, the search box offers only "Copiar"; once the clipboard
        // holds text, "Pegar" appears as well.
        assertEquals(Arrays.asList("Copiar"), rows(popup().getAdapter()));
        choose(popup(), "Copiar");
        assertEquals("ga", clipboard.getText().toString());

        clipboard.setText("perro");
        edSearch.performLongClick();
        choose(popup(), "Pegar");
        assertEquals("perro", edSearch.getText().toString());
        // Pasting sets the box text, which refreshes the suggestions to the pasted word.
        assertEquals(Arrays.asList("perro"), rows(list.getAdapter()));

        // A suggestion row offers only "Copiar", even with text on the clipboard; at position 3 of
        // the "ca" suggestions the row is "casa".
        list.getOnItemLongClickListener().onItemLongClick(list, list, 0, 0);
        assertEquals(Arrays.asList("Copiar"), rows(popup().getAdapter()));
        edSearch.setText("ca");
        list.getOnItemLongClickListener().onItemLongClick(list, list, 3, 0);
        choose(popup(), "Copiar");
        assertEquals("casa", clipboard.getText().toString());
    }

    @Test
    public void enterInTheSearchBoxHidesTheKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        edSearch.requestFocus();
        imm.showSoftInput(edSearch, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        edSearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void suggestionsGoThroughTheAdWrapperAndTapsAskForTheInterstitial() {
        final int[] asked = {0};
        // This override counts how often the code checks whether an ad is loaded; it always
        // returns false, so no ad is shown.
        MainActivity.interstitial = new InterstitialAd(activity) {
            @Override
            public boolean isLoaded() {
                asked[0]++;
                return false;
            }
        };
        edSearch.setText("ca");
        assertTrue(list.getAdapter() instanceof AdListAdapter);
        for (int i = 0; i < 7; i++)
            search("casa");
        // Seven taps lead to only one or two checks, so the interstitial is asked for on some
        // taps, not on every one.
        assertTrue(asked[0] >= 1 && asked[0] <= 2);
    }

    @Test
    public void wordLookUpsForACaller() {
        DBAdapter words = new DBAdapter(activity);
        // The look-up ignores case ("Casa") and matches whole words only ("cas" is not found).
        assertTrue(words.isWordExists("Casa"));
        assertFalse(words.isWordExists("cas"));
        // A word with two meanings has two rows, so it comes twice.
        assertEquals(Arrays.asList("casa", "casa", "cosa"), words.getHelperList("c*sa"));
        // "casar" is missing from this set, so each "*" stands for exactly one letter; comparing
        // sets ignores both the order and the duplicate rows.
        assertEquals(new TreeSet<String>(Arrays.asList("casa", "caso", "cosa")), new TreeSet<String>(words.getHelperList("c*s*")));
    }
}
