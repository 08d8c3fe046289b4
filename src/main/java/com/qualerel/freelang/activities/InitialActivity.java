/*
 * Shows a full-screen splash, applies the stored app language, then runs the startup work on a
 * background thread. That work compares the dictionary version published online with the local
 * one, which comes from a saved JSON file or, when none exists, from a bundled asset. When the
 * server is newer, it saves the new version file and stores an update flag. If a dictionary list
 * was downloaded before and the flag is set, it fetches the list again, saves it, and inserts any
 * dictionaries missing from the database, each together with a reversed copy. Afterwards a delayed
 * task opens StartActivity or DictionaryActivity with the last used dictionary, then finishes this
 * screen; the lazily created dbHelper is shared by every method that touches the database.
 */
package com.qualerel.freelang.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.qualerel.freelang.R;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionaries;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.data.DictionaryVersion;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.utilities.ConfigFreelang;
import com.qualerel.freelang.utilities.InternetUtility;
import com.qualerel.freelang.utilities.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class InitialActivity extends Activity {
	/**
	 * Delay in milliseconds, counted from onPostExecute, so the splash lasts as long as the
	 * background check plus 1.5 seconds.
	 */
	private static int SPLASH_TIME_OUT = 1500;
	
	// Database helper class that has access to the application database
	FreeLangDBHelper dbHelper = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting a particular window feature
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws, so
		// this order cannot change.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Add a flag is used to set this as full-screen without a title bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_initial);
		// Runs after the first setContentView and inflates the layout again, so the splash ends up
		// showing the strings of the stored language.
		changeAppLanguage();
		
		// Check for updates, then start the next activity and finish
		new CheckForUpdateAndStartNextIntent().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start, menu);
		return super.onCreateOptionsMenu(menu);
	}	
	
	// Used in onCreate() method when the app starts
    private void changeAppLanguage(){
        String language = FreelangApplication.getLang();
                if(language.equals("en") || language.equals("fr_FR") || language.equals("es")){
                }
                ((FreelangApplication) getApplicationContext()).changeLang(language);
                ((FreelangApplication) FreelangApplication.getContext()).changeLang();
                Locale locale = FreelangApplication.toLocale(language);
                // Both the default Locale and the application resources are updated, so views
                // inflated from now on, here and in later activities, resolve strings for this
                // language.
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getApplicationContext().getResources().updateConfiguration(config, null);
                setContentView(R.layout.activity_initial);
    }
    
    
    /**
     * Returns a result the post-execute step does not use; navigation happens in every case,
     * including offline or failed downloads.
     */
    private class CheckForUpdateAndStartNextIntent extends AsyncTask<Void, Void, Boolean>{
    	@Override
    	protected void onPreExecute(){ 
    		
    	}
    	
    	@Override
    	protected Boolean doInBackground(Void... voids){ 
    		// Stays false when offline, when the download or parse fails, when the server is not
    		// newer, or when writing the version file fails.
    		boolean updateAvability = false;
    		
    		Log.d("installUpdate", "FunctionName: GetDictionaryVersionFromNet InitialActivity");
    		// When offline, the version check and the list update below are both skipped.
    		if(InternetUtility.isNetworkAvailable(getBaseContext())){
    			Log.d("installUpdate", "FunctionName: GetDictionaryVersionFromNet Internet OK");
    			DictionaryVersion dictionaryVersion = null;
    			
    			// Sentinels: -1 here when the download or parse fails, -2 from
    			// getDictionaryVersion when no local version can be read. A failed download is
    			// never taken as an update, even when both fail and -1 > -2.
    			int serverVersion = -1;
    			// Any exception here leaves dictionaryVersion null; it is only printed, and
    			// serverVersion keeps its sentinel.
    			try {
    				dictionaryVersion = new ObjectMapper().readValue(new URL(ConfigFreelang.url("https://www.dictsite.example/download/android/version.json")).openStream(), DictionaryVersion.class);
    			} catch (JsonParseException e1) {
    				e1.printStackTrace();
    			} catch (JsonMappingException e1) {
    				e1.printStackTrace();
    			} catch (MalformedURLException e1) {
    				e1.printStackTrace();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    			}
    			
    			if(dictionaryVersion != null){
    				serverVersion = dictionaryVersion.version;
    			}
    			
    			int currentVersion = getDictionaryVersion();
    			
    			Log.d("installUpdate", "FunctionName: GetDictionaryVersionFromNet serverVersion:" + Integer.toString(serverVersion));
    			Log.d("installUpdate", "FunctionName: GetDictionaryVersionFromNet currentVersion:" + Integer.toString(currentVersion));
    			
    			// Example: server 5 and local 4 flags an update; server 4 and local 4 does not; an
    			// unreadable local version gives -2, so any downloaded version of -1 or more
    			// counts as newer.
    			if(dictionaryVersion != null && serverVersion > currentVersion){
    				StorageHelper.createDictionaryVersionJsonFile();
    				File dictionaryVersionFile = StorageHelper.createDictionaryVersionJsonFile();
    				
    				// The stored version is written before the file, so it is kept even when the
    				// file write below fails and no update is flagged.
    				FreelangApplication.writeDictionariesJsonVersion(serverVersion);
    				
    				ObjectMapper mapper = new ObjectMapper(); 
    				try {
    					// Saving the server version locally means the next start compares against
    					// it instead of the bundled asset.
    					mapper.defaultPrettyPrintingWriter().writeValue(dictionaryVersionFile, dictionaryVersion);
    					updateAvability = true;
    				} catch (JsonGenerationException e) {
    					e.printStackTrace();
    				} catch (JsonMappingException e) {
    					e.printStackTrace();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    					
    				
    			}	
    			
    		}
    		
    		/* Updating list */
    		if(updateAvability){
    			// The flag is written on every run, so a true left by an earlier start is cleared
    			// when this run finds no update or is offline.
    			FreelangApplication.writeUpdateAvability(true);
    		}
    		else{
    			FreelangApplication.writeUpdateAvability(false);
    		}
    		
    		// Only refreshes a list that was downloaded before; when no list exists yet, nothing
    		// is downloaded here.
    		if(FreelangApplication.isDictinaryListDownloaded()){
    			Log.d("UPDATE", "List is downloaded check.");
        		
        		if(FreelangApplication.getUpdateAvability()){
        			Log.d("UPDATE", "Update available.");
        			// Runs on the background thread, which keeps its network and database work off
        			// the UI.
        			updateDictionaryListOnline();
        		}
        		
        	}
    		
    		// Always true; failures are only logged along the way.
    		return true;
    	}
    	
    	@Override
		protected void onPostExecute(Boolean success){ 
			// The Handler is created in onPostExecute, on the UI thread, so its Runnable can start
			// activities after the delay.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() { 
					// Back during the splash finished this screen; nothing opens then.
					if (isFinishing())
						return;
					
					Intent nextIntent = null;
					
					String lastUsedDictionary = FreelangApplication.getLastUsedDictionary();
					// The value "empty" is the marker for no dictionary used yet, which sends the
					// user to the Start screen.
					if (lastUsedDictionary.equals("empty")) {
						// Starting application on the StartActivity, so it continues with the Start screen
						nextIntent = new Intent(InitialActivity.this, StartActivity.class);
					} else {
						if (dbHelper == null) dbHelper = FreeLangDBHelper.getHelper(getBaseContext());
						Dictionary dictionary = dbHelper.getLastUsedDictionary( lastUsedDictionary );
						// A dictionary row can exist while its word table does not; in that case
						// the app falls back to StartActivity.
						boolean tableExist = dbHelper.checkIfTableExist(dictionary.getTableName());
						// If the table exists start DictionaryActivity, otherwise StartActivity
						if (tableExist) {
							Log.d("InitialActivity", "Tabela postoji: " + Boolean.toString(tableExist) );
							// Starting application on the DictionaryActivity, so it continues with the Action screen (Edit, Learn...)
							String str_dictionary = "";
							ObjectMapper mapper = new ObjectMapper();
							try {
								// If serialization fails, str_dictionary stays empty and the last
								// used dictionary is not saved again, yet DictionaryActivity still
								// starts with that empty extra.
								str_dictionary = mapper.writeValueAsString(dictionary);
								FreelangApplication.saveLastUsedDictionary(dictionary.getFileName());
							} catch (JsonGenerationException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							nextIntent = new Intent(InitialActivity.this, DictionaryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("Dictionary", str_dictionary);
							nextIntent.putExtras(bundle);
						} else {
							Log.d("InitialActivity", "Tabela ne postoji !!!: " + Boolean.toString(tableExist) );
							nextIntent = new Intent(InitialActivity.this, StartActivity.class);
						}
					}
					
					// finish() follows so that Back from the next screen does not return to the
					// splash.
					startActivity(nextIntent);
					
					finish();
				}
			
			}, SPLASH_TIME_OUT);
		}
    }

    
    
    /**
     * Performs the same version check as the startup task, but hands the result to onPostExecute,
     * which stores the flag on the UI thread; it never touches the dictionary list.
     */
    private class GetDictionaryVersionFromNet extends AsyncTask<Void, Void, Boolean>{
    	@Override
    	protected void onPreExecute(){ 
    		
    	}
    	
    	@Override
    	protected Boolean doInBackground(Void... voids){ 
    		boolean updateAvability = false;
    		
    		Log.d("installUpdate", "FunctionName: GetDictionaryVersionFromNet InitialActivity");
    		if(InternetUtility.isNetworkAvailable(getBaseContext())){
    			Log.d("installUpdate", "FunctionName: GetDictionaryVersionFromNet Internet OK");
    			DictionaryVersion dictionaryVersion = null;
    			
    			int serverVersion = -1;
    			try {
    				dictionaryVersion = new ObjectMapper().readValue(new URL(ConfigFreelang.url("https://www.dictsite.example/download/android/version.json")).openStream(), DictionaryVersion.class);
    			} catch (JsonParseException e1) {
    				e1.printStackTrace();
    			} catch (JsonMappingException e1) {
    				e1.printStackTrace();
    			} catch (MalformedURLException e1) {
    				e1.printStackTrace();
    			} catch (IOException e1) {
    				e1.printStackTrace();
    			}
    			
    			if(dictionaryVersion != null){
    				serverVersion = dictionaryVersion.version;
    			}
    			
    			int currentVersion = getDictionaryVersion();
    			
    			Log.d("installUpdate", "FunctionName: GetDictionaryVersionFromNet serverVersion:" + Integer.toString(serverVersion));
    			Log.d("installUpdate", "FunctionName: GetDictionaryVersionFromNet currentVersion:" + Integer.toString(currentVersion));
    			
    			if(dictionaryVersion != null && serverVersion > currentVersion){
    				StorageHelper.createDictionaryVersionJsonFile();
    				File dictionaryVersionFile = StorageHelper.createDictionaryVersionJsonFile();
    				
    				FreelangApplication.writeDictionariesJsonVersion(serverVersion);
    				
    				ObjectMapper mapper = new ObjectMapper(); 
    				try {
    					mapper.defaultPrettyPrintingWriter().writeValue(dictionaryVersionFile, dictionaryVersion);
    					updateAvability = true;
    				} catch (JsonGenerationException e) {
    					e.printStackTrace();
    				} catch (JsonMappingException e) {
    					e.printStackTrace();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    					
    				
    			}	
    			
    		}
    		
    		return updateAvability;
    	}
    	
    	@Override
		protected void onPostExecute(Boolean result){ 
			// The flag is written in both branches, so a previous true is replaced by false when
			// no update is found.
			if(result){
				Log.d("installUpdate", "FunctionName: GetDictionaryVersionFromNet InitAct update TRUE");
				FreelangApplication.writeUpdateAvability(true);
			}
			else{
				Log.d("installUpdate", "FunctionName: GetDictionaryVersionFromNet InitAct update FALSE");
				FreelangApplication.writeUpdateAvability(false);
			}
		}
    }
    
    /* Checks online whether updates are available for the dictionaries */
    private void checkUpdateAvailable(){ 
		
			// The task starts only with network available; the task checks the network again
			// itself.
			if(InternetUtility.isNetworkAvailable(getBaseContext())){
				new GetDictionaryVersionFromNet().execute();
			}
	}
	
    
    /**
     * Prefers the saved version file and falls back to the bundled asset when StorageHelper
     * returns no file; returns -2 when neither can be parsed, which is below the -1 used for
     * failed downloads.
     */
    private int getDictionaryVersion(){
    	DictionaryVersion dictionaryVersion = null;
		File jsonFile = StorageHelper.getDictionaryVersionJsonFile();
		
		if(jsonFile == null){
			try {
				dictionaryVersion = new ObjectMapper().readValue(loadDictionaryVersionFromAsset(), DictionaryVersion.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			try {
				dictionaryVersion = new ObjectMapper().readValue(jsonFile, DictionaryVersion.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
    	
		int dictVer = -2;
		
		if(dictionaryVersion != null){
			dictVer = dictionaryVersion.version;
		}
		
		return dictVer;
    }
    
    /**
     * Reads the bundled version asset as UTF-8 text; returns null if opening or reading it throws.
     */
    private String loadDictionaryVersionFromAsset() {
        String json = null;
        try {

            InputStream is = getAssets().open("dictionariesversion.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
    	
    /**
     * Downloads the dictionary list, saves it to storage, then adds its entries to the database; a
     * failed download leaves both storage and database untouched.
     */
    private void updateDictionaryListOnline(){
    	// 0. Read json
    	Dictionaries dictionaries = null;
    	try {
			dictionaries = new ObjectMapper().readValue(new URL(ConfigFreelang.url("https://www.dictsite.example/download/android/dictionaries.json")).openStream(), Dictionaries.class);
		} catch (JsonParseException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    	
		// 1. Save json to storage
    	if(dictionaries != null){
    		StorageHelper.createDictionaryJsonFile();
    		File jsonFile = StorageHelper.createDictionaryJsonFile();
    		ObjectMapper mapper = new ObjectMapper(); 
    		try {
    			// A failed write is only logged; the database step below still runs.
    			mapper.defaultPrettyPrintingWriter().writeValue(jsonFile, dictionaries);
    		} catch (JsonGenerationException e1) {
    			e1.printStackTrace();
    		} catch (JsonMappingException e1) {
    			e1.printStackTrace();
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
    	
    		// 2. Populate database
    		// If dictionaries is not already downloaded, it's not necessary to make replace
    		if(!FreelangApplication.isDictinaryListDownloaded()){
    			// INSERT
				for(int position = 0; position < dictionaries.dictionaries.size(); position++){
					/* Creation of dictionary */
	    			insertDictionaryFN( dictionaries.dictionaries.get(position) );
				}
				
    		}
			else{
				// UPDATE
				/* Only dictionaries whose ids are not yet in the database are inserted */ 
				
				if(dbHelper == null) dbHelper = FreeLangDBHelper.getHelper(getBaseContext());
				
				// Example: the database holds "a" and "aREV" and the download lists "a" and "b";
				// only "b" is inserted, together with "bREV", so running this twice adds no
				// duplicates.
				ArrayList<String> dictionariesOld = dbHelper.getAllDictionariesID();
				
				for(int position = 0; position < dictionaries.dictionaries.size(); position++){
					if(! (dictionariesOld.contains(dictionaries.dictionaries.get(position).getId())) ) {
						/* Creation of dictionary */
						Log.d("UPDATE", "Dodat");
		    			insertDictionaryFN( dictionaries.dictionaries.get(position) );
					}
				}
			}	
		
			// Marks the list as downloaded, so later runs take the update branch instead of
			// inserting everything.
			FreelangApplication.saveStateForDictionaryList(true);
    	}
    }



	/**
	 * It inserts data in the database by the FreeLang rules
	 */
	private void insertDictionaryFN(Dictionary dictionary) {
		//Database
		if (dbHelper == null) dbHelper = FreeLangDBHelper.getHelper(getBaseContext());
		
        //set audio availability
		if(!dictionary.getAudioURL().equals("0")){
			// An audio URL of "0" means no audio; any other value marks audio available, and
			// otherwise the parsed availability is left as it is.
			dictionary.setAudioAvability(1);
		}
			
		/* Total words holds the counts of the dictionary and its opposite, separated by "@" */
		String[] totalWords = dictionary.getTotalWords().split("@");
		// Example: "1200@1150" gives "1200" to this dictionary and "1150" to its reversed copy;
		// the value must contain "@" or totalWords[1] below throws.
		dictionary.setTotalWords(totalWords[0]);
		
        //set name of file
		dictionary.setFileName(dictionary.getId() + ".csv");
		// Example: id "abc" gives the file "abc.csv" and the opposite file "Reversedabc.csv"; both
		// are set before the copy is built, because the reversed dictionary swaps them.
		dictionary.setOpositeDictionaryFileName("Reversed" + dictionary.getId() + ".csv");
		// The original is inserted first, then the reversed copy built from it, so every
		// downloaded dictionary adds two rows.
		dbHelper.insertDictionary(dictionary);
        
		Dictionary oppositeDictionary = createReversedDictionary(dictionary);
		oppositeDictionary.setTotalWords(totalWords[1]);
		dbHelper.insertDictionary(oppositeDictionary);
		
	}
	
	
	/**
	 * This method can be used for creation of oposite dictionaries
	 */
	private Dictionary createReversedDictionary(Dictionary origin) {
		// Builds the reverse direction of a dictionary by swapping its languages and file names;
		// it is marked not installed, without audio or a CSV address, and only the author and
		// version are copied over.
		Dictionary reversedDictionary = new Dictionary();
		
		// The "REV" suffix keeps the reversed id apart from the original's, and those ids never
		// match downloaded ones in the update check.
		reversedDictionary.setId(origin.getId() + "REV" );
		reversedDictionary.setFileName(origin.getOpositeDictionaryFileName());
		reversedDictionary.setOpositeDictionaryFileName(origin.getFileName());
		reversedDictionary.setSourceLanguage(origin.getDestinationLanguage());
		reversedDictionary.setDestinationLanguage(origin.getSourceLanguage());
		reversedDictionary.setAuthor(origin.getAuthor());
		reversedDictionary.setGroupName("NO");
		reversedDictionary.setInstaled(0);
		reversedDictionary.setOrigin(0);
		reversedDictionary.setAudioAvability(0);
		reversedDictionary.setAudioURL("0");
		reversedDictionary.setTotalAudio(0);
		reversedDictionary.setCsvURI("0");
		reversedDictionary.setVersion(origin.getVersion());
		reversedDictionary.setDictionarySize("0");
		// The table name is derived from the swapped languages joined together, source first,
		// passed through unescapeString.
		reversedDictionary.setTableName(reversedDictionary.unescapeString( reversedDictionary.getSourceLanguage() + reversedDictionary.getDestinationLanguage() ));
		
		return reversedDictionary;
	}
	
	
	
}
