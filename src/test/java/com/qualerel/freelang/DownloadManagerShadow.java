/*
 * Enqueued requests are numbered from a static counter and kept in a static, insertion-ordered map
 * shared by every DownloadManager instance. enqueue posts a fetch to the main looper after
 * latencyMillis; that fetch reads the URI over HttpURLConnection, writes the bytes to the
 * destination path, updates the record and broadcasts completion. query builds its cursor from the
 * map, and remove drops entries, so a fetch that is still queued finds its entry missing and does
 * nothing. Tests call reset() between runs.
 */
package com.qualerel.freelang;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's download manager for tests and the start example (Robolectric's own records
 * requests only). A request stays pending until the main looper runs and its latency has passed;
 * then its URI is fetched to its destination and ACTION_DOWNLOAD_COMPLETE is sent, unless it was
 * removed first.
 */
@Implements(DownloadManager.class)
public class DownloadManagerShadow {

    /**
     * status starts PENDING, and size stays at -1 until a successful fetch sets it to the number
     * of bytes copied.
     */
    static final class Download {
        final Uri uri;
        final Uri destination;
        int status = DownloadManager.STATUS_PENDING;
        /**
         * Holds the HTTP response code for a non-200 reply, or ERROR_HTTP_DATA_ERROR when an
         * IOException was thrown.
         */
        int reason;
        long size = -1;
        long soFar;

        Download(Uri uri, Uri destination) {
            this.uri = uri;
            this.destination = destination;
        }
    }

    /**
     * The LinkedHashMap keeps enqueue order, so an unfiltered query lists the oldest download
     * first.
     */
    private static final Map<Long, Download> downloads = new LinkedHashMap<>();
    /**
     * reset() leaves this untouched, so ids keep growing across tests and an id is never reused.
     */
    private static long nextId = 1;
    /** How long a request stays pending before it is fetched: a slow network holds downloads. */
    static long latencyMillis;

    /**
     * Clears the records and returns the latency to 0, so a test that leaves downloads held does
     * not delay the next test.
     */
    public static void reset() {
        downloads.clear();
        latencyMillis = 0;
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        final long id = nextId++;
        final Download download = new Download(shadowRequest.getUri(), shadowRequest.getDestination());
        downloads.put(id, download);
        // With latency 0, the fetch still waits for the main looper to run; a latency of 60_000
        // keeps a download PENDING until the clock advances a minute.
        new Handler(Looper.getMainLooper()).postDelayed(() -> fetch(id, download), latencyMillis);
        return id;
    }

    @Implementation
    protected int remove(long... ids) {
        int removed = 0;
        for (long id : ids) {
            if (downloads.remove(id) != null) {
                removed++;
            }
        }
        return removed;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        // ids is null when the query has no id filter, and then every record becomes a row.
        long[] ids = ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds();
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP,
                DownloadManager.COLUMN_LOCAL_URI});
        for (Map.Entry<Long, Download> entry : downloads.entrySet()) {
            if (ids == null || contains(ids, entry.getKey())) {
                Download d = entry.getValue();
                // The last-modified column is always 0, and the local URI is given only once the
                // status is SUCCESSFUL.
                cursor.addRow(new Object[] {entry.getKey(), d.status, d.reason, d.size, d.soFar, 0L,
                        d.status == DownloadManager.STATUS_SUCCESSFUL ? d.destination.toString() : null});
            }
        }
        return cursor;
    }

    private static boolean contains(long[] ids, long id) {
        for (long candidate : ids) {
            if (candidate == id) {
                return true;
            }
        }
        return false;
    }

    private static void fetch(long id, Download download) {
        // The identity check skips a record that was removed, or replaced under the same id,
        // before its turn; in that case no completion broadcast is sent.
        if (downloads.get(id) != download) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(download.uri.toString()).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                download.status = DownloadManager.STATUS_FAILED;
                download.reason = code;
            } else {
                try (InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(new File(download.destination.getPath()))) {
                    // transferTo returns the number of bytes copied, which becomes both soFar and
                    // size.
                    download.soFar = in.transferTo(out);
                }
                download.size = download.soFar;
                download.status = DownloadManager.STATUS_SUCCESSFUL;
            }
        } catch (IOException e) {
            download.status = DownloadManager.STATUS_FAILED;
            download.reason = DownloadManager.ERROR_HTTP_DATA_ERROR;
        }
        // The broadcast goes out for success and failure alike, so receivers must read the status
        // through query.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
}
