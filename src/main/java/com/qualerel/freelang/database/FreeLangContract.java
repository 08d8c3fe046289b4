/*
 * Gathers database table and column name constants in nested classes: DictionaryEntry for the
 * dictionary table and Words for word rows. Some Java names differ from their values, such as
 * COLUMN_OPOSITE_DICTIONARY_FILE_NAME holding reversed_file_name.
 */
package com.qualerel.freelang.database;

public class FreeLangContract {


	/**
	 * Most values match Dictionary's field names, but file_name, reversed_file_name and groupName
	 * do not, and audioCounter has no Dictionary field.
	 */
	public static final class DictionaryEntry {
		//Name Of Table
		public static final String TABLE_NAME = "dictionary";

		//Column
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_FILE_NAME = "file_name";
		public static final String COLUMN_OPOSITE_DICTIONARY_FILE_NAME = "reversed_file_name";
		public static final String COLUMN_SOURCE_LANGUAGE = "source";
		public static final String COLUMN_DESTINATION_LANGUAGE  = "destination";
		public static final String COLUMN_AUTHOR = "author";
		public static final String COLUMN_GROUP = "groupName";
		public static final String COLUMN_INSTALED = "instaled";
		public static final String COLUMN_ORIGIN = "origin";
		public static final String COLUMN_AUDIO_AVABILITY = "audioAvability";
		public static final String COLUMN_AUDIO_URL = "audioUrl";
		public static final String COLUMN_TOTAL_WORDS = "wordsCount";
		public static final String COLUMN_TOTAL_AUDIO = "audioCount";
		public static final String COLUMN_AUDIO_COUNTER = "audioCounter";
		public static final String COLUMN_CSV_ZIP_URI ="dictionaryUrl";
		public static final String COLUMN_AUDIO_SIZE = "audioSize";
		public static final String COLUMN_DICTIONARY_SIZE = "dictionarySize";
		public static final String COLUMN_VERSION = "version";
		
	} 

	/**
	 * Words defines no TABLE_NAME, unlike DictionaryEntry; its columns mirror the fields of Word,
	 * with snake_case values.
	 */
	public static final class Words {

		//Column
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_SOURCE_WORD = "source_word";
		public static final String COLUMN_DESTINATION_WORD = "destination_word";
		public static final String COLUMN_IS_IN_PRACTICE = "is_in_practice";

	}
}
