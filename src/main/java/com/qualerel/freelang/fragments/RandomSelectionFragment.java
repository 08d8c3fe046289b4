/*
 * Asks how many random words to add to a dictionary's practice list, then adds them in the
 * background. onCreateView restores the dictionary from JSON when the dialog is rebuilt, reads the
 * current practice-list count and the dictionary's word total, and limits the entry field to the
 * remaining room. Add replaces the form with a loading frame and runs AddWordsTask. That task
 * calls addWordRandomlyInPractice off the UI thread, then posts EventBusAddRandomWords and closes
 * the dialog.
 */
package com.qualerel.freelang.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualerel.freelang.R;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.evenbus.EventBusAddRandomWords;
import com.qualerel.freelang.utilities.InputFilterForRandomWords;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

public class RandomSelectionFragment extends DialogFragment {

	private EditText etNumberOfWords;
	private TextView tvNumberOfWords;
	private RelativeLayout mainFrame, loadingFrame;

	/**
	 * Ceiling on practice words. onCreateView lowers it to the dictionary size when that is
	 * smaller; because it only ever shrinks toward that size, running onCreateView again gives the
	 * same value.
	 */
	private int maxWordInPractice = 1000;
	private int countWordsInList = 0;

	private Dictionary dictionary;

	private TextView tvAdd;
	private TextView tvCancel;

	private static RandomSelectionFragment instance = null;
	private FreeLangDBHelper dbHelper;

	public static RandomSelectionFragment newInstance(Dictionary dictionary) {
		instance = new RandomSelectionFragment(dictionary);
		return instance;
	}

	public RandomSelectionFragment() {
	}

	public RandomSelectionFragment(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.random_words_dialog, container,
				false);
		// A dialog recreated by the system, e.g. on rotation, takes its dictionary from saved state.
		if (savedInstanceState != null && savedInstanceState.containsKey("DICTIONARY")) {
			try {
				dictionary = new ObjectMapper().readValue(savedInstanceState.getString("DICTIONARY"), Dictionary.class);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dbHelper = FreeLangDBHelper.getHelper(getActivity());
		countWordsInList = dbHelper.getNumberOfWordsInPracticeList(dictionary);

		// getTotalWords returns text, which is parsed here; text that is not a number throws
		// NumberFormatException.
		int totalWordsInDictionary = Integer.parseInt(dictionary
				.getTotalWords());

		// Example: a 300-word dictionary with 120 words already in practice gives a ceiling of 300
		// and room for 180. A 5000-word dictionary with 120 in practice keeps 1000 and leaves room
		// for 880.
		if (totalWordsInDictionary < maxWordInPractice)
			maxWordInPractice = totalWordsInDictionary;

		mainFrame = (RelativeLayout) v.findViewById(R.id.mainFrame);
		loadingFrame = (RelativeLayout) v.findViewById(R.id.dialogFrame);
		etNumberOfWords = (EditText) v.findViewById(R.id.ebNumberOfWords);

		/* User can only enter as many words as can still be added */
		etNumberOfWords.setFilters(new InputFilter[] { new InputFilterForRandomWords(
				1, maxWordInPractice - countWordsInList) });
		// The hint is the resource text, a space, the remaining room and a closing bracket.
		etNumberOfWords.setHint(getResources().getString(
				R.string.random_dialog_hint)
				+ " "
				+ Integer.toString(maxWordInPractice - countWordsInList)
				+ "]");

		tvNumberOfWords = (TextView) v.findViewById(R.id.tvNumberOfWords);

		CharSequence oldText = tvNumberOfWords.getText();

		// Appends the current count to whatever text the label already holds, so the label reads
		// correctly only on a freshly inflated view.
		tvNumberOfWords.setText(oldText.toString()
				+ Integer.toString(countWordsInList));

		tvCancel = (TextView) v.findViewById(R.id.btn_cancel);
		tvAdd = (TextView) v.findViewById(R.id.btn_add);

		// When no room remains, because the count has reached or passed the ceiling, the field is
		// disabled and the Add check below blocks any further adds.
		if ((maxWordInPractice - countWordsInList) <= 0)
			etNumberOfWords.setEnabled(false);

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field must be non-empty because AddWordsTask parses its text as an int. The
				// room check blocks adds when the list is already full.
				if (!etNumberOfWords.getText().toString().isEmpty()
						&& (maxWordInPractice - countWordsInList) > 0) {
					// Add given number of words to the practice list.
					mainFrame.setVisibility(View.GONE);
					loadingFrame.setVisibility(View.VISIBLE);

					// The form stays hidden and the loading frame stays visible until
					// onPostExecute dismisses the dialog.
					new AddWordsTask().execute();

				}
			}
		});

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString("DICTIONARY", new ObjectMapper().writeValueAsString(dictionary));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public class AddWordsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The count is parsed from the entry field's text; the number of random words added is
			// left to FreeLangDBHelper.
			dbHelper.addWordRandomlyInPractice(dictionary,
					Integer.parseInt(etNumberOfWords.getText().toString()));
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// Posted without the sticky flag, so only subscribers registered at this moment
			// receive it.
			EventBus.getDefault().post(new EventBusAddRandomWords());

			dismiss();
		}
	}
}
