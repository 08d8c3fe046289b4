/*
 * Shows the details of one dictionary, received as a JSON string in the launching intent's
 * "Dictionary" extra, and offers open, install, audio download and uninstall actions chosen by its
 * installed and audio flags. onCreate parses that dictionary first, because building the views and
 * choosing the buttons both read activeDictionary. Install and audio download pass the dictionary,
 * serialized back to JSON, to CSVService or DownloadService. Progress comes back as EventBus
 * events, which toggle overlay views and recompute the visible buttons. Uninstall runs on an
 * AsyncTask when an EventBusUninstallDictionary event arrives, and the activity is registered with
 * the default EventBus from onCreate until onDestroy.
 */
package com.qualerel.freelang.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.qualerel.freelang.R;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.evenbus.EventBusCancelAudioDownloading;
import com.qualerel.freelang.evenbus.EventBusCancelDictionaryDownloading;
import com.qualerel.freelang.evenbus.EventBusShowDictionaryDownloadStatus;
import com.qualerel.freelang.evenbus.EventBusShowDownloadingDictonaryDialog;
import com.qualerel.freelang.evenbus.EventBusShowInstallingDictionaryDialog;
import com.qualerel.freelang.evenbus.EventBusShowNoStorageSpace;
import com.qualerel.freelang.evenbus.EventBusUninstallDictionary;
import com.qualerel.freelang.evenbus.HideDownloadingAudioDialog;
import com.qualerel.freelang.evenbus.HideInstalingAudioDialog;
import com.qualerel.freelang.evenbus.ShowDownloadingAudioDialog;
import com.qualerel.freelang.evenbus.ShowInstalingAudioDialog;
import com.qualerel.freelang.evenbus.UpdateAudioInstallingDialog;
import com.qualerel.freelang.fragments.FreeLangInfoDialog;
import com.qualerel.freelang.fragments.UninstallFragmentDialog;
import com.qualerel.freelang.services.CSVService;
import com.qualerel.freelang.services.DownloadService;
import com.qualerel.freelang.utilities.InternetUtility;
import com.qualerel.freelang.utilities.StorageHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class DictionaryInfoOptionsActivity extends ActionBarActivity
		implements View.OnClickListener {

	private TextView tvDictionaryName;
	private TextView tvSource;
	private TextView tvDestination;
	private TextView tvGroup;
	private TextView tvAuthor;
	private TextView tvVersion;
	private TextView tvAudioSize;
	private TextView tvDBCount;

	private TextView tvTotalWords;
	private TextView tvDictionarySize;
	private TextView tvAudioAvability;

	/**
	 * Parsed from the intent in getDictionaryFromBundle. Its installed and audio flags are changed
	 * by event handlers, and the whole object is replaced from the background thread of
	 * UnInstallDictionary.
	 */
	private Dictionary activeDictionary;

	private View btnOpen;
	private View btnInstall;
	private View btnDownloadAudio;
	private View btnUninstall;

	private View dictionaryPanel;
	private View dlg_dictionary_downloading;
	private View dlg_dictionary_instaling;
	private View dlg_audio_files_downloading;
	private View dlg_instaling_audio;

	private ProgressBar pb_instaling_audio;
	private TextView btnCancelDictionaryDownload;
	private TextView btnCancelAudioDownload;

	/**
	 * Obtained lazily in initComponents and assigned again inside
	 * UnInstallDictionary.doInBackground.
	 */
	private FreeLangDBHelper dbHelper;

	private String strActiveDictionary;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dictionary_info_options);

		// Must run before initComponents, which dereferences activeDictionary. If the extra is
		// missing or the JSON fails to parse, activeDictionary stays null and the next call throws
		// a NullPointerException.
		getDictionaryFromBundle(savedInstanceState);
		initComponents();
		// Needs the button fields that initComponents has just looked up.
		setDictionaryOptionsVisibility();
		initiateAdMobs();

		// show the actionbar
		ActionBar bar = getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);

		// Registered last, so no handler can fire before the views it touches have been found.
		EventBus.getDefault().register(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Up does not pop the back stack; it starts StartActivity explicitly and finishes this
		// activity, returning true.
		case android.R.id.home:
			Intent dictionaryListIntent = new Intent(this, StartActivity.class);
			startActivity(dictionaryListIntent);
			this.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;

		}

		return result;
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching views that are being
		// torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnOpen:
			// Any existing CSV folder is deleted before the dictionary is opened.
			File f = StorageHelper.getDictionaryCSVFolderIfExist();
			if (f != null && f.exists()) {
				StorageHelper.deleteDirectory(f);
			}

			String str_dictionary = "";
			ObjectMapper mapper = new ObjectMapper();
			// If serialization throws, str_dictionary stays "" and the last-used file name is not
			// saved, because the save call sits after writeValueAsString in the same try.
			try {
				str_dictionary = mapper.writeValueAsString(activeDictionary);
				FreelangApplication.saveLastUsedDictionary(activeDictionary
						.getFileName());
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			boolean tableExist = dbHelper.checkIfTableExist(activeDictionary
					.getTableName());
			// DictionaryActivity starts only when the dictionary's table exists in the database;
			// otherwise the click changes nothing on screen.
			if (tableExist) {
				Intent intent = new Intent(DictionaryInfoOptionsActivity.this,
						DictionaryActivity.class);

				Bundle args = new Bundle();
				args.putString("Dictionary",
						str_dictionary);
				intent.putExtras(args);
				// NO_HISTORY keeps DictionaryActivity off the back stack once it is left, and this
				// activity finishes too.
				intent.setFlags(intent.getFlags()
						| Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				this.finish();
			}
			break;

		case R.id.btnInstall:
			// The network check comes first; without a connection, only the info dialog is shown
			// and no service starts.
			if (InternetUtility.isNetworkAvailable(this)) {
				String str_dictionary_download = "";
				ObjectMapper mapperr = new ObjectMapper();
				try {
					str_dictionary_download = mapperr
							.writeValueAsString(activeDictionary);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The action string tells CSVService which operation to run. The service is
				// started even if serialization failed and the extra holds "".
				Intent msgIntent = new Intent(this, CSVService.class);

				Bundle args1 = new Bundle();
				args1.putString("Dictionary",
						str_dictionary_download);
				msgIntent.putExtras(args1);
				msgIntent.setAction("com.freelang.action.DOWNLOADCSV");
				startService(msgIntent);

			} else {
				showNoInternetConnectionDialog();
			}
			break;

		case R.id.btnDownloadAudio:
			if (InternetUtility.isNetworkAvailable(this)) {
				String str_dictionary_download = "";
				ObjectMapper mapperr = new ObjectMapper();
				try {
					str_dictionary_download = mapperr
							.writeValueAsString(activeDictionary);
				} catch (JsonGenerationException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Same flow as install, but DownloadService receives the DOWNLOADZIP action for
				// the audio archive.
				Intent msgIntent = new Intent(this, DownloadService.class);

				Bundle args1 = new Bundle();
				args1.putString("Dictionary",
						str_dictionary_download);
				msgIntent.putExtras(args1);
				msgIntent
						.setAction("com.freelang.action.DOWNLOADZIP");
				startService(msgIntent);
			} else {
				showNoInternetConnectionDialog();
			}
			break;

		case R.id.btnUninstall:
			FragmentManager managerr = getSupportFragmentManager();
			// This only shows the confirmation dialog; the uninstall itself starts in the
			// EventBusUninstallDictionary handler.
			UninstallFragmentDialog.newInstance().show(managerr, "dialog");

			break;

		case R.id.btn_cancel_download_dictionary:
			// The cancel event is posted for whichever component is downloading, and the overlay
			// is hidden at once without waiting for any reply.
			EventBus.getDefault().post(new EventBusCancelDictionaryDownloading());
			showDownloadingDictionaryDialog(false);
			break;

		case R.id.btn_cancel_download_audio:
			EventBus.getDefault().post(new EventBusCancelAudioDownloading());
			showDownloadingAudioDialog(false);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like Up: it goes to StartActivity and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent dictionaryListIntent = new Intent(this, StartActivity.class);
			startActivity(dictionaryListIntent);
			this.finish();
		}

		// Returns true for KEYCODE_BACK, so the default back handling does not run as well; every
		// other key goes to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void initComponents() {
		dictionaryPanel = findViewById(R.id.dictionary_panel);
		tvDictionaryName = (TextView) findViewById(R.id.txt_dictionary_name);
		tvSource = (TextView) findViewById(R.id.txt_source);
		tvDestination = (TextView) findViewById(R.id.txt_destination);
		tvGroup = (TextView) findViewById(R.id.txt_group);
		tvAuthor = (TextView) findViewById(R.id.txt_author);
		tvTotalWords = (TextView) findViewById(R.id.txt_total_words);
		tvDictionarySize = (TextView) findViewById(R.id.txt_dictionary_size);
		tvAudioAvability = (TextView) findViewById(R.id.txt_audio_avability);
		tvAudioSize = (TextView) findViewById(R.id.txt_audio_size);
		tvVersion = (TextView) findViewById(R.id.txt_version);
		tvDBCount = (TextView) findViewById(R.id.txt_dbcount);

		dlg_dictionary_downloading = findViewById(R.id.dlg_dictionary_downloading);
		dlg_dictionary_instaling = findViewById(R.id.dlg_dictionary_instaling);
		dlg_instaling_audio = findViewById(R.id.dlg_instaling_audio);
		dlg_audio_files_downloading = findViewById(R.id.dlg_audio_files_downloading);

		pb_instaling_audio = (ProgressBar) dlg_instaling_audio
				.findViewById(R.id.pb_install_audio);

		btnOpen = findViewById(R.id.btnOpen);
		btnInstall = findViewById(R.id.btnInstall);
		btnDownloadAudio = findViewById(R.id.btnDownloadAudio);
		btnUninstall = findViewById(R.id.btnUninstall);

		btnCancelDictionaryDownload = (TextView) findViewById(R.id.btn_cancel_download_dictionary);
		btnCancelAudioDownload = (TextView) findViewById(R.id.btn_cancel_download_audio);

		// === ADD CLICK LISTENERS ===
		btnInstall.setOnClickListener(this);
		btnUninstall.setOnClickListener(this);
		btnOpen.setOnClickListener(this);
		btnDownloadAudio.setOnClickListener(this);
		btnCancelDictionaryDownload.setOnClickListener(this);
		btnCancelAudioDownload.setOnClickListener(this);

		// === SET INFO TEXT ===
		tvDictionaryName.setText(activeDictionary.getSourceLanguage() + "-"
				+ activeDictionary.getDestinationLanguage());
		// Each value is appended to the label text already in the layout, so running
		// initComponents twice on the same views would append the values twice.
		tvSource.setText(tvSource.getText() + " "
				+ activeDictionary.getSourceLanguage());
		tvDestination.setText(tvDestination.getText() + " "
				+ activeDictionary.getDestinationLanguage());
		tvGroup.setText(tvGroup.getText() + " "
				+ activeDictionary.getGroupName());

		// The helper is shared with UnInstallDictionary, which fetches it again on its own thread.
		if (dbHelper == null)
			dbHelper = FreeLangDBHelper.getHelper(getBaseContext());

		Dictionary reversedDict = dbHelper
				.getReversedDictionary(activeDictionary);

		tvAuthor.setText(tvAuthor.getText() + " "
				+ activeDictionary.getAuthor());
		// Word counts show as "active/reversed"; for example, 1200 and 1150 give "1200/1150" after
		// the label.
		tvTotalWords.setText(tvTotalWords.getText() + " "
				+ activeDictionary.getTotalWords() + "/"
				+ reversedDict.getTotalWords());
		tvDictionarySize.setText(tvDictionarySize.getText() + " "
				+ activeDictionary.getDictionarySize() + "KB");
		tvVersion.setText(tvVersion.getText() + " "
				+ Integer.toString(activeDictionary.getVersion()));

		// An audio flag of 0 shows unavailable, with "/" in place of a size. Any other value,
		// including 2 which is set after audio installs, shows available with the audio size.
		if (activeDictionary.getAudioAvability() == 0) {
			String unavailable = getResources().getString(
					R.string.info_unavailable);
			tvAudioAvability.setText(tvAudioAvability.getText() + " "
					+ unavailable);
			tvAudioSize.setText(tvAudioSize.getText() + "    /");
		} else {
			String available = getResources()
					.getString(R.string.info_available);
			tvAudioAvability.setText(tvAudioAvability.getText() + " "
					+ available);
			tvAudioSize.setText(tvAudioSize.getText() + " "
					+ activeDictionary.getAudioSize());
		}

		// force actionbar display
		ActionBar bar = getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * Reads only the intent extras; savedInstanceState is not consulted, so the dictionary always
	 * comes from the launching intent.
	 */
	private void getDictionaryFromBundle(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			strActiveDictionary = extras
					.getString("Dictionary");

			if (strActiveDictionary != null) {
				ObjectMapper mapper = new ObjectMapper();
				try {
					activeDictionary = mapper.readValue(strActiveDictionary,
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
	}

	private void setDictionaryOptionsVisibility() {
		// Not installed (0) shows only Install. Any other value shows Open and Uninstall, plus
		// Download audio only when the audio flag is exactly 1.
		if (activeDictionary.getInstaled() == 0) {
			// NOT-INSTALED
			btnInstall.setVisibility(View.VISIBLE);
			btnOpen.setVisibility(View.GONE);
			btnUninstall.setVisibility(View.GONE);
			btnDownloadAudio.setVisibility(View.GONE);
		} else {
			// INSTALED
			btnInstall.setVisibility(View.GONE);
			btnOpen.setVisibility(View.VISIBLE);
			btnUninstall.setVisibility(View.VISIBLE);
			btnDownloadAudio.setVisibility(View.VISIBLE);

			if (activeDictionary.getAudioAvability() != 1) {
				btnDownloadAudio.setVisibility(View.GONE);
			}
		}

	}

	private void initiateAdMobs() {
		adView = (AdView) this.findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * This and the next three helpers share one rule: true shows the overlay, and false hides it
	 * and shows dictionaryPanel. None of them hides the panel.
	 */
	private void showDownloadingDictionaryDialog(boolean b) {
		if (b) {
			dlg_dictionary_downloading.setVisibility(View.VISIBLE);
		} else {
			dlg_dictionary_downloading.setVisibility(View.GONE);
			dictionaryPanel.setVisibility(View.VISIBLE);
		}
	}

	private void showInstallingDictionaryDialog(boolean b) {
		if (b) {
			dlg_dictionary_instaling.setVisibility(View.VISIBLE);
		} else {
			dlg_dictionary_instaling.setVisibility(View.GONE);
			dictionaryPanel.setVisibility(View.VISIBLE);
		}
	}

	private void showDownloadingAudioDialog(boolean b) {
		if (b) {
			dlg_audio_files_downloading.setVisibility(View.VISIBLE);
		} else {
			dlg_audio_files_downloading.setVisibility(View.GONE);
			dictionaryPanel.setVisibility(View.VISIBLE);
		}
	}

	private void showInstalingAudioDialog(boolean b) {
		if (b) {
			dlg_instaling_audio.setVisibility(View.VISIBLE);
		} else {
			dlg_instaling_audio.setVisibility(View.GONE);
			dictionaryPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both info dialogs use the same fragment tag, "results".
	 */
	public void showNoInternetConnectionDialog() {
		// Create the fragment and show it as a dialog.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Create and show the dialog.
		FreeLangInfoDialog
				.newInstance(
						"No Internet Connection",
						"Sorry your internet connection is not working, please enable it !")
				.show(ft, "results");
	}

	public void showNoStorageSpaceDialog() {
		// Create the fragment and show it as a dialog.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Create and show the dialog.

		FreeLangInfoDialog.newInstance(
				"Insufficient space",
				"There is insufficient space on the device.")
				.show(ft, "results");
	}

	// ===== EVENTBUS =======
	// ======================

	public void onEvent(EventBusUninstallDictionary event) {
		// Uses onEvent rather than onEventMainThread, so EventBus delivers it on the posting
		// thread, unlike the handlers below. The download overlay is hidden before the uninstall
		// task starts.
		showDownloadingDictionaryDialog(false);
		new UnInstallDictionary().execute();
	}

	public void onEventMainThread(ShowDownloadingAudioDialog event) {
		Log.d("event", "ShowDownloadingAudioDialog");
		showDownloadingAudioDialog(true);
	}

	public void onEventMainThread(HideDownloadingAudioDialog event) {
		Log.d("event", "HideDownloadingAudioDialog");
		showDownloadingAudioDialog(false);
	}

	/**
	 * Setting the audio flag to 2 makes setDictionaryOptionsVisibility hide Download audio, since
	 * only 1 shows it, while the info text set earlier is left as it is.
	 */
	public void onEventMainThread(HideInstalingAudioDialog event) {
		Log.d("event", "HideInstalingAudioDialog");
		showInstalingAudioDialog(false);
		showInstallingDictionaryDialog(false);
		activeDictionary.setAudioAvability(2);
		setDictionaryOptionsVisibility();
	}

	public void onEventMainThread(ShowInstalingAudioDialog event) {
		Log.d("event", "ShowInstalingAudioDialog event");
		// Progress is reset before the overlay is shown, so it does not carry over from an earlier
		// install.
		pb_instaling_audio.setProgress(0);
		showInstalingAudioDialog(true);
	}

	public void onEventMainThread(UpdateAudioInstallingDialog event) {
		// The maximum is set again on every event, and getProgres is added as an increment; for
		// example, with a max of 50, three events of 1 leave the bar at 3/50.
		pb_instaling_audio.setMax(event.getMax());
		pb_instaling_audio.incrementProgressBy(event.getProgres());
	}

	// === Dictionary CSV ===
	public void onEventMainThread(EventBusShowDownloadingDictonaryDialog event) {
		Log.d("event", "EventBusShowDownloadingDictonaryDialog");
		if (event.isVisibility()) {
			showDownloadingDictionaryDialog(true);
		} else {
			showDownloadingDictionaryDialog(false);
		}
	}

	public void onEventMainThread(EventBusShowInstallingDictionaryDialog event) {
		if (event.isVisibility()) {
			showInstallingDictionaryDialog(true);
		} else {
			showInstallingDictionaryDialog(false);

			// The dictionary is marked installed only on success. The buttons are recomputed
			// either way, which leaves them unchanged after a failure.
			if (event.isSucces()) {
				activeDictionary.setInstaled(1);
			}

			Log.d("SQLLOCK", "Refresh UI on DictionaryInfoOptionsActivity");
			setDictionaryOptionsVisibility();
		}

	}

	public void onEventMainThread(EventBusShowNoStorageSpace event) {
		showNoStorageSpaceDialog();
	}

	public void onEventMainThread(EventBusShowDictionaryDownloadStatus event) {
		// The status value is shown exactly as the event carries it.
		Toast.makeText(this,
				"Download status: " + event.getStatus() ,
				Toast.LENGTH_SHORT).show();
	}

	// ===== ASYNC TASK =======
	// ======================
	public class UnInstallDictionary extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Open is disabled while the uninstall runs and enabled again in onPostExecute.
			btnOpen.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			dbHelper = FreeLangDBHelper.getHelper(getBaseContext());
			// Both the dictionary and its reversed counterpart are removed. activeDictionary is
			// then reloaded by file name, and onPostExecute recomputes the buttons from the flags
			// of that reloaded record.
			dbHelper.uninstallDictionary(activeDictionary);
			dbHelper.uninstallReversedDictionary(activeDictionary);
			activeDictionary = dbHelper.getLastUsedDictionary(activeDictionary
					.getFileName());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setDictionaryOptionsVisibility();
			btnOpen.setEnabled(true);
		}
	}

}// ==== END OF CLASS ===
