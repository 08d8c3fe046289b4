/*
 * Shows a bundled HTML help page, picked by the app language, in a WebView. Up and Back both
 * finish the activity and relaunch a parent screen. The "ParentActivityFlag" extra picks
 * StartActivity; any other value reopens DictionaryActivity with the last-used dictionary,
 * reloaded from the database and passed as JSON.
 */
package com.qualerel.freelang.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualerel.freelang.R;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.utilities.ConfigFreelang;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class HelpActivity extends ActionBarActivity {
	private int parentActivityFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright_privacy); 
		
		initActionBar();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent. Any value other than
			// ConfigFreelang.PARENT_ACTIVITY_START, including the -1 used when there are no
			// extras, takes the DictionaryActivity path.
			parentActivityFlag = extras.getInt("ParentActivityFlag");
		} else {
			parentActivityFlag = -1;
		}

		WebView wv = (WebView) findViewById(R.id.webPage);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient());

		String language = FreelangApplication.getLang();
		// The match is exact: only "fr_FR" gets the French page, so "fr" alone, "es" and anything
		// else load the English file.
		if (language.equals("en")) {
			// default file !
			wv.loadUrl("file:///android_asset/help_english.html");
		} else if (language.equals("fr_FR")) {
			wv.loadUrl("file:///android_asset/help_france.html");
		} else if (language.equals("es")) {
			wv.loadUrl("file:///android_asset/help_english.html");
		} else {
			// default
			wv.loadUrl("file:///android_asset/help_english.html");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId())
		{
		case android.R.id.home:			
			// The activity finishes first and then relaunches its parent; the return value still
			// comes from super.
			finish();			
			startParentActivity();
			break;
		}			
				
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only back is consumed, and leaves through startParentActivity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();			
			startParentActivity();
		}
		
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);	   
	}
	
	private void initActionBar() {
		ActionBar bar = getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(new ColorDrawable(0xFF3D5B7A));
	}
	
	private void startParentActivity() {
		// NO_HISTORY with CLEAR_TOP brings StartActivity to the front without keeping it in
		// history.
		if( parentActivityFlag == ConfigFreelang.PARENT_ACTIVITY_START ){
			finish();
			Intent dictionaryListIntent = new Intent(this, StartActivity.class);
			dictionaryListIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dictionaryListIntent);
		}else{
			// The last-used file name is looked up again in the database. If serialization fails,
			// DictionaryActivity is still started with an empty "Dictionary" extra.
			String lastUsedDictionary = FreelangApplication.getLastUsedDictionary();
			FreeLangDBHelper dbHelper = FreeLangDBHelper
					.getHelper(getBaseContext());

			Dictionary selectedDictionary = dbHelper.getLastUsedDictionary(lastUsedDictionary);

			String str_dictionary = "";
			ObjectMapper mapper = new ObjectMapper();
			try {
				str_dictionary = mapper.writeValueAsString(selectedDictionary);
				FreelangApplication.saveLastUsedDictionary(selectedDictionary
						.getFileName());
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			finish();
			Intent intent = new Intent(HelpActivity.this, DictionaryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Bundle args = new Bundle();
			args.putString("Dictionary", str_dictionary);
			intent.putExtras(args);
			startActivity(intent);
		}
	}
	
}// ==== END OF CLASS ===
