/*
 * Robolectric tests of installing, downloading audio for, cancelling, opening and uninstalling a
 * dictionary from its details screen and the start screen. A tap queues an IntentService;
 * runStartedService runs it on the test thread, and the download it enqueues is handled by
 * DownloadManagerShadow. Running the main looper then performs the fetch and its completion
 * broadcast, after which the app unzips the file and fills its tables. The tests check panel
 * visibility, database flags and files at each stage. Setting DownloadManagerShadow.latencyMillis
 * to 60_000 keeps a download PENDING, so tests can ask its status, cancel it or remove it before
 * it runs. The /bad/ server context serves a one-entry zip named by badEntry.
 */
package com.qualerel.freelang;

import static com.qualerel.freelang.DictionaryListTest.details;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualerel.freelang.activities.DictionaryActivity;
import com.qualerel.freelang.activities.DictionaryInfoOptionsActivity;
import com.qualerel.freelang.activities.StartActivity;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.evenbus.EventBusCheckAudioDownloadStatus;
import com.qualerel.freelang.evenbus.EventBusCheckDictionaryDownloadStatus;
import com.qualerel.freelang.utilities.StorageHelper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InstallTest extends AppTestBase {

    /**
     * Read from the database and not installed yet; tests that need its words call installWords
     * themselves.
     */
    Dictionary enfr;
    /**
     * The start screen returned by installDictionaryList, which the start-screen test navigates
     * from.
     */
    StartActivity start;

    @Before
    public void listInstalled() {
        start = installDictionaryList();
        enfr = db().getLastUsedDictionary("enfr.csv");
    }

    /**
     * Set by each test before its download starts, because the handler reads it when the request
     * arrives.
     */
    static String badEntry;

    @Before
    public void serveTestZips() {
        // Builds the zip in memory so its length is known before the headers are sent; the single
        // entry holds one line, "house;maison".
        server.createContext("/bad/", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(badEntry));
                zip.write("house;maison\n".getBytes("UTF-8"));
                zip.closeEntry();
            }
            // 200 with the exact byte count as the response length.
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes.toByteArray());
            }
        });
    }

    @After
    public void removeTestZips() {
        // HttpServer.createContext rejects a path that is already registered, so each test removes
        // the context for the next @Before to add it again.
        server.removeContext("/bad/");
    }

    static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** The host's part: runs the service the screen started, as its worker thread does. */
    static void runStartedService() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
    }

    @Test
    public void installDownloadsUnzipsAndFillsBothWordTables() throws Exception {
        DictionaryInfoOptionsActivity info = details(enfr);
        info.findViewById(R.id.btnInstall).performClick();
        // The download is only enqueued at this point; its fetch waits on the main looper, which
        // is why the downloading panel shows.
        runStartedService();
        assertEquals(View.VISIBLE, visibility(info, R.id.dlg_dictionary_downloading));

        // Runs one task at a time and stops as soon as the panel hides, so the installing panel
        // can be seen before idle() completes the install.
        while (visibility(info, R.id.dlg_dictionary_downloading) == View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the download, then its completion broadcast
        }
        assertEquals(View.VISIBLE, visibility(info, R.id.dlg_dictionary_instaling));

        idle();
        assertEquals(View.GONE, visibility(info, R.id.dlg_dictionary_instaling));
        assertEquals(View.VISIBLE, visibility(info, R.id.btnOpen));
        assertEquals(View.VISIBLE, visibility(info, R.id.btnUninstall));
        assertEquals(View.GONE, visibility(info, R.id.btnInstall));
        assertTrue(db().isDictionaryInstaled("enfr.csv"));
        // One install fills both directions: EnglishFrench and its reversed table, FrenchEnglish.
        assertTrue(db().isDictionaryInstaled("Reversedenfr.csv"));
        assertEquals("15", db().getTotalWordsInDB(enfr));
        assertEquals("maison, demeure", db().getAllWordsLike("EnglishFrench", "house").get(0).getDestinationWord());
        assertEquals("house, home", db().getAllWordsLike("FrenchEnglish", "maison").get(0).getDestinationWord());
    }

    /**
     * Checks the button states, the database flag and the table's existence together, so a partly
     * finished install also fails.
     */
    void assertNothingInstalled(DictionaryInfoOptionsActivity info) {
        assertEquals(View.VISIBLE, visibility(info, R.id.btnInstall));
        assertEquals(View.GONE, visibility(info, R.id.btnOpen));
        assertFalse(db().isDictionaryInstaled("enfr.csv"));
        assertFalse(db().checkIfTableExist("EnglishFrench"));
    }

    /**
     * Points the dictionary at a server path before opening its screen; idle() then runs the
     * fetch, the broadcast and any install attempt to the end.
     */
    DictionaryInfoOptionsActivity installFrom(String zipPath) throws Exception {
        enfr.setCsvURI("http://www.dictionary-host.example" + zipPath);
        DictionaryInfoOptionsActivity info = details(enfr);
        info.findViewById(R.id.btnInstall).performClick();
        runStartedService();
        idle();
        return info;
    }

    @Test
    public void aZipWithoutTheDictionarysCsvInstallsNothing() throws Exception {
        // The zip holds only the reversed name, so the dictionary's own enfr.csv is missing.
        badEntry = "Reversedenfr.csv";
        assertNothingInstalled(installFrom("/bad/missing.zip"));
    }

    @Test
    public void aZipEntryOutsideTheFolderInstallsNothing() throws Exception {
        // This entry name resolves one folder above the CSV folder; the extra check confirms that
        // no file was written there.
        badEntry = "../enfr.csv";
        DictionaryInfoOptionsActivity info = installFrom("/bad/slip.zip");

        assertNothingInstalled(info);
        assertFalse(new File(StorageHelper.getDictionaryCSVFolder().getParentFile(), "enfr.csv").exists());
    }

    @Test
    public void aFailedDownloadInstallsNothing() throws Exception {
        // The server has no such zip, so the fetch fails and the downloading panel must still
        // close.
        DictionaryInfoOptionsActivity info = installFrom("/download/android/dictionaries/unknown.zip");

        assertNothingInstalled(info);
        assertEquals(View.GONE, visibility(info, R.id.dlg_dictionary_downloading));
    }

    @Test
    public void withoutNetworkTheNoInternetDialogShows() throws Exception {
        // A null active network makes the install tap show the dialog instead of starting a
        // service.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<DictionaryInfoOptionsActivity> screen = DictionaryListTest.detailsScreen(enfr);
        screen.get().findViewById(R.id.btnInstall).performClick();
        idle();
        // After recreation, the latest dialog must still be the no-internet dialog, and its OK
        // button must dismiss it.
        recreate(screen); // e.g. a rotation while the dialog shows

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        assertEquals("No Internet Connection", title.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadAudioUnzipsOneFilePerWordAndMarksItInstalled() throws Exception {
        DictionaryInfoOptionsActivity info = details(installWords("enfr"));
        info.findViewById(R.id.btnDownloadAudio).performClick();
        runStartedService();
        assertEquals(View.VISIBLE, visibility(info, R.id.dlg_audio_files_downloading));
        idle();

        ProgressBar progress = (ProgressBar) info.findViewById(R.id.pb_install_audio);
        // Progress runs to 15 of 15, one step per word's audio file.
        assertEquals(15, progress.getMax());
        assertEquals(15, progress.getProgress());
        assertEquals(View.GONE, visibility(info, R.id.dlg_instaling_audio));
        assertEquals(View.GONE, visibility(info, R.id.btnDownloadAudio));
        // Audio availability is 2 after this download, while the failure and uninstall tests
        // expect 1.
        assertEquals(2, db().getLastUsedDictionary("enfr.csv").getAudioAvability());
        assertTrue(new File(StorageHelper.getAudioZipDir("EnglishFrench"), "house.wav").isFile());
        // Counts 16 entries in the folder: the kept zip and 15 wav files.
        assertEquals(16, StorageHelper.getAudioZipDir("EnglishFrench").list().length); // the zip and 15 wav files
    }

    @Test
    public void aFailedAudioDownloadEndsItsPanelAndInstallsNothing() throws Exception {
        Dictionary withAudio = installWords("enfr");
        withAudio.setAudioURL("http://www.dictionary-host.example/download/android/audio/unknown.zip");
        DictionaryInfoOptionsActivity info = details(withAudio);
        info.findViewById(R.id.btnDownloadAudio).performClick();
        runStartedService();
        idle();

        assertEquals(View.GONE, visibility(info, R.id.dlg_audio_files_downloading));
        assertEquals(1, db().getLastUsedDictionary("enfr.csv").getAudioAvability());
    }

    /** The user removes the held download in the system's downloads, which reports it as complete. */
    static void removeOutsideTheApp(DictionaryInfoOptionsActivity info, int button, int panel) throws Exception {
        info.findViewById(button).performClick();
        runStartedService();
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor held = manager.query(new DownloadManager.Query());
        held.moveToFirst();
        long id = held.getLong(0);
        manager.remove(id);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertEquals(View.GONE, visibility(info, panel));
    }

    @Test
    public void aDownloadRemovedOutsideTheAppEndsItsPanel() throws Exception {
        // Holds both downloads pending so they can be removed before they are fetched.
        DownloadManagerShadow.latencyMillis = 60_000;
        removeOutsideTheApp(details(enfr), R.id.btnInstall, R.id.dlg_dictionary_downloading);
        assertFalse(db().isDictionaryInstaled("enfr.csv"));
        removeOutsideTheApp(details(installWords("enfr")), R.id.btnDownloadAudio, R.id.dlg_audio_files_downloading);
        assertEquals(1, db().getLastUsedDictionary("enfr.csv").getAudioAvability());
    }

    @Test
    public void cancelRemovesTheDownloadAndInstallsNothing() throws Exception {
        DictionaryInfoOptionsActivity info = details(enfr);
        info.findViewById(R.id.btnInstall).performClick();
        runStartedService();
        // The cancel tap comes before any idle, while the fetch is still queued on the main
        // looper.
        info.findViewById(R.id.btn_cancel_download_dictionary).performClick();
        idle();

        assertEquals(View.GONE, visibility(info, R.id.dlg_dictionary_downloading));
        assertNothingInstalled(info);
        assertFalse(new File(StorageHelper.getDictionaryCSVFolder(), "enfr").exists());
    }

    /** Starts a download on a details screen, asks its status as the start screen's Status does, lets it end. */
    static void downloadAskingStatus(Dictionary dictionary, int button, Object statusRequest) throws Exception {
        DictionaryInfoOptionsActivity info = details(dictionary);
        info.findViewById(button).performClick();
        runStartedService();
        EventBus.getDefault().post(statusRequest);
        assertEquals("Download status: PENDING", ShadowToast.getTextOfLatestToast());
        idle();
        info.finish();
        destroyIfFinished(info);
    }

    @Test
    public void aStatusRequestIsAnsweredOnceAfterEarlierDownloadsEnded() throws Exception {
        // Three installs run one after another; sren ending installed shows the loop's downloads
        // completed.
        for (String id : new String[] {"enfr", "deen", "sren"}) {
            downloadAskingStatus(db().getLastUsedDictionary(id + ".csv"), R.id.btnInstall, new EventBusCheckDictionaryDownloadStatus());
        }
        assertTrue(db().isDictionaryInstaled("sren.csv"));
        Dictionary withAudio = db().getLastUsedDictionary("enfr.csv");
        for (int i = 0; i < 2; i++) {
            downloadAskingStatus(withAudio, R.id.btnDownloadAudio, new EventBusCheckAudioDownloadStatus());
        }
        // Across five requests, none was answered with an earlier, already ended download's
        // SUCCESSFUL status.
        assertFalse(ShadowToast.showedToast("Download status: SUCCESSFUL")); // no ended download answered
    }

    /** Opens English - French from the start screen, taps the given button, and goes Back while the download is held. */
    static StartActivity backToStartDuringDownload(StartActivity start, int button) throws Exception {
        DictionaryInfoOptionsActivity info = DictionaryListTest.tapEnglishFrench(start);
        info.findViewById(button).performClick();
        runStartedService();
        SettingsScreensTest.back(info);
        return next(info);
    }

    @Test
    public void theStartScreenShowsARunningDownloadAnswersItsStatusAndCancelsAudio() throws Exception {
        DownloadManagerShadow.latencyMillis = 60_000;
        StartActivity again = backToStartDuringDownload(start, R.id.btnInstall);
        assertEquals(View.VISIBLE, visibility(again, R.id.dlg_dictionary_downloading));
        again.findViewById(R.id.btn_check_download_dictionary_status).performClick();
        assertEquals("Download status: PENDING", ShadowToast.getTextOfLatestToast());

        // Advancing the clock one minute passes the 60_000 ms latency, so the held download is
        // fetched and installed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(db().isDictionaryInstaled("enfr.csv"));
        assertEquals(View.GONE, visibility(again, R.id.dlg_dictionary_downloading));
        assertEquals(View.GONE, visibility(again, R.id.dlg_dictionary_instaling));

        StartActivity third = backToStartDuringDownload(again, R.id.btnDownloadAudio);
        assertEquals(View.VISIBLE, visibility(third, R.id.dlg_audio_files_downloading));
        third.findViewById(R.id.btn_check_download_audio_status).performClick();
        assertEquals("Download status: PENDING", ShadowToast.getTextOfLatestToast());
        // Cancels the audio download from the start screen while it is still held; after the
        // minute passes, nothing is installed and no house.wav exists.
        third.findViewById(R.id.btn_cancel_download_audio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        assertEquals(View.GONE, visibility(third, R.id.dlg_audio_files_downloading));
        assertEquals(View.GONE, visibility(third, R.id.dlg_instaling_audio));
        assertEquals(1, db().getLastUsedDictionary("enfr.csv").getAudioAvability());
        assertFalse(new File(StorageHelper.getAudioZipDir("EnglishFrench"), "house.wav").exists());
    }

    @Test
    public void uninstallDropsBothTablesAndMakesInstalledAudioAvailableAgain() throws Exception {
        installWords("enfr");
        // Marks audio as installed so the test can check that uninstalling resets availability to
        // 1.
        db().updateDictionaryAudioInstalled("enfr.csv", true);
        ActivityController<DictionaryInfoOptionsActivity> screen = DictionaryListTest.detailsScreen(db().getLastUsedDictionary("enfr.csv"));
        screen.get().findViewById(R.id.btnUninstall).performClick();
        idle();
        // The confirm dialog is taken from ShadowDialog after recreation, and the assertions run
        // against the recreated screen.
        DictionaryInfoOptionsActivity info = recreate(screen); // e.g. a rotation while the dialog shows
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertNothingInstalled(info);
        assertFalse(db().isDictionaryInstaled("Reversedenfr.csv"));
        assertFalse(db().checkIfTableExist("FrenchEnglish"));
        assertEquals(1, db().getLastUsedDictionary("enfr.csv").getAudioAvability());
    }

    @Test
    public void openStartsTheDictionaryScreenAndClearsTheCsvFolder() throws Exception {
        DictionaryInfoOptionsActivity info = details(installWords("enfr"));
        StorageHelper.createDictionariesCSVFolder();
        // Puts a file in the CSV folder so the test can check that Open removes the whole folder.
        new File(StorageHelper.getDictionaryCSVFolder(), "enfr.csv").createNewFile();

        info.findViewById(R.id.btnOpen).performClick();

        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
        // The "Dictionary" extra is a JSON string carrying the table name.
        assertTrue(intent.getStringExtra("Dictionary").contains("\"tableName\":\"EnglishFrench\""));
        assertTrue(info.isFinishing());
        assertNull(StorageHelper.getDictionaryCSVFolderIfExist());
    }
}
