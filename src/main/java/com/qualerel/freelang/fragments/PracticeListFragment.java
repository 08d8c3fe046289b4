/*
 * Shows the words marked for practice in one dictionary and lets the user remove them, start a
 * practice session or add random words. onCreateView registers with EventBus, restores the
 * dictionary from JSON saved under "DICTIONARY", looks up the views and loads the words from
 * FreeLangDBHelper; onDestroyView unregisters. The dictionary is passed as a Jackson JSON string
 * both in saved state and in the intent that opens StartPractice. An EBDictionaryChanged event
 * swaps in a new dictionary and reloads the list. A long-press removal calls updatePractice with 0
 * and drops the word from the in-memory list.
 */
package com.qualerel.freelang.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.freelang.R;
import com.qualerel.freelang.activities.StartPractice;
import com.qualerel.freelang.adapters.PracticeListAdapter;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.data.Word;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.evenbus.EBDictionaryChanged;
import com.qualerel.freelang.evenbus.PracticeListContextMenuRemove;
import com.qualerel.freelang.newlist.LoadMoreListView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PracticeListFragment extends Fragment {

	private LoadMoreListView practiceListView;
	private PracticeListAdapter pAdapter;
	private ArrayList<Word> practiceList;
	private FreeLangDBHelper dbHelper;
	private ActionBar actionBar;
	private TextView mEmptyView;
	private ProgressBar mLoadingView;

	/**
	 * Row index captured in onCreateContextMenu and used later by the
	 * PracticeListContextMenuRemove handler; it stays -1 until a context menu has opened.
	 */
	int position = -1;

	/**
	 * Id of the word in the long-pressed row, stored when the menu opens so both removal paths can
	 * pass it to updatePractice.
	 */
	private int contextMenuSelectedWordId = -1;
	private Dictionary practiceDictionary;

	public PracticeListFragment() {

	}

	public PracticeListFragment(Dictionary practiceDictionary) {
		this.practiceDictionary = practiceDictionary;
		Log.d("ViewPager", "Created practice list fragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called; that method inflates the start-practice and
		// add-words actions.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.practice_fragment_layout,
				container, false);

		EventBus.getDefault().register(this);

		/*
		 * Restore the practice dictionary saved before the fragment was
		 * recreated, e.g. on screen rotation
		 */
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("DICTIONARY")) {

			String dictionary = savedInstanceState.getString("DICTIONARY");

			ObjectMapper objMaper = new ObjectMapper();

			try {
				// If parsing fails, the exception is only printed and practiceDictionary keeps its
				// current value, which is null for a fragment built with the no-argument
				// constructor.
				practiceDictionary = objMaper.readValue(dictionary,
						Dictionary.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// initializeUI must run first, because setPracticeListAdapter shows and hides the views it
		// looks up.
		initializeUI(rootView);
		// Display list of words
		setPracticeListAdapter();

		return rootView;
	}

	// Paired with the register in onCreateView, which runs again when the view is recreated.
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Practice list");
		// onContextItemSelected matches on the text "Remove from practice list", so removal only
		// happens if this string resource reads exactly that.
		menu.add(0, v.getId(), 0, R.string.practice_dialog_remove_from);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		position = info.position;
		// The menu's row position indexes practiceList directly; this works because the adapter is
		// built over that same list.
		contextMenuSelectedWordId = practiceList.get(position).getId();

		Log.d("ContextMenu", "Practice on create");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d("ContextMenu", "onContextItemSelected");
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		int position = info.position;

		// Any other item also falls through to return true, which consumes the selection.
		if ("Remove from practice list".equals(String.valueOf(item.getTitle()))) {

			dbHelper = FreeLangDBHelper.getHelper(getActivity());

			// The database update uses the word id stored when the menu opened, while the
			// in-memory removal below uses the position from this item's menu info.
			dbHelper.updatePractice(practiceDictionary.getTableName(),
					contextMenuSelectedWordId, 0);

			// Removing the word from the shared list and notifying the adapter updates the screen
			// without reloading from the database.
			practiceList.remove(position);
			pAdapter.notifyDataSetChanged();
		}

		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.practice_list_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_start_practice:
			// Check is there any word selected for practice then start
			// practicing
			if (practiceList.size() > 0) {
				String str_dictionary = "";
				ObjectMapper mapper = new ObjectMapper();
				try {
					// If serialising fails, str_dictionary stays "" and StartPractice is still
					// started with that empty string under "DICTIONARY".
					str_dictionary = mapper
							.writeValueAsString(practiceDictionary);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent startPractice = new Intent(getActivity(),
						StartPractice.class);

				Bundle args = new Bundle();
				// Uses the same key and JSON form as this fragment's saved state.
				args.putString("DICTIONARY", str_dictionary);
				startPractice.putExtras(args);
				startActivity(startPractice);
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.empty_practice_list),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.action_add_more_words:
			FragmentManager managerr = getFragmentManager();
			RandomSelectionFragment rwdialog = RandomSelectionFragment
					.newInstance(practiceDictionary);
			// A non-cancelable dialog ignores the back key and taps outside it, so only its own
			// buttons or the finished add close it.
			rwdialog.setCancelable(false);
			rwdialog.show(managerr, "dialog");
			break;

		default:
			break;
		}

		// Returns the superclass result even for the two actions handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		ObjectMapper obj = new ObjectMapper();
		String dictionary = "";
		try {
			dictionary = obj.writeValueAsString(practiceDictionary);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The key is written even when serialising fails, in which case it holds an empty string.
		outState.putString("DICTIONARY", dictionary);
		super.onSaveInstanceState(outState);
	}

	private void populatePracticeList() {

		dbHelper = FreeLangDBHelper.getHelper(getActivity());

		// The old list is cleared before the reference is replaced. When the new list is empty,
		// setPracticeListAdapter keeps the previous adapter, which then wraps this cleared list
		// while the list view is hidden.
		if (practiceList != null)
			practiceList.clear();

		practiceList = dbHelper.getPracticeList(practiceDictionary);

	}

	private void setPracticeListAdapter() {
		populatePracticeList();

		// An empty list shows only the empty text and leaves the adapter unchanged; a non-empty
		// list gets a new adapter over the new list object.
		if (practiceList.size() == 0) {
			showEmptyText(practiceListView, mLoadingView, mEmptyView);
		} else {
			pAdapter = new PracticeListAdapter(this, practiceList);
			practiceListView.setAdapter(pAdapter);

			showContent(practiceListView, mLoadingView, mEmptyView);
		}
	}

	private void initializeUI(View rootView) {

		practiceListView = (LoadMoreListView) rootView
				.findViewById(R.id.list_view);

		mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
		mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_view);

		practiceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});

		// to show popup on long click
		registerForContextMenu(practiceListView);
	}

	private void createActionBar() {
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		actionBar = activity.getSupportActionBar();
		actionBar.setTitle("Practice list");
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF3D5B7A));
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		setHasOptionsMenu(true);
	}

	private void showLoading(View contentView, View loadingView, View emptyView) {
		contentView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Each of the show methods leaves exactly one of the list, the progress bar and the empty text
	 * visible.
	 */
	private void showContent(View contentView, View loadingView, View emptyView) {
		contentView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	private void showEmptyText(View contentView, View loadingView,
			View emptyView) {
		contentView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * EventBus calls this on the posting thread, and setPracticeListAdapter changes views, so the
	 * event has to be posted from the UI thread. The list is reloaded from the database for the
	 * new dictionary.
	 */
	public void onEvent(EBDictionaryChanged event) {
		Log.d("event", "list has been updated");
		practiceDictionary = event.dictionary;
		setPracticeListAdapter();
	}

	/**
	 * Does the same removal as onContextItemSelected, but the list index comes from the position
	 * field remembered at the last onCreateContextMenu, so it only acts on the right row after a
	 * context menu has opened in this fragment.
	 */
	public void onEvent(PracticeListContextMenuRemove event) {
		Log.d("event", "list has been updated 2");

		dbHelper = FreeLangDBHelper.getHelper(getActivity());

		dbHelper.updatePractice(practiceDictionary.getTableName(),
				contextMenuSelectedWordId, 0);

		practiceList.remove(position);
		pAdapter.notifyDataSetChanged();
	}
}
