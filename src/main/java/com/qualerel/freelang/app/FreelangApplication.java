/*
 * Holds the process-wide Application instance and wraps the app's stored settings in static
 * helpers. onCreate stores the instance, registers the ExceptionHandler, then seeds defaults for
 * download type, theme, language and dictionaries JSON version. Settings live in two stores: a
 * private file named "freelang" for the dictionary-list flag, practice mode and last used
 * dictionary, and the default shared preferences for the rest, including the language that
 * changeLang and getLang read. The preference helpers reach storage through instance or
 * getContext, so they work only after onCreate has run.
 */
package com.qualerel.freelang.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nullwire.trace.ExceptionHandler;

import java.util.Locale;

public class FreelangApplication extends Application {

    private static FreelangApplication instance;
    private Locale locale = null;
    public static String TAG = "FreelangApplication";

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: the default setters below reach preferences through getContext(), which
        // returns this field.
        instance = this;
        ExceptionHandler.register(this, "http://errors.example/api/error/stacktrace");

        // Each default setter writes only when its key is absent, so values already stored survive
        // a restart.
        FreelangApplication.setDefaultDownloadType();
        FreelangApplication.setDefaultTheme();
        FreelangApplication.setDefaultLanguage();
        FreelangApplication.setDefaultDictionariesJsonVersion();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static void saveStateForDictionaryList(boolean isDownloaded) {
        SharedPreferences sharedPreferences = FreelangApplication.instance.getSharedPreferences("freelang", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("isDictionaryListDownloaded", isDownloaded);
        // commit writes the change to storage before returning, unlike apply.
        editor.commit();
    }

    public static boolean isDictinaryListDownloaded() {
        // Defaults to false when the key was never written, so a fresh install reports the list as
        // not downloaded.
        boolean isDownloaded = FreelangApplication.instance.getSharedPreferences("freelang", Context.MODE_PRIVATE).getBoolean("isDictionaryListDownloaded", false);
        return isDownloaded;
    }

    public static void savePracticeMode(int practiceMode) {
        SharedPreferences sharedPreferences = FreelangApplication.instance.getSharedPreferences("freelang", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt("practiceMode", practiceMode);
        editor.commit();
    }

    public static int getPracticeMode() {
        // Falls back to mode 1 when nothing has been saved yet.
        int practiceMode = FreelangApplication.instance.getSharedPreferences("freelang", Context.MODE_PRIVATE).getInt("practiceMode", 1);

        return practiceMode;
    }

    /**
     * Looks only in the "freelang" file, so keys written only to the default preferences, such as
     * "theme", are not found here.
     */
    public static boolean checkPreferencePresence(String preferenceKey) {
        SharedPreferences sharedPreferences = FreelangApplication.instance.getSharedPreferences("freelang", Context.MODE_PRIVATE);
        return sharedPreferences.contains(preferenceKey);
    }

    public static void saveLastUsedDictionary(String dictionaryName) {
        SharedPreferences sharedPreferences = FreelangApplication.instance.getSharedPreferences("freelang", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("lastDictionary", dictionaryName);
        editor.commit();
    }

    public static String getLastUsedDictionary() {
        // Returns the literal "empty" instead of null when no dictionary has been saved yet.
        String lastDictionary = FreelangApplication.instance.getSharedPreferences("freelang", Context.MODE_PRIVATE).getString("lastDictionary", "empty");

        return lastDictionary;
    }

    /*
     *
     * PREFERENCES API
     *
     */

    public static void setDefaultDownloadType() {
        // Reading with a null default tells a missing key apart from a stored value; only then is
        // "0" put, and commit runs either way with nothing to write when the key exists.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Editor editor = preferences.edit();

        String value = preferences.getString("downloadType", null);

        if (value == null) {
            editor.putString("downloadType", "0");
            Log.d(FreelangApplication.TAG, "Set default download type");
        }

        editor.commit();
    }

    public static void setDefaultTheme() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Editor editor = preferences.edit();

        String value = preferences.getString("theme", null);

        if (value == null) {
            editor.putString("theme", "Blue");
            Log.d(FreelangApplication.TAG, "Set default theme.");
        }

        editor.commit();
    }

    public static void setDefaultLanguage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Editor editor = preferences.edit();

        String value = preferences.getString("language", null);

        if (value == null) {
            editor.putString("language", "English");
            Log.d(FreelangApplication.TAG, "Set default language.");
        }

        editor.commit();
    }

    public static void setDefaultDictionariesJsonVersion() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Editor editor = preferences.edit();

        // The version is kept as a string, the form writeDictionariesJsonVersion produces and
        // getDictionariesJsonVersion parses; the seeded "-1" parses to -1.
        String value = preferences.getString("jsonVersion", null);

        if (value == null) {
            editor.putString("jsonVersion", "-1");
            Log.d(FreelangApplication.TAG, "Set default jsonVersion.");
        }

        editor.commit();
    }

    public static int getDictionariesJsonVersion() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String value = preferences.getString("jsonVersion", "-1");
        // parseInt throws NumberFormatException on non-numeric text; values from
        // writeDictionariesJsonVersion round-trip, e.g. version 3 is stored as "3" and read back
        // as 3.
        int valueInt = Integer.parseInt(value);

        return valueInt;
    }

    public static void writeUpdateAvability(boolean avablity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Editor editor = preferences.edit();

        editor.putBoolean("updateAvability", avablity);

        editor.commit();
    }

    public static boolean getUpdateAvability() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean avability = preferences.getBoolean("updateAvability", false);

        return avability;
    }

    public static void writeDictionariesJsonVersion(int version) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Editor editor = preferences.edit();

        editor.putString("jsonVersion", Integer.toString(version));

        editor.commit();
    }

    public void changeLang() {
        Configuration config = getBaseContext().getResources().getConfiguration();

        // Reads the stored language, "en" when none is set, and writes it back before applying it;
        // the locale becomes the process default and is set on a copy of the current
        // Configuration, which then replaces the resources' configuration so later lookups use it.
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "en");
        Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("language", lang);
        ed.commit();
        locale = toLocale(lang);
        Locale.setDefault(locale);
        Configuration conf = new Configuration(config);
        conf.locale = locale;
        getBaseContext().getResources().updateConfiguration(conf,
                getBaseContext().getResources().getDisplayMetrics());
    }


    /**
     * Same steps as changeLang() but stores the given code first, and updates the resources
     * reached through getApplicationContext() where the no-argument form uses getBaseContext().
     */
    public void changeLang(String lang) {
        Configuration config = getBaseContext().getResources().getConfiguration();

        Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("language", lang);
        ed.commit();
        locale = toLocale(lang);
        Locale.setDefault(locale);
        Configuration conf = new Configuration(config);
        conf.locale = locale;
        getApplicationContext().getResources().updateConfiguration(
                conf, getBaseContext().getResources().getDisplayMetrics());
    }

    /** A stored "fr_FR" is language "fr" with country "FR". */
    public static Locale toLocale(String lang) {
        // A code without an underscore, such as "en", splits into one part and gets an empty
        // country; parts after the second are ignored.
        String[] parts = lang.split("_");
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }

    public static String getLang(){
        // Returns whatever changeLang or setDefaultLanguage last stored; "en" applies only when
        // the key is absent.
        String lang = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("language", "en");
        return lang;
    }
}
