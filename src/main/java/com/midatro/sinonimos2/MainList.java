/*
 * Runs the search screen of a synonym dictionary. Typing in the activity's search field lists
 * matching words, and picking one shows its synonyms. Text changes go to showResults, which fills
 * the shared ListView with words from MainActivity.mDBHelper. A tap on a word goes to setListView,
 * which writes the word back into the search field, updates the star icon, records history and
 * fills the list with that word's synonyms. All state is static, so the static methods only work
 * after onCreateView has stored the context and views, and the isListClick flag keeps text that
 * this code writes from starting a new word search.
 */
package com.midatro.sinonimos2;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.appbrain.AdListAdapter;
import com.appbrain.AppBrain;
import com.clockbyte.admobadapter.bannerads.AdmobBannerAdapterWrapper;

import java.util.ArrayList;

public class MainList extends Fragment {

    /**
     * Taken from the inflated view in onCreateView and cast to Activity elsewhere to find the
     * search field and buttons, so it must belong to the hosting activity.
     */
    static Context context;

    /**
     * Filled by decode; only its first element is read.
     */
    static ArrayList<Synonym> Synonyms = new ArrayList<Synonym>();
    /**
     * Stays null until onCreateView runs, which is what the early returns in showResults,
     * showBookmarks and showHistory test for.
     */
    static ListView mListView = null;
    static TextView txSad;
    static ImageView imSad;
    static AdmobBannerAdapterWrapper adapterWrapper;

    /**
     * Backs the list shown by showResults, showBookmarks and showHistory; showResults replaces it
     * with the list returned by getWordList, while the other two clear and refill it in place.
     */
    private static ArrayList<String> words = new ArrayList<String>();

    /**
     * True while this code itself changes the search field or the list; the TextWatcher skips
     * showResults while it is set, so setText in setListView does not replace the synonyms with
     * word suggestions.
     */
    private static boolean isListClick = false;
    /**
     * Counts word taps in showResults for the interstitial; being static, it carries over when the
     * fragment is created again.
     */
    private static int countWords = 0;
    /**
     * The tap count must exceed this before an interstitial shows (see the item click in
     * showResults).
     */
    private static int maxWords = 5;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_list, container, false);

        // Stored so the static methods can reach system services and views without a fragment
        // instance.
        context = view.getContext();

        // Reset in case an earlier run left it set, since typing would otherwise never search.
        isListClick = false;

        mListView = view.findViewById(R.id.listWords);
        imSad = view.findViewById(R.id.imSad);
        txSad = view.findViewById(R.id.txNotFound);

        // The not-found image and text start hidden; setListView shows them only for a word with
        // no synonyms.
        imSad.setVisibility(View.GONE);
        txSad.setVisibility(View.GONE);

        //Search EditText
        final EditText edSearch = ((Activity) context).findViewById(R.id.edSearch);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Reads the field itself, which holds the same text as the sequence argument at
                // this point.
                if (!isListClick)
                    showResults(edSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                // Only a real Enter key event hides the keyboard and is consumed; editor actions
                // that arrive with a null event return false and keep their default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edSearch.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        edSearch.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                final PopupMenu popup = new PopupMenu(context, view);
                final MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popupmenu, popup.getMenu());

                // Paste is offered only when the clipboard holds non-empty text.
                if (getClipboardText().equals(""))
                    popup.getMenu().findItem(R.id.pmPaste).setVisible(false);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.pmCopy:
                                setClipboardText(edSearch.getText().toString());
                                break;
                            case R.id.pmPaste:
                                edSearch.setText(getClipboardText());
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
                // Returning false leaves the long press unconsumed, so the field's own long-press
                // handling still runs.
                return false;
            }
        });

        final ImageButton btStar = ((Activity) context).findViewById(R.id.btStar);
        btStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edSearch = ((Activity) context).findViewById(R.id.edSearch);
                // Toggles the current search text in MainActivity.bookmarks: the first equal entry
                // is removed and the icon set to the outline, otherwise the text is appended and
                // the icon filled. The list is saved after either change.
                boolean exists = false;

                for (int i = 0; i < MainActivity.bookmarks.size(); i++) {
                    if (MainActivity.bookmarks.get(i).equals(edSearch.getText().toString())) {
                        exists = true;
                        MainActivity.bookmarks.remove(i);
                        btStar.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                        break;
                    }
                }

                if (!exists) {
                    MainActivity.bookmarks.add(edSearch.getText().toString());
                    btStar.setImageResource(R.drawable.ic_favorite_black_24dp);
                }

                MainActivity.saveBookmarks();
            }
        });

        final ImageButton btBack = ((Activity) context).findViewById(R.id.btBack);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last history entry is the word on screen; it is dropped and the one before
                // is shown without adding it again. Example: history [a, b, c] becomes [a, b] and
                // shows b. With one entry or none nothing happens.
                if (MainActivity.history.size() > 1) {
                    MainActivity.history.remove(MainActivity.history.size() - 1);
                    setListView(MainActivity.history.get(MainActivity.history.size() - 1), false);
                }
            }
        });
        btBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if (MainActivity.history.size() > 0) {
                    final PopupMenu popup = new PopupMenu(context, view);

                    // Lists earlier entries newest first, leaving out the last one, which is the
                    // word on screen; each item id is the history index. Example: history [a, b,
                    // c] gives the menu b, a.
                    if (MainActivity.history.size() > 0)
                        for (int i = MainActivity.history.size() - 2; i >= 0; i--)
                            popup.getMenu().add(0, i, 0, MainActivity.history.get(i));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            String word = menuItem.getTitle().toString().trim();
                            boolean exists = false;

                            // Any "(...)" tag is cut off so the title matches the plain word
                            // stored in history.
                            if (word.contains("("))
                                word = word.substring(0, word.indexOf("(")).trim();

                            ArrayList list = new ArrayList();

                            // Keeps only the entries before the first one equal to word;
                            // setListView(word, true) then appends word again. Example: history
                            // [a, b, c, d] and choosing b leaves [a], then [a, b].
                            for (int i = 0; i < MainActivity.history.size(); i++) {
                                if (MainActivity.history.get(i).equals(word)) {
                                    exists = true;
                                }

                                if (!exists)
                                    list.add(MainActivity.history.get(i));
                            }

                            MainActivity.history.clear();
                            MainActivity.history.addAll(list);
                            list.clear();

                            // Logs a "search" analytics event carrying the word and whether
                            // MainActivity.isblocker is set, then shows the word's synonyms.
                            if (!word.equals("")) {

                                if (!MainActivity.isblocker) {
                                    Bundle params = new Bundle();
                                    params.putString("synonym", word);
                                    params.putBoolean("blocked", false);
                                    MainActivity.mFirebaseAnalytics.logEvent("search", params);
                                } else {
                                    Bundle params = new Bundle();
                                    params.putString("synonym", word);
                                    params.putBoolean("blocked", true);
                                    MainActivity.mFirebaseAnalytics.logEvent("search", params);
                                }

                                setListView(word, true);
                            }

                            return true;
                        }
                    });
                    popup.show();
                }


                return false;
            }
        });

        final ImageButton btClear = ((Activity) context).findViewById(R.id.btClear);
        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty word hides the list and any not-found message, and nothing is added to
                // history.
                setListView("", false);
            }
        });


        return view;
    }

    /* ================= FUNCTIONS ================= */

    public static void setListView(final String syn, boolean inHistory) {

        // Turns syn into a plain word, optionally appends it to history, shows it in the search
        // field with the matching star icon and lists its synonyms from
        // MainActivity.mDBHelper.getSynList. When there are none it shows a not-found message
        // instead, and an empty word hides both the list and the message.
        String word = syn;

        // A leading tag is dropped by keeping the text after the first ")", a later tag by keeping
        // the text before "(". Example: "(a) casa" and "casa (a)" both give "casa". With "(" first
        // and no ")", indexOf gives -1, so the whole string is kept.
        if (syn.contains("("))
            if (syn.indexOf("(") == 0)
                word = syn.substring(syn.indexOf(")") + 1);
            else
                word = syn.substring(0, syn.indexOf("(")).trim();

        // Anything from "//" on is dropped too, so "casa // nota" becomes "casa".
        if (word.contains("//"))
            word = word.substring(0, word.indexOf("//")).trim();

        word = word.trim();

        // History gets the cleaned word, the form that the back button and the history menu show
        // and compare.
        if (inHistory)
            MainActivity.history.add(word);

        // Set before setText so the TextWatcher does not run showResults and replace the synonym
        // list with suggestions; cleared at the end of the method.
        isListClick = true;
        final EditText edSearch = ((Activity) context).findViewById(R.id.edSearch);
        edSearch.setText(word);
        final ImageButton btStar = ((Activity) context).findViewById(R.id.btStar);
        boolean exists = false;

        // The star is filled only when the word equals a bookmark exactly.
        for (int i = 0; i < MainActivity.bookmarks.size(); i++) {
            if (MainActivity.bookmarks.get(i).equals(edSearch.getText().toString())) {
                btStar.setImageResource(R.drawable.ic_favorite_black_24dp);
                exists = true;
                break;
            }
        }
        if (!exists)
            btStar.setImageResource(R.drawable.ic_favorite_border_black_24dp);

        // Puts the cursor after the last character.
        int position = edSearch.getText().length();
        edSearch.setSelection(position, position);

        // Clears the old list before the query so that a lookup with no result leaves nothing
        // stale on screen.
        mListView.setAdapter(null);

        final ArrayList<String> syns = MainActivity.mDBHelper.getSynList(word);
        if (syns.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            imSad.setVisibility(View.GONE);
            txSad.setVisibility(View.GONE);

            // decode adds one shared Synonym per row, so Synonyms.get(0) holds the pieces of all
            // rows.
            decode(word, syns);
            // Only the first decoded entry is used.
            DetailsAdapter adapter = new DetailsAdapter(context, Synonyms.get(0).getSynonymList());

            if (!MainActivity.disabledAds) {
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                mListView.setAdapter(adapter);
            }

        } else {
            mListView.setVisibility(View.GONE);

            // An empty word leaves the list hidden and hides any not-found message.
            if (!word.equals("")) {
                // The message ends with the cleaned word after a line break.
                txSad.setText("No se han encontrado resultados:\n\r" + word);
                imSad.setVisibility(View.VISIBLE);
                txSad.setVisibility(View.VISIBLE);
            } else {
                imSad.setVisibility(View.GONE);
                txSad.setVisibility(View.GONE);
            }
        }

        isListClick = false;
    }

    public static void showResults(final String searchedWord) {

        // Lists dictionary words for searchedWord from getWordList, wrapped with AppBrain list ads
        // unless MainActivity.disabledAds is set, and sets the tap and long-press handlers on the
        // list.
        if (mListView == null) return;

        // Zero or one character clears the list without a query.
        if (searchedWord.length() <= 1) {
            mListView.setAdapter(null);
            isListClick = false;
            return;
        }

        isListClick = true;

        // Any not-found message is hidden, since a new suggestion list is now on screen.
        if (mListView.getVisibility() != View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
            imSad.setVisibility(View.GONE);
            txSad.setVisibility(View.GONE);
        }

        words = MainActivity.mDBHelper.getWordList(searchedWord);

        if (words.size() > 0) {
            MyItemAdapter adapter = new MyItemAdapter(context, words);

            if (!MainActivity.disabledAds) {
                final AdListAdapter wrapper = AppBrain.getAds().wrapListAdapter(context, adapter);
                mListView.setAdapter(wrapper);
            } else {
                mListView.setAdapter(adapter);
            }

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                                        final int position, final long id) {
                    hideKeyboard(context);

                    if (!MainActivity.disabledAds) {
                        // The check runs before the count rises, so from zero the first
                        // interstitial is tried on the seventh tap (count 6 > 5) and then on every
                        // sixth tap; it shows only if loaded, but the count resets either way.
                        if (countWords > maxWords) {
                            if (MainActivity.interstitial.isLoaded())
                                MainActivity.interstitial.show();

                            countWords = 0;
                        }
                        countWords++;
                    }

                    // The tapped word is added to history and shown, then logged as a "search"
                    // event with the isblocker flag.
                    String word = ((String) mListView.getItemAtPosition(position)).trim();
                    setListView(word, true);

                    if (!MainActivity.isblocker) {
                        Bundle params = new Bundle();
                        params.putString("synonym", word);
                        params.putBoolean("blocked", false);
                        MainActivity.mFirebaseAnalytics.logEvent("search", params);
                    } else {
                        Bundle params = new Bundle();
                        params.putString("synonym", word);
                        params.putBoolean("blocked", true);
                        MainActivity.mFirebaseAnalytics.logEvent("search", params);
                    }

                }
            });

            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                               final int position, final long id) {
                    // A long press offers only copying the tapped word, since paste is hidden here
                    // in both cases.
                    final String _word = (String) mListView.getItemAtPosition(position);

                    final PopupMenu popup = new PopupMenu(context, view);
                    popup.getMenuInflater().inflate(R.menu.popupmenu, popup.getMenu());
                    popup.getMenu().findItem(R.id.pmPaste).setVisible(false);

                    if (getClipboardText().equals(""))
                        popup.getMenu().findItem(R.id.pmPaste).setVisible(false);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.pmCopy) {
                                setClipboardText(_word);
                            }
                            return false;
                        }
                    });
                    popup.show();
                    return false;
                }
            });
        } else {
            // No matching words leaves the list empty; only setListView shows the not-found
            // message.
            mListView.setAdapter(null);
        }


        isListClick = false;

    }

    /**
     * Shows MainActivity.bookmarks in the list, with a toast when there are none; tapping an entry
     * shows it through setListView and adds it to history.
     */
    public static void showBookmarks() {

        if (mListView == null) return;

        isListClick = true;

        if (MainActivity.bookmarks.size() == 0) {
            Toast.makeText(context, "No se encontraron marcadores.", Toast.LENGTH_SHORT).show();
        }

        // Copies into words so the adapter does not hold MainActivity.bookmarks itself.
        words.clear();
        words.trimToSize();
        words.addAll(MainActivity.bookmarks);

        if (words.size() > 0) {
            MyItemAdapter adapter = new MyItemAdapter(context, words);
            mListView.setAdapter(adapter);
            hideKeyboard(context);


            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                                        final int position, final long id) {
                    String word = ((String) mListView.getItemAtPosition(position)).trim();
                    setListView(word, true);

                    if (!MainActivity.isblocker) {
                        Bundle params = new Bundle();
                        params.putString("synonym", word);
                        params.putBoolean("blocked", false);
                        MainActivity.mFirebaseAnalytics.logEvent("search", params);
                    } else {
                        Bundle params = new Bundle();
                        params.putString("synonym", word);
                        params.putBoolean("blocked", true);
                        MainActivity.mFirebaseAnalytics.logEvent("search", params);
                    }
                }
            });
        } else {
            mListView.setAdapter(null);
        }

        isListClick = false;
    }

    /**
     * Works like showBookmarks but lists MainActivity.history, oldest first as stored.
     */
    public static void showHistory() {

        if (mListView == null) return;

        isListClick = true;

        if (MainActivity.history.size() == 0) {
            Toast.makeText(context, "No se encontró historial de búsqueda.", Toast.LENGTH_SHORT).show();
        }

        // Copies into words so the adapter does not hold MainActivity.history itself.
        words.clear();
        words.trimToSize();
        words.addAll(MainActivity.history);

        if (words.size() > 0) {
            MyItemAdapter adapter = new MyItemAdapter(context, words);
            mListView.setAdapter(adapter);
            hideKeyboard(context);


            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                                        final int position, final long id) {
                    String word = ((String) mListView.getItemAtPosition(position)).trim();
                    setListView(word, true);

                    if (!MainActivity.isblocker) {
                        Bundle params = new Bundle();
                        params.putString("synonym", word);
                        params.putBoolean("blocked", false);
                        MainActivity.mFirebaseAnalytics.logEvent("search", params);
                    } else {
                        Bundle params = new Bundle();
                        params.putString("synonym", word);
                        params.putBoolean("blocked", true);
                        MainActivity.mFirebaseAnalytics.logEvent("search", params);
                    }
                }
            });

        } else
            mListView.setAdapter(null);

        isListClick = false;
    }

    /**
     * Splits each row on "|" and trims every piece. The "(similar term)" and "(generic term)" tags
     * are removed from every piece.
     */
    private static void decode(String word, ArrayList<String> syns) {
        // Every row's pieces go into the single Synonym created here, and that same object is
        // added to Synonyms once per row. Example: rows "a | b" and "c" give the pieces a, b, c,
        // and two list slots that point at one object.
        Synonym synonym = new Synonym();
        int row, currPos, len;

        len = syns.size();
        Synonyms.clear();

        row = 0;
        while (len > 0) {
            currPos = 0;
            String synonymsLine = syns.get(row);
            int pipePos = synonymsLine.indexOf("|");
            String curWord;

            // Each piece runs from currPos up to the next "|"; the loop ends when indexOf finds no
            // further pipe and returns -1, and the rest of the line is handled below.
            while (pipePos > 0) {
                curWord = synonymsLine.substring(currPos, pipePos).trim();
                //Quito las etiquetas (similar term) y (generic term)
                synonym.setSynonym(curWord.replace("(similar term)", "").replace("(generic term)", ""));
                currPos = pipePos + 1;
                pipePos = synonymsLine.indexOf("|", currPos);
            }

            curWord = synonymsLine.substring(currPos, synonymsLine.length()).trim();
            // An empty tail, as after a trailing "|", adds nothing, while empty pieces between two
            // pipes are still added.
            if (curWord.length() > 0) {
                synonym.setSynonym(curWord.replace("(similar term)", "").replace("(generic term)", ""));
            }

            Synonyms.add(synonym);
            len--;
            row++;
        }
    }

    /**
     * Returns the clipboard's text, or "" when it holds none; callers use "" to hide the paste
     * item.
     */
    public static String getClipboardText() {
        // Both branches call getText, on the content ClipboardManager from API 11 and on the older
        // text one before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            return (clipboard.getText() != null) ? clipboard.getText().toString() : "";
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            return (clipboard.getText() != null) ? clipboard.getText().toString() : "";
        }
    }

    /**
     * Metodo que setea el value en el portapapeles
     */
    public static void setClipboardText(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(value);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(value);
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with no focused view nothing
     * happens, and any exception, such as from a context that is not an Activity, is printed and
     * then dropped.
     */
    public static void hideKeyboard(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = ((Activity) context).getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
