package com.qualerel.freelang.utilities;

import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.data.Word;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the dictionary CSV files of the server's zips. Each file is UTF-8 text with one word per
 * line: the source word, a semicolon, then the translation, e.g. "house;maison, demeure". The
 * translation may hold several comma-separated meanings. Blank lines and lines without a
 * semicolon are skipped.
 */
public class CSVWorker {

	private static final String SEPARATOR = ";";

	public static ArrayList<Word> parseCSV(File csvFile, Dictionary dictionary) throws IOException {
		ArrayList<Word> words = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(csvFile), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int separator = line.indexOf(SEPARATOR);
				if (separator < 0) {
					continue;
				}
				String source = line.substring(0, separator).replace("\uFEFF", "").trim();
				String destination = line.substring(separator + 1).trim();
				words.add(new Word(words.size(), source, destination, 0));
			}
		} finally {
			reader.close();
		}
		return words;
	}
}
