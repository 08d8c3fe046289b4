/*
 * Parses a dictionary-list JSON into Dictionary objects, either from a stored file or from a
 * bundled string. Both routes go through dictionariesOf, so a parse failure and a missing
 * "dictionaries" array alike give an empty list rather than null.
 */
package com.qualerel.freelang.utilities;

import com.qualerel.freelang.data.Dictionaries;
import com.qualerel.freelang.data.Dictionary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads a dictionary list ({"dictionaries":[...]}). An unreadable list gives an empty one.
 */
public class JacksonUtilities {

	public static ArrayList<Dictionary> getAllDictionariesFromFile(File jsonFile) {
		try {
			return dictionariesOf(new ObjectMapper().readValue(jsonFile, Dictionaries.class));
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	public static ArrayList<Dictionary> getAllDictionariesFromAsset(String json) {
		try {
			return dictionariesOf(new ObjectMapper().readValue(json, Dictionaries.class));
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	private static ArrayList<Dictionary> dictionariesOf(Dictionaries dictionaries) {
		// Callers can iterate the result without a null check.
		return dictionaries.dictionaries != null ? dictionaries.dictionaries : new ArrayList<Dictionary>();
	}
}
