package com.qualerel.freelang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qualerel.freelang.activities.StartActivity;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.fragments.FragDictionaryList;
import com.qualerel.freelang.newlist.ActiveDictionaryFragment;
import com.qualerel.freelang.utilities.CSVWorker;
import com.qualerel.freelang.utilities.ConfigFreelang;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;
import dictserver.DictionaryServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * Runs the app on Robolectric with the stub dictionary server and the test download manager.
 * AsyncTasks run their background part at once; main-thread posts run when the looper idles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadManagerShadow.class)
public abstract class AppTestBase {

    static final File DATA = new File("stubs/server/data");
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DictionaryServer.start(0, DATA);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void resetApp() {
        System.setProperty(ConfigFreelang.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // Static state of the app outlives one test's application.
        FreeLangDBHelper previous = ReflectionHelpers.getStaticField(FreeLangDBHelper.class, "instance");
        if (previous != null) {
            previous.close();
        }
        ReflectionHelpers.setStaticField(FreeLangDBHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(FragDictionaryList.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ActiveDictionaryFragment.wordCounter = 1000;
        ActiveDictionaryFragment.wordOffset = 500;
        DownloadManagerShadow.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs the main looper's work, including the next drawn frames. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static FreeLangDBHelper db() {
        return FreeLangDBHelper.getHelper(RuntimeEnvironment.getApplication());
    }

    /** The host's part: destroys an activity that finished, and removes its window. */
    static void destroyIfFinished(Activity activity) {
        if (activity.isFinishing() && !activity.isDestroyed()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        }
    }

    /** The host's part: destroys the given activity if it finished, and creates the one it asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> nextController(Activity from) throws ClassNotFoundException {
        destroyIfFinished(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return build((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The host's part: creates the activity for the intent and lets it draw. */
    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        return AppTestBase.<T>nextController(from).get();
    }

    /** The host's part: recreates the activity with its saved state, as a rotation does. */
    static <T extends Activity> T recreate(ActivityController<T> controller) {
        controller.recreate();
        idle();
        return controller.get();
    }

    static String json(Dictionary dictionary) throws Exception {
        return new ObjectMapper().writeValueAsString(dictionary);
    }

    static Intent withDictionary(Class<?> type, String key, Dictionary dictionary) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, json(dictionary));
    }

    /** The bundled dictionary list, installed from the start screen as the user does. */
    static StartActivity installDictionaryList() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_downloadWordList).performClick();
        idle();
        return start;
    }

    /** Fills both word tables of a listed dictionary from the server's CSV files, as CSVService does. */
    static Dictionary installWords(String id) throws Exception {
        Dictionary dictionary = db().getLastUsedDictionary(id + ".csv");
        Dictionary reversed = db().getReversedDictionary(dictionary);
        for (Dictionary d : new Dictionary[] {dictionary, reversed}) {
            db().CreateWordTableDynamic(d.getTableName());
            db().insertWordsFromCSV(d.getTableName(), CSVWorker.parseCSV(new File(DATA, d.getFileName()), d));
            db().updateDictionaryInstalled(d.getFileName(), true);
        }
        return db().getLastUsedDictionary(id + ".csv");
    }
}
