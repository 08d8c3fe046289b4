/*
 * Drives the dictionary list screen on Robolectric against the stub server. It covers installing
 * the list from the server, from the bundled copy and from a stored copy when offline, and
 * finishing a download after the screen is gone. It also opens a dictionary's details screen and
 * checks the buttons its installed state allows. The helpers read the expandable list back through
 * its adapter, so checks see the data behind the list rather than drawn rows, and collapsed groups
 * count too.
 */
package com.qualerel.freelang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualerel.freelang.activities.DictionaryInfoOptionsActivity;
import com.qualerel.freelang.activities.StartActivity;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.utilities.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DictionaryListTest extends AppTestBase {

    /**
     * Rebuilds each child of one group as "Source - Destination", the text the adapter draws.
     */
    static List<String> shown(StartActivity start, int group) {
        ExpandableListView list = (ExpandableListView) start.findViewById(R.id.lv_Dictionaries);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            Dictionary d = (Dictionary) list.getExpandableListAdapter().getChild(group, i);
            names.add(d.getSourceLanguage() + " - " + d.getDestinationLanguage());
        }
        return names;
    }

    static List<String> groups(StartActivity start) {
        ExpandableListView list = (ExpandableListView) start.findViewById(R.id.lv_Dictionaries);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            names.add((String) list.getExpandableListAdapter().getGroup(i));
        }
        return names;
    }

    @Test
    public void listComesFromTheServerWhenAnUpdateIsFlagged() throws Exception {
        // The launch screen hands over to the start screen; next destroys it if it finished and
        // builds the screen it asked for.
        StartActivity start = next(LaunchTest.launch());
        start.findViewById(R.id.btn_downloadWordList).performClick();
        idle();

        assertEquals(View.VISIBLE, start.findViewById(R.id.lv_Dictionaries).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.btn_downloadWordList).getVisibility());
        assertEquals(List.of("European", "Slavic"), groups(start));
        assertEquals(List.of("English - French", "German - English", "Spanish - English"), shown(start, 0));
        // The reversed entry, named "Reversed" plus the original file name, stores the pair with
        // its languages swapped, so enfr's reverse has French as its source.
        assertEquals("French", db().getLastUsedDictionary("Reversedenfr.csv").getSourceLanguage());
        assertEquals(8, db().getAllDictionaries().size());
        assertNotNull(StorageHelper.getDictionaryJsonFile());
        assertTrue(FreelangApplication.isDictinaryListDownloaded());
    }

    @Test
    public void withoutAnUpdateTheBundledListIsInstalled() {
        StartActivity start = installDictionaryList();

        assertEquals(List.of("English - French", "German - English"), shown(start, 0));
        assertEquals(List.of("Serbian - English"), shown(start, 1));
        // Total words are stored as text, so 12 compares as the string "12".
        assertEquals("12", db().getLastUsedDictionary("deen.csv").getTotalWords());
        assertEquals(1, db().getLastUsedDictionary("enfr.csv").getAudioAvability());
        // Six stored rows against the three shown in the two groups is twice as many.
        assertEquals(6, db().getAllDictionaries().size());
    }

    @Test
    public void offlineTheStoredListIsPreferredToTheBundledOne() throws Exception {
        // A stored list stands in place of a download, with the update flag set and no active
        // network, so the start screen has to pick between its stored copy and the bundled one.
        Files.copy(DATA.toPath().resolve("dictionaries.json"), StorageHelper.createDictionaryJsonFile().toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        FreelangApplication.writeUpdateAvability(true);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        StartActivity start = installDictionaryList();

        // Three rows in the first group match the stored server list, where the bundled list has
        // two.
        assertEquals(3, shown(start, 0).size());
    }

    @Test
    public void theListIsInstalledWhenTheUserLeavesDuringItsDownload() {
        // Background parts of AsyncTasks are queued rather than run at once, so the screen can be
        // finished and destroyed before the download runs.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_downloadWordList).performClick();
        start.finish();
        destroyIfFinished(start);

        // Running the queue only after destruction shows that the list still reaches the database
        // and the downloaded flag is still set.
        background.forEach(Runnable::run);
        idle();
        assertEquals(6, db().getAllDictionaries().size());
        assertTrue(FreelangApplication.isDictinaryListDownloaded());
    }

    /**
     * After group 0 is expanded, flat position 0 is its header and position 1 its first child,
     * English - French.
     */
    static DictionaryInfoOptionsActivity tapEnglishFrench(StartActivity start) throws Exception {
        ExpandableListView list = (ExpandableListView) start.findViewById(R.id.lv_Dictionaries);
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        return next(start);
    }

    @Test
    public void tappingADictionaryOpensItsDetails() throws Exception {
        StartActivity start = installDictionaryList();
        DictionaryInfoOptionsActivity info = tapEnglishFrench(start);

        // Opening a child screen finishes the start screen.
        assertTrue(start.isFinishing());
        assertEquals("English-French", text(info, R.id.txt_dictionary_name));
        assertEquals("Source: English", text(info, R.id.txt_source));
        assertEquals("Group: European", text(info, R.id.txt_group));
        assertEquals("Author: Marc Laurent", text(info, R.id.txt_author));
        assertEquals("Total words: 15/15", text(info, R.id.txt_total_words));
        assertEquals("Size: 1KB", text(info, R.id.txt_dictionary_size));
        assertEquals("Version: 1", text(info, R.id.txt_version));
        assertEquals("Audio: available", text(info, R.id.txt_audio_avability));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnInstall).getVisibility());
        // A listed dictionary that is not installed offers Install only.
        assertEquals(View.GONE, info.findViewById(R.id.btnOpen).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btnUninstall).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btnDownloadAudio).getVisibility());
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the details screen directly, with the dictionary as JSON under the "Dictionary"
     * extra.
     */
    static ActivityController<DictionaryInfoOptionsActivity> detailsScreen(Dictionary dictionary) throws Exception {
        return build(DictionaryInfoOptionsActivity.class, withDictionary(DictionaryInfoOptionsActivity.class, "Dictionary", dictionary));
    }

    static DictionaryInfoOptionsActivity details(Dictionary dictionary) throws Exception {
        return detailsScreen(dictionary).get();
    }

    @Test
    public void anInstalledDictionaryShowsOnlyTheButtonsItsStateAllows() throws Exception {
        installDictionaryList();
        // installWords fills both word tables of deen and marks them installed.
        DictionaryInfoOptionsActivity info = details(installWords("deen"));

        assertEquals(View.GONE, info.findViewById(R.id.btnInstall).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnOpen).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnUninstall).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btnDownloadAudio).getVisibility());
        // deen has no audio, so its audio button stays hidden like Install.
        assertEquals("Audio: unavailable", text(info, R.id.txt_audio_avability));
    }
}
