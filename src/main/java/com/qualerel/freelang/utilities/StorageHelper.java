package com.qualerel.freelang.utilities;

import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;

import java.io.File;
import java.io.IOException;

/**
 * Files and folders of the app inside its external files folder:
 * dictionariesversion.json and dictionaries.json (the stored dictionary list), csv/ (downloaded
 * dictionary zips and their CSV files) and audio/&lt;source + destination&gt;/ (audio files).
 */
public class StorageHelper {

	public static final int FOLDER_CREATED_SUCCES = 1;
	private static final int FOLDER_NOT_CREATED = 0;

	private static final String VERSION_JSON = "dictionariesversion.json";
	private static final String DICTIONARIES_JSON = "dictionaries.json";
	private static final String CSV_FOLDER = "csv";
	private static final String AUDIO_FOLDER = "audio";

	private static File getRoot() {
		return FreelangApplication.getContext().getExternalFilesDir(null);
	}

	public static File createDictionaryVersionJsonFile() {
		return createFile(new File(getRoot(), VERSION_JSON));
	}

	/**
	 * Null when no version file has been stored.
	 */
	public static File getDictionaryVersionJsonFile() {
		return existingOrNull(new File(getRoot(), VERSION_JSON));
	}

	public static File createDictionaryJsonFile() {
		return createFile(new File(getRoot(), DICTIONARIES_JSON));
	}

	/**
	 * Null when no dictionary list has been stored.
	 */
	public static File getDictionaryJsonFile() {
		return existingOrNull(new File(getRoot(), DICTIONARIES_JSON));
	}

	public static File getDictionaryCSVFolder() {
		return new File(getRoot(), CSV_FOLDER);
	}

	public static File getDictionaryCSVFolderIfExist() {
		return existingOrNull(getDictionaryCSVFolder());
	}

	public static int createDictionariesCSVFolder() {
		return createFolder(getDictionaryCSVFolder());
	}

	public static File getDictionaryCSVFile(Dictionary dictionary) {
		return new File(getDictionaryCSVFolder(), dictionary.getFileName());
	}

	/**
	 * The reversed dictionary's own file name ("Reversed&lt;id&gt;.csv") in the CSV folder.
	 */
	public static File getReversedDictionaryCSVFile(Dictionary reversedDictionary) {
		return getDictionaryCSVFile(reversedDictionary);
	}

	/**
	 * Audio folder of a language pair; name is source + destination, e.g. "EnglishFrench".
	 */
	public static File getAudioZipDir(String name) {
		return new File(new File(getRoot(), AUDIO_FOLDER), name);
	}

	public static int createDictionaryAudioFolder(String name) {
		return createFolder(getAudioZipDir(name));
	}

	/**
	 * Renames a downloaded file to the same name with ".zip" appended.
	 */
	public static boolean renameFlg(File file) {
		return file.renameTo(new File(file.getAbsolutePath() + ".zip"));
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static boolean deleteDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDirectory(file);
			}
		}
		return directory.delete();
	}

	private static File createFile(File file) {
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	private static File existingOrNull(File file) {
		return file.exists() ? file : null;
	}

	private static int createFolder(File folder) {
		return folder.isDirectory() || folder.mkdirs() ? FOLDER_CREATED_SUCCES : FOLDER_NOT_CREATED;
	}
}
