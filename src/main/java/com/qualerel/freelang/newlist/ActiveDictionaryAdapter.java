/*
 * Feeds a list view with one row per Word, showing its source and destination text, for an
 * ActiveDictionaryFragment whose working dictionary and playSound method it uses. getView inflates
 * row_view for new rows, caches the child views in a ViewHolder kept as the view's tag, and reuses
 * that holder when a row is recycled. When the working dictionary's getAudioAvability() returns 2,
 * each row looks for a .wav file named after its source word and, if it exists, shows a play
 * button that hands the file to the fragment.
 */
package com.qualerel.freelang.newlist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualerel.freelang.R;
import com.qualerel.freelang.data.Word;
import com.qualerel.freelang.utilities.StorageHelper;

import java.io.File;
import java.util.ArrayList;

public class ActiveDictionaryAdapter extends BaseAdapter {
	LayoutInflater mLayoutInflater;
	/**
	 * This is the caller's list itself, so getCount and getView read its current contents.
	 */
	ArrayList<Word> wordList;
	Context mContext;
	ActiveDictionaryFragment main;
	
	public ActiveDictionaryAdapter(ActiveDictionaryFragment main, ArrayList<Word> listItems) {
		this.main = main;
		// The activity is read once here and used as the inflater context in every getView call,
		// so the fragment must be attached when the adapter is built.
		mContext = main.getActivity();
		wordList = listItems;

	}

	@Override
	public int getCount() {
		return wordList.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled per position; isEnabled is not overridden,
		// so each row still reports enabled.
		return false;
	}

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_MAX_COUNT = 2;

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// TYPE_ITEM is returned for every position, so each row is built from row_view.
		return TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return wordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the word's int hashCode widened to long, so two words with equal hashes get
		// the same id.
		return wordList.get(position).hashCode();
	}

	/*
	 * Holder pattern to minimize the use of findViewById
	 */
	public static class ViewHolder {
		public TextView txtDestinationWord;
		public TextView txtSourceWord;
		public ImageView imvPlaySound;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int type = getItemViewType(position);
		
		ViewHolder holder;
		// A new row looks up its children once and stores them in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();

			switch (type) {
			case TYPE_ITEM:
				convertView = mLayoutInflater.inflate(R.layout.row_view, null);
				holder.txtDestinationWord = (TextView) convertView
						.findViewById(R.id.txt_destinationWord);
				holder.imvPlaySound=(ImageView) convertView
				 .findViewById(R.id.btn_play_sound);
				// For source word "dog" and languages "en" and "de", the file looked for is
				// dog.wav inside the directory returned for "ende".
				if (main.workingDictionary.getAudioAvability() == 2) {
					String  fileName = wordList.get(position).getSourceWord()
							+ ".wav";
					final  File audioDir = StorageHelper
							.getAudioZipDir(main.workingDictionary
									.getSourceLanguage()+main.workingDictionary.getDestinationLanguage());
					final File audio= new File(audioDir, fileName);
					Log.d("AdapterAudio", "put: " + audio.getPath());
					if (audio.exists()) {
						Log.d("AdapterAudio", "put: " + audio.getPath());
						holder.imvPlaySound.setVisibility(View.VISIBLE);
						holder.imvPlaySound.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The File captured for this row's position is what gets played.
							main.playSound(audio);	
							audioDir.list();
						}
					});
					} else {
						Log.d("AdapterAudio", "nema");
					}
				}	
				break;
				
			case TYPE_SECTION:
				convertView = mLayoutInflater.inflate(
						R.layout.section_row_view, null);
				break;

			}

			// This lookup runs for either layout, so whichever layout was inflated is expected to
			// contain txt_sourceWord.
			holder.txtSourceWord = (TextView) convertView
					.findViewById(R.id.txt_sourceWord);
			convertView.setTag(holder);

		} else {
			// A recycled view may have shown another word, so the play button's visibility and
			// listener are set again for this position, and the button is hidden when no file
			// exists.
			holder = (ViewHolder) convertView.getTag();
			if (main.workingDictionary.getAudioAvability() == 2) {

				String  fileName = wordList.get(position).getSourceWord()
						+ ".wav";
				File audioDir = StorageHelper
						.getAudioZipDir(main.workingDictionary
								.getSourceLanguage()+main.workingDictionary.getDestinationLanguage());
				final File audio= new File(audioDir, fileName);
				Log.d("AdapterAudio", "put: " + audio.getPath());
				if (audio.exists()) {
					holder.imvPlaySound.setVisibility(View.VISIBLE);
					holder.imvPlaySound.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						main.playSound(audio);						
					}
				});
				} else {
					holder.imvPlaySound.setVisibility(View.GONE);
					Log.d("AdapterAudio", "nema");
				}
			}
		}

		// Set text
		holder.txtSourceWord.setText(wordList.get(position).getSourceWord()
				.toString());

		switch (type) {
		// Only row_view rows fill txtDestinationWord, since the holder finds that view only for
		// TYPE_ITEM.
		case TYPE_ITEM:
			holder.txtDestinationWord.setText(wordList.get(position)
					.getDestinationWord().toString());
			break;
		}

		return convertView;
	}

}
