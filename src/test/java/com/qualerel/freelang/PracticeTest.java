/*
 * Exercises the practice screen reached from a dictionary's practice tab, with three English -
 * French words put on the practice list before each test. Shared fields tie the helpers together:
 * start records the activity controller so a test can recreate the screen, and practice is the
 * screen that text, answer, click and accepts act on, so it must be assigned before those helpers
 * run. The tests cover the empty-list toast, manual answering with its error and skip counts and
 * results, answer matching, the timed automatic mode, and leaving through Back or Up.
 */
package com.qualerel.freelang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualerel.freelang.activities.DictionaryActivity;
import com.qualerel.freelang.activities.StartPractice;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PracticeTest extends AppTestBase {

    /**
     * The installed English - French dictionary, kept so the practice tab can be opened on it.
     */
    Dictionary enfr;
    StartPractice practice;

    @Before
    public void threeWordsInPractice() throws Exception {
        installDictionaryList();
        enfr = installWords("enfr");
        for (int id = 0; id < 3; id++) {
            // A practice value of 1 for ids 0 to 2 puts three words on the list; the trailing
            // comment names them in the order the manual session asks them.
            db().updatePractice("EnglishFrench", id, 1); // house, water, bread
        }
    }

    /** Chooses Start practice in the practice tab's menu, as the user does. */
    DictionaryActivity startFromPracticeTab() throws Exception {
        DictionaryActivity dictionary = DictionaryScreenTest.open(enfr);
        ((ViewPager) dictionary.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling lets the pager settle on page 1, the practice tab, before its menu item is
        // clicked.
        idle();
        shadowOf(dictionary).clickMenuItem(R.id.action_start_practice);
        return dictionary;
    }

    /**
     * Set by start and read by tests that recreate the screen, such as a rotation while the
     * results show.
     */
    ActivityController<StartPractice> controller;

    StartPractice start() throws Exception {
        controller = nextController(startFromPracticeTab());
        return controller.get();
    }

    /** Practice starts in automatic mode until another is chosen. */
    StartPractice startManual() throws Exception {
        StartPractice practice = start();
        shadowOf(practice).clickMenuItem(R.id.action_practice_mode_manual);
        return practice;
    }

    String text(int id) {
        return ((TextView) practice.findViewById(id)).getText().toString();
    }

    /**
     * Typing alone changes nothing; the answer is judged only when Check is clicked.
     */
    void answer(String text) {
        ((EditText) practice.findViewById(R.id.ebPracticeDestinationLanguage)).setText(text);
        practice.findViewById(R.id.btnCheck).performClick();
    }

    /**
     * Idles after the click so work posted to the main looper has run before the test reads the
     * screen.
     */
    void click(int id) {
        practice.findViewById(id).performClick();
        idle();
    }

    @Test
    public void anEmptyPracticeListGivesAToastInstead() throws Exception {
        for (int id = 0; id < 3; id++) {
            db().updatePractice("EnglishFrench", id, 0);
        }
        DictionaryActivity dictionary = startFromPracticeTab();

        // When the list is empty, no practice screen is started and a toast explains why.
        assertNull(shadowOf(dictionary).getNextStartedActivity());
        assertEquals("The practice list is empty. Add words to it first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualSessionCountsAndEndsWithTheResults() throws Exception {
        practice = startManual();
        assertEquals("English", text(R.id.txtSourceLanguage));
        assertEquals("house", text(R.id.ebPracticeSourceLanguage));

        // Upper case is accepted; a correct answer disables Check until Next moves on.
        answer("DEMEURE");
        assertFalse(practice.findViewById(R.id.btnCheck).isEnabled());
        click(R.id.btnNext);
        assertEquals("water", text(R.id.ebPracticeSourceLanguage));

        // A wrong answer clears the field and counts one error but leaves Check enabled, so the
        // test can answer again with eau.
        answer("vin");
        assertEquals("", text(R.id.ebPracticeDestinationLanguage));
        assertEquals("Errors: 1", text(R.id.txtErrors));
        answer("eau");
        click(R.id.btnNext);

        // Show reveals the translation, pain, and counts the word as skipped rather than correct.
        click(R.id.btnShow);
        assertEquals("pain", text(R.id.ebPracticeDestinationLanguage));
        assertEquals("Skipped: 1", text(R.id.txtSkipped));
        click(R.id.btnNext);

        // After the third word, Next shows the fragment tagged results: 3 words, 2 correct (house,
        // water), 1 skipped (bread), 1 error (vin). Its Skipped and Errors labels have no space
        // after the colon, unlike the counters on the main screen.
        View results = practice.getSupportFragmentManager().findFragmentByTag("results").getView();
        assertEquals("Total words: 3", ((TextView) results.findViewById(R.id.txtTotalWords)).getText().toString());
        assertEquals("Correct: 2", ((TextView) results.findViewById(R.id.txtCorrectWords)).getText().toString());
        assertEquals("Skipped:1", ((TextView) results.findViewById(R.id.txtSkip)).getText().toString());
        assertEquals("Errors:1", ((TextView) results.findViewById(R.id.txtErrors)).getText().toString());
        // Behind the results, the word view is back at the first word, house.
        assertEquals("house", text(R.id.ebPracticeSourceLanguage));

        practice = recreate(controller); // e.g. a rotation while the results show
        // Recreation gives a new activity, so the fragment is looked up again; its counts must
        // carry over.
        results = practice.getSupportFragmentManager().findFragmentByTag("results").getView();
        assertEquals("Correct: 2", ((TextView) results.findViewById(R.id.txtCorrectWords)).getText().toString());
        results.findViewById(R.id.btn_ok).performClick();
        idle();
        // OK removes the fragment, so the tag no longer finds it.
        assertNull(practice.getSupportFragmentManager().findFragmentByTag("results"));
    }

    /**
     * Re-enables Check before each attempt so that an earlier correct answer does not leave it
     * disabled; a disabled Check afterwards means this answer was accepted.
     */
    boolean accepts(String answer) {
        practice.findViewById(R.id.btnCheck).setEnabled(true);
        answer(answer);
        return !practice.findViewById(R.id.btnCheck).isEnabled();
    }

    @Test
    public void checkAcceptsTheTranslationOrItsPartsInAnyCase() throws Exception {
        practice = startManual(); // "house": "maison, demeure"

        // As the cases below show, an answer is accepted if it is the whole translation or any of
        // its comma-separated parts, in any order, case or spacing; a prefix, an unknown part or
        // an extra part is rejected.
        assertTrue(accepts("maison, demeure"));
        assertTrue(accepts("Maison"));
        assertTrue(accepts("Demeure,MAISON"));
        assertTrue(accepts("demeure,   maison"));
        assertFalse(accepts("mai"));
        assertFalse(accepts("maison, logis"));
        assertFalse(accepts("maison, demeure, logis"));
        // A blank answer adds no error: the count stays at the three rejected answers above.
        answer("   ");
        assertEquals("Errors: 3", text(R.id.txtErrors));
    }

    @Test
    public void automaticModeShowsWordThenAnswerUntilStopped() throws Exception {
        practice = startManual();
        shadowOf(practice).clickMenuItem(R.id.action_practice_mode_automatic);
        assertEquals(View.VISIBLE, practice.findViewById(R.id.lyAutomatic).getVisibility());
        assertEquals(View.GONE, practice.findViewById(R.id.lyManual).getVisibility());
        // The chosen mode is stored at once, as 1 for automatic.
        assertEquals(1, FreelangApplication.getPracticeMode());
        ((SeekBar) practice.findViewById(R.id.seekBar1)).setProgress(5); // a word every 2 s

        click(R.id.btnPlayAutomatic);
        Thread.sleep(2000); // the first word comes after 1 s, its answer 0.4 s later, the next at 3 s
        idle();
        assertEquals("house", text(R.id.ebPracticeSourceLanguage));
        assertEquals("maison, demeure", text(R.id.ebPracticeDestinationLanguage));

        // Stopping brings the Play button back.
        click(R.id.btnStopAutomatic);
        assertEquals(View.VISIBLE, practice.findViewById(R.id.btnPlayAutomatic).getVisibility());
        // Waits to 3.5 s, past the 3 s mark of the next word; the word staying at house shows the
        // timer has stopped.
        Thread.sleep(1500);
        idle();
        assertEquals("house", text(R.id.ebPracticeSourceLanguage));

        // Reset clears the word and sets the skip counter back to zero.
        shadowOf(practice).clickMenuItem(R.id.action_practice_reset);
        assertEquals("", text(R.id.ebPracticeSourceLanguage));
        assertEquals("Skipped: 0", text(R.id.txtSkipped));

        // With manual saved, a new session opens in manual mode directly.
        FreelangApplication.savePracticeMode(0);
        assertEquals(View.VISIBLE, start().findViewById(R.id.lyManual).getVisibility());
    }

    @Test
    public void backAndUpReturnToTheDictionary() throws Exception {
        practice = start();
        click(R.id.btnPlayAutomatic);
        // Keys other than Back are not consumed, so onKeyDown returns false.
        assertFalse(practice.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back starts DictionaryActivity with the current dictionary as JSON in the Dictionary
        // extra, and finishes the practice screen.
        practice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(practice).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getStringExtra("Dictionary").contains("\"fileName\":\"enfr.csv\""));
        assertTrue(practice.isFinishing());
        // Destroying the finished screen must also stop automatic mode: 1.5 s later, past the
        // first word's 1 s tick, the word field is still empty.
        destroyIfFinished(practice);
        Thread.sleep(1500); // past the first tick of the automatic mode
        idle();
        assertEquals("", text(R.id.ebPracticeSourceLanguage));

        practice = start();
        // Up in the action bar leads to the same screen as Back.
        shadowOf(practice).clickMenuItem(android.R.id.home);
        assertTrue(shadowOf(practice).getNextStartedActivity().getComponent().getClassName().endsWith("DictionaryActivity"));
    }
}
