/*
 * Shows the installed dictionaries in an expandable list grouped by group name, with every group
 * and its dictionaries read from the database helper by prepareListData. On first use a button
 * runs DownloadDictionaryList in the background. That task installs the dictionary list either
 * from JSON fetched online, when the update flag is set and a network is up, or from a stored file
 * or the bundled asset. Each entry is written to the database together with a generated reversed
 * twin, and the list is then rebuilt. The fragment registers on EventBus and turns overlay panels
 * on or off as other components post download and install events. Tapping a dictionary serializes
 * it to JSON and opens DictionaryInfoOptionsActivity.
 */
package com.qualerel.freelang.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.qualerel.freelang.R;
import com.qualerel.freelang.activities.DictionaryInfoOptionsActivity;
import com.qualerel.freelang.adapters.ExpandableListAdapter;
import com.qualerel.freelang.app.FreelangApplication;
import com.qualerel.freelang.data.Dictionaries;
import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.data.DictionaryVersion;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.evenbus.EventBusCancelAudioDownloading;
import com.qualerel.freelang.evenbus.EventBusCancelDictionaryDownloading;
import com.qualerel.freelang.evenbus.EventBusCheckAudioDownloadStatus;
import com.qualerel.freelang.evenbus.EventBusCheckDictionaryDownloadStatus;
import com.qualerel.freelang.evenbus.EventBusShowDictionaryDownloadStatus;
import com.qualerel.freelang.evenbus.EventBusShowDownloadingDictonaryDialog;
import com.qualerel.freelang.evenbus.EventBusShowInstallingDictionaryDialog;
import com.qualerel.freelang.evenbus.EventBusShowNoStorageSpace;
import com.qualerel.freelang.evenbus.HideDownloadingAudioDialog;
import com.qualerel.freelang.evenbus.HideInstalingAudioDialog;
import com.qualerel.freelang.evenbus.ShowDownloadingAudioDialog;
import com.qualerel.freelang.evenbus.ShowInstalingAudioDialog;
import com.qualerel.freelang.evenbus.UpdateAudioInstallingDialog;
import com.qualerel.freelang.utilities.ConfigFreelang;
import com.qualerel.freelang.utilities.InternetUtility;
import com.qualerel.freelang.utilities.JacksonUtilities;
import com.qualerel.freelang.utilities.StorageHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class FragDictionaryList extends Fragment {

    /**
     * Cached object returned by getInstance. updateDictionaryList casts it back to
     * FragDictionaryList and hands it to the new adapter, so the adapter receives this cached
     * object whichever fragment triggers the rebuild.
     */
    private static Fragment instance = null;

    /**
     * Built in onCreateView and rebuilt by updateDictionaryList. A new adapter is created each
     * time because prepareListData replaces the lists the old adapter holds.
     */
    public ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * Group names in the order the database returns them. Each name is a key into listDataChild,
     * and the child click handler resolves a position through both fields, so they must always be
     * the pair the current adapter was built from.
     */
    List<String> listDataHeader;
    HashMap<String, List<Dictionary>> listDataChild;

    //Helper
    private FreeLangDBHelper dbHelper;
    //Banner
    AdView adView;

    private Button btn_downloadWordList;
    private TextView btnCancelDownload;
    private TextView btnCheckDictionaryDownloadStatus;
    private TextView btnCancelAudio;
    private TextView btnCheckAudioDownloadStatus;

    private TextView txt_noInstaledDictionary;

    private View dlg_dictionary_list_downloading;
    private View dlg_dictionary_downloading;
    private View dlg_audio_files_downloading;
    private View dlg_instaling_audio;
    private View dlg_dictionary_instaling;

    private ProgressBar pb_instaling_audio;

    /**
     * Holds the version number isUpdateAvailable last read back. It starts at -100 until that
     * method runs.
     */
    int serverVersion = -100;

    /**
     * Lazily creates the fragment on the first call and returns the same object afterwards.
     * Because the field is static, it outlives any single activity.
     */
    public static Fragment getInstance() {
        if (instance == null) {
            instance = new FragDictionaryList();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dictionary_list, container, false);
        initiateAdMobs(rootView);
        // The cast requires the host to be an ActionBarActivity. The action bar colour and title
        // are set each time the view is created.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        ActionBar bar = activity.getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(0xFF3D5B7A));
        bar.setTitle("Dictionaries");
        setHasOptionsMenu(true);


        //initiate dialog views
        dlg_dictionary_list_downloading = rootView.findViewById(R.id.dlg_dictionary_list_downloading_dialog);
        dlg_dictionary_downloading = rootView.findViewById(R.id.dlg_dictionary_downloading);
        dlg_dictionary_instaling = rootView.findViewById(R.id.dlg_dictionary_instaling);
        dlg_instaling_audio = rootView.findViewById(R.id.dlg_instaling_audio);
        dlg_audio_files_downloading = rootView.findViewById(R.id.dlg_audio_files_downloading);
        // The progress bar is looked up inside the audio-install panel rather than the root, so
        // that panel must contain R.id.pb_install_audio.
        pb_instaling_audio = (ProgressBar) dlg_instaling_audio.findViewById(R.id.pb_install_audio);
        // The helper has to be set before prepareListData, which reads the groups and dictionaries
        // from it.
        dbHelper = FreeLangDBHelper.getHelper(getActivity());

        // Fills listDataHeader and listDataChild, which the adapter receives a few steps later.
        prepareListData();

        //Initiate views

        btn_downloadWordList = (Button) rootView.findViewById(R.id.btn_downloadWordList);
        btnCancelDownload    = (TextView) rootView.findViewById(R.id.btn_cancel_download_dictionary);
        btnCheckDictionaryDownloadStatus = (TextView) rootView.findViewById(R.id.btn_check_download_dictionary_status);
        btnCancelAudio          = (TextView) rootView.findViewById(R.id.btn_cancel_download_audio);
        btnCheckAudioDownloadStatus = (TextView) rootView.findViewById(R.id.btn_check_download_audio_status);
        txt_noInstaledDictionary = (TextView) rootView.findViewById(R.id.txt_no_dictionary);

        expListView = (ExpandableListView) rootView.findViewById(R.id.lv_Dictionaries);
        listAdapter = new ExpandableListAdapter(this,listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        // Cancelling posts the event and hides the panel at once, without waiting for the
        // downloader to confirm.
        btnCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventBusCancelDictionaryDownloading());
                showDownloadingDictionaryDialog(false);

            }
        });

        // The answer comes back as an EventBusShowDictionaryDownloadStatus event, which the
        // matching handler shows as a toast.
        btnCheckDictionaryDownloadStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventBusCheckDictionaryDownloadStatus());
                Log.d("DownloadStatusEvent","Status dictionary click: ");
            }
        });

        btnCancelAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventBusCancelAudioDownloading());
                showDownloadingAudioDialog(false);
            }
        });

        btnCheckAudioDownloadStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventBusCheckAudioDownloadStatus());
                Log.d("DownloadStatusEvent","Status audio click: ");
            }
        });

        btn_downloadWordList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The background install runs only while the list is not marked as downloaded. The
                // placeholder is swapped for the list either way, and the task's onPreExecute then
                // shows the downloading panel over it.
                if(!FreelangApplication.isDictinaryListDownloaded()) {
                    new DownloadDictionaryList().execute();
                }
                //Hide initialization message and download button and show expandable list
                btn_downloadWordList.setVisibility(View.GONE);
                txt_noInstaledDictionary.setVisibility(View.GONE);
                expListView.setVisibility(View.VISIBLE);
            }
        });

        // On a later visit, when the list is already installed, the view starts in the same state
        // the button click leaves it in.
        if(FreelangApplication.isDictinaryListDownloaded()) {
            txt_noInstaledDictionary.setVisibility(View.GONE);
            btn_downloadWordList.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
        }

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning false lets ExpandableListView perform its default expand or collapse
                // on the tapped group.
                return false;
            }
        });

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Resolves the tap by taking the group name at groupPosition, then the dictionary
                // at childPosition in that group's sorted list.
                Dictionary selectedDictionary = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
                String str_dictionary_download = "";

                ObjectMapper mapperr = new ObjectMapper();
                try {
                    // The dictionary is passed on as a JSON string. If serialization throws, the
                    // string stays empty and the activity is still started with it.
                    str_dictionary_download    = mapperr.writeValueAsString(selectedDictionary);
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Intent infoOptions = new Intent(getActivity(),DictionaryInfoOptionsActivity.class);
                //Put dictionary in extras to send it to next activity
                Bundle args1 = new Bundle();
                args1.putString("Dictionary", str_dictionary_download );
                infoOptions.putExtras(args1);
                startActivity(infoOptions);
                // The host activity is finished after the new one starts, so pressing back does
                // not return to this list.
                getActivity().finish();
                return false;
            }
        });
        // The cancel control starts hidden. The downloading panel it belongs to is shown only when
        // a download event asks for it.
        btnCancelDownload.setVisibility(View.GONE);
        // Paired with the unregister in onDestroy. Sticky, so a download that started before this
        // screen was created still shows its panel.
        EventBus.getDefault().registerSticky(this);
        return rootView;
    }

    @Override
    public void onDestroy() {

        // Stops event delivery so the bus no longer calls handlers on a destroyed fragment whose
        // views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initiateAdMobs(View view) {
        adView = (AdView) view.findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /***
     * @param dict:  downloaded dictionary
     * **/
    private void insertDictionaryFN(Dictionary dict) {
        //In Case of audio
        if(!dict.getAudioURL().equals("0")) {
            dict.setAudioAvability(1);
        }
        /* Total words come in the format totalWordNo@reversedWordNo, e.g. 1230@1000;
        *  the first number goes to this dictionary, the second to the reversed one
        * */
        String totalWords[] = dict.getTotalWords().split("@");


        dict.setTotalWords(totalWords[0]);

        // File names are derived from the id, so id "42" gives "42.csv" and "Reversed42.csv". The
        // reversed twin takes these two names swapped.
        dict.setFileName(dict.getId() + ".csv");
        dict.setOpositeDictionaryFileName("Reversed" + dict.getId() + ".csv");

        // The original is stored first, and its fields, including the file names just set, are
        // then copied into the reversed twin.
        dbHelper.insertDictionary(dict);

        /** also create the reversed dictionary and save it to the database*/
        Dictionary reversedDictionary = createReversedDictionary(dict);
        // The reversed word count is set after the twin is built because createReversedDictionary
        // does not set a word count.
        reversedDictionary.setTotalWords(totalWords[1]);

        dbHelper.insertDictionary(reversedDictionary);

    }

    /***
     * @param origin:  downloaded dictionary
     * **/
    private Dictionary createReversedDictionary(Dictionary origin) {
        // Builds the opposite-direction entry. For example, id "42" becomes "42REV", source and
        // destination languages are swapped, and each file name points at the other's file. Audio,
        // CSV URI and size are set to "0" or 0, the group name to "NO", and both the installed and
        // origin flags to 0. Only the author and version are carried over unchanged.
        Dictionary reversedDictionary = new Dictionary();

        reversedDictionary.setId(origin.getId()+"REV");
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

        // The table name joins the swapped languages, the origin's destination then its source,
        // and passes the result through the dictionary's own unescapeString.
        reversedDictionary.setTableName(reversedDictionary.unescapeString(reversedDictionary.getSourceLanguage() + reversedDictionary.getDestinationLanguage()));
        return reversedDictionary;
    }

    //=========== DIALOGS Switcher ===========//

    private void showDownloadingDictionaryListDialog(boolean b) {

        // Showing the panel leaves the list as it is, while hiding it also makes the list visible.
        // The other four switchers below follow the same pattern, so any hide reveals the list.
        if(b) {
            dlg_dictionary_list_downloading.setVisibility(View.VISIBLE);
        }
        else {
            dlg_dictionary_list_downloading.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
        }
    }

    private void showDownloadingDictionaryDialog(boolean b) {

        // Toggled both by the cancel button and by EventBusShowDownloadingDictonaryDialog events.
        if(b) {

            dlg_dictionary_downloading.setVisibility(View.VISIBLE);
        }
        else {

            dlg_dictionary_downloading.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
        }
    }

    private void showInstallingDictionaryDialog(boolean b) {

        // Driven by EventBusShowInstallingDictionaryDialog; when that event hides the panel, the
        // list is reloaded as well.
        if(b) {

            dlg_dictionary_instaling.setVisibility(View.VISIBLE);
        }
        else {

            dlg_dictionary_instaling.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
        }
    }

    private void showDownloadingAudioDialog(boolean b) {

        // Shown and hidden by the separate ShowDownloadingAudioDialog and
        // HideDownloadingAudioDialog events, and also hidden by the audio cancel button.
        if(b) {
            dlg_audio_files_downloading.setVisibility(View.VISIBLE);
        }
        else {
            dlg_audio_files_downloading.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
        }
    }

    private void showInstalingAudioDialog(boolean b) {

        // Wraps the audio-install panel whose progress bar the install events reset and advance.
        if(b) {
            dlg_instaling_audio.setVisibility(View.VISIBLE);
        }
        else {
            dlg_instaling_audio.setVisibility(View.GONE);
            expListView.setVisibility(View.VISIBLE);
        }
    }


    //=========== Dialogs End ===========//

    //=========== EVENTBUS: download progress posted by CSVService and DownloadService ===========//

    public void onEventMainThread(EventBusShowDownloadingDictonaryDialog event) {
        // Handlers named onEventMainThread run on the UI thread, so they can touch views directly.
        // Registration is sticky, so the last event of each type posted before registration is
        // delivered as soon as the fragment registers.
        showDownloadingDictionaryDialog(event.isVisibility());
    }

    // An ended install re-reads the list, so a tapped dictionary opens with its new state.
    public void onEventMainThread(EventBusShowInstallingDictionaryDialog event) {
        showInstallingDictionaryDialog(event.isVisibility());
        if (!event.isVisibility())
            updateDictionaryList();
    }

    public void onEventMainThread(ShowDownloadingAudioDialog event) {
        // Shows the audio panel unconditionally, since the event carries no visibility flag.
        showDownloadingAudioDialog(true);
    }

    public void onEventMainThread(HideDownloadingAudioDialog event) {
        showDownloadingAudioDialog(false);
    }

    public void onEventMainThread(ShowInstalingAudioDialog event) {
        // Progress is reset before showing the panel so a previous install's progress does not
        // carry over.
        pb_instaling_audio.setProgress(0);
        showInstalingAudioDialog(true);
    }

    public void onEventMainThread(UpdateAudioInstallingDialog event) {
        // The maximum is set again on each update, and the progress grows by the delta the event
        // carries. For example, with a maximum of 200, three updates of 10 leave the bar at 30 of
        // 200.
        pb_instaling_audio.setMax(event.getMax());
        pb_instaling_audio.incrementProgressBy(event.getProgres());
    }

    public void onEventMainThread(HideInstalingAudioDialog event) {
        showInstalingAudioDialog(false);
        // Reloads the list after audio install so the dictionaries' audio state is shown as it now
        // stands.
        updateDictionaryList();
    }

    public void onEventMainThread(EventBusShowNoStorageSpace event) {
        showNoStorageSpaceDialog();
    }

    public void onEventMainThread(EventBusShowDictionaryDownloadStatus event) {
        // Displays the status text posted in answer to either status button.
        Toast.makeText(getActivity(), "Download status: " + event.getStatus(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Both info dialogs go through the child fragment manager under the same tag "results".
     */
    public void showNoInternetConnectionDialog(){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FreeLangInfoDialog infoDlg = FreeLangInfoDialog.newInstance("No Internet Connection","Sorry your internet connection is not working, please enable it !");
        infoDlg.show(ft, "results");
    }

    public void showNoStorageSpaceDialog(){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        FreeLangInfoDialog infoDlg = FreeLangInfoDialog.newInstance("Insufficient space","There is insufficient space on the device.");
        infoDlg.show(ft, "results");
    }


    /**************************************************************
     ****************** DICTIONARY LIST DATA **********************
     **************************************************************/

    //Update dictionary list
    private void updateDictionaryList() {
        // Re-reads from the database, then sets a new adapter, because prepareListData replaces
        // the list objects the old adapter held.
        prepareListData();
        listAdapter = new ExpandableListAdapter((FragDictionaryList) instance,listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }

    /*
	 * Preparing the list data
	 */
    private void prepareListData() {
        // These empty objects are replaced or filled below. The header list comes straight from
        // the database helper, and the child map is refilled one group at a time.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        listDataHeader = dbHelper.getDictionarieGoups();

        for (int i = 0; i < listDataHeader.size(); i++) {
            // Issues one database query per group to load that group's dictionaries.
            List<Dictionary> dictionary = dbHelper.getAllDictionaryFormGroup(listDataHeader.get(i));

            //Sorting dictionary
            Collections.sort(dictionary, new Comparator<Dictionary>() {
                public int compare(Dictionary o1, Dictionary o2) {
                    String x1 = o1.getSourceLanguage();
                    String x2 = o2.getSourceLanguage();
                    // Orders dictionaries by source language, ignoring case, so "english" and
                    // "English" compare equal. A null source language would throw
                    // NullPointerException.
                    return x1.compareToIgnoreCase(x2);
                }
            });
            listDataChild.put(listDataHeader.get(i), dictionary); // Header, Child data
        }
    }


    /***************************************************************/
    /*Load dictionary version json file from asset*/
    private  String loadDictionaryVersionFromAsset() {
        // Returns null when the asset cannot be opened or read, and getDictionaryVersion passes
        // that result straight to the JSON parser.
        String json = null;
        try {

            InputStream is = FreelangApplication.getContext().getAssets().open("dictionariesversion.json");

            // The buffer is sized from available(), and the stream is read once, then decoded as
            // UTF-8.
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
     * Reads the bundled dictionary list in the same way as the version asset.
     * installDictionaryListOffline uses it when no stored copy exists.
     */
    private  String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = FreelangApplication.getContext().getAssets().open("dictionaries.json");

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
     * Parse the version json file from external storage, or from
     * assets if it is not present, and return the version;
     * return -2 if it can't be parsed.
     *
     */
    private int getDictionaryVersion() {
        // The -2 result is kept whenever the chosen source fails to parse, so callers get a number
        // below any version read from a file.
        int dictVer = -2;

        DictionaryVersion version = null;

        File jsonVersion = StorageHelper.getDictionaryVersionJsonFile();
        //file not present: take the version file inside assets
        if(jsonVersion == null) {
            try {
                version = new ObjectMapper().readValue(loadDictionaryVersionFromAsset(), DictionaryVersion.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            try {
                version = new ObjectMapper().readValue(jsonVersion, DictionaryVersion.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(version != null)
            dictVer = version.version;

        return dictVer;
    }

    private boolean isUpdateAvailable() {
        boolean result = false;

        // Reads the local version, starts a background fetch that may store a newer one, then
        // reads the local version again. The second read sees a newer number only if the task has
        // already written its file; otherwise both reads match and the result is false. For
        // example, a current version of 3 and a stored version of 4 give true.
        int currentVersion = getDictionaryVersion();

        /** Check for new version */
        if(InternetUtility.isNetworkAvailable(getActivity()))
            new GetDictionaryVersionFromNet().execute();


        serverVersion = getDictionaryVersion();


        if(serverVersion > currentVersion) {
            result = true;
        }


        return result;
    }

    /**
     * Install dictionary list from internet and save
     * it to external location only if it is downloaded
     * or updated from the internet
     * */
    private void installDictionaryListOnline() {

        // Stays null if the download or parse throws. In that case nothing is written, and the
        // list is not marked as downloaded.
        Dictionaries response = null;
        //download dictionary list from the internet
        try {
            // The address passes through ConfigFreelang.url before opening, and the stream is
            // parsed straight into Dictionaries.
            response = new ObjectMapper().readValue(new URL(ConfigFreelang.url("http://www.dictionary-host.example/download/android/dictionaries.json")).openStream(), Dictionaries.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //Check if the response is ok;

        if(response != null) {
            //Create json file if there isn't already one created.
            StorageHelper.createDictionaryJsonFile();
            //Get the file where dictionary.json is stored on sdcard
            File jsonFile = StorageHelper.createDictionaryJsonFile();
            //Create an ObjectMapper to save it to external storage

            ObjectMapper mapper = new ObjectMapper();

            try {
                // Saves the fetched list pretty-printed, so a later offline install can read it
                // from storage instead of the asset.
                mapper.defaultPrettyPrintingWriter().writeValue(jsonFile, response);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            /** dictionary list installation **/
            if(!FreelangApplication.isDictinaryListDownloaded()) { //The first installation
                // On the first installation every entry is inserted along with its reversed twin.
                for(int i=0; i < response.dictionaries.size(); i++) {
                    insertDictionaryFN(response.dictionaries.get(i));
                }
            } else {
                //Just update the dictionary list
                //READ OLD LIST
                ArrayList<String> dictionariesOld = dbHelper.getAllDictionariesID();
                //INSTALL DICTIONARIES THAT ARE NEW
                for(int i=0; i < response.dictionaries.size(); i++) {
                    if(!dictionariesOld.contains(response.dictionaries.get(i).getId())) {
                        insertDictionaryFN(response.dictionaries.get(i));
                    }
                }
            }

            // Marking the list as downloaded stops the button from starting this task again and
            // makes onCreateView open straight on the list.
            FreelangApplication.saveStateForDictionaryList(true);
        }
    }

    /**
     * If update not available on the internet,
     * install dictionary list from external location
     * or from assets.
     * */
    private void installDictionaryListOffline() {

        // Uses the list stored by a previous online install if the storage helper finds it,
        // otherwise the bundled asset. Every entry is inserted with no check against ids already
        // stored.
        File jsonFile = StorageHelper.getDictionaryJsonFile();
        ArrayList<Dictionary> dictionaries;
        Log.d("installUpdate","FunctionName: installDictionaryListOffline");
        if(jsonFile != null) {
            Log.d("installUpdate","Install dictionary list from file");
            dictionaries = JacksonUtilities.getAllDictionariesFromFile(jsonFile);
            for(int i=0; i< dictionaries.size(); i++) {
                insertDictionaryFN(dictionaries.get(i));
            }
        } else{
            Log.d("installUpdate","Install dictionary list from asset");
            dictionaries = JacksonUtilities.getAllDictionariesFromAsset(loadJSONFromAsset());
            for(int i=0; i< dictionaries.size(); i++) {
                insertDictionaryFN(dictionaries.get(i));
            }
        }

        // The downloaded flag is set here even when the source list was empty.
        FreelangApplication.saveStateForDictionaryList(true);
    }

    /**********************************************************************/
    /* AsyncTask to download dictionary list                              */
    private class DownloadDictionaryList extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before the background work and shows the list-downloading panel.
         */
        @Override
        protected void onPreExecute(){
            showDownloadingDictionaryListDialog(true);
        }

        @Override
        protected Void doInBackground(Void... parms) {

            // The online path depends on the flag kept by the application, not on a fresh version
            // comparison.
            boolean isUpdateAvailable = FreelangApplication.getUpdateAvability();

            // The application context, as the screen may be gone while this runs.
            boolean isInternetAvailable = InternetUtility.isNetworkAvailable(FreelangApplication.getContext()); //check for internet connection before downloading dictionary

            Log.d("installUpdate","FunctionName: DownloadDictionaryList isUpdateAvailable "+ Boolean.toString(isUpdateAvailable));
            Log.d("installUpdate","FunctionName: DownloadDictionaryList isInternetAvailable "+ Boolean.toString(isInternetAvailable));
            // Both conditions must hold for the online install; otherwise the list is installed
            // from the stored file or the asset.
            if(isUpdateAvailable && isInternetAvailable) {
                Log.d("installUpdate","FunctionName: DownloadDictionaryList download from net ");
                installDictionaryListOnline();
            } else {
                Log.d("installUpdate","FunctionName: DownloadDictionaryList download offline ");
                installDictionaryListOffline();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the install. It rebuilds the list from the database,
            // then hides the panel, which also makes the list visible.
            updateDictionaryList();

            showDownloadingDictionaryListDialog(false);
        }
    }


    /* AsyncTask to check for dictionary update
     */
    private class GetDictionaryVersionFromNet extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute(){

        }

        @Override
        protected Void doInBackground(Void... parms) {
            // Stays -1 when the remote version cannot be fetched or parsed.
            int dictVer = -1;

            DictionaryVersion dictionaryVersion = null;
            //download dictionary list version number from the internet
            try {
                dictionaryVersion = new ObjectMapper().readValue(new URL(ConfigFreelang.url("http://www.dictionary-host.example/download/android/version.json")).openStream(), DictionaryVersion.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //Check if the response is ok;

            if(dictionaryVersion != null)
                dictVer = dictionaryVersion.version;

            int ver = getDictionaryVersion();

            // The new version is stored only when the remote number is higher. For example, a
            // remote 5 against a local 4 records 5 in the application state and then writes the
            // version file.
            if(dictVer > ver)
            {
                //Create json file if there isn't already one created.
                StorageHelper.createDictionaryVersionJsonFile();
                //Get the file where the version json is stored on sdcard
                File jsonFile = StorageHelper.createDictionaryVersionJsonFile();
                // The number is saved in application state before the file is written, so it is
                // kept even if writing the file throws.
                FreelangApplication.writeDictionariesJsonVersion(dictVer);
                //Create an ObjectMapper to save it to external storage
                ObjectMapper mapper = new ObjectMapper();

                try {
                    mapper.defaultPrettyPrintingWriter().writeValue(jsonFile, dictionaryVersion);
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
