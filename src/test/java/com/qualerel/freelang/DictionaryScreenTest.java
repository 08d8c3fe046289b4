/*
 * Robolectric tests of the dictionary screen. Each test opens DictionaryActivity on the English -
 * French words installed before it and reaches into the ViewPager's two tabs: 0 is the word list
 * and 1 is the practice list. The tests act as the user does, through searches, long presses, menu
 * items, drawer taps, scroll callbacks and layout changes. They call idle() after each action so
 * the screen's reaction has run before the assertions read views, the database or
 * FreelangApplication. Helpers such as build, withDictionary, installWords, db, recreate and next
 * come from AppTestBase.
 */
package com.qualerel.freelang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualerel.freelang.activities.CopyRightActivity;
import com.qualerel.freelang.activities.DictionaryActivity;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.fragments.RandomSelectionFragment;
import com.qualerel.freelang.utilities.ConfigFreelang;
import com.qualerel.freelang.utilities.StorageHelper;
import com.qualerel.freelang.fragments.InstalledDictionaryListFragment;
import com.qualerel.freelang.newlist.ActiveDictionaryFragment;
import com.qualerel.freelang.newlist.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DictionaryScreenTest extends AppTestBase {

    Dictionary enfr;
    /**
     * Each test assigns this before calling search(), which reads it.
     */
    DictionaryActivity activity;

    /**
     * Runs before every test, so each one starts with the dictionary list and the English - French
     * words in place.
     */
    @Before
    public void openEnglishFrench() throws Exception {
        installDictionaryList();
        enfr = installWords("enfr");
    }

    /**
     * Returns the controller rather than the activity, so a test can pass it to recreate() later;
     * the dictionary goes into the intent under the extra "Dictionary".
     */
    static ActivityController<DictionaryActivity> screen(Dictionary dictionary) throws Exception {
        return build(DictionaryActivity.class, withDictionary(DictionaryActivity.class, "Dictionary", dictionary));
    }

    /**
     * Keeps no controller, so a screen opened this way cannot be recreated.
     */
    static DictionaryActivity open(Dictionary dictionary) throws Exception {
        return screen(dictionary).get();
    }

    /**
     * Asks the pager's adapter for the fragment at this position; the same id lookups below work
     * for both tabs.
     */
    static Fragment tab(DictionaryActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * Both tabs expose their list under R.id.list_view, so the tab index alone picks which list is
     * read.
     */
    static LoadMoreListView list(DictionaryActivity activity, int tab) {
        return (LoadMoreListView) tab(activity, tab).getView().findViewById(R.id.list_view);
    }

    /**
     * Collects each adapter item's source word in adapter order; a list that is not VISIBLE yields
     * an empty result, so a hidden list reads as no words.
     */
    static List<String> words(DictionaryActivity activity, int tab) {
        List<String> words = new ArrayList<>();
        ListView list = list(activity, tab);
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The cast assumes every adapter item is a Word, which holds for both tabs here.
                words.add(((com.qualerel.freelang.data.Word) list.getAdapter().getItem(i)).getSourceWord());
            }
        }
        return words;
    }

    void search(String text) {
        ((EditText) tab(activity, 0).getView().findViewById(R.id.search_view)).setText(text);
        // Without this step the filter's effect may not yet be on the list when the caller reads
        // it.
        idle();
    }

    /** Long-presses a row as the user does and returns the context menu the screen shows. */
    static AlertDialog longPress(ListView list, int position) {
        // getChildAt counts visible rows, not adapter positions; the two match here only because
        // the list is at its top.
        list.showContextMenuForChild(list.getChildAt(position));
        idle();
        // Relies on the context menu being the most recently shown dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void wordListShowsTheFirstPageAndFilters() throws Exception {
        activity = open(enfr);
        // With no search text, the first page holds 15 rows.
        assertEquals(15, words(activity, 0).size());

        search("c");
        assertEquals(List.of("cat", "car", "city"), words(activity, 0));
        // The leading * matches "oo" anywhere in the word, not only at its start.
        search("*oo");
        assertEquals(List.of("book", "moon", "school"), words(activity, 0));
        search("zz");
        // With no match, the empty view shows; words() would return nothing, because the list
        // itself is hidden.
        assertEquals(View.VISIBLE, tab(activity, 0).getView().findViewById(R.id.empty_view).getVisibility());
        // Clearing the text brings back the same 15-row first page.
        search("");
        assertEquals(15, words(activity, 0).size());
    }

    @Test
    public void contextMenuAddsAndRemovesPracticeWords() throws Exception {
        activity = open(enfr);
        // Row 0 is "house"; a word not yet in the practice list gets a single menu item.
        AlertDialog menu = longPress(list(activity, 0), 0);
        assertEquals(1, menu.getListView().getAdapter().getCount());
        assertEquals("Add to practice list", menu.getListView().getAdapter().getItem(0).toString());
        menu.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(List.of("house"), words(activity, 1));

        // The same row now offers only removal, which shows that the menu follows the database
        // state.
        menu = longPress(list(activity, 0), 0);
        assertEquals("Remove from practice list", menu.getListView().getAdapter().getItem(0).toString());
        menu.getListView().performItemClick(null, 0, 0);
        idle();
        // Word id 0 is the "house" row that was added above.
        assertFalse(db().isWordInPracticeList("EnglishFrench", 0));
    }

    @Test
    public void thePracticeTabsOwnContextMenuRemovesAWord() throws Exception {
        // Seeds ids 1 and 2 directly in the database before the screen opens, so the practice tab
        // loads them on creation.
        db().updatePractice("EnglishFrench", 1, 1);
        db().updatePractice("EnglishFrench", 2, 1);
        activity = open(enfr);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();

        // Row 1 of the practice tab holds id 2; removing it leaves only "water", which is id 1.
        AlertDialog menu = longPress(list(activity, 1), 1);
        assertEquals("Remove from practice list", menu.getListView().getAdapter().getItem(0).toString());
        menu.getListView().performItemClick(null, 0, 0);
        idle();

        assertEquals(List.of("water"), words(activity, 1));
        assertFalse(db().isWordInPracticeList("EnglishFrench", 2));
        assertTrue(db().isWordInPracticeList("EnglishFrench", 1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOncePerLoad() throws Exception {
        // These statics set both the page size and the step to 5 rows, so the 15 words split into
        // three pages.
        ActiveDictionaryFragment.wordCounter = 5;
        ActiveDictionaryFragment.wordOffset = 5;
        activity = open(enfr);
        LoadMoreListView list = list(activity, 0);
        assertEquals(5, words(activity, 0).size());

        // what the list reports while the user drags it to its last row
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // The first visible row 2 plus 3 visible rows reaches the total of 5, which is the end of
        // the list.
        list.onScroll(list, 2, 3, 5);
        // A repeated end-of-list callback before the load finishes must not queue a second page: 5
        // rows become 10, not 15.
        list.onScroll(list, 2, 3, 5);
        idle();
        assertEquals(10, words(activity, 0).size());

        // After the load the end is at row 10 (7 + 3), so one more page brings the list to 15.
        list.onScroll(list, 7, 3, 10);
        idle();
        assertEquals(15, words(activity, 0).size());
    }

    @Test
    public void filteredListsDoNotLoadMore() throws Exception {
        // Only the page size is changed here; the unchanged wordCounter below proves that no page
        // load ran.
        ActiveDictionaryFragment.wordCounter = 5;
        activity = open(enfr);
        search("c");
        LoadMoreListView list = list(activity, 0);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // 0 + 3 reaches the end of the 3 filtered rows, yet the filtered result stays as it was.
        list.onScroll(list, 0, 3, 3);
        idle();

        assertEquals(List.of("cat", "car", "city"), words(activity, 0));
        assertEquals(5, ActiveDictionaryFragment.wordCounter);
    }

    @Test
    public void swapDirectionShowsTheReversedDictionary() throws Exception {
        activity = open(enfr);
        shadowOf(activity).clickMenuItem(R.id.action_replace_dictionaries);
        idle();

        assertEquals("French - English", activity.getSupportActionBar().getTitle());
        assertEquals("maison", words(activity, 0).get(0));
        // The reversed direction is stored as the last used dictionary under the name
        // "Reversedenfr.csv".
        assertEquals("Reversedenfr.csv", FreelangApplication.getLastUsedDictionary());
    }

    @Test
    public void anotherInstalledDictionaryCanBeChosen() throws Exception {
        // Installs a second word table, so the dialog lists two dictionaries, with German -
        // English first.
        installWords("deen");
        activity = open(enfr);
        shadowOf(activity).clickMenuItem(R.id.action_installed_dictionary_list);
        idle();
        // The chooser is a fragment added under the tag "dialog".
        InstalledDictionaryListFragment dialog = (InstalledDictionaryListFragment)
                activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView installed = (ListView) dialog.getView().findViewById(R.id.list_installed);
        assertEquals(2, installed.getAdapter().getCount());
        assertEquals("German - English", installed.getAdapter().getItem(0));
        assertEquals("English - French", installed.getAdapter().getItem(1));

        // Picking row 0 switches the open screen to German - English; no new activity is needed
        // for the check.
        installed.performItemClick(null, 0, 0);
        idle();

        assertEquals("German - English", activity.getSupportActionBar().getTitle());
        assertEquals("Haus", words(activity, 0).get(0));
    }

    /**
     * Opens the random-words dialog from the options menu and finds it under the same "dialog"
     * tag.
     */
    RandomSelectionFragment randomWordsDialog() {
        shadowOf(activity).clickMenuItem(R.id.action_add_more_words);
        idle();
        return (RandomSelectionFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void randomWordsAcceptOnlyWhatIsLeftAndAddThatMany() throws Exception {
        // One word (id 3) is already in the practice list, so the dialog counts 1 and 14 words
        // remain to add.
        db().updatePractice("EnglishFrench", 3, 1);
        ActivityController<DictionaryActivity> screen = screen(enfr);
        activity = screen.get();
        randomWordsDialog();
        activity = recreate(screen); // e.g. a rotation while the dialog shows
        // The recreated activity restores its own copy of the fragment, so the dialog is looked up
        // again from the new activity.
        RandomSelectionFragment dialog = (RandomSelectionFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        View view = dialog.getView();
        EditText number = (EditText) view.findViewById(R.id.ebNumberOfWords);
        assertEquals("Words in practice list: 1", ((TextView) view.findViewById(R.id.tvNumberOfWords)).getText().toString());

        // Tapping Add with an empty field leaves the dialog showing.
        view.findViewById(R.id.btn_add).performClick();
        idle();
        assertTrue(dialog.isVisible());
        // 15 is more than the 14 words that remain (15 minus 1), so the field stays empty.
        number.setText("15");
        assertEquals("", number.getText().toString());
        // Zero is rejected the same way.
        number.setText("0");
        assertEquals("", number.getText().toString());
        number.setText("14");

        view.findViewById(R.id.btn_add).performClick();
        idle();

        // A valid count dismisses the dialog; the total then becomes 1 + 14 = 15.
        assertFalse(dialog.isAdded());
        assertEquals(15, db().getNumberOfWordsInPracticeList(enfr));
        assertEquals(15, words(activity, 1).size());
        assertEquals(15, words(activity, 0).size());
    }

    @Test
    public void wordsWithAudioHaveAPlayButtonThatPlaysTheirFile() throws Exception {
        // The enfr field was read before this update, so the screen below is opened with the
        // dictionary read back from the database.
        db().updateDictionaryAudioInstalled("enfr.csv", true);
        StorageHelper.createDictionaryAudioFolder("EnglishFrench");
        File house = new File(StorageHelper.getAudioZipDir("EnglishFrench"), "house.wav");
        house.createNewFile();
        DataSource houseSound = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(house));
        // Registers a 250 ms media info for the file's data source, so the shadow player can
        // accept it.
        ShadowMediaPlayer.addMediaInfo(houseSound, new ShadowMediaPlayer.MediaInfo(250, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every player the screen creates, which allows the test to check that one tap
        // makes one player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        activity = open(db().getLastUsedDictionary("enfr.csv"));
        ListView list = list(activity, 0);

        // Row 1 has no wav file, so its play button is GONE; row 0 ("house") has one, so its
        // button is VISIBLE.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.btn_play_sound).getVisibility());
        View play = list.getChildAt(0).findViewById(R.id.btn_play_sound);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();

        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(houseSound, players.get(0).getDataSource());

        ShadowMediaPlayer.addException(houseSound, new IOException("unreadable")); // a file that cannot be opened
        // The test passes only if this click, with the failure registered, does not throw out of
        // performClick.
        play.performClick();
    }

    @Test
    public void drawerLeadsToEachScreenAndTabsAreTitled() throws Exception {
        activity = open(enfr);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("DICTIONARY", pager.getAdapter().getPageTitle(0));
        assertEquals("PRACTICE LIST", pager.getAdapter().getPageTitle(1));
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The drawer has five entries: positions 0 to 3 start screens and position 4 shows the
        // About dialog.
        assertEquals(5, drawer.getAdapter().getCount());

        drawer.performItemClick(null, 4, 0);
        idle();
        TextView about = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.about_name);
        assertEquals("Freelang 1.0", about.getText().toString());

        String[] screens = {"StartActivity", "LanguageSettingsActivity", "CopyRightActivity", "HelpActivity"};
        for (int position = 0; position < 4; position++) {
            // Opens a fresh screen on each pass, because every drawer tap finishes the screen it
            // was made on.
            DictionaryActivity screen = open(enfr);
            ((ListView) screen.findViewById(R.id.left_drawer)).performItemClick(null, position, 0);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertTrue(next.getComponent().getClassName().endsWith(screens[position]));
            // Position 0 (StartActivity) is not checked for a parent flag; the other three screens
            // are.
            if (position > 0) {
                assertEquals(ConfigFreelang.PARENT_ACTIVITY_DICTIONARY, next.getIntExtra("ParentActivityFlag", 0));
            }
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void afterRoundTripsThroughTheDrawerOneTapOpensOneScreenOrOneDialog() throws Exception {
        // The dictionary screens reached by Back below are started by the app, not through open(),
        // so the last used dictionary is saved beforehand.
        FreelangApplication.saveLastUsedDictionary("enfr.csv");
        DictionaryActivity first = open(enfr);
        ((ListView) first.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0); // Help
        Activity help = next(first);
        SettingsScreensTest.back(help);
        DictionaryActivity second = next(help);

        ((ListView) second.findViewById(R.id.left_drawer)).performItemClick(null, 2, 0); // Copyright
        Activity copyright = next(second);
        assertTrue(copyright instanceof CopyRightActivity);
        assertNull(shadowOf(second).getNextStartedActivity());

        SettingsScreensTest.back(copyright);
        DictionaryActivity third = next(copyright);
        // Counts the dialogs first, so the assertion checks that exactly one more appears after
        // one tap.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((ListView) third.findViewById(R.id.left_drawer)).performItemClick(null, 4, 0); // About
        idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theBannerHidesWhileTheKeyboardIsOpen() throws Exception {
        activity = open(enfr);
        View root = activity.findViewById(R.id.contentm);
        View banner = activity.findViewById(R.id.rl_ad_mob_container);
        int width = root.getWidth();
        int height = root.getHeight();

        // Shrinking the content by 250 px and then dispatching a global layout hides the banner as
        // INVISIBLE, not GONE.
        root.layout(0, 0, width, height - 250); // the window shrinks above the keyboard
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.INVISIBLE, banner.getVisibility());

        // Restoring the full height and dispatching again makes the banner VISIBLE.
        root.layout(0, 0, width, height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
