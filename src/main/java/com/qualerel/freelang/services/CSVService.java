/*
 * Installs a dictionary through a chain of asynchronous steps. onHandleIntent turns the JSON extra
 * into a Dictionary and enqueues its zip with DownloadManager. onCompleteReceiver reacts to the
 * finished download, UnzipCSV extracts the archive on a background thread, and InstallDictionary
 * loads the original and reversed CSV files into word tables. The steps share state through
 * instance fields: workDictionary, downloadmanager and myDownloadReference are set at the start
 * and read by every later step, so status queries only work after downloadCsvZip has enqueued.
 * Progress reaches the UI only as EventBus events, and the failure, cancel and finish paths each
 * unregister from EventBus.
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
import com.qualerel.freelang.data.Word;
import com.qualerel.freelang.database.FreeLangDBHelper;
import com.qualerel.freelang.evenbus.EventBusCancelDictionaryDownloading;
import com.qualerel.freelang.evenbus.EventBusCheckDictionaryDownloadStatus;
import com.qualerel.freelang.evenbus.EventBusShowDictionaryDownloadStatus;
import com.qualerel.freelang.evenbus.EventBusShowDownloadingDictonaryDialog;
import com.qualerel.freelang.evenbus.EventBusShowInstallingDictionaryDialog;
import com.qualerel.freelang.evenbus.EventBusShowNoStorageSpace;
import com.qualerel.freelang.utilities.CSVWorker;
import com.qualerel.freelang.utilities.ConfigFreelang;
import com.qualerel.freelang.utilities.InternetUtility;
import com.qualerel.freelang.utilities.StorageHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Downloads a zipped dictionary CSV, unzips it and installs the original and
 * reversed dictionary tables into the database.
 */
public class CSVService extends IntentService {
	
	public static String TAG ="DownloadCsvService";
	/**
	 * Raw JSON from the intent's Dictionary extra. workDictionary is the object Jackson maps it
	 * to, and the unzip and install steps still read that object long after onHandleIntent has
	 * returned.
	 */
	private String stringWorkDictionary;	
	private Dictionary workDictionary;	
	
	/**
	 * Id returned by enqueue. The completion receiver, the cancel handler and both status queries
	 * look up the download by this id.
	 */
	private long myDownloadReference;	
	private DownloadManager downloadmanager;
	private Uri csvZipURI;
	/**
	 * Download target: the CSV folder joined with the dictionary id, with no extension. This is
	 * the file handed to UnzipCSV.
	 */
	private File fileCsvZip;
	private File folderCsvZip;
	private String downloadCsvZipUri;
	/**
	 * Holds one of the DownloadManager STATUS_ constants, or -1 when the query found no row or an
	 * unlisted status. It is written only by queryStatus and statusMessage.
	 */
	private int downloadStatus; 
    private String downloadStatusMsg;
	
	public static final String ACTION_DOWNLOAD_CSV = "com.freelang.action.DOWNLOADCSV";
	
	
	
	/**
	 * Assigned from FreeLangDBHelper.getHelper in InstallDictionary's background step.
	 */
	private FreeLangDBHelper dbHelper;

	/**
	 * IntentService uses the name passed here for its worker thread.
	 */
	public CSVService() {
		super("CSVService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG,"onHandle intent start");	
		  // Only ACTION_DOWNLOAD_CSV is acted on; an intent with any other action does nothing.
		  if(intent.getAction().equals(ACTION_DOWNLOAD_CSV)){
			  Log.d(TAG,"start ACTION_DOWNLOAD_CSV");	
		      Bundle extras = intent.getExtras();
		      if(extras != null) {
		    	  stringWorkDictionary= extras.getString("Dictionary");
		    	  if(stringWorkDictionary!=null){
		    		  // Jackson maps the JSON object's fields onto the Dictionary bean. Parse,
		    		  // mapping and IO errors are only logged.
		    		  ObjectMapper mapper = new ObjectMapper();
		    		     

		    		    try {
		    		       
		    		         //JSON to Object
		    		         workDictionary = mapper.readValue(stringWorkDictionary,Dictionary.class);
		    		         Log.d(TAG, "Dictionary name: "+workDictionary.getSourceLanguage()+"-"+workDictionary.getDestinationLanguage());
		    		         Log.d(TAG, "Dictionary name: "+workDictionary.getId());
		    		         Log.d(TAG, "Dictionary file name: "+workDictionary.getFileName());
		    		         Log.d(TAG, "Dictionary oposite dict name: "+workDictionary.getOpositeDictionaryFileName());
		    		  
		    		    } catch (JsonParseException e) {
		    		          e.printStackTrace();
		    		          Log.d(TAG, "JsonParseException "+e.getMessage());
		    		    } catch (JsonMappingException e) {
		    		          e.printStackTrace();
		    		          Log.d(TAG, "JsonMappingException "+e.getMessage());
		    		    } catch (IOException e) {
		    		          e.printStackTrace();
		    		          Log.d(TAG, "IOException "+e.getMessage());
		    		    }
		    		
		    	  }
		      }
		      Log.d(TAG,"onHandle intent before start downloadZIP ");		      
		      // The dictionary id serves both as the download title and as the file name of the
		      // downloaded zip.
		      downloadCsvZip(workDictionary.getId(),workDictionary.getCsvURI());
		      
		  }

	}
	
	/**
	 * Nothing happens at all when no network is available, so no dialog event is posted in that
	 * case. Otherwise it shows the downloading dialog and makes sure the CSV folder exists. Only
	 * when the folder step succeeds does it register for events and broadcasts, and it does so
	 * before enqueuing, so the receiver is in place before the download can finish.
	 */
	private void downloadCsvZip(String dictNme,String downloadURI) {

		if(InternetUtility.isNetworkAvailable(getApplicationContext()))
		{
			// Sticky, so a start screen created while the download runs still shows its panel.
			EventBus.getDefault().postSticky(new EventBusShowDownloadingDictonaryDialog(true));
			int isFolderCreated = StorageHelper.createDictionariesCSVFolder();
			Log.d(TAG,"Before Storage Folder is created.");
			if (isFolderCreated == StorageHelper.FOLDER_CREATED_SUCCES) {
				
				// Registered only once a download is about to start, and unregistered when it is over,
				// so cancel and status-check events reach this instance only while a download exists.
				EventBus.getDefault().register(this);
				Log.d(TAG,"Folder is created + " + isFolderCreated);
				IntentFilter filterDownloadComplete = new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				IntentFilter filterNotificationClick = new IntentFilter(
						DownloadManager.ACTION_NOTIFICATION_CLICKED);
				// Register the broadcast receivers to receive status updates
				getApplicationContext().registerReceiver(onCompleteReceiver, filterDownloadComplete);
				getApplicationContext().registerReceiver(onNotificationClickReceiver,filterNotificationClick);
				

				folderCsvZip = StorageHelper.getDictionaryCSVFolder();
				
				
				downloadmanager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
				// The address comes from ConfigFreelang.url applied to the dictionary's CSV path.
				downloadCsvZipUri = ConfigFreelang.url(downloadURI);
				Uri downloadUri = Uri.parse(downloadCsvZipUri);
				DownloadManager.Request request = new DownloadManager.Request(
						downloadUri);
				
				request.setTitle(dictNme);
				request.setDescription("Downloading dictionary...");
				request.setMimeType("application/zip");
				// add full path to file in folder + dictionary file name

				fileCsvZip = new File(folderCsvZip
						.getAbsoluteFile()
						+ "/"
						+ dictNme
						);
				csvZipURI = Uri.fromFile(fileCsvZip);
				request.setDestinationUri(csvZipURI);
				// enqueue returns at once. The rest of the work starts in onCompleteReceiver when
				// the system broadcasts that a download completed.
				myDownloadReference = downloadmanager.enqueue(request);					
				
				
			}else{
				// Nothing was registered on this path, so it only removes the sticky event and
				// then posts false. Removing it first keeps a later subscriber from receiving the
				// stale show event.
				EventBus.getDefault().removeStickyEvent(EventBusShowDownloadingDictonaryDialog.class);
				EventBus.getDefault().post(new EventBusShowDownloadingDictonaryDialog(false));
				EventBus.getDefault().post(new EventBusShowNoStorageSpace());
			}
		}

	}

	
	/**
	 * The broadcast itself is not inspected. queryStatus looks up this service's own download by
	 * myDownloadReference, and only a successful one is unzipped. On success the receivers stay
	 * registered until InstallDictionary finishes.
	 */
	BroadcastReceiver onCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			queryStatus();
			Log.d(TAG,"Download status: " + downloadStatusMsg);			
			if(downloadStatus == DownloadManager.STATUS_SUCCESSFUL)
			{
				Log.d(TAG,"Before unzip CSV start in broadcast receiver.");
				(new UnzipCSV(fileCsvZip)).execute();
			}else{
				// Wrapped because a cancel may already have removed the receivers. If the first
				// unregister throws, the second one is skipped.
				try {
					getApplicationContext().unregisterReceiver(onCompleteReceiver);
					getApplicationContext().unregisterReceiver(
							onNotificationClickReceiver);
				} catch (Exception e) {
					Log.d("TAG","Not registered");
				}
				EventBus.getDefault().unregister(CSVService.this);
				EventBus.getDefault().removeStickyEvent(EventBusShowDownloadingDictonaryDialog.class);
				EventBus.getDefault().post(new EventBusShowDownloadingDictonaryDialog(false));
			}

		}
	};
	
	
	/**
	 * Registered and unregistered in the same places as onCompleteReceiver, so the two are always
	 * handled as a pair.
	 */
	BroadcastReceiver onNotificationClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {

		}
	};

	/**
	 * When the query returns no cursor or no row, for example after the download was removed, only
	 * the status is set to -1; downloadStatusMsg keeps its previous value.
	 */
	public void queryStatus() {
	    Cursor c = downloadmanager.query(new DownloadManager.Query().setFilterById(myDownloadReference));
	    if (c == null || !c.moveToFirst()) {
	        downloadStatus = -1;
	    } else {
	        downloadStatusMsg = statusMessage(c);
	    }
	    if (c != null)
	        c.close();
	}

	/**
	 * Maps the status column to a message and, as a side effect, stores the same status in
	 * downloadStatus, which queryStatus relies on. For example, STATUS_PAUSED gives "Download
	 * paused!" and sets downloadStatus to STATUS_PAUSED, so the completion receiver takes its
	 * failure branch.
	 */
	private String statusMessage(Cursor c) {
	    String msg;
	    switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
	        case DownloadManager.STATUS_FAILED:
	        	downloadStatus = DownloadManager.STATUS_FAILED;
	            msg = "Download failed!";
	            break;
	        case DownloadManager.STATUS_PAUSED:
	        	downloadStatus = DownloadManager.STATUS_PAUSED;
	            msg = "Download paused!";
	            break;
	        case DownloadManager.STATUS_PENDING:
	        	downloadStatus = DownloadManager.STATUS_PENDING;
	            msg = "Download pending!";
	            break;
	        case DownloadManager.STATUS_RUNNING:
	        	downloadStatus = DownloadManager.STATUS_RUNNING;
	            msg = "Download in progress!";
	            break;
	        case DownloadManager.STATUS_SUCCESSFUL:
	        	downloadStatus = DownloadManager.STATUS_SUCCESSFUL;
	            msg = "Download complete!";
	            break;
	        default:
	        	downloadStatus = -1;
	            msg = "Download is nowhere in sight";
	            break;
	    }
	    return (msg);
	}

	/**
	 * Resolves both paths canonically, so ".." segments are applied before comparing. With folder
	 * /data/csv, the entry "words.csv" resolves to /data/csv/words.csv and passes, while
	 * "../x.csv" resolves to /data/x.csv and fails.
	 */
	private static boolean isInsideFolder(File folder, String entryName) throws IOException {
		String base = folder.getCanonicalPath();
		String target = new File(folder, entryName).getCanonicalPath();
		// Comparing against base plus a separator stops a sibling such as /data/csv2 from passing
		// as inside /data/csv.
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	/**
	 * Returns a text name for the status, refined by the reason column for failed and paused
	 * downloads. It stays "undefined" when no row matches the id or when the reason is none of the
	 * listed constants.
	 */
	private String CheckDwnloadStatus()
	{
		String statusDownload="undefined";
		
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(myDownloadReference);
		Cursor cursor = downloadmanager.query(query);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int status = cursor.getInt(columnIndex);
			int columnReason = cursor
					.getColumnIndex(DownloadManager.COLUMN_REASON);
			int reason = cursor.getInt(columnReason);

			switch (status) {
			case DownloadManager.STATUS_FAILED:
				switch (reason) {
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
				switch (reason) {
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
	 * Runs after a successful download. onPreExecute swaps the dialogs on the main thread,
	 * doInBackground extracts and checks the files, and onPostExecute either starts
	 * InstallDictionary or ends the chain.
	 */
	private class UnzipCSV extends AsyncTask<Void, Integer, Integer>{
		  File downloadedFlgFile ;
		  private String _zipFile;
		  private String _location;
		 
		  
		 /**
		  * Result codes returned by doInBackground and compared in onPostExecute.
		  */
		 int RESULT_UN_SUCCESSFUL = 0;
		  int RESULT_SUCCESSFUL = 1;
		  
		  public UnzipCSV(File flgFile) {
		  downloadedFlgFile = flgFile;	   
		  }
		 
		  @Override
		  protected void onPreExecute() {
		   super.onPreExecute();
		   Log.d("TAG","Start unzip for Dictionary: " + "ID : " +  workDictionary.getId() + " " +  workDictionary.getSourceLanguage()+ "-" + workDictionary.getDestinationLanguage());
		   // Replaces the sticky downloading dialog with a sticky installing dialog, so a screen
		   // created during installation shows the right panel.
		   EventBus.getDefault().removeStickyEvent(EventBusShowDownloadingDictonaryDialog.class);
		   EventBus.getDefault().post(new EventBusShowDownloadingDictonaryDialog(false));
		   EventBus.getDefault().postSticky(new EventBusShowInstallingDictionaryDialog(true,true));
		  }
		 
		  @Override
		  protected Integer doInBackground(Void... params) {

				int result = RESULT_UN_SUCCESSFUL;
		  	
		   	Log.d("TAG","Unzip before renameFlg");
		   	// StorageHelper.renameFlg runs first. The archive is then opened at the download path
		   	// with ".zip" appended.
		   	StorageHelper.renameFlg(downloadedFlgFile);
		   	Log.d("TAG","Unzip before renameFlg");
		   	
		   	try { 
		   		Log.d("TAG","Before rename to .zip "+downloadedFlgFile.getAbsolutePath());
		   	String zipFileLocation = downloadedFlgFile.getAbsolutePath() + ".zip";
		   		
		   	
		   	Log.d("TAG","Before rename to .zip "+zipFileLocation);
		   	Log.d("TAG","Before create zip file");
		   	ZipFile zip =new ZipFile(zipFileLocation);
		   	
		   	
		   	Log.d("TAG","After set password");
		   	Log.d("TAG","Before get unzip location");
		   	File folderUnzipLocation = StorageHelper.getDictionaryCSVFolder();
		   	Log.d("TAG","Uznip location "+folderUnzipLocation.getPath());
		   	// Every entry name is checked before extractAll runs, so a single entry that would
		   	// land outside the CSV folder aborts the whole extraction before anything is written.
		   	for (Object header : zip.getFileHeaders()) {
		   		String entryName = ((FileHeader) header).getFileName();
		   		if (!isInsideFolder(folderUnzipLocation, entryName)) {
		   			throw new IOException("Zip entry outside of target folder: " + entryName);
		   		}
		   	}
		   	zip.extractAll(folderUnzipLocation.getPath());
		   	Log.d("TAG","After unzip ");
		   	
		   	
		   	// Extraction counts as successful only if the CSV file expected for workDictionary now
		   	// exists. Any exception in the block also yields RESULT_UN_SUCCESSFUL.
		   	File fileCheck = StorageHelper.getDictionaryCSVFile(workDictionary);
		   	
		   	Log.d("TAG","Check if csv exist : "+fileCheck.getPath());
		   	if(fileCheck.exists())
		   	{
		   		Log.d("TAG","csv exist : "+fileCheck.getPath());
		   		result = RESULT_SUCCESSFUL;
		   	}
		   	else {
		   		Log.d("TAG","csv not exist : ");
		   		result = RESULT_UN_SUCCESSFUL;
		   	}
		   	
		   	} catch(Exception e) { 
		   		result = RESULT_UN_SUCCESSFUL;
		   		Log.d(TAG,"Eror while unziping file. Reason "+e.getMessage() + " "+e.getLocalizedMessage() ); 
					} 

		   	
		   	
		   	Log.d(TAG,"Unzip finished in doInBackground");
		   	return result;
		  }
		 
		 
		 
		  @Override
		  protected void onPostExecute(Integer result) {
		   
			  Log.d(TAG,"onPostExecute");
		   // On success the installation task is started from the main thread. On failure the
		   // chain ends here: EventBus is unregistered, and the installing dialog is closed with a
		   // false result.
		   if(result == RESULT_SUCCESSFUL)
		   {
			   Log.d(TAG,"onPostExecute before InstallDictionary");
			   (new InstallDictionary()).execute(workDictionary);
			   
		   }else
		   {
			   Log.d(TAG,"onPostExecute RESULT_UN_SUCCESSFUL");
			   EventBus.getDefault().unregister(CSVService.this);
			   EventBus.getDefault().removeStickyEvent(EventBusShowInstallingDictionaryDialog.class);
			   EventBus.getDefault().post(new EventBusShowInstallingDictionaryDialog(false,false));
			   
		   }  
		 
		   super.onPostExecute(result);
		  }
		  
	}
	
	/**
	 * Loads the original CSV and then the reversed one, each into its own table, and marks each
	 * dictionary installed after its insert. The Boolean result reflects only whether the original
	 * table ended up with words.
	 */
	public class InstallDictionary extends AsyncTask<Dictionary, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "InstallDictionary onPreExecute");

		}

		@Override
		protected Boolean doInBackground(Dictionary... params) {
			Log.d(TAG, "InstallDictionary doInBackground start");
			boolean hasDictionary = true;
			ArrayList<Word> wordsList = null;
			Dictionary dictionary = params[0];
			dbHelper = FreeLangDBHelper.getHelper(getApplicationContext());
			// Create table of the original dictionary
			dbHelper.CreateWordTableDynamic(dictionary.getTableName());
			Log.d(TAG, "InstallDictionary doInBackground before create original dictionary table");
			// A failure while parsing or inserting is logged, and installation still goes on to
			// the reversed table. The word count check below decides the result.
			try {
				StorageHelper.getDictionaryCSVFile(dictionary);
				wordsList = CSVWorker.parseCSV(StorageHelper
						.getDictionaryCSVFile(dictionary), dictionary);
				Log.d("WorList", "Posle parsiranja ukupno: "
						+ Integer.toString(wordsList.size()));

				dbHelper.insertWordsFromCSV(dictionary.getTableName(),
						wordsList);
				dbHelper.updateDictionaryInstalled(dictionary.getFileName(),
						true);
				
				Log.d(TAG, "InstallDictionary doInBackground after create original dictionary table");
			} catch (Exception e) {
				Log.d(TAG, "InstallDictionary doInBackground error while creating first table" + e.toString());
				e.printStackTrace();
			}
			// Emptying the list before the variable is reused for the reversed CSV means the first
			// batch of words is no longer held.
			if(wordsList!=null)
			wordsList.clear();

			// check if words are installed
			if (Integer.parseInt(dbHelper.getTotalWordsInDB(dictionary)) <= 0) {
				hasDictionary = false;
			}

			// create reversed dictionary data
			Dictionary opositDict = dbHelper.getReversedDictionary(dictionary);
			// Create table of the reversed dictionary
			dbHelper.CreateWordTableDynamic(opositDict.getTableName());
			Log.d(TAG, "InstallDictionary doInBackground before create reversed dictionary table");
			try {
				wordsList = CSVWorker.parseCSV(StorageHelper
						.getReversedDictionaryCSVFile(opositDict), opositDict);
				dbHelper.insertWordsFromCSV(opositDict.getTableName(),
						wordsList);
				dbHelper.updateDictionaryInstalled(opositDict.getFileName(),
						true);
				Log.d(TAG, "InstallDictionary doInBackground after create reversed dictionary table");
			} catch (Exception e) {
				Log.d(TAG, "InstallDictionary doInBackground error while creating reversed table");
				e.printStackTrace();
			}
			if(wordsList!=null)
			wordsList.clear();
			
			Log.d("SQLLOCK","Finsih instalation in CSVService");
			
			return hasDictionary;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Wrapped because the receivers may already be gone, as the cancel handler also
			// removes them.
			try {
				getApplicationContext().unregisterReceiver(onCompleteReceiver);
				getApplicationContext().unregisterReceiver(
						onNotificationClickReceiver);
			} catch (Exception e) {
				Log.d("BroadcastReceiver","Not registered");
			}
			
			Log.d("SQLLOCK","Before fire event to close instalation dialog");
			// Last step of a successful download. EventBus is released, the sticky installing
			// dialog is removed, and a closing event carries the install result.
			EventBus.getDefault().unregister(CSVService.this);
			EventBus.getDefault().removeStickyEvent(EventBusShowInstallingDictionaryDialog.class);
			EventBus.getDefault().post(
					new EventBusShowInstallingDictionaryDialog(false, result));
			
		}
	}
	
	/**
	 * Removes the queued download and detaches both receivers, so no completion broadcast will
	 * start an unzip. The download is over, so this service stops listening.
	 */
	public void onEventMainThread(EventBusCancelDictionaryDownloading event) {
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().removeStickyEvent(EventBusShowDownloadingDictonaryDialog.class);
		downloadmanager.remove(myDownloadReference);
		// Wrapped because the receivers may already be gone.
		try {
			getApplicationContext().unregisterReceiver(onCompleteReceiver);
			getApplicationContext().unregisterReceiver(
					onNotificationClickReceiver);
		} catch (Exception e) {
			Log.d("BroadcastReceiver","Not registered");
		}
	}
	
	/**
	 * The status is answered with an EventBusShowDictionaryDownloadStatus event.
	 */
	public void onEventMainThread(EventBusCheckDictionaryDownloadStatus event) {
		String status;
		status = CheckDwnloadStatus();
		EventBus.getDefault().post(new EventBusShowDictionaryDownloadStatus(status));
		Log.d("DownloadStatusEvent","Status: "+status);
	}
	
}
