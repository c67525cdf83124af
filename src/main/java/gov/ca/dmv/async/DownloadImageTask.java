/*
 * Runs the image fetch off the main thread. doInBackground reuses DownloadCacheJSONTask's open and
 * readFully, so it gets the same URL escaping, 15-second timeouts and 2xx check, and onPostExecute
 * passes the result back. Nothing is cached here.
 */
package gov.ca.dmv.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Downloads and decodes the image at one URL; the listener gets the bitmap on the main thread, or
 * null when the download or decoding fails.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "DownloadImageTask";

    public interface TaskListener {
        void onFinished(Bitmap bitmap);
    }

    private final TaskListener listener;

    public DownloadImageTask(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            HttpURLConnection connection = DownloadCacheJSONTask.open(params[0]);
            try {
                byte[] data = DownloadCacheJSONTask.readFully(connection.getInputStream());
                // decodeByteArray returns null for bytes it cannot decode, such as an HTML page
                // served with a 2xx code, and that null reaches the listener just like a failed
                // download.
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.d(TAG, params[0] + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener != null) {
            listener.onFinished(bitmap);
        }
    }
}
