/*
 * Shows the words of one dictionary in a searchable list that grows by pages as the user scrolls,
 * and lets the user add or remove single words from the practice list through a context menu.
 * AsyncTasks read word lists from FreeLangDBHelper off the UI thread, store them in the shared
 * wordsList and workingDictionary fields, and then hand off to Populate, whose onPostExecute swaps
 * in a new adapter and switches between the loading, list and empty views. EventBus events from
 * other screens start reloads, and changes are announced with sticky EBDictionaryChanged posts.
 * workingDictionary must be set by the constructor or restored from saved state before
 * onCreateView runs, because the action bar title and the first load both read it.
 */
package com.qualerel.freelang.newlist;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualerel.freelang.R;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.data.Word;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.evenbus.EBDictionaryChanged;
import com.qualerel.freelang.evenbus.EventBusAddRandomWords;
import com.qualerel.freelang.evenbus.EventBusReplaceInstalledDictionary;
import com.qualerel.freelang.evenbus.PracticeListContextMenuRemove;
import com.qualerel.freelang.fragments.InstalledDictionaryListFragment;
import com.qualerel.freelang.fragments.RandomSelectionFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Fragment owning the word list UI; its inner tasks all read and replace the same wordsList and
 * workingDictionary fields.
 */
public class ActiveDictionaryFragment extends Fragment {
	private FreeLangDBHelper dbHelper;
	//data members
	private int  initNumberOfSpiner = 0;
	ArrayList<Word> wordsList;
	Dictionary workingDictionary;
	private ArrayList <String> navSpinnerDictionariesList;
	ActiveDictionaryAdapter wordsListAdapter;
	/**
	 * wordCounter is the row offset of the next page that LoadMore asks for, and grows by
	 * wordOffset after each page, e.g. 1000, then 1500, then 2000. Being static, it is shared by
	 * every instance of this fragment.
	 */
	static public int wordCounter=1000,wordOffset=500;
	private int positionOfSelectedDictionaryInSpinner;
	private boolean mNaviFirstHit = true;
	/**
	 * Cleared while the search box holds text, so that scrolling to the bottom does not append
	 * unfiltered pages to a filtered result.
	 */
	boolean enableLoadingMore = true;
	LoadMoreListView lvWordsList;
	// Layout Elements
	EditText mSearchView;
	TextView mEmptyView;
	ProgressBar mLoadingView;
	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected; it stays -1 until a context
	 * menu has been opened.
	 */
	int wordId=-1;
	
	/**
	 * Each edit reloads the list from the database: empty text loads the first block of words and
	 * turns paging back on, while any other text runs a LIKE search with paging off. Typing "ab"
	 * starts two loads, one for "a" and one for "ab".
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			String filterTxt = s.toString();
			if(filterTxt.length() == 0){
				enableLoadingMore = true;
			}else{
				enableLoadingMore = false;
			}
			new PopulateWordsLitFromDB().execute(filterTxt);
			
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	
	/**
	 * No-argument form used when the framework recreates the fragment; workingDictionary is then
	 * restored from the saved bundle in createActionBar.
	 */
	public ActiveDictionaryFragment() {
	}
	
	public ActiveDictionaryFragment(Dictionary selectedDictionary) {		
		this.workingDictionary = selectedDictionary;
	}
	
	/**
	 * Serializes workingDictionary to JSON with Jackson under the "DICTIONARY" key. If
	 * serialization throws, the stack trace is printed and an empty string is stored instead.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
		ObjectMapper mapper = new ObjectMapper();
		String dictionary = "";
		try {
			dictionary = mapper.writeValueAsString(this.workingDictionary);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        outState.putString("DICTIONARY",dictionary);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// createActionBar runs before the first load because it restores workingDictionary, which
		// PopulateWordsLitFromDB needs for the table name.
		View rootView = inflater.inflate(R.layout.new_list, container, false);
		createActionBar(savedInstanceState);
		mSearchView = (EditText) rootView.findViewById(R.id.search_view);
		mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_view);
		lvWordsList = (LoadMoreListView) rootView.findViewById(R.id.list_view);
		mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
		mSearchView.addTextChangedListener(filterTextWatcher);
		// Listener for Loading more data when list view is scrolled to very bottom
		lvWordsList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if(enableLoadingMore){
					new LoadMore().execute();
				}
			}
		});
		// An empty filter string makes the task load the first block of words instead of
		// searching.
		new PopulateWordsLitFromDB().execute("");
		registerForContextMenu(lvWordsList);
						
		lvWordsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		}
		});
		
		EventBus.getDefault().register(this);
		return rootView;
	}
	
	// Paired with the register in onCreateView, which runs again when the view is recreated.
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.practice_list));
		menu.add(0, v.getId(), 0, getResources().getString(R.string.menu_add_item_to_practice_list));//groupId, itemId, order, title
		menu.add(0, v.getId(), 0, R.string.practice_dialog_remove_from);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// Remembers the id of the pressed word so that the later item selection updates the
		// correct database row.
		wordId = wordsList.get(position).getId();
		boolean isInPractice = dbHelper.isWordInPracticeList(workingDictionary.getTableName(), wordId);
		if(isInPractice){
			MenuItem itemAddItem = menu.getItem(0);
			itemAddItem.setVisible(false);
		}else{
			MenuItem itemAddItem = menu.getItem(1);
			itemAddItem.setVisible(false);
		}
		
	}

	/**
	 * The menu position updates the in-memory Word as well as the database, so the adapter shows
	 * the new practice state without a reload.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // A context menu of the practice tab reaches this fragment first; that tab handles it.
	    if(!getUserVisibleHint()) return false;
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int position = info.position;
	    // A title equal to this literal text only posts a sticky event for the practice list tab.
	    // The database row is not changed here.
	    if("Remove from list".equals(String.valueOf(item.getTitle()))){
	    	EventBus.getDefault().postSticky(new PracticeListContextMenuRemove());
	    }else if(String.valueOf(item.getTitle()).equals(getResources().getString(R.string.menu_add_item_to_practice_list))){
	    	dbHelper.updatePractice(workingDictionary.getTableName(), wordId, 1);
	    	wordsList.get(position).setIsInPractice(1);
	    	EventBus.getDefault().postSticky(new EBDictionaryChanged(workingDictionary));
	    	
	    }else {
		    dbHelper.updatePractice(workingDictionary.getTableName(), wordId, 0);
			wordsList.get(position).setIsInPractice(0);
	    	EventBus.getDefault().postSticky(new EBDictionaryChanged(workingDictionary));
	    }
	
		return true;
	}

	@Override 
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		inflater.inflate(R.menu.dictionary_fragment_menu, menu);
	}
	
	/**
	 * Handles three menu items and then always returns the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		FragmentManager fm = null; 
		switch(item.getItemId()){
			case R.id.action_replace_dictionaries:
				// Ends any fling that is still running before the list contents are replaced by
				// the reversed dictionary.
				stopScroll(lvWordsList);
				new ReplaceDictionary().execute();
				break;
			case R.id.action_installed_dictionary_list:
				fm = getFragmentManager();	
				InstalledDictionaryListFragment.newInstance(getActivity()).show(fm, "dialog");
				break;													
			case R.id.action_add_more_words:
				fm = getFragmentManager();
				RandomSelectionFragment.newInstance(workingDictionary).show(fm, "dialog");												
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Throws AssertionError rather than returning null when the context has no inflater service.
	 */
	public static LayoutInflater getInflaterFrom(Context context) 
	{
	LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	if (layoutInflater == null) {
	throw new AssertionError("LayoutInflater not found.");
	} else {
	return layoutInflater;
	}
	}
	/**
	 * A new adapter is built on every refresh because the tasks assign a new list object to
	 * wordsList, and an old adapter would keep the old list.
	 */
	private void setListAdapter(){
		wordsListAdapter = new ActiveDictionaryAdapter(this, wordsList);
		lvWordsList.setAdapter(wordsListAdapter);
	}
	
	/**
	 * This method and the two below show exactly one of the list, the progress bar and the empty
	 * text.
	 */
	private void showLoading(View contentView, View loadingView, View emptyView) {
		contentView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	private void showContent(View contentView, View loadingView, View emptyView) {
		contentView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}
	private void showEmptyText(View contentView, View loadingView, View emptyView) {
		contentView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores workingDictionary from the bundle when one was saved. If parsing fails, the value
	 * from the constructor is kept. Sets a title such as "English - French" and enables this
	 * fragment's options menu.
	 */
	private void createActionBar(Bundle savedInstanceState) {
		if(savedInstanceState != null){
			if (savedInstanceState.containsKey("DICTIONARY")) {
				String dictionary = savedInstanceState.getString("DICTIONARY");
				ObjectMapper objMapper = new ObjectMapper();
				try {
					this.workingDictionary = objMapper.readValue(dictionary, Dictionary.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String usedDictionary = workingDictionary.getSourceLanguage()+" - "+workingDictionary.getDestinationLanguage();
			ActionBarActivity actionBarActivity = (ActionBarActivity)ActiveDictionaryFragment.this.getActivity();
			ActionBar bar = actionBarActivity.getSupportActionBar();
			bar.setIcon(R.drawable.ic_launcher);
			bar.setDisplayShowTitleEnabled(true);
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			bar.setTitle(usedDictionary);	
			this.setHasOptionsMenu(true);	
	}
	
	public void playSound(File file){
		//play the source sound file
		String stringURI = Uri.fromFile(file).toString();
		String stringURIUTF8 = "";
		try {
			stringURIUTF8 = new String(stringURI.getBytes(),"UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String encodedURI = Uri.decode(stringURIUTF8);
		if(file.exists())
			Log.d("Unzip", "U play"+encodedURI);
		else
			Log.d("Unzip", "U play ne postoji"+encodedURI);
		MediaPlayer mp = MediaPlayer.create(getActivity().getApplicationContext(), Uri.parse(encodedURI));
		// create gives null for a file that cannot be opened, and nothing plays then.
		if (mp == null)
			return;
		// The player releases itself when playback ends, so no reference to it is kept.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.reset();
				mp.release();
			}
		});
		mp.start();
	}
	
	/**
	 * Called by EventBus for the matching event type. The event carries a name in the form "Source
	 * - Destination".
	 */
	public void onEvent(EventBusReplaceInstalledDictionary event){
		Log.d("event","list has been updated");
		new ReplaceInstalledDictionary().execute(event.getDictionaryName());
	}
	/**
	 * Reloads the current dictionary after random words were added to it.
	 */
	public void onEvent(EventBusAddRandomWords event){
		new RefreshDictionary().execute();
	}
	
	/**
	 * Reloads the first block of words for the current dictionary, using source plus destination
	 * language as the table name. Any exception leaves wordsList unassigned by this task, and
	 * Populate still redraws whatever list is held.
	 */
	public class RefreshDictionary extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			ActiveDictionaryFragment.this.showLoading(lvWordsList, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				ArrayList<Word> words = dbHelper.getFirstThousand(workingDictionary.getSourceLanguage()+workingDictionary.getDestinationLanguage());
				wordsList.clear();
				wordsList = words;
			}catch(Exception ex){ }
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			new Populate().execute(wordsList);
			try{
				EventBus.getDefault().postSticky(new EBDictionaryChanged(workingDictionary));
				super.onPostExecute(result);
			}catch(Exception ex){ }
		}	
	}
	
	/**
	 * Switches to another installed dictionary chosen by name. A name without "-" makes langs[1]
	 * throw; the exception is caught and workingDictionary stays unchanged.
	 */
	public class ReplaceInstalledDictionary extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute() {
			ActiveDictionaryFragment.this.showLoading(lvWordsList, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try{
				String dictionaryName = params[0];
				// "English - French" splits into "English " and " French", and trim removes the
				// spaces around each part.
				String[] langs = dictionaryName.split("-");
				String sourceLang = langs[0].trim();
				String dictionaryLang = langs[1].trim();
				dbHelper = FreeLangDBHelper.getHelper(getActivity());
				Dictionary dictionary = dbHelper.getDictionaryFromSpiner(sourceLang, dictionaryLang);
				ArrayList<Word> words = dbHelper.getFirstThousand(dictionary.getSourceLanguage()+dictionary.getDestinationLanguage());
				// workingDictionary is reassigned only after both database lookups have returned,
				// so a failure before that point keeps the old dictionary.
				workingDictionary = dictionary;
				wordsList.clear();
				wordsList = words;
			}catch(Exception ex){ }
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			new Populate().execute(wordsList);
			try{
				ActionBarActivity actionBarActivity = (ActionBarActivity)ActiveDictionaryFragment.this.getActivity();
				ActionBar bar = actionBarActivity.getSupportActionBar();
				EventBus.getDefault().postSticky(new EBDictionaryChanged(workingDictionary));
				// Stores the dictionary's file name through FreelangApplication so that the last
				// used dictionary can be reopened.
				FreelangApplication.saveLastUsedDictionary(workingDictionary.getFileName());
				String usedDictionary = workingDictionary.getSourceLanguage()+" - "+workingDictionary.getDestinationLanguage();
				bar.setTitle(usedDictionary);
				super.onPostExecute(result);
			}catch(Exception ex){ }
		}	
	}
	
	/**
	 * Replaces the dictionary with its reversed direction, e.g. English to French becomes French
	 * to English, and reloads the first block of words from the new table.
	 */
	public class ReplaceDictionary extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			// Shows the loading state only when it is not visible already.
			if(mLoadingView.getVisibility()==View.GONE)
			ActiveDictionaryFragment.this.showLoading(lvWordsList, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			dbHelper = FreeLangDBHelper.getHelper(getActivity());
			workingDictionary = dbHelper.getReversedDictionary(workingDictionary);
			/* for first tranzition, when list is populated with all words
			 * this will reset the list
			 */
			wordsList.clear();
			wordsList = dbHelper.getFirstThousand(workingDictionary.getTableName());
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			new Populate().execute(wordsList);
			EventBus.getDefault().postSticky(new EBDictionaryChanged(workingDictionary));
			FreelangApplication.saveLastUsedDictionary(workingDictionary.getFileName());
			ActionBarActivity actionBarActivity = (ActionBarActivity)ActiveDictionaryFragment.this.getActivity();
			ActionBar bar = actionBarActivity.getSupportActionBar();
			String usedDictionary = workingDictionary.getSourceLanguage()+" - "+workingDictionary.getDestinationLanguage();
			bar.setTitle(usedDictionary);
			super.onPostExecute(result);
		}	
	}
	
	/**
	 * Loads either the first block of words (empty string) or all words matching the string;
	 * params[0] must be present.
	 */
	public class PopulateWordsLitFromDB extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute() {
			ActiveDictionaryFragment.this.showLoading(lvWordsList, mLoadingView, mEmptyView);
			super.onPreExecute();
		}
		
		protected Void doInBackground(java.lang.String... params) {
			
			Log.d("SQLLOCK", "PopulateWordsLitFromDB in doInBackground");
			// The helper is fetched lazily because the first load can run before any other task
			// has set dbHelper.
			if(dbHelper==null)
				dbHelper = FreeLangDBHelper.getHelper(getActivity());
			String inputString = params[0];
			if(inputString.length()==0){
				Log.d("SQLLOCK", "Before get first 1000");
				wordsList = dbHelper.getFirstThousand(workingDictionary.getTableName());
				Log.d("SQLLOCK", "After get first 1000");
			}else{
				wordsList = dbHelper.getAllWordsLike(workingDictionary.getTableName(), inputString) ;
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			new Populate().execute(wordsList);
			super.onPostExecute(result);
		};		
	}
	
	/**
	 * Does no background work. It exists only to get back onto the UI thread and render the
	 * current wordsList field; the list passed to execute is ignored.
	 */
	private class Populate extends AsyncTask<ArrayList<Word>, Void, Void>{
			
			protected void onPreExecute() {
				super.onPreExecute();
				};

			protected Void doInBackground(ArrayList<Word>... params) {
				return null;
			};

			protected void onPostExecute(Void result) {
				if(this.isCancelled()==false){				
					// An empty result shows the empty text instead of an empty list.
					if(wordsList.size()<=0){
						ActiveDictionaryFragment.this.showEmptyText(lvWordsList, mLoadingView, mEmptyView);
					}else{
						ActiveDictionaryFragment.this.setListAdapter();
						wordsListAdapter.notifyDataSetChanged();
						ActiveDictionaryFragment.this.showContent(lvWordsList, mLoadingView, mEmptyView);
					}
				}
				super.onPostExecute(result);
			};		
	}
	
	/**
	 * Fetches the next page starting at the static wordCounter offset while the list is scrolled
	 * to the bottom.
	 */
	public class LoadMore extends AsyncTask<Void, Void, Void>{
		ArrayList<Word> tempList = new ArrayList<Word>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			dbHelper = FreeLangDBHelper.getHelper(getActivity());
			tempList = dbHelper.LoadMore(workingDictionary.getTableName(), wordCounter);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The shown list changes only here on the UI thread, right before the adapter is told.
			// Rows are appended only when the list already has content. A page fetched while the
			// list is empty is dropped.
			if(wordsList.size()>0){
				wordsList.addAll(tempList);
			}
			// Tells LoadMoreListView that this load has finished, so it can fire the next one.
			lvWordsList.onLoadMoreComplete();
			wordsListAdapter.notifyDataSetChanged();
			// The offset advances even when the fetched page was dropped, so the next call asks
			// for the page after it.
			wordCounter+=wordOffset;
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Uses reflection on the AbsListView fling runnable to call endFling. Any reflection failure
	 * is swallowed, so the menu action goes ahead in any case.
	 */
	private void stopScroll(AbsListView mlistView) {

		try {
			Field f = AbsListView.class.getDeclaredField("mFlingRunnable");
			f.setAccessible(true);
			Object flingRunnable = f.get(mlistView);
			if (flingRunnable != null) {
				Method m = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod(
						"endFling");
				m.setAccessible(true);
				m.invoke(flingRunnable);
			}
		} catch (Exception e) {
			// ignored
		}
	}
}
