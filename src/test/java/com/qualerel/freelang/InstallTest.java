package com.qualerel.freelang;

import static com.qualerel.freelang.DictionaryListTest.details;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualerel.freelang.activities.DictionaryActivity;
import com.qualerel.freelang.activities.DictionaryInfoOptionsActivity;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InstallTest extends AppTestBase {

    Dictionary enfr;

    @Before
    public void listInstalled() {
        installDictionaryList();
        enfr = db().getLastUsedDictionary("enfr.csv");
    }

    static String badEntry;

    @Before
    public void serveTestZips() {
        server.createContext("/bad/", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(badEntry));
                zip.write("house;maison\n".getBytes("UTF-8"));
                zip.closeEntry();
            }
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes.toByteArray());
            }
        });
    }

    @After
    public void removeTestZips() {
        server.removeContext("/bad/");
    }

    static int visibility(DictionaryInfoOptionsActivity info, int id) {
        return info.findViewById(id).getVisibility();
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
        runStartedService();
        assertEquals(View.VISIBLE, visibility(info, R.id.dlg_dictionary_downloading));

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
        assertTrue(db().isDictionaryInstaled("Reversedenfr.csv"));
        assertEquals("15", db().getTotalWordsInDB(enfr));
        assertEquals("maison, demeure", db().getAllWordsLike("EnglishFrench", "house").get(0).getDestinationWord());
        assertEquals("house, home", db().getAllWordsLike("FrenchEnglish", "maison").get(0).getDestinationWord());
    }

    void assertNothingInstalled(DictionaryInfoOptionsActivity info) {
        assertEquals(View.VISIBLE, visibility(info, R.id.btnInstall));
        assertEquals(View.GONE, visibility(info, R.id.btnOpen));
        assertFalse(db().isDictionaryInstaled("enfr.csv"));
        assertFalse(db().checkIfTableExist("EnglishFrench"));
    }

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
        badEntry = "Reversedenfr.csv";
        assertNothingInstalled(installFrom("/bad/missing.zip"));
    }

    @Test
    public void aZipEntryOutsideTheFolderInstallsNothing() throws Exception {
        badEntry = "../enfr.csv";
        DictionaryInfoOptionsActivity info = installFrom("/bad/slip.zip");

        assertNothingInstalled(info);
        assertFalse(new File(StorageHelper.getDictionaryCSVFolder().getParentFile(), "enfr.csv").exists());
    }

    @Test
    public void aFailedDownloadInstallsNothing() throws Exception {
        DictionaryInfoOptionsActivity info = installFrom("/download/android/dictionaries/unknown.zip");

        assertNothingInstalled(info);
        assertEquals(View.GONE, visibility(info, R.id.dlg_dictionary_downloading));
    }

    @Test
    public void withoutNetworkTheNoInternetDialogShows() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DictionaryInfoOptionsActivity info = details(enfr);
        info.findViewById(R.id.btnInstall).performClick();
        idle();

        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals("No Internet Connection", title.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void downloadAudioUnzipsOneFilePerWordAndMarksItInstalled() throws Exception {
        DictionaryInfoOptionsActivity info = details(installWords("enfr"));
        info.findViewById(R.id.btnDownloadAudio).performClick();
        runStartedService();
        assertEquals(View.VISIBLE, visibility(info, R.id.dlg_audio_files_downloading));
        idle();

        ProgressBar progress = (ProgressBar) info.findViewById(R.id.pb_install_audio);
        assertEquals(15, progress.getMax());
        assertEquals(15, progress.getProgress());
        assertEquals(View.GONE, visibility(info, R.id.dlg_instaling_audio));
        assertEquals(View.GONE, visibility(info, R.id.btnDownloadAudio));
        assertEquals(2, db().getLastUsedDictionary("enfr.csv").getAudioAvability());
        assertTrue(new File(StorageHelper.getAudioZipDir("EnglishFrench"), "house.wav").isFile());
        assertEquals(16, StorageHelper.getAudioZipDir("EnglishFrench").list().length); // the zip and 15 wav files
    }

    @Test
    public void cancelRemovesTheDownloadAndInstallsNothing() throws Exception {
        DictionaryInfoOptionsActivity info = details(enfr);
        info.findViewById(R.id.btnInstall).performClick();
        runStartedService();
        info.findViewById(R.id.btn_cancel_download_dictionary).performClick();
        idle();

        assertEquals(View.GONE, visibility(info, R.id.dlg_dictionary_downloading));
        assertNothingInstalled(info);
        assertFalse(new File(StorageHelper.getDictionaryCSVFolder(), "enfr").exists());
    }

    @Test
    public void statusRequestsAreAnsweredWithTheDownloadsStatus() throws Exception {
        DictionaryInfoOptionsActivity info = details(enfr);
        info.findViewById(R.id.btnInstall).performClick();
        runStartedService();

        // as the start screen's status buttons do
        EventBus.getDefault().post(new EventBusCheckDictionaryDownloadStatus());
        assertEquals("Download status: PENDING", ShadowToast.getTextOfLatestToast());
        idle();
        EventBus.getDefault().post(new EventBusCheckDictionaryDownloadStatus());
        assertEquals("Download status: SUCCESSFUL", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.btnDownloadAudio).performClick();
        runStartedService();
        EventBus.getDefault().post(new EventBusCheckAudioDownloadStatus());
        assertEquals("Download status: PENDING", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void uninstallDropsBothTablesAndMakesInstalledAudioAvailableAgain() throws Exception {
        installWords("enfr");
        db().updateDictionaryAudioInstalled("enfr.csv", true);
        DictionaryInfoOptionsActivity info = details(db().getLastUsedDictionary("enfr.csv"));
        info.findViewById(R.id.btnUninstall).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();

        assertNothingInstalled(info);
        assertFalse(db().isDictionaryInstaled("Reversedenfr.csv"));
        assertFalse(db().checkIfTableExist("FrenchEnglish"));
        assertEquals(1, db().getLastUsedDictionary("enfr.csv").getAudioAvability());
    }

    @Test
    public void openStartsTheDictionaryScreenAndClearsTheCsvFolder() throws Exception {
        DictionaryInfoOptionsActivity info = details(installWords("enfr"));
        StorageHelper.createDictionariesCSVFolder();
        new File(StorageHelper.getDictionaryCSVFolder(), "enfr.csv").createNewFile();

        info.findViewById(R.id.btnOpen).performClick();

        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("Dictionary").contains("\"tableName\":\"EnglishFrench\""));
        assertTrue(info.isFinishing());
        assertNull(StorageHelper.getDictionaryCSVFolderIfExist());
    }
}
