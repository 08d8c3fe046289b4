/*
 * Downloads a dictionary's audio zip with Android's DownloadManager and unpacks it into that
 * dictionary's audio folder, telling the UI about each stage through EventBus events.
 * onHandleIntent turns the JSON "Dictionary" extra into a Dictionary and calls
 * downloadZIPAudioFile, which posts the sticky downloading event, registers the service on
 * EventBus and registers two broadcast receivers, then enqueues the request. When DownloadManager
 * reports completion, onCompleteReceiver re-reads the status through queryStatus and either starts
 * the UnZipAudio task or tears everything down. The task swaps the downloading panel for the
 * installing one, extracts the entries, marks the audio installed in the database on success and
 * undoes the registrations. workDictionary, downloadmanager, myDownloadReference and audioZipFile
 * are set while starting the download and read by every later step, so the receivers and the
 * cancel and status handlers depend on that start having run.
 */
package com.qualerel.freelang.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.qualerel.freelang.data.Dictionary;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.evenbus.EventBusCancelAudioDownloading;
import com.qualerel.freelang.evenbus.EventBusCheckAudioDownloadStatus;
import com.qualerel.freelang.evenbus.EventBusShowDictionaryDownloadStatus;
import com.qualerel.freelang.evenbus.EventBusShowNoStorageSpace;
import com.qualerel.freelang.evenbus.HideDownloadingAudioDialog;
import com.qualerel.freelang.evenbus.HideInstalingAudioDialog;
import com.qualerel.freelang.evenbus.ShowDownloadingAudioDialog;
import com.qualerel.freelang.evenbus.ShowInstalingAudioDialog;
import com.qualerel.freelang.evenbus.UpdateAudioInstallingDialog;
import com.qualerel.freelang.utilities.ConfigFreelang;
import com.qualerel.freelang.utilities.InternetUtility;
import com.qualerel.freelang.utilities.StorageHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * As an IntentService, onHandleIntent runs on a worker thread, while the receivers, the AsyncTask
 * callbacks and the EventBus handlers run on the main thread and keep using this instance's fields
 * after onHandleIntent has returned.
 */
public class DownloadService extends IntentService {

	public static final String ACTION_DOWNLOAD_CSV = "com.freelang.action.DOWNLOADCSV";
	public static final String ACTION_DOWNLOAD_ZIP = "com.freelang.action.DOWNLOADZIP";

	public static String TAG = "DownloadService";
	
	private DownloadManager downloadmanager;	
	private File audioZipFile;
	private Uri audioZipURI;
	/**
	 * Id returned by DownloadManager.enqueue. queryStatus, CheckDwnloadStatus and the cancel
	 * handler look the download up or remove it by this id, so they only make sense after
	 * downloadZIPAudioFile has enqueued it.
	 */
	private long myDownloadReference;
    private File audioZipFolder;
    private String downloadAudioZipUri;
    /**
     * Holds -1 or one of DownloadManager's STATUS_ constants. It is written only by queryStatus
     * and statusMessage and read by onCompleteReceiver right after.
     */
    private int downloadStatus;
    private String downloadStatusMsg;
    private String stringWorkDictionary;
    /**
     * Parsed from the intent's JSON extra, then read later by the completion receiver and the
     * unzip task for the folder name, the audio count and the file name.
     */
    private Dictionary workDictionary;
    
	public DownloadService() {
	    super("DownloadService");
	}

	/**
	 * Runs on the main thread when DownloadManager broadcasts ACTION_DOWNLOAD_COMPLETE. It either
	 * starts the unzip, whose onPostExecute does the teardown, or does the teardown itself.
	 */
	BroadcastReceiver onCompleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctxt, Intent intent) {
			queryStatus();
			
			// Status is read for myDownloadReference, not taken from the broadcast. Any status
			// other than successful (failed, paused, pending, running or -1) unregisters both
			// receivers, ends the download's panel and starts no unzip.
			if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL){
				// Unzip downloaded files.
				Log.d(TAG, "Before unzip start in broadcast receiver.");
				// Rebuilds the same source-plus-destination name that downloadZIPAudioFile used,
				// so entries are unpacked beside the zip. With "en" and "fr", both use the audio
				// folder for "enfr".
				File audioFolder = StorageHelper.getAudioZipDir(workDictionary.getSourceLanguage() + workDictionary.getDestinationLanguage());

				UnZipAudio unzipTask = new UnZipAudio(audioZipFile.getAbsolutePath(), audioFolder.getAbsolutePath() + "/");
				unzipTask.execute();

				Log.d(TAG, "After unzip in broadcast receiver.");  
			} else {
				try 
				{
					getApplicationContext().unregisterReceiver(onCompleteReceiver);
					getApplicationContext().unregisterReceiver(onNotificationClickReceiver);
				} 
				catch(Exception e)
				{
				    Log.d("BroadcastReceiver", "Not registered");
				} 
				// Ends the EventBus registration made in downloadZIPAudioFile, so cancel and
				// status-check events are no longer handled by this service.
				EventBus.getDefault().unregister(DownloadService.this);
				EventBus.getDefault().removeStickyEvent(ShowDownloadingAudioDialog.class);
				EventBus.getDefault().post(new HideDownloadingAudioDialog());
			}
		}
	};

	/**unzips file in background thread*/
	private class UnZipAudio extends AsyncTask<Void, Integer, Integer> {
	    private String _zipFile;
	    private String _location;
	    /**
	     * Counts file entries handed to publishProgress, one per file. Directory entries and
	     * skipped entries do not count.
	     */
	    private int per = 0;
	    int counter = 0;
	    /**
	     * doInBackground returns one of these two codes, and onPostExecute touches the database
	     * only for RESULT_SUCCESSFUL.
	     */
	    int RESULT_UN_SUCCESSFUL = 0;
	    int RESULT_SUCCESSFUL = 1;

	    public UnZipAudio(String zipFile, String location) {
	        _zipFile = zipFile;
	        _location = location;

	        // An empty name makes the target folder itself, with any missing parents, before the
	        // task runs.
	        _dirChecker("");
	    }

	    @Override
	    protected void onPreExecute() {
	        // Runs on the main thread before doInBackground, so the downloading panel is replaced
	        // by the installing panel before any file is written. The installing event is sticky,
	        // so a screen created later still shows it.
	        super.onPreExecute();
	        
	        // Hide dialog for downloading audio pack.
	        EventBus.getDefault().removeStickyEvent(ShowDownloadingAudioDialog.class);
	        EventBus.getDefault().post(new HideDownloadingAudioDialog());	        
	        // Show dialog for installing audio pack.
	        EventBus.getDefault().postSticky(new ShowInstalingAudioDialog());
	    }

	    public static final String TAG_UNZIP = "UnzipClass";

	    @Override
		protected Integer doInBackground(Void... params) {
			int result;
			// The zip stream and each output file are closed on success and on error alike.
			try (ZipInputStream zin = new ZipInputStream(new FileInputStream(_zipFile))) {
				ZipFile zipFile = new ZipFile(_zipFile);

				// The canonical form resolves ".." and symbolic links. The trailing separator
				// keeps a sibling such as "/x/audio2/f" from matching a target of "/x/audio".
				String locationPath = new File(_location).getCanonicalPath() + File.separator;
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					Log.d("TAG_UNZIP", "Unzipping " + ze.getName());

					// Skip entries that would end up outside the target folder.
					if (!new File(_location + ze.getName()).getCanonicalPath().startsWith(locationPath)) {
						continue;
					}

					if (ze.isDirectory()) {
						// Only directory entries create folders. A file is written to _location
						// plus its entry name, so its parent folder must already exist, either
						// from an earlier directory entry or from the constructor.
						_dirChecker(ze.getName());
					} else {
						per++;
						Log.d("TAG_UNZIP", "Unzipping " + Integer.toString(per));
						publishProgress(per);
						// streamCopy stops at the end of the current entry, because ZipInputStream
						// returns -1 there. closeEntry then moves the stream past that entry.
						try (FileOutputStream fout = new FileOutputStream(_location + ze.getName())) {
							streamCopy(zin, fout);
							zin.closeEntry();
						}
					}
				}
				// Reached only when every entry was read without an exception. Any exception from
				// reading the zip or writing a file ends the loop with RESULT_UN_SUCCESSFUL, and
				// files already written stay in place.
				result = RESULT_SUCCESSFUL;
			} catch (Exception e) {
				Log.d("TAG_UNZIP", "Eror while unziping file.", e);
				result = RESULT_UN_SUCCESSFUL;
			}

			Log.d("TAG_UNZIP", "Unzip finished in doInBackground");
			return result;
		}

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        // Each published file posts an UpdateAudioInstallingDialog built from 1 and the
	        // dictionary's total audio count. The value in progress is not passed on.
	        EventBus.getDefault().post(new UpdateAudioInstallingDialog(1, workDictionary.getTotalAudio()));
	    }

	    @Override
	    protected void onPostExecute(Integer param) {
	        try 
	        {
	        	// Same teardown as the failure branch of onCompleteReceiver, done here after the
	        	// unzip whether it succeeded or not.
	        	getApplicationContext().unregisterReceiver(onCompleteReceiver);
	        	getApplicationContext().unregisterReceiver(onNotificationClickReceiver);
	        } 
	        catch(Exception e)
	        {
	            Log.d("BroadcastReceiver", "Not registered");
	        } 
	        
	        // Only a successful unzip marks the dictionary's audio as installed, keyed by its file
	        // name. A failed one still closes the installing panel below.
	        if(param == RESULT_SUCCESSFUL){
	        	// Update to db flag for audio installed to true
	            FreeLangDBHelper dbHelper = FreeLangDBHelper.getHelper(getApplicationContext());
	            dbHelper.updateDictionaryAudioInstalled(workDictionary.getFileName(), true);
	        }
	        
	        // Hide installing audio dialog.
	        EventBus.getDefault().unregister(DownloadService.this);
	        EventBus.getDefault().removeStickyEvent(ShowInstalingAudioDialog.class);
	        EventBus.getDefault().post(new HideInstalingAudioDialog(workDictionary.getFileName()));
	        
	        super.onPostExecute(param);
	    }

	    private void _dirChecker(String dir) {
	        // Resolved against _location, which ends in "/", so "sub/" becomes a folder inside the
	        // target. mkdirs also creates any missing parents.
	        File f = new File(_location + dir);

	        if (!f.isDirectory()) {
	            f.mkdirs();
	        }
	    }
	    
	    /**
	     * Copies 64 KiB at a time until read returns -1 and leaves both streams open, because the
	     * caller closes them.
	     */
	    public void streamCopy(InputStream in, OutputStream out) throws IOException {
		    byte[] buffer = new byte[1024 * 64];
		    while (true) {
		        int readCount = in.read(buffer);
		        if (readCount == -1) {
		            break;
		        }
		        out.write(buffer, 0, readCount);
		    }
		}
	}
	
	/**
	 * Its onReceive does nothing. It is registered and unregistered together with
	 * onCompleteReceiver.
	 */
	BroadcastReceiver onNotificationClickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctxt, Intent intent) {
		}
	};

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandle intent start");
		// Intents with any other action, ACTION_DOWNLOAD_CSV included, do nothing here.
		if (intent.getAction().equals(ACTION_DOWNLOAD_ZIP)){
			Log.d(TAG, "start ACTION_DOWNLOAD_ZIP");

			Bundle extras = intent.getExtras();
			if (extras != null){
				// The extra holds the Dictionary as JSON text, which Jackson's ObjectMapper turns
				// back into an object.
				stringWorkDictionary = extras.getString("Dictionary");

				if (stringWorkDictionary != null){
					// Convert JSON string to dictionary object.
					ObjectMapper mapper = new ObjectMapper();
					try {
						workDictionary = mapper.readValue(stringWorkDictionary, Dictionary.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			Log.d(TAG, "onHandle intent before start downloadZIP ");
			// The dictionary name is the source language followed by the destination language. It
			// names both the audio folder and the zip file.
			downloadZIPAudioFile(workDictionary.getSourceLanguage() + workDictionary.getDestinationLanguage(), workDictionary.getAudioURL());
		}
	}
	
    /**
     * Returns at once when there is no network, without posting any dialog event. Otherwise it
     * ends in one of two states: a download is enqueued and the registrations are live, or the
     * downloading panel is hidden and a no-storage event is posted.
     */
    private void downloadZIPAudioFile(String dictionaryName, String downloadURI) {

    	// Check network connectivity
        if (!InternetUtility.isNetworkAvailable(getApplicationContext())){
            return;
        }

        // Show dialog for downloading audio pack. Sticky, so a start screen created while the
        // download runs still shows its panel.
        EventBus.getDefault().postSticky(new ShowDownloadingAudioDialog());

        // Create folder in external storage.
        int isFolderCreated = StorageHelper.createDictionaryAudioFolder(dictionaryName);
        // Any result other than FOLDER_CREATED_SUCCES is reported to the UI as lack of storage
        // space.
        if (isFolderCreated == StorageHelper.FOLDER_CREATED_SUCCES) {

        	// Unregister first so the service is never registered twice.
        	EventBus.getDefault().unregister(this);
        	// register picks up both onEventMainThread methods, and EventBus then calls them on
        	// the main thread.
        	EventBus.getDefault().register(this);
        	
        	 // Register for download manager receivers.
	        IntentFilter filterDownloadComplete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	        IntentFilter filterNotificationClick = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
	        // Registered on the application context so they stay in place after onHandleIntent
	        // returns. Every teardown path unregisters them there again.
	        getApplicationContext().registerReceiver(onCompleteReceiver, filterDownloadComplete);
	        getApplicationContext().registerReceiver(onNotificationClickReceiver, filterNotificationClick);

	        // Get external directory for downloading audio pack.
	        audioZipFolder = StorageHelper.getAudioZipDir(dictionaryName);

	        // Start download audio zip file.
	        downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
	        // ConfigFreelang.url builds the address to fetch from the dictionary's audio URL.
	        downloadAudioZipUri = ConfigFreelang.url(downloadURI);
	        Uri uri = Uri.parse(downloadAudioZipUri);
	        DownloadManager.Request request = new DownloadManager.Request(uri);
	        request.setTitle(dictionaryName);
	        request.setDescription("Downloading dictionary audio files.");
	        request.setMimeType("application/zip");
	        // The zip is named after the dictionary, with no extension, inside its audio folder.
	        // onCompleteReceiver unzips this same file.
	        audioZipFile = new File(audioZipFolder.getAbsoluteFile() + "/" + dictionaryName);
	        audioZipURI = Uri.fromFile(audioZipFile);
	        request.setDestinationUri(audioZipURI);
	        // enqueue returns at once, and completion arrives later through onCompleteReceiver.
	        myDownloadReference = downloadmanager.enqueue(request);
        }
        else{
        	// Hide dialog for downloading audio pack.
        	EventBus.getDefault().removeStickyEvent(ShowDownloadingAudioDialog.class);
        	EventBus.getDefault().post(new HideDownloadingAudioDialog());
        	// Show dialog message for no space on sdcard.
        	EventBus.getDefault().post(new EventBusShowNoStorageSpace());
        }
    }

    public void queryStatus() {
        // Reads the single row for myDownloadReference and stores its status in downloadStatus and
        // its text in downloadStatusMsg.
        Cursor c = downloadmanager.query(new DownloadManager.Query().setFilterById(myDownloadReference));
        // No row is left once the download was removed, for example from the system's downloads.
        if (c == null || !c.moveToFirst()) {
        	downloadStatus = -1;
        } else {
            Log.d("QueryStatus", "COLUMN_ID: " + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            Log.d("QueryStatus", "COLUMN_BYTES_DOWNLOADED_SO_FAR: " + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            Log.d("QueryStatus", "COLUMN_LAST_MODIFIED_TIMESTAMP: " + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
            Log.d("QueryStatus", "COLUMN_LOCAL_URI: " + c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            Log.d("QueryStatus", "COLUMN_STATUS: " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
            Log.d("QueryStatus", "COLUMN_REASON: " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));
            // statusMessage also sets downloadStatus. A null or empty cursor sets it to -1 instead.
            downloadStatusMsg = statusMessage(c);
        }
        if (c != null)
        	c.close();
    }

    /**
     * Maps the cursor's status column to a short message and, as a side effect, copies that status
     * into downloadStatus. Any value outside the five known statuses gives -1.
     */
    private String statusMessage(Cursor c) {
        String msg;

        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
        case DownloadManager.STATUS_FAILED:
            msg = "Download failed!";
            downloadStatus = DownloadManager.STATUS_FAILED;
            break;

        case DownloadManager.STATUS_PAUSED:
            msg = "Download paused!";
            downloadStatus = DownloadManager.STATUS_PAUSED;
            break;

        case DownloadManager.STATUS_PENDING:
            msg = "Download pending!";
            downloadStatus = DownloadManager.STATUS_PENDING;
            break;

        case DownloadManager.STATUS_RUNNING:
            msg = "Download in progress!";
            downloadStatus = DownloadManager.STATUS_RUNNING;
            break;

        case DownloadManager.STATUS_SUCCESSFUL:
            msg = "Download complete!";
            downloadStatus = DownloadManager.STATUS_SUCCESSFUL;
            break;

        default:
            msg = "Download is nowhere in sight";
            downloadStatus = -1;
            break;
        }

        return (msg);
    }
	
    /**
     * Builds a readable status name for the EventBus status check. A failed or paused download
     * gets the name of its reason constant, and any other status gets a plain word.
     */
    private String CheckDwnloadStatus() {
		// Stays "undefined" when no row exists for the id, or when a failed or paused download has
		// a reason not listed below. For example, a failed download with reason
		// ERROR_INSUFFICIENT_SPACE returns "ERROR_INSUFFICIENT_SPACE".
		String statusDownload = "undefined";
		
    	DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(myDownloadReference);
		Cursor cursor = downloadmanager.query(query);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int status = cursor.getInt(columnIndex);
			int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
			int reason = cursor.getInt(columnReason);
	
			switch (status)
			{
				case DownloadManager.STATUS_FAILED:
					switch (reason)
					{
						case DownloadManager.ERROR_CANNOT_RESUME:
							statusDownload = "ERROR_CANNOT_RESUME";
							break;
						case DownloadManager.ERROR_DEVICE_NOT_FOUND:
							statusDownload = "ERROR_DEVICE_NOT_FOUND";
							break;
						case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
							statusDownload = "ERROR_FILE_ALREADY_EXISTS";
							break;
						case DownloadManager.ERROR_FILE_ERROR:
							statusDownload = "ERROR_FILE_ERROR";
							break;
						case DownloadManager.ERROR_HTTP_DATA_ERROR:
							statusDownload = "ERROR_HTTP_DATA_ERROR";
							break;
						case DownloadManager.ERROR_INSUFFICIENT_SPACE:
							statusDownload = "ERROR_INSUFFICIENT_SPACE";
							break;
						case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
							statusDownload = "ERROR_TOO_MANY_REDIRECTS";
							break;
						case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
							statusDownload = "ERROR_UNHANDLED_HTTP_CODE";
							break;
						case DownloadManager.ERROR_UNKNOWN:
							statusDownload = "ERROR_UNKNOWN";
							break;
					}
					break;
				case DownloadManager.STATUS_PAUSED:
					switch (reason)
					{
						case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
							statusDownload = "PAUSED_QUEUED_FOR_WIFI";
							break;
						case DownloadManager.PAUSED_UNKNOWN:
							statusDownload = "PAUSED_UNKNOWN";
							break;
						case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
							statusDownload = "PAUSED_WAITING_FOR_NETWORK";
							break;
						case DownloadManager.PAUSED_WAITING_TO_RETRY:
							statusDownload = "PAUSED_WAITING_TO_RETRY";
							break;
					}
					break;
				case DownloadManager.STATUS_PENDING:
					statusDownload = "PENDING";
					break;
				case DownloadManager.STATUS_RUNNING:
					statusDownload = "RUNNING";
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					statusDownload = "SUCCESSFUL";
					break;
			}
		}
		cursor.close();
		return statusDownload;
    }
    
    /**
     * Removing the download stops it, and unregistering the receivers means no unzip follows. Runs
     * only while the service is registered on EventBus, from the download's start to its end.
     */
    public void onEventMainThread(EventBusCancelAudioDownloading event) {
    	EventBus.getDefault().unregister(this);
    	EventBus.getDefault().removeStickyEvent(ShowDownloadingAudioDialog.class);
    	// Cancel download manager.
    	downloadmanager.remove(myDownloadReference);
		// Unregister download manager receivers, which may already be gone.
    	try {
    		getApplicationContext().unregisterReceiver(onCompleteReceiver);
    		getApplicationContext().unregisterReceiver(onNotificationClickReceiver);
    	} catch (Exception e) {
    		Log.d("BroadcastReceiver", "Not registered");
    	}
	    }
    
    /**
     * Answers a status request by posting the name from CheckDwnloadStatus back as
     * EventBusShowDictionaryDownloadStatus. It is only called while the service is registered,
     * between the download's start and its end.
     */
    public void onEventMainThread(EventBusCheckAudioDownloadStatus event) {
    	
    	String status = CheckDwnloadStatus();
    	// Post status to handle it.
    	EventBus.getDefault().post(new EventBusShowDictionaryDownloadStatus(status));
    	Log.d("DownloadStatusEvent", "Status audio: " + status);
	    }
}
