/*
 * Drives the app's launch path under Robolectric. Each test prepares some state, then starts
 * InitialActivity from a launcher intent, lets the splash delay pass, and checks which screen
 * follows and what the launch stored. The state that decides the branch is the dictionary list,
 * the installed word tables, the last used dictionary, the saved language and the server address,
 * so each test sets it up before calling launch. The cases are a fresh install, reopening the last
 * used dictionary only while its table exists, recording the server version and update flag,
 * merging new server dictionaries, a server that is down, and applying the saved locale.
 */
package com.qualerel.freelang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.qualerel.freelang.activities.DictionaryActivity;
import com.qualerel.freelang.activities.DictionaryInfoOptionsActivity;
import com.qualerel.freelang.activities.InitialActivity;
import com.qualerel.freelang.activities.StartActivity;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.utilities.ConfigFreelang;
import com.qualerel.freelang.utilities.StorageHelper;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LaunchTest extends AppTestBase {

    /**
     * Builds and runs InitialActivity as the home launcher would, then drains the main looper and
     * advances its clock so that delayed work posted by the splash runs; it returns the splash
     * itself, whose started screen callers read afterwards.
     */
    static InitialActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), InitialActivity.class);
        InitialActivity splash = Robolectric.buildActivity(InitialActivity.class, launcher).setup().get();
        idle();
        // If the splash waits longer than this 1500 ms before moving on, no next screen will have
        // been started when callers look for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return splash;
    }

    @Test
    public void freshInstallLeadsToStartScreenWithDownloadButton() throws Exception {
        InitialActivity splash = launch();
        StartActivity start = next(splash);

        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_downloadWordList).getVisibility());
        assertEquals("Dictionaries", start.getSupportActionBar().getTitle());
    }

    @Test
    public void lastUsedDictionaryWithItsTableIsOpenedAtLaunch() throws Exception {
        installDictionaryList();
        installWords("enfr");
        // Only the file name is recorded; the launch is expected to map it back to the installed
        // English - French dictionary.
        FreelangApplication.saveLastUsedDictionary("enfr.csv");

        DictionaryActivity dictionary = next(launch());

        // The dictionary arrives as JSON in the intent's Dictionary extra, so Jackson reads it
        // back to check its fields.
        Dictionary opened = new ObjectMapper().readValue(dictionary.getIntent().getStringExtra("Dictionary"), Dictionary.class);
        assertEquals("English", opened.getSourceLanguage());
        assertEquals("English - French", dictionary.getSupportActionBar().getTitle());
    }

    @Test
    public void lastUsedDictionaryWithoutItsTableLeadsToStartScreen() throws Exception {
        installDictionaryList();
        // Unlike the test above, no words are installed for enfr, so remembering the dictionary is
        // not enough to open it.
        FreelangApplication.saveLastUsedDictionary("enfr.csv");

        assertTrue(next(launch()) instanceof StartActivity);
    }

    @Test
    public void afterTheOpenedDictionaryIsUninstalledLaunchLeadsToStartScreen() throws Exception {
        // Goes through the screens as a user would: install from the info screen, run the started
        // service, open the dictionary, go back, then uninstall and confirm the dialog, so the
        // last used record comes from real use.
        DictionaryInfoOptionsActivity info = DictionaryListTest.tapEnglishFrench(installDictionaryList());
        info.findViewById(R.id.btnInstall).performClick();
        InstallTest.runStartedService();
        idle();
        info.findViewById(R.id.btnOpen).performClick();
        DictionaryActivity dictionary = next(info);
        SettingsScreensTest.back(dictionary);
        info = DictionaryListTest.tapEnglishFrench(next(dictionary));
        info.findViewById(R.id.btnUninstall).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();

        assertTrue(next(launch()) instanceof StartActivity);
    }

    @Test
    public void newerServerVersionIsStoredAndFlagged() throws Exception {
        // Nothing is installed; the launch alone must fetch and store the server's version file,
        // record version 2 and raise the update flag.
        next(launch());

        assertNotNull(StorageHelper.getDictionaryVersionJsonFile());
        assertEquals(2, FreelangApplication.getDictionariesJsonVersion());
        assertTrue(FreelangApplication.getUpdateAvability());
    }

    @Test
    public void updateAddsOnlyDictionariesNewOnTheServer() throws Exception {
        installDictionaryList();
        installWords("enfr");

        next(launch());

        List<String> ids = db().getAllDictionariesID();
        Collections.sort(ids);
        // The four ids are enfr, already installed, plus three added from the server, and enfr
        // keeps its installed state.
        assertEquals(List.of("deen", "enfr", "esen", "sren"), ids);
        assertTrue(db().isDictionaryInstaled("enfr.csv"));
        // Eight entries for four ids, with the reversed esen entry reachable by its Reversed file
        // name below.
        assertEquals(8, db().getAllDictionaries().size());
        assertEquals("English", db().getLastUsedDictionary("Reversedesen.csv").getSourceLanguage());
    }

    @Test
    public void launchGoesOnWhenTheServerIsDown() throws Exception {
        // Port 1 on the loopback address is expected to refuse connections, so server requests
        // fail quickly instead of hanging.
        System.setProperty(ConfigFreelang.SERVER_PROPERTY, "http://127.0.0.1:1");

        assertTrue(next(launch()) instanceof StartActivity);
        assertFalse(FreelangApplication.getUpdateAvability());
        assertNull(StorageHelper.getDictionaryVersionJsonFile());
    }

    @Test
    public void savedLanguageIsAppliedAtLaunch() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", "fr_FR").commit();

        launch();

        // The saved value fr_FR is expected to become language fr and country FR in the
        // configuration.
        assertEquals(new Locale("fr", "FR"), RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
    }
}
