/*
 * Keeps a local SQLite database with one dictionary table describing each dictionary and one word
 * table per installed dictionary. A single shared helper comes from getHelper, and most methods
 * reach the database through that static instance, so getHelper must run before them. Dictionary
 * rows are found by file_name or by source and destination language, and they carry install and
 * audio states as small integers. A word table is built by CreateWordTableDynamic and filled by
 * insertWordsFromCSV, and uninstallDictionary resets the row and drops that table. Word queries
 * turn rows into Word objects, page through them, search by source word and set each word's
 * is_in_practice flag, which the practice-list methods read.
 */
package com.qualerel.freelang.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.data.Word;
import com.qualerel.freelang.newlist.ActiveDictionaryFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Extends SQLiteOpenHelper, which opens or creates the database file on the first
 * getReadableDatabase or getWritableDatabase call and then calls onCreate or onUpgrade as needed.
 */
public class FreeLangDBHelper extends SQLiteOpenHelper {
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file to choose between
	 * onCreate for a new file and onUpgrade for an older one.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "freelang.db";
	/**
	 * Set once by getHelper; the instance methods below go through this field rather than this, so
	 * they need getHelper to have run first.
	 */
	private static FreeLangDBHelper instance = null; 
	
	public FreeLangDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two threads calling at once still get one helper. The application context is
	 * stored rather than the caller's, so the shared helper does not hold on to an Activity.
	 */
	public static synchronized FreeLangDBHelper getHelper(Context context)
	{
		if (instance == null)
			instance = new FreeLangDBHelper(context.getApplicationContext());
		
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, and makes only the dictionary table;
		// word tables come later, one per dictionary. These column names must match the copy in
		// deleteDictionaryTable and the names read in getDictionaryFromCursor.
		db.execSQL(
				"CREATE TABLE dictionary " +
				"(id TEXT NOT NULL," +
				"file_name TEXT NOT NULL, " +
				"reversed_file_name TEXT NOT NULL, " +
				"source TEXT NOT NULL, " +
				"destination TEXT NOT NULL, " +
				"author TEXT NOT NULL, " +
				"groupName TEXT NOT NULL, " +
				"instaled INTEGER NOT NULL, " +
				"origin INTEGER NOT NULL, " +
		        "audioAvability INTEGER NOT NULL, " +
				"audioUrl TEXT NOT NULL,  " +
				"wordsCount TEXT NOT NULL, " +
				"audioCount INTEGER NOT NULL, " +
				"dictionaryUrl TEXT NOT NULL, " +
				"version INTEGER NOT NULL, " +
				"audioSize TEXT NOT NULL, " +
				"dictionarySize TEXT NOT NULL" +
				");"
				);	
		}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	//Method for creating word tables of a dictionary
	public void CreateWordTableDynamic(String tableName){
	    // The table name is joined into the SQL text, not bound, so it must already be a usable
	    // identifier.
	    SQLiteDatabase dbs = instance.getWritableDatabase();
	    Log.d("ImeTabele", tableName);
	    // Dropping first means that calling this for a dictionary that already has a table
	    // discards its words and practice flags.
	    dbs.execSQL("DROP TABLE IF EXISTS " + tableName);
	    // insertWordsFromCSV inserts four values by position, so this column order and count must
	    // stay in step with that statement.
	    String query = "CREATE TABLE " + tableName + 
	            "(id TEXT PRIMARY KEY, " + 
	            "source_word TEXT, " +
	            "destination_word TEXT, " +
	            "is_in_practice INTEGER);";
	    dbs.execSQL(query);
	    // The index is named after the table with a fixed suffix; SQLite drops it together with
	    // the table, so the DROP above leaves no stale index behind.
	    dbs.execSQL("Create Index " + tableName + "_CreateIndexSource" + " ON " + tableName + "(source_word);");
	}
	
	public void deleteDictionaryTable(){
		// Every dictionary row is lost and the table is recreated empty, while word tables stay in
		// place; the schema below must be kept identical to onCreate's.
		SQLiteDatabase db = instance.getWritableDatabase();
	    db.execSQL("DROP TABLE IF EXISTS dictionary");
	    db.execSQL(
				"CREATE TABLE dictionary " +
				"(id TEXT NOT NULL," +
				"file_name TEXT NOT NULL, " +
				"reversed_file_name TEXT NOT NULL, " +
				"source TEXT NOT NULL, " +
				"destination TEXT NOT NULL, " +
				"author TEXT NOT NULL, " +
				"groupName TEXT NOT NULL, " +
				"instaled INTEGER NOT NULL, " +
				"origin INTEGER NOT NULL, " +
		        "audioAvability INTEGER NOT NULL, " +
				"audioUrl TEXT NOT NULL,  " +
				"wordsCount TEXT NOT NULL, " +
				"audioCount INTEGER NOT NULL, " +
				"dictionaryUrl TEXT NOT NULL, " +
				"version INTEGER NOT NULL, " +
				"audioSize TEXT NOT NULL, " +
				"dictionarySize TEXT NOT NULL" +
				");"
				);
	}
	
	//Method for inserting of dictionary in SQLite
	public boolean insertDictionary (Dictionary dictionary) {
	    // The schema has no primary key or unique constraint, so inserting the same dictionary
	    // twice gives two rows; the lookups below then keep either the first or the last matching
	    // row.
	    SQLiteDatabase db = instance.getWritableDatabase();
	    ContentValues contentValues = new ContentValues();
	    
	    contentValues.put("id", dictionary.getId());
	    contentValues.put("file_name", dictionary.getFileName());
	    contentValues.put("reversed_file_name", dictionary.getOpositeDictionaryFileName());
	    contentValues.put("source", dictionary.getSourceLanguage());
	    contentValues.put("destination", dictionary.getDestinationLanguage());
	    contentValues.put("author", dictionary.getAuthor());
	    contentValues.put("groupName", dictionary.getGroupName());
	    contentValues.put("instaled", dictionary.getInstaled());
	    contentValues.put("origin", dictionary.getOrigin());
	    contentValues.put("audioAvability", dictionary.getAudioAvability());
	    contentValues.put("audioUrl", dictionary.getAudioURL());
	    contentValues.put("wordsCount", dictionary.getTotalWords());
	    contentValues.put("audioCount", dictionary.getTotalAudio());
	    contentValues.put("dictionaryUrl", dictionary.getCsvURI());
	    contentValues.put("version", dictionary.getVersion());
	    contentValues.put("audioSize", dictionary.getAudioSize());
	    contentValues.put("dictionarySize", dictionary.getDictionarySize());
	    
    	// With a NOT NULL column given null, insert logs the error and returns -1 without
    	// throwing, and false is returned.
    	return db.insert("dictionary", null, contentValues) != -1;
	}

	//Method for getting all dictionaries from SQLite
	public ArrayList<Dictionary> getAllDictionaries(){
	    // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
	    // skipped and an empty list is returned. Rows of every origin are included.
	    ArrayList<Dictionary> dictionaries = new ArrayList<>();
	    SQLiteDatabase db = instance.getReadableDatabase();
	    
	    String q = "select * from dictionary";
	    Cursor res = db.rawQuery(q, null);
	    res.moveToFirst();

	    while(res.isAfterLast() == false){		   
	        Dictionary dictionary = getDictionaryFromCursor(res);
	    	dictionaries.add(dictionary);
	        res.moveToNext();
	    }
	    res.close();
	    return dictionaries;
	}
	
	//Method for getting all dictionaries id from SQLite
		public ArrayList<String> getAllDictionariesID(){
		    ArrayList<String> dictionaries = new ArrayList<>();
		    SQLiteDatabase db = instance.getReadableDatabase();
		    
		    String q = "select * from dictionary";
		    Cursor res = db.rawQuery(q, null);
		    res.moveToFirst();

		    while(res.isAfterLast() == false){		    
		      // Ids ending in REV are skipped, e.g. ABC is kept and ABCREV is not; the column is
		      // NOT NULL, so endsWith never sees null.
		      String dictionaryID = res.getString(res.getColumnIndex("id"));
		      if(!dictionaryID.endsWith("REV"))
		    	  dictionaries.add(dictionaryID);
		      res.moveToNext();
		    }
		    res.close();
		    return dictionaries;
		}
	
	//Method to check if dictionary is already installed
	public boolean isDictionaryInstaled(String dictionaryName){
	    boolean isInstaled = false;
	    SQLiteDatabase dbs = instance.getReadableDatabase();
		String query = "Select * FROM dictionary WHERE file_name = ?";
	    Cursor cursor = dbs.rawQuery(query, new String[] {String.valueOf(dictionaryName)});
	    // Only the first row with that file name is read; no row, or an instaled value other than
	    // 1, gives false.
	    if (cursor.moveToFirst()) {
	    	int instaled =  cursor.getInt(cursor.getColumnIndex("instaled"));
	    	if (instaled==1)
	    		isInstaled = true;
	    	else 
	    		isInstaled = false;
	    } 
	    cursor.close();
	    return isInstaled;
	}
	
	//Method used for updating of dictionaries install state
	public void updateDictionaryInstalled(String  dictionaryName, boolean state){
	    // true stores 1 and false stores 0. Every row with the file name is updated, and nothing
	    // happens if none matches.
	    int instaled = 0;
	    if(state) instaled = 1;
		String wheres = "file_name = ?";
	    SQLiteDatabase dbs = instance.getWritableDatabase();
		ContentValues newValues = new ContentValues();
	    newValues.put("instaled", instaled);
	    dbs.update("dictionary", newValues, wheres, new String[] {String.valueOf(dictionaryName)});
	}
	
	public void uninstallDictionary(Dictionary dictionary){
		int instaled = 0;
		int audioAvability = 0;
		
		SQLiteDatabase dbs = instance.getWritableDatabase();
		
		//UNINSTALL ORIGINAL DICTIONARY
		String query1 = "Select * FROM dictionary WHERE file_name = ?";
		Cursor res = dbs.rawQuery(query1, new String[] {String.valueOf(dictionary.getFileName())});
		if (res.moveToFirst()) {
			// 0, any other value, or a missing row leaves audioAvability at 0, while 1 and 2 both
			// become 1. 2 is what updateDictionaryAudioInstalled writes for installed audio, so an
			// uninstall folds it back to 1.
			int isAudio = res.getInt(res.getColumnIndex("audioAvability"));
			if(isAudio==0) audioAvability = 0;
			else if(isAudio==1) audioAvability = 1;	//THERE IS NO INSTALLED AUDIO TO UNINSTALL
			else if(isAudio==2) audioAvability = 1; //AUDIO IS INSTALLED BUT WILL BE UNINSTALLED
		}
		res.close();
		
		String wheres = "file_name = ?";
		ContentValues newValues = new ContentValues();
		newValues.put("instaled", instaled);
		newValues.put("audioAvability", audioAvability);
		// The row stays in the table with instaled 0, and only its word table is removed. IF
		// EXISTS keeps a second uninstall from failing at the drop.
		dbs.update("dictionary", newValues, wheres, new String[] {String.valueOf(dictionary.getFileName())});
		//DELETE TABLE FROM DB
		dbs.execSQL("DROP TABLE IF EXISTS " + dictionary.getTableName());
	}
	
	//Method to uninstall reversed dictionary
	public void uninstallReversedDictionary(Dictionary dictionary){
		// The reversed row must exist: with no match getReversedDictionary returns null, and
		// uninstallDictionary's first getFileName call on it throws NullPointerException.
		Dictionary reversedDictionary = getReversedDictionary(dictionary);
		uninstallDictionary(reversedDictionary);
	}
	
	//Method for getting the reversed dictionary of a dictionary from sqlite
	public Dictionary getReversedDictionary(Dictionary originDictionary){
	    Dictionary reversedDictionary = null;
	    SQLiteDatabase db = instance.getReadableDatabase();
	    String query = "select * from dictionary WHERE file_name=?;";
	    // Looks the reversed dictionary up by the file name the origin row points to. With several
	    // matching rows the loop keeps the last one read; with none, null is returned.
	    Cursor res = db.rawQuery(query, new String[] {originDictionary.getOpositeDictionaryFileName()});
	    if (res.moveToFirst()) {
	        do {
	        	reversedDictionary = getDictionaryFromCursor(res);                        
	        } while (res.moveToNext());
	    }
	    if (res != null && !res.isClosed())
	    {
	        res.close();
	    }
	    
	    return reversedDictionary;
	}
	
	//Method for getting old dictionary properties - lastUseDictionary
	public Dictionary getLastUsedDictionary(String dictionaryFileName){
	    Dictionary lastUseDictionary = null;
	    SQLiteDatabase db = instance.getReadableDatabase();
	    String query = "select * from dictionary WHERE file_name=?;";
	    // Same lookup as getReversedDictionary, but with the file name given directly; null when
	    // no row matches.
	    Cursor res = db.rawQuery(query, new String[] {dictionaryFileName});
	    if (res.moveToFirst()) {
	        do {
	            lastUseDictionary = getDictionaryFromCursor(res);
	        } while (res.moveToNext());
	    }
	    if (res != null && !res.isClosed())
	    {
	        res.close();
	    }
	    return lastUseDictionary;
	}
	
	//Method for getting names of all installed original dictionaries from sqlite
	public ArrayList<String> getAllInstallDictionary(){
	    ArrayList<String> installedDictionariesNames = new ArrayList<>();
	    SQLiteDatabase db = instance.getReadableDatabase();
	    // Only rows with both instaled and origin equal to 1 are listed.
	    String query = "select * from dictionary WHERE instaled=1 AND origin =1";
	    Cursor res = db.rawQuery(query, null);
	    if (res.moveToFirst()) {
	        do {
	        	//DICTIONARY   (SOURCE - DESTINATION)
	        	String s = res.getString(res.getColumnIndex("source")) + " - " + res.getString(res.getColumnIndex("destination")); 
	        	installedDictionariesNames.add(s);
	        
	        } while (res.moveToNext());
	    }
	    if (res != null && !res.isClosed())
	    {
	        res.close();
	    }
	    return installedDictionariesNames;
	}
	
	//Method for getting of dictionary which we choose by two languages (source and destination)
	public Dictionary getDictionaryFromSpiner(String sourceLanguage, String destinationLanguage){

	    SQLiteDatabase db = instance.getReadableDatabase();
	    Dictionary dict = new Dictionary();

	    // SQLite's LIKE ignores case for ASCII letters and treats % and _ in the arguments as
	    // wildcards, so "english" also matches "English".
	    Cursor res = db.query(
	            "dictionary",
	            new String[]{"id", "file_name", "reversed_file_name", "reversed_file_name", "source", 
	                "destination", "instaled", "author", "groupName", "origin",
	                "audioAvability", "audioUrl", "wordsCount", "audioCount", 
	                "dictionaryUrl", "version", "audioSize", "dictionarySize"},
	                "source LIKE ? AND destination LIKE ?",
	                new String[]{sourceLanguage, destinationLanguage}, null, null, null, null
	    );

	    // With no match the blank Dictionary made above is returned, not null; with several
	    // matches the last one read wins.
	    if (res.moveToFirst()) {
	        do {
	            dict = getDictionaryFromCursor(res);                
	        } while (res.moveToNext());
	    }
	    if (res != null && !res.isClosed())
	    {
	        res.close();
	    } 
	    return dict;
	}
	
	//Method for getting dictionary by two languages (source and destination) 
	public Dictionary getDictionaryInstaled(String sourceLanguage, String destinationLanguage){
		
	    SQLiteDatabase db = instance.getReadableDatabase();
	    Dictionary dict = new Dictionary();
	    
	    // Selection is on the two languages alone, as in getDictionaryFromSpiner; instaled is read
	    // into the result, not used as a filter.
	    Cursor res = db.query(
	            "dictionary",
	            new String[]{"id", "file_name", "reversed_file_name", "reversed_file_name", "source", "destination", "instaled" , "author", "groupName", "origin",
	                "audioAvability", "audioUrl", "wordsCount", "audioCount", "dictionaryUrl", "version", "audioSize", "dictionarySize"},
	                "source LIKE ? AND destination LIKE ?",
	                new String[]{sourceLanguage, destinationLanguage}, null, null, null, null);
	    
	    if (res.moveToFirst()) {
	        do {
	            dict = getDictionaryFromCursor(res);                        
	        } while (res.moveToNext());
	    }
	    if (res != null && !res.isClosed())
	    {
	        res.close();
	    } 
	    return dict;
	}
	
	//Method for getting all group that exist in sqlite
	public List<String> getDictionarieGoups(){
	    List<String> groups = new ArrayList<>();
	    SQLiteDatabase db = instance.getReadableDatabase();
	    String q = "origin=1";
	    // The distinct flag together with grouping by groupName yields each group once: origin-1
	    // rows in groups A, A and B give [A, B].
	    Cursor res = db.query(true, "dictionary", new String[] {"groupName"}, q, null, "groupName", null, null, null);
	    
	    res.moveToFirst();
	    while(res.isAfterLast() == false){
	        String groupName = res.getString(res.getColumnIndex("groupName"));
	        groups.add(groupName);
	        res.moveToNext();
	    }
	    res.close();
	    return groups;
	}
	
	//Method for getting list of all dictionaries that belongs to same group 
	public List<Dictionary> getAllDictionaryFormGroup(String groupName){
	    List<Dictionary> groups = new ArrayList<>();
	    SQLiteDatabase db = instance.getReadableDatabase();
	    // groupName must match exactly, since = is used here rather than LIKE, and only origin-1
	    // rows are returned.
	    String query = "select * from dictionary WHERE groupName=? AND origin =1";
	    Cursor res = db.rawQuery(query, new String[] {groupName});
	    if (res.moveToFirst()) {
	        do {
	        	Dictionary dict = getDictionaryFromCursor(res);
	        	groups.add(dict);
	        } while (res.moveToNext());
	    }
	    if (res != null && !res.isClosed())
	    {
	        res.close();
	    }
	    return groups;
	}
	
	//Method for checking if audio is available for this dictionary
	public boolean isAudioSourceAvailable(String sourceLanguage, String destinationLanguage){
	    boolean isAvailable = false;
	    SQLiteDatabase db = instance.getReadableDatabase();
	    Cursor res = db.query(
	            "dictionary",
	            new String[]{"audioAvability"},
	            "source LIKE ? AND destination LIKE ?",
	            new String[]{sourceLanguage, destinationLanguage}, null, null, null, null
	           ); 
	    if (res.moveToFirst()) {
	    	// Any nonzero value counts as available, so both 1 and 2 give true. Only the first
	    	// matching row is read, and no match gives false.
	    	int isAudio = res.getInt(res.getColumnIndex("audioAvability"));
	    	if(isAudio==0) isAvailable = false;
	    	else isAvailable = true; 
	    } else {
	    	isAvailable = false;
	    }
	    res.close();
	    return isAvailable;
	}
	
	//Method used for updating of audio install state
	public void updateDictionaryAudioInstalled(String  dictionaryName, boolean state){
	    // false writes 1 and true writes 2, never 0, so isAudioSourceAvailable keeps answering
	    // true after either call.
	    int instaled = 1;
	    if(state) instaled = 2;
	    String wheres = "file_name = ?";
	    SQLiteDatabase dbs = instance.getWritableDatabase();
	    ContentValues newValues = new ContentValues();
	    newValues.put("audioAvability", instaled);
	    dbs.update("dictionary", newValues, wheres, new String[] {String.valueOf(dictionaryName)});
	}
	
	/**
	 * Looks the table up in sqlite_master, so a table dropped since an earlier query answers false.
	 */
	public boolean checkIfTableExist(String tableName){
	    boolean exist = false;
	    SQLiteDatabase dbs;
	    try{
	        dbs = instance.getWritableDatabase();
	        // collate nocase compares the name without regard to ASCII case, so "Words" finds a
	        // table named "words".
	        Cursor cur = dbs.rawQuery("select name from sqlite_master where type = 'table' and name = ? collate nocase", new String[] {tableName});
	        exist = cur.moveToFirst();
	        cur.close();
	    }
	    catch (SQLiteException ex){
	        
	    }
	    // Any SQLiteException thrown while opening or querying is caught and leaves exist false.
	    return exist;
	}
	
	//Method for inserting all words from CSV to SQLite in transaction 
	public void insertWordsFromCSV(String tableName, ArrayList<Word> words){
	    SQLiteDatabase dbs = instance.getWritableDatabase();
	    // The four positional placeholders must match the column order CreateWordTableDynamic
	    // creates.
	    String sql = "INSERT INTO " + tableName + " VALUES (?,?,?,?);";
	    SQLiteStatement statement = dbs.compileStatement(sql);
	    // One transaction around the whole loop makes the batch all or nothing. If any execute
	    // throws, setTransactionSuccessful is skipped and endTransaction rolls back every row. It
	    // also saves a separate commit for each row.
	    dbs.beginTransaction();

	    Log.d("TRANSAKCIJA", "Poceo");       
	    try {
	    for (int i = 0; i < words.size(); i++ ) {
	        statement.clearBindings();
	        // The id is the word's position in the list, from 0 to size minus 1, so ids are unique
	        // within one batch. The TEXT column stores them as text, so 0 becomes "0".
	        statement.bindLong(1, i);
	        // bindString throws IllegalArgumentException for a null word, which rolls back the
	        // whole batch through the finally block.
	        statement.bindString(2, words.get(i).getSourceWord());
	        statement.bindString(3, words.get(i).getDestinationWord());
	        statement.bindLong(4, words.get(i).getIsInPractice());
	        statement.execute();
	    }
	    dbs.setTransactionSuccessful();
	    } finally {
	    dbs.endTransaction();
	    // Closed after the transaction has ended, on both success and failure.
	    statement.close();
	    }
	    
	    Log.d("TRANSAKCIJA", "Kraj");
	}
	
	/**
	 * Loads the whole table into memory. getInt reads the text id back as a number, so "12"
	 * becomes 12.
	 */
	public ArrayList<Word> getAllWords(String tableName){
	    Log.d("BAZA", "Read words from table");
	    ArrayList<Word> words = new ArrayList<>();
	    
	    SQLiteDatabase db = instance.getReadableDatabase();
	    String query = "select * from " + tableName;
	    
	    Cursor res = db.rawQuery(query, null);
	    res.moveToFirst();
	    
	    while(res.isAfterLast() == false){
            Word word = new Word(
                    res.getInt(res.getColumnIndex("id")),
                    res.getString(res.getColumnIndex("source_word")),
                    res.getString(res.getColumnIndex("destination_word")),
                    res.getInt(res.getColumnIndex("is_in_practice")) 
                    );
            words.add(word);
	        res.moveToNext();
	    }
	    
	    res.close();
	    Log.d("BAZA", "End reading words from table");
	    return words;
	}
	
	public ArrayList<Word> getFirstThousand(String tableName){
	    ArrayList<Word> words = new ArrayList<>();
	    // Only this reader passes the name through unescapeString; the other word readers join
	    // tableName into the SQL as given.
	    String unescapedTableName = unescapeString(tableName);
	    SQLiteDatabase db = instance.getReadableDatabase();
	    // The row cap is whatever ActiveDictionaryFragment.wordCounter holds when the query string
	    // is built.
	    String query = "select * from " + unescapedTableName + " limit " + ActiveDictionaryFragment.wordCounter;
	 
	    Cursor res = db.rawQuery(query, null);
	    res.moveToFirst();
	    
	    while(res.isAfterLast() == false){
	        Word word = new Word(
	                res.getInt(res.getColumnIndex("id")),
	                res.getString(res.getColumnIndex("source_word")),
	                res.getString(res.getColumnIndex("destination_word")),
	                res.getInt(res.getColumnIndex("is_in_practice")) 
	                );
	        words.add(word);
	        res.moveToNext();
	    }
	    
	    res.close();
	    return words;
	}
	
	public ArrayList<Word> getAllWordsLike(String tableName, String wordq){
	    ArrayList<Word> words = new ArrayList<>();
	    Cursor res;
	    SQLiteDatabase db = instance.getReadableDatabase();

	    // A leading star switches to a contains search, so "*ab" becomes %ab% and matches "cab".
	    // Plain "ab" becomes ab%, a prefix search. A lone "*" has length 1, so it takes the prefix
	    // branch as *% and matches words that start with a star.
	    if(wordq.startsWith("*") && wordq.length() > 1){  
	         String searchText = wordq.substring(1);
	         String[] columns = {"id","source_word","destination_word","is_in_practice"};        
	         String[] selectionArgs = {"%" + searchText + "%"};
	         res = db.query(
	                 tableName,
	                 columns,
	                 "source_word LIKE ?",
	                 selectionArgs,
	                 null,
	                 null,
	                 null
	         );
	    }    
	    else{
	        String[] columns = {"id","source_word","destination_word","is_in_practice"};   
	        String[] selectionArgs = {wordq + "%"};
	        res = db.query(
	                tableName,
	                columns,
	                "source_word LIKE ?", 
	                selectionArgs,
	                null,
	                null,
	                null
	        );
	    }

	    res.moveToFirst();
	    
	    while(res.isAfterLast() == false){
	        Word word = new Word(
	                res.getInt(res.getColumnIndex("id")),
	                res.getString(res.getColumnIndex("source_word")),
	                res.getString(res.getColumnIndex("destination_word")),
	                res.getInt(res.getColumnIndex("is_in_practice")) 
	                );
	        words.add(word);
	        res.moveToNext();
	    }
	    
	    res.close();
	    return words;
	}

	/**
	 * The page size is ActiveDictionaryFragment.wordOffset, and the first from rows are skipped.
	 * With from 100 and a page of 50, up to the 101st through 150th rows are returned, in the
	 * order SQLite yields them; once from passes the end, the list is empty.
	 */
	public ArrayList<Word> LoadMore(String tableName, int from){
	    ArrayList<Word> words = new ArrayList<>();
	    SQLiteDatabase db = instance.getReadableDatabase();
	    String query = "select * from " + tableName + " limit " + ActiveDictionaryFragment.wordOffset + " offset " + Integer.toString(from);
	    Cursor res = db.rawQuery(query, null);
	    res.moveToFirst();
	    
	    while(res.isAfterLast() == false){
	        Word word = new Word(
	                res.getInt(res.getColumnIndex("id")),
	                res.getString(res.getColumnIndex("source_word")),
	                res.getString(res.getColumnIndex("destination_word")),
	                res.getInt(res.getColumnIndex("is_in_practice")) 
	                );
	        words.add(word);
	        res.moveToNext();
	     }
	    
	    res.close();
	    return words;
	}
	
	public void updatePractice(String tableName, int id, int state){
	    // Uses this object's database rather than the static instance.
	    SQLiteDatabase dbs = getWritableDatabase();
	    ContentValues data = new ContentValues();
	    data.put("is_in_practice", state);
	    // The id is joined into the where clause as an integer literal. SQLite converts it to text
	    // to compare with the TEXT id column, so 7 matches "7", and a missing id updates nothing.
	    dbs.update(tableName, data, "id=" + id, null);
	}

	public boolean isWordInPracticeList(String tableName, int id){
	    SQLiteDatabase dbs = instance.getWritableDatabase();
	    String query = "select is_in_practice from " + tableName + " WHERE id=?;";
	    Cursor cursor = dbs.rawQuery(query, new String[] {Integer.toString(id)});
	    boolean isInPractice = false;
	    if (cursor.moveToFirst()) {
	        // Only the value 1 counts as in practice; a missing id gives false.
	        isInPractice = cursor.getInt(cursor.getColumnIndex("is_in_practice")) == 1;
	        cursor.close();
	    } else{
	        cursor.close();
	    }
	    return isInPractice;
	}

	public ArrayList<Word> getPracticeList(Dictionary dictionary){
	    ArrayList<Word> practiceList = new ArrayList<>();
	    SQLiteDatabase db = instance.getReadableDatabase();
	    
	    // Only words whose flag is exactly 1 are returned.
	    String query = "select * from " + dictionary.getTableName() + " WHERE is_in_practice=1;";
	    
	    Cursor res = db.rawQuery(query, null);
	    res.moveToFirst();
	    
	    while(res.isAfterLast() == false){
	        Word word = new Word(
	                res.getInt(res.getColumnIndex("id")),
	                res.getString(res.getColumnIndex("source_word")),
	                res.getString(res.getColumnIndex("destination_word")),
	                res.getInt(res.getColumnIndex("is_in_practice")) 
	                );
	        practiceList.add(word);
	        res.moveToNext();
	    }
	    res.close();
	    return practiceList;
	}
	
	public int getNumberOfWordsInPracticeList(Dictionary dictionary){
	    SQLiteDatabase db = instance.getReadableDatabase();
	    String q = "select * from " + dictionary.getTableName() + " WHERE is_in_practice=1;";
	    Cursor res = db.rawQuery(q, null);

	    // getCount gives the number of matching rows without building any Word objects.
	    int count = res.getCount();
	    res.close();
	    return count;
	}

	/**
	 * Only rows with is_in_practice 0 are candidates. Each pass lowers number; a pick fails only
	 * when no candidate is left, so at most that many words are added.
	 */
	public void addWordRandomlyInPractice(Dictionary dictionary, int number){

	    // All candidate ids are collected and the cursor is closed before any update runs.
	    ArrayList<Integer> listOfWords = new ArrayList<>();
	    SQLiteDatabase db = instance.getWritableDatabase();
	    String query = "select * from " + dictionary.getTableName() + " WHERE is_in_practice=0;";
	    Cursor res = db.rawQuery(query, null);
	    res.moveToFirst();
	    
	    while(res.isAfterLast() == false){
            int id = res.getInt(res.getColumnIndex("id"));
            listOfWords.add(id);
	        res.moveToNext();
	    }
	    res.close();
	    
	    Random generator = new Random();
	    int min = 0;
	    // With no candidates, max is -1.
	    int max = listOfWords.size()-1;
	    int randomNumber;

	    // Picks random words not yet in practice; failed picks are skipped
	    while(number>0){
	        // With min 0 and max 3, range is 4, and nextInt(4) gives a position from 0 to 3.
	        int range = max - min + 1;
	        // Once the list is empty the range is 0, and nextInt throws IllegalArgumentException,
	        // which the catch swallows. Two candidates and number 5 therefore mark two words and
	        // end after five passes.
	        try {
	            randomNumber = generator.nextInt(range) + min;
	            int id = listOfWords.get(randomNumber);
	            updatePractice(dictionary.getTableName(), id, 1);
	            // Removing the picked position keeps a word from being chosen twice: from
	            // candidates [3, 8, 9], position 1 marks word 8 and leaves [3, 9] with max 1. Each
	            // mark is its own update, not part of a transaction.
	            listOfWords.remove(randomNumber);
		        max = listOfWords.size()-1;
	        } catch (Exception e) {
	        }
	        
	        // The counter drops on every pass, hit or miss, so the loop runs exactly number times.
	        number--;
	    }
	}
	
	/**
	 * Returns the row count as a string, e.g. 250 rows give "250".
	 */
	public String getTotalWordsInDB (Dictionary dictionary){
	    String tableName = dictionary.getTableName();
	    SQLiteDatabase db = instance.getReadableDatabase();
	    String query = "select * from " + tableName;
	    Cursor res = db.rawQuery(query, null);
	    int counter = res.getCount();
	    res.close();
	    return Integer.toString(counter);
	}

	/**
	 * The cursor must sit on a row that has every one of these columns, because getColumnIndex
	 * gives -1 for a missing name and the getter then throws. Five of the columns are read as ints
	 * and the rest as strings, in the Dictionary constructor's argument order.
	 */
	private Dictionary getDictionaryFromCursor(Cursor res){
	    return new Dictionary(
	                res.getString(res.getColumnIndex("id")),
	                res.getString(res.getColumnIndex("file_name")), 
	                res.getString(res.getColumnIndex("reversed_file_name")),
	                res.getString(res.getColumnIndex("source")), 
	                res.getString(res.getColumnIndex("destination")),
	                res.getString(res.getColumnIndex("author")), 
	                res.getString(res.getColumnIndex("groupName")),
	                res.getInt(res.getColumnIndex("instaled")), 
	                res.getInt(res.getColumnIndex("origin")),
	                res.getInt(res.getColumnIndex("audioAvability")), 
	                res.getString(res.getColumnIndex("audioUrl")),
	                res.getString(res.getColumnIndex("wordsCount")), 
	                res.getInt(res.getColumnIndex("audioCount")),
	                res.getString(res.getColumnIndex("dictionaryUrl")),
	                res.getInt(res.getColumnIndex("version")), 
	                res.getString(res.getColumnIndex("audioSize")),
	                res.getString(res.getColumnIndex("dictionarySize"))
	                );
	}
	
	// Strips quotes, parentheses, spaces, dots and hyphens from a table name
	public String unescapeString(String string) {
	   
	    if (string == null)
	        return null;

	    // "my-dict (v1.0)" becomes "mydictv10", and null in gives null out.
	    return string
	                .replaceAll("'","")
	                .replaceAll("[()]", "")
	                .replace(" ", "")
	                .replace(".", "")
	                .replaceAll("-","");
	}
}
