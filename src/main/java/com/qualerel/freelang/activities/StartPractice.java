/*
 * Runs a vocabulary practice screen for one dictionary, which arrives as JSON in the launching
 * intent and goes back to DictionaryActivity as JSON when the user leaves. Words come from the
 * database helper, and counterAnswer is the shared index into that list. In manual mode the user
 * types a translation that checkAnswer tests, or reveals it with Show, then moves on with Next. In
 * automatic mode a Timer fires AutomaticAnswerTask, which shows a word and then its answer at the
 * pace set on the seekbar. When the list runs out, a FragResult dialog shows the counters and
 * resetPractice starts over.
 */
package com.qualerel.freelang.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.qualerel.freelang.R;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.data.Word;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.fragments.FragResult;
import com.qualerel.freelang.utilities.SoftKeyboardStateHelper;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class StartPractice extends ActionBarActivity {

	/**
	 * Exists only while automatic mode is playing; every stop path cancels it and sets it to null,
	 * and the reveal step in AutomaticAnswerTask checks for that null.
	 */
	private Timer timer;
	/**
	 * Repeat period in milliseconds for the automatic timer. It is read only when Play schedules,
	 * so a new speed applies from the next Play.
	 */
	private int timeSpeed;
	private Dictionary practiceDictionary;
	/**
	 * Words in practice order. counterAnswer indexes into it, and reaching its size means the
	 * round is over.
	 */
	private ArrayList<Word> practiceList;
	private FreeLangDBHelper dbHelper;

	private ImageView btnShow, btnCheck, btnNext, btnPlay, btnStop;
	private Word displayedWord;
	private ActionBar actionBar;
	private SeekBar timeLine;
	// Level "4" matches the seekbar's starting step 3, which is set before its listener.
	private String speedLevel = "4";

	private EditText ebSourceWord, ebDestinationWord;
	private TextView txtSourceLanguage, txtDestinationLanguage, txtSkip,
			txtError, txtTotal;
	/**
	 * 1 selects automatic mode; any other value, normally 0, selects manual mode.
	 */
	private int practiceMode;
	private RelativeLayout layoutAutomaticMode, layoutManualMode,
			layoutAdMobs;
	AdView adView;
	/* practice Counters */
	private int counterSkip;
	private int counterError;
	private int counterCorrect;
	private int counterAnswer;
	/**
	 * The task that is currently scheduled. The reveal step compares itself against this to drop
	 * ticks left over from an older Play.
	 */
	private AutomaticAnswerTask automaticTask;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_practice_activity);

		// The dictionary must be decoded before createPracticeList, because the database query is
		// built from it.
		setPracticeDictionary();
		createPracticeList();
		initCounters();
		getPracticeMode();
		// Matches the seekbar's starting step 3, since setProgress runs before the listener exists
		// and never updates this field.
		this.timeSpeed = 6000;

		createActionBar();
		initComponents();
		initiateAdMobs();
		setLanguageTextView();
		changeModeLayout();

		// Only manual mode shows a word right away; automatic mode waits for Play.
		if (this.practiceMode == 0) {
			setFirstWord();
			ebDestinationWord.setEnabled(true);
		} else {
			ebDestinationWord.setEnabled(false);
		}

		SoftKeyboardStateHelper softKeyboardStateHelper= new SoftKeyboardStateHelper(findViewById(R.id.content ));
		// Hides the ad strip while the soft keyboard is open. INVISIBLE keeps the strip's space in
		// the layout, and the strip returns when the keyboard closes.
		softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
			 
		    @Override
		    public void onSoftKeyboardOpened(int keyboardHeightInPx) {
		        showAdMobsContainer(0);
		    }
		 
		    @Override
		    public void onSoftKeyboardClosed() {
		    	showAdMobsContainer(2);
		    }
		});
	}

	/**
	 * Checks the menu item that matches the stored mode, so the menu reflects a mode saved in an
	 * earlier session.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.practice_menu, menu);
		final MenuItem automaticMode = menu
				.findItem(R.id.action_practice_mode_automatic);
		final MenuItem manualMode = menu
				.findItem(R.id.action_practice_mode_manual);
		if (this.practiceMode == 1) {
			automaticMode.setChecked(true);
		} else {
			manualMode.setChecked(true);
		}
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// If serialization throws, the stack trace is printed and the default value is still
			// sent under the "Dictionary" extra.
			String str_dictionary_download = "";
			ObjectMapper mapperr = new ObjectMapper();
			try {
				str_dictionary_download = mapperr
						.writeValueAsString(StartPractice.this.practiceDictionary);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent dictionaryActivity = new Intent(StartPractice.this,
					DictionaryActivity.class);
			Bundle args1 = new Bundle();
			args1.putString("Dictionary",
					str_dictionary_download);
			dictionaryActivity.putExtras(args1);
			startActivity(dictionaryActivity);
			StartPractice.this.finish();
			break;
		case R.id.action_practice_reset:
			resetPractice();

			break;
		// Switching to automatic only swaps the layout and disables typing; nothing plays until
		// the user presses Play.
		case R.id.action_practice_mode_automatic:
			item.setChecked(true);
			savePracticeMode(1);
			changeModeLayout();
			ebDestinationWord.setEnabled(false);
			showPlayButton();
			break;
		// Stops any playback and shows the word at the current counterAnswer, so the round
		// continues from where automatic mode left off.
		case R.id.action_practice_mode_manual:
			item.setChecked(true);
			savePracticeMode(0);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			changeModeLayout();
			setFirstWord();
			ebDestinationWord.setText("");
			ebDestinationWord.setEnabled(true);
			btnCheck.setEnabled(true);
			break;
		

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	String str_dictionary_download = "";
			ObjectMapper mapperr = new ObjectMapper();
			try {
				str_dictionary_download = mapperr
						.writeValueAsString(StartPractice.this.practiceDictionary);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent dictionaryActivity = new Intent(StartPractice.this,
					DictionaryActivity.class);
			Bundle args1 = new Bundle();
			args1.putString("Dictionary",
					str_dictionary_download);
			dictionaryActivity.putExtras(args1);
			startActivity(dictionaryActivity);
			StartPractice.this.finish();
        }

        // Only Back reports as handled; other keys, such as volume, get the default handling.
        return (keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event));
    }

	@Override
	protected void onDestroy() {
		// A running automatic mode stops with the screen.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private void createActionBar() {
		this.actionBar = getSupportActionBar();
		// The colour is an ARGB literal with an opaque alpha byte.
		this.actionBar.setBackgroundDrawable(new ColorDrawable(0xFF3D5B7A));
		this.actionBar.setIcon(R.drawable.ic_launcher);

		this.actionBar.setDisplayShowTitleEnabled(true);
		this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color=\"#FFFFFF\">" + "Practice"
						+ "</font>"));

	}

	private void initComponents() {
		/* Relative Layouts */
		this.layoutAutomaticMode = (RelativeLayout) findViewById(R.id.lyAutomatic);
		this.layoutManualMode = (RelativeLayout) findViewById(R.id.lyManual);
		this.layoutAdMobs=(RelativeLayout) findViewById(R.id.ly_ad_mob_container);

		/* Text Views */
		this.txtSourceLanguage = (TextView) findViewById(R.id.txtSourceLanguage);
		this.txtDestinationLanguage = (TextView) findViewById(R.id.txtDestinationLanguage);
		this.txtError = (TextView) findViewById(R.id.txtErrors);
		this.txtSkip = (TextView) findViewById(R.id.txtSkipped);

		/* Edit Box */
		this.ebSourceWord = (EditText) findViewById(R.id.ebPracticeSourceLanguage);
		this.ebDestinationWord = (EditText) findViewById(R.id.ebPracticeDestinationLanguage);

		/* Buttons */
		this.btnShow = (ImageView) findViewById(R.id.btnShow);
		this.btnCheck = (ImageView) findViewById(R.id.btnCheck);
		this.btnNext = (ImageView) findViewById(R.id.btnNext);
		btnPlay = (ImageView) findViewById(R.id.btnPlayAutomatic);
		btnStop = (ImageView) findViewById(R.id.btnStopAutomatic);
		timeLine = (SeekBar) findViewById(R.id.seekBar1);
		// Step 3 means 6000 ms, level "4". It is set before the listener is attached, so no change
		// event fires for it.
		timeLine.setProgress(3);		
		timeLine.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				showSpeedCouton(speedLevel);
				showPlayButton();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Grabbing the slider stops playback, and letting go only offers Play again, so
				// the new timeSpeed is used when the user restarts.
				if
				(timer!=null){
					timer.cancel();
					timer = null;
				}
				hidePlayButton();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each step shortens the interval by 2000 ms, from 12000 ms at step 0 down to 2000
				// ms at step 5. For example, step 4 gives 4000 ms and level "5". Any other value
				// falls back to step 3's settings.
				switch (progress) {
				case 0:
					timeSpeed = 12000;
					speedLevel = "1";
					break;
				case 1:
					timeSpeed = 10000;
					speedLevel = "2";
					break;
				case 2:
					timeSpeed = 8000;
					speedLevel = "3";
					break;
				case 3:
					timeSpeed = 6000;
					speedLevel = "4";
					break;
				case 4:
					timeSpeed = 4000;
					speedLevel = "5";
					break;
				case 5:
					timeSpeed = 2000;
					speedLevel = "6";
					break;
				default:
					timeSpeed = 6000;
					speedLevel = "4";
					break;
				}

			}
		});

		this.btnShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Showing the answer counts as a skip. It also locks the input and swaps Show for
				// Next, so the word can't be checked afterwards.
				increaseSkip();
				ebDestinationWord
						.setText(displayedWord.getDestinationWord());
				ebDestinationWord.setEnabled(false);
				btnCheck.setEnabled(false);
				txtSkip.setText(getResources().getString(
						R.string.result_skipped)
						+ " "
						+ Integer.toString(counterSkip));
				hideSkipButton();

			}
		});

		this.btnCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or all-space answers do nothing; they are not counted as errors.
				if (ebDestinationWord.getText().toString().trim().length() > 0) {
					boolean isCorect = checkAnswer();

					if (isCorect) {
						// A correct answer is counted only while counterAnswer is still inside the
						// list.
						if (!(checkIfIsEnd())) {
							hideSkipButton();
							// Cancelling first replaces any message still on screen instead of
							// queueing behind it.
							Crouton.cancelAllCroutons();
							showCorrectCouton();
							btnCheck.setEnabled(false);
							ebDestinationWord.setEnabled(false);

							increaseCorrect();
						}

					} else {
						// A wrong answer clears the field and keeps the same word, so the user can
						// try again until they choose Show.
						ebDestinationWord.setText("");
						increaseError();
						txtError.setText(getResources().getString(
								R.string.result_errors)
								+ " "
								+ Integer.toString(counterError));

						Crouton.cancelAllCroutons();
						showErrorCouton();
					}

				}

			}
		});

		this.btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advancing first means that with a 3-word list, Next on the third word makes
				// counterAnswer 3, which equals the size, so the results appear.
				increaseAnswer();
				if ((counterAnswer < practiceList.size())) {
					Crouton.cancelAllCroutons();
					displayedWord = practiceList.get(counterAnswer);
					ebSourceWord
							.setText(displayedWord.getSourceWord());
					ebDestinationWord.setText("");
					btnCheck.setEnabled(true);
					ebDestinationWord.setEnabled(true);
					showSkipButton();

				} else {
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					FragResult fragResult = FragResult
							.newInstance(counterAnswer, counterCorrect,
									counterSkip, counterError);
					fragResult.show(ft, "results");
					// Runs after newInstance has already captured the counter values, so clearing
					// them does not change the dialog.
					resetPractice();

				}

			}
		});

		this.btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each Play creates a new Timer and task. The first tick comes after 1000 ms and
				// then repeats every timeSpeed ms; the Play button is hidden until playback stops.
				timer = new Timer();
				automaticTask = new AutomaticAnswerTask();
				timer.schedule(automaticTask, 1000, timeSpeed);
				hidePlayButton();

			}
		});

		this.btnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				showPlayButton();

			}
		});

	}

	/**
	 * The 700 ms duration keeps the feedback short enough for the next check.
	 */
	private void showErrorCouton() {
		Configuration config = new Configuration.Builder().setDuration(700)
				.build();
		Crouton.makeText(this,
				getResources().getString(R.string.practice_wrong_answer_message), Style.ALERT)
				.setConfiguration(config).show();
	}

	private void showCorrectCouton() {
		Configuration config = new Configuration.Builder().setDuration(700)
				.build();
		Crouton.makeText(this,
				getResources().getString(R.string.practice_correct_answer_message), Style.CONFIRM)
				.setConfiguration(config).show();
	}

	/**
	 * The parameter shadows the field of the same name; callers pass the level set by
	 * onProgressChanged.
	 */
	private void showSpeedCouton(String speedLevel) {
		Crouton.cancelAllCroutons();
		Style speed = new Style.Builder()
				.setBackgroundColor(R.color.actionbarbc).build();

		Configuration config = new Configuration.Builder().setDuration(3000)
				.build();
		Crouton.makeText(this, getResources().getString(R.string.practice_speed_level_message) + " " + speedLevel, speed).setConfiguration(config)
				.show();

	}

	private void hideSkipButton() {
		this.btnShow.setVisibility(View.GONE);
		this.btnNext.setVisibility(View.VISIBLE);
	}

	private void showSkipButton() {
		this.btnNext.setVisibility(View.GONE);
		this.btnShow.setVisibility(View.VISIBLE);
	}

	private void hidePlayButton() {
		this.btnPlay.setVisibility(View.GONE);
		this.btnStop.setVisibility(View.VISIBLE);
	}

	private void showPlayButton() {
		this.btnPlay.setVisibility(View.VISIBLE);
		this.btnStop.setVisibility(View.GONE);
	}

	/**
	 * State 0 hides the strip but keeps its space, 1 removes it from the layout, and 2 shows it;
	 * any other value is ignored.
	 */
	private void showAdMobsContainer(int state) {
		switch (state) {
		case 0:
			this.layoutAdMobs.setVisibility(RelativeLayout.INVISIBLE);
			break;
		case 1:
			this.layoutAdMobs.setVisibility(RelativeLayout.GONE);
			break;
		case 2:
			this.layoutAdMobs.setVisibility(RelativeLayout.VISIBLE);
			break;

		default:
			break;
		}
	}

	private void initCounters() {
		this.counterSkip = 0;
		this.counterError = 0;
		this.counterCorrect = 0;
		this.counterAnswer = 0;
	}

	private void createPracticeList() {
		this.dbHelper = FreeLangDBHelper.getHelper(getBaseContext());
		this.practiceList = this.dbHelper.getPracticeList(this.practiceDictionary);

	}

	private void getPracticeMode() {
		this.practiceMode = FreelangApplication.getPracticeMode();

	}

	/**
	 * Hands the new mode to FreelangApplication, which is also the source getPracticeMode reads
	 * from in onCreate.
	 */
	private void savePracticeMode(int PracticeModeNew) {
		this.practiceMode = PracticeModeNew;
		FreelangApplication.savePracticeMode(this.practiceMode);

	}

	private void setLanguageTextView() {
		this.txtSourceLanguage.setText(this.practiceDictionary.getSourceLanguage());
		this.txtDestinationLanguage.setText(this.practiceDictionary.getDestinationLanguage());
	}

	/**
	 * On an empty list, or once the round is past its end, this leaves displayedWord and the
	 * source field unchanged.
	 */
	private void setFirstWord() {

		if (counterAnswer < practiceList.size()) {
			displayedWord = practiceList.get(counterAnswer);
			ebSourceWord.setText(displayedWord.getSourceWord());
		}

	}

	private void setPracticeDictionary() {
		Bundle bundle = getIntent().getExtras();
		// If the extra is absent or fails to parse, the stack trace is printed and
		// practiceDictionary keeps its current value.
		if (bundle != null && bundle.containsKey("DICTIONARY")) {
			Log.d("SetPracticeDictionary", "pre");
			String dictionary = bundle.getString("DICTIONARY");
			Log.d("SetPracticeDictionary", "pre");
			ObjectMapper objMaper = new ObjectMapper();
			try {
				StartPractice.this.practiceDictionary = objMaper
						.readValue(dictionary,
								Dictionary.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	private void increaseSkip() {
		this.counterSkip++;
	}

	private void increaseError() {
		this.counterError++;
	}

	private void increaseCorrect() {
		this.counterCorrect++;
	}

	private void increaseAnswer() {
		this.counterAnswer++;
	}

	private void resetCounter() {
		this.counterAnswer = 0;
		this.counterSkip = 0;
		this.counterCorrect = 0;
		this.counterError = 0;

	}

	/**
	 * True once counterAnswer has reached the list size. For example, with size 3, an index of 2
	 * gives 3 > 3, which is false, and 3 gives 4 > 3, which is true.
	 */
	private boolean checkIfIsEnd() {
		return (this.counterAnswer + 1 > practiceList.size()) ? true : false;

	}

	/**
	 * For a stored translation such as "house, home", the accepted list is ["house", "home"].
	 * "Home" and "home, house" both pass, but "houses, homes" fails the length test, 11 against 10
	 * characters.
	 */
	private boolean checkAnswer() {
		String answer = ebDestinationWord.getText().toString().trim();
		String destinationWord = this.displayedWord
				.getDestinationWord().trim();
		ArrayList<String> destWords = new ArrayList<String>(
				Arrays.asList(destinationWord.split(",")));

		for (String string : destWords) {
			string = string.trim();
		}
		ArrayList<String> trimmedDestWords = new ArrayList<String>();
		for (int i = 0; i < destWords.size(); i++) {
			String trim = destWords.get(i).trim().toLowerCase();
			trimmedDestWords.add(trim);

		}
		destWords = trimmedDestWords;

		boolean isCorect = false;
		// An answer longer than the whole stored translation, spaces aside, is rejected before any
		// splitting.
		if (answer.replace(" ", "").length() > destinationWord.replace(" ", "").length()) {
			isCorect = false;
		} else if (answer.equalsIgnoreCase(destinationWord)) {
			isCorect = true;

		} else {
			// each comma separated answer must be one of the accepted translations
			ArrayList<String> answerWords = new ArrayList<String>(
					Arrays.asList(answer.split(",")));
			int count =0;
			for(String s:answerWords){
				String temp =s.trim().toLowerCase();
				answerWords.set(count, temp);
				count++;
			}
			if (answerWords.size() > 0) {
				isCorect = destWords.containsAll(answerWords);

			} else {
				// This contains test is case-sensitive, unlike the list comparison above.
				if ((destinationWord.contains(answer))) {
					isCorect = true;
				} else {
					isCorect = false;
				}

			}

		}

		return isCorect;

	}

	/**
	 * Only swaps the visible controls; it never starts or stops the timer.
	 */
	private void changeModeLayout() {
		if (this.practiceMode == 1) {
			this.layoutAutomaticMode.setVisibility(View.VISIBLE);
			this.layoutManualMode.setVisibility(View.GONE);
		} else {
			this.layoutManualMode.setVisibility(View.VISIBLE);
			this.layoutAutomaticMode.setVisibility(View.GONE);
		}

	}

	/**
	 * Stops any playback and clears both the counters and the fields. In manual mode it then shows
	 * the first word again; automatic mode waits for Play.
	 */
	private void resetPractice() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		resetCounter();
		this.ebDestinationWord.setText("");
		this.ebSourceWord.setText("");
		txtSkip.setText("Skipped: 0");
		txtError.setText("Error: 0");
		this.btnCheck.setEnabled(true);
		this.ebDestinationWord.setEnabled(true);
		showSkipButton();
		showPlayButton();
		changeModeLayout();
		if (this.practiceMode == 0) {
			setFirstWord();
		}
	}

	/**
	 * Each tick has two steps, half a second apart. On the UI thread it either ends the round or
	 * shows the word at counterAnswer. Then, after a 400 ms sleep on the timer thread, it reveals
	 * that word's translation and advances counterAnswer. Correct, skip and error counts are never
	 * changed here.
	 */
	class AutomaticAnswerTask extends TimerTask {
		/**
		 * Set when this tick finds the round over, so the same tick neither shows a new word nor
		 * reveals an answer after resetPractice.
		 */
		boolean isEnd=false;
		public void run() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (checkIfIsEnd()) {
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						FragResult fragResult = FragResult
								.newInstance(counterAnswer, counterCorrect,
										counterSkip, counterError);
						fragResult.show(ft, "results");
						// The reset sets counterAnswer back to 0. Without isEnd, the check below
						// would immediately show the first word again.
						resetPractice();
						isEnd=true;
						if(timer!=null){
							timer.cancel();
							timer=null;
						}
						
					}
					if (!isEnd && (counterAnswer < practiceList.size())) {
						displayedWord = practiceList.get(counterAnswer);
						ebSourceWord.setText(displayedWord.getSourceWord());
						ebDestinationWord.setText("");

					}

				}
			});
			// short pause before the answer is revealed
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A Stop, reset or new Play during the pause leaves this tick without effect.
					if(!isEnd&&timer!=null&&automaticTask==AutomaticAnswerTask.this&&(counterAnswer < practiceList.size())){
						ebDestinationWord.setText(displayedWord
								.getDestinationWord());
						increaseAnswer();
					}
				}
			});

			
		}
	}
	private void initiateAdMobs() {
		adView = (AdView) findViewById(R.id.adView_pr);
		// setLayerType exists from Honeycomb (API 11) onward, so older devices skip the software
		// layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Loads a default request into the AdView from the layout, which sits inside the strip
		// that showAdMobsContainer hides and shows.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		}
}
