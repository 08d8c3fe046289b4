/*
 * Lets the user pick one installed dictionary from a list dialog. The constructor loads the
 * installed dictionary names from FreeLangDBHelper once, and onCreateView binds them to the list
 * through InstalledDictionaryAdapter. Tapping a row shows that name in a toast, posts it in a
 * sticky EventBusReplaceInstalledDictionary event and closes the dialog. Cancel only closes it.
 */
package com.qualerel.freelang.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.qualerel.freelang.R;
import com.qualerel.freelang.adapters.InstalledDictionaryAdapter;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.evenbus.EventBusReplaceInstalledDictionary;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class InstalledDictionaryListFragment extends DialogFragment {

	private static InstalledDictionaryListFragment instance = null;
	private InstalledDictionaryAdapter adapter;
	private ListView lvInstalledDictionary;
	private Button btn_cancel;
	private ArrayList<String> installedDictionaries;
	private FreeLangDBHelper dbHelper;
	@SuppressWarnings("unused")
	private Context activity;

	public InstalledDictionaryListFragment(Context activity) {
		this.activity = activity;
		dbHelper = FreeLangDBHelper.getHelper(getActivity());
		// The names are read once, at construction, so any change in the database afterwards shows
		// up only in a newly made fragment.
		installedDictionaries = dbHelper.getAllInstallDictionary();

	}

	public static InstalledDictionaryListFragment newInstance(Context activity) {
		instance = new InstalledDictionaryListFragment(activity);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.installed_dictionary_fragment,
				container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		lvInstalledDictionary = (ListView) v.findViewById(R.id.list_installed);
		// The adapter wraps the same list that the item click listener indexes, so a tapped
		// position always maps to the name shown in that row.
		adapter = new InstalledDictionaryAdapter(this, installedDictionaries);
		lvInstalledDictionary.setAdapter(adapter);

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InstalledDictionaryListFragment.this.dismiss();
			}
		});

		lvInstalledDictionary
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Toast.makeText(getActivity(),
								installedDictionaries.get(position),
								Toast.LENGTH_SHORT).show();

						// The event is posted sticky, so a subscriber that registers after this
						// dialog has closed still receives the chosen name; EventBus keeps the
						// latest sticky event of each type.
						EventBus.getDefault().postSticky(
								new EventBusReplaceInstalledDictionary(
										installedDictionaries.get(position)));
						InstalledDictionaryListFragment.this.dismiss();

					}
				});
		return v;
	}

}
