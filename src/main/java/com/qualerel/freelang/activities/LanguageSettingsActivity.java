package com.qualerel.freelang.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualerel.freelang.R;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.utilities.ConfigFreelang;

import java.io.IOException;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Lets the user choose English, French or Spanish, applies the choice at once and goes to the
 * start screen.
 */
public class LanguageSettingsActivity extends ActionBarActivity {
	// Codes for the language choices
	private static final int english = 1;
	private static final int france = 2;
	private static final int spain = 3;

	private RadioGroup radioGroup;
	private RadioButton btnEnglish;
	private RadioButton btnFrance;
	private RadioButton btnSpain; 

	private Button confirm;
	private TextView textView;

	// Defines type of parent activity
	private int parentActivityFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Getting flag from parent activity
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is missing, so extras without the flag give 0, not -1.
			parentActivityFlag = extras.getInt("ParentActivityFlag");
		}
		else {
			// Any value other than PARENT_ACTIVITY_START sends Back and Up to DictionaryActivity.
			parentActivityFlag = -1;
		}
		setContentView(R.layout.language_settings_activity);
		// Locking the screen orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initComponents();
	}

	/*
	 * Defines what will happen after the user clicks the action bar home button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			startParentActivity();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/* Function that is executed when the activity exits */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * Defines what will happen after the user clicks the android back button
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; other keys, such as volume, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startParentActivity();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void initComponents() {
		String currentLang = FreelangApplication.getLang();
		// Radio group
		radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		btnEnglish = (RadioButton) findViewById(R.id.English);
		btnFrance = (RadioButton) findViewById(R.id.France);
		btnSpain = (RadioButton) findViewById(R.id.Spain);
		// The stored value "English" is treated like "en". If nothing matches, no button is
		// pre-checked.
		if (currentLang.equals("English")) {
			// Keeping English language
			btnEnglish.setChecked(true);
			btnEnglish.setSelected(true);
		} else if (currentLang.equals("en")) {
			btnEnglish.setChecked(true);
			btnEnglish.setSelected(true);
		} else if (currentLang.equals("fr_FR")) {
			btnFrance.setChecked(true);
			btnFrance.setSelected(true);
		} else if (currentLang.equals("fr_FR")) {
			btnFrance.setChecked(true);
			btnFrance.setSelected(true);
		} else if (currentLang.equals("es")) {
			btnSpain.setChecked(true);
			btnSpain.setSelected(true);
		}
		// The selection is only read when Confirm is pressed, so this listener just re-marks the
		// button the group already checked.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				if (id == R.id.English) {
					btnEnglish.setChecked(true);
					btnEnglish.setSelected(true);
				} else if (id == R.id.France) {
					btnFrance.setChecked(true);
					btnFrance.setSelected(true);
				} else if (id == R.id.Spain) {
					btnSpain.setChecked(true);
					btnSpain.setSelected(true);
				}
			}
		});
		// Confirmation button
		textView = (TextView) findViewById(R.id.text);
		confirm = (Button) findViewById(R.id.chooseBtn);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With nothing checked this is -1, which matches no button. The language then
				// stays unchanged, but StartActivity still opens.
				int selectedId = radioGroup.getCheckedRadioButtonId();
				// Find which radio button has been clicked
				if (selectedId == btnEnglish.getId()) {
					changeAppLanguage(english);
				} else if (selectedId == btnFrance.getId()) {
					changeAppLanguage(france);
				} else if (selectedId == btnSpain.getId()) {
					changeAppLanguage(spain);
				}
				// Going to StartActivity in the new language
				Intent dictionaryListIntent = new Intent(LanguageSettingsActivity.this, StartActivity.class);
				startActivity(dictionaryListIntent);
				finish();
			}
		});

		ActionBar actionbar = getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
	}

	// It changes the language of the application. It can be used now in sections
	// that may not contain the links to the Language settings activity.
	private void changeAppLanguage(int lang) {
		String language = "";
		// Changing application language to related one
		switch (lang) {
		case english:
			language = "en";
			break;
		case france:
			language = "fr_FR";
			break;
		case spain:
			language = "es";
			break;
		default:
			break;
		}
		// Using inherent functions to change locale for the language you choose
		((FreelangApplication) getApplicationContext()).changeLang(language);
		((FreelangApplication) FreelangApplication.getContext()).changeLang();
		// Setting locale what has been changed through the application
		Locale locale = FreelangApplication.toLocale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, null);
		// The layout is inflated again after the configuration update so it picks up the new
		// locale's strings. initComponents must follow, because the old view references belong to
		// the replaced layout.
		setContentView(R.layout.language_settings_activity);
		// Components are initialized again so they use the resources of the new language
		initComponents();
	}

	/**
	 * Returns to the screen that opened this one, chosen by parentActivityFlag.
	 */
	private void startParentActivity() {
		// Parent activity is the start activity
		if (parentActivityFlag == ConfigFreelang.PARENT_ACTIVITY_START) {
			// Ending current activity
			finish();
			// Going back to the StartActivity
			Intent dictionaryListIntent = new Intent(LanguageSettingsActivity.this, StartActivity.class);
			// CLEAR_TOP drops activities above an existing StartActivity. NO_HISTORY keeps the
			// started screen off the back stack once the user leaves it.
			dictionaryListIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dictionaryListIntent);
		} else {
			// Loading the last used dictionary
			String lastUsedDictionary = FreelangApplication.getLastUsedDictionary();
			FreeLangDBHelper dbHelper = FreeLangDBHelper.getHelper(getBaseContext());
			// The lookup matches the one at launch. The dictionary goes to DictionaryActivity as
			// JSON under "Dictionary", or as an empty string if serialization fails.
			Dictionary dictionary = dbHelper.getLastUsedDictionary( lastUsedDictionary );
			String str_dictionary = "";
			ObjectMapper mapper = new ObjectMapper();
			try {
				str_dictionary = mapper.writeValueAsString(dictionary);
				FreelangApplication.saveLastUsedDictionary(dictionary.getFileName());
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Ending current activity
			finish();						
			// Creating an intent of the corresponding type 
			Intent intent = new Intent(LanguageSettingsActivity.this, DictionaryActivity.class);
			// Clarifying for the Android system the needed intent flags
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Attaching needed dictionary parameters to the intent
			Bundle bundle = new Bundle();
			bundle.putString("Dictionary", str_dictionary);
			intent.putExtras(bundle);
			// Executing the intent
			startActivity(intent);
		}
	}
}
