package com.qualerel.freelang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.qualerel.freelang.activities.CopyRightActivity;
import com.qualerel.freelang.activities.DictionaryActivity;
import com.qualerel.freelang.activities.HelpActivity;
import com.qualerel.freelang.activities.LanguageSettingsActivity;
import com.qualerel.freelang.activities.StartActivity;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.utilities.ConfigFreelang;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class SettingsScreensTest extends AppTestBase {

    /**
     * Writes the language key to the default shared preferences, which the screens read it from,
     * and commits synchronously so the value is in place before the next screen is built.
     */
    static void saveLanguage(String language) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", language).commit();
    }

    /**
     * The ParentActivityFlag extra set here decides where Back and Up return.
     */
    static <T extends Activity> T open(Class<T> type, int parentFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ParentActivityFlag", parentFlag);
        return build(type, intent).get();
    }

    /**
     * Consumes the next started intent, so a second call sees the one after it.
     */
    static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Only the key-down event is sent; the screens tested here react to it without a matching
     * key-up.
     */
    static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startMenuOpensEachScreenWhoseBackReturnsToTheStartScreen() throws Exception {
        int[] items = {R.id.action_language_settings, R.id.action_help, R.id.action_copyright};
        for (int item : items) {
            // Each item gets a new start screen so that its queue of started intents holds only
            // that item's intent.
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            shadowOf(start).clickMenuItem(item);
            // Peeking, unlike getNextStartedActivity, leaves the intent queued for the following
            // step.
            Intent intent = shadowOf(start).peekNextStartedActivity();
            // The default 0, returned when the extra is missing, would fail this check.
            assertEquals(ConfigFreelang.PARENT_ACTIVITY_START, intent.getIntExtra("ParentActivityFlag", 0));

            Activity screen = next(start);
            back(screen);
            assertEquals(StartActivity.class.getName(), nextScreen(screen));
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * Saves the language, opens the settings screen and reports whether the given radio button
     * starts checked.
     */
    boolean checked(String language, int button) {
        saveLanguage(language);
        return ((RadioButton) open(LanguageSettingsActivity.class, ConfigFreelang.PARENT_ACTIVITY_START)
                .findViewById(button)).isChecked();
    }

    @Test
    public void languageSettingsCheckTheSavedLanguage() {
        // English and en both check English, fr_FR checks France and es checks Spain; an unlisted
        // language such as de leaves English unchecked.
        assertTrue(checked("English", R.id.English));
        assertTrue(checked("en", R.id.English));
        assertTrue(checked("fr_FR", R.id.France));
        assertTrue(checked("es", R.id.Spain));
        assertFalse(checked("de", R.id.English));
    }

    @Test
    public void confirmStoresAndAppliesTheChoiceThenOpensTheStartScreen() {
        LanguageSettingsActivity settings = open(LanguageSettingsActivity.class, ConfigFreelang.PARENT_ACTIVITY_START);
        ((RadioButton) settings.findViewById(R.id.France)).setChecked(true);
        // Confirming with France checked saves fr_FR, applies the French locale at once and
        // returns to the start screen, finishing this one.
        settings.findViewById(R.id.chooseBtn).performClick();

        assertEquals("fr_FR", FreelangApplication.getLang());
        assertEquals(new Locale("fr", "FR"), RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        assertEquals(StartActivity.class.getName(), nextScreen(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void confirmWithNothingCheckedKeepsTheLanguage() {
        saveLanguage("de");
        LanguageSettingsActivity settings = open(LanguageSettingsActivity.class, ConfigFreelang.PARENT_ACTIVITY_START);
        // Because de matches no button, nothing is checked, and confirming keeps the saved de.
        settings.findViewById(R.id.chooseBtn).performClick();

        assertEquals("de", FreelangApplication.getLang());
        assertEquals(StartActivity.class.getName(), nextScreen(settings));
    }

    @Test
    public void fromTheDictionaryBackAndUpReturnToTheLastUsedDictionary() throws Exception {
        installDictionaryList();
        installWords("deen");
        // The screens get PARENT_ACTIVITY_DICTIONARY, so Up must reopen the dictionary saved as
        // last used, identified by its file name deen.csv.
        FreelangApplication.saveLastUsedDictionary("deen.csv");

        Class<?>[] screens = {LanguageSettingsActivity.class, HelpActivity.class, CopyRightActivity.class};
        for (Class<?> type : screens) {
            // asSubclass narrows Class<?> so that the type bound of open is met.
            Activity screen = open(type.asSubclass(Activity.class), ConfigFreelang.PARENT_ACTIVITY_DICTIONARY);
            shadowOf(screen).clickMenuItem(android.R.id.home);
            Intent back = shadowOf(screen).getNextStartedActivity();
            assertEquals(DictionaryActivity.class.getName(), back.getComponent().getClassName());
            assertTrue(back.getStringExtra("Dictionary").contains("\"fileName\":\"deen.csv\""));
        }
    }

    /**
     * Returns the URL the screen's WebView last loaded, which names the asset page chosen for the
     * saved language.
     */
    static String page(Class<? extends Activity> type, String language) {
        saveLanguage(language);
        Activity screen = open(type, ConfigFreelang.PARENT_ACTIVITY_START);
        return shadowOf((WebView) screen.findViewById(R.id.webPage)).getLastLoadedUrl();
    }

    @Test
    public void helpAndCopyrightShowThePageOfTheLanguage() {
        assertEquals("file:///android_asset/help_france.html", page(HelpActivity.class, "fr_FR"));
        assertEquals("file:///android_asset/help_english.html", page(HelpActivity.class, "es"));
        assertEquals("file:///android_asset/copyright_english.html", page(CopyRightActivity.class, "en"));
        assertEquals("file:///android_asset/copyright_france.html", page(CopyRightActivity.class, "fr_FR"));
        assertEquals("file:///android_asset/copyright_spanish.html", page(CopyRightActivity.class, "es"));
        assertEquals("file:///android_asset/copyright_english.html", page(CopyRightActivity.class, "English"));
    }
}
