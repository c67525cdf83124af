package gov.ca.dmv.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads one URL (the single execute parameter) and hands its JSON object to the listener on the
 * main thread. Each answer is kept in the app's cache dir, keyed by URL: a copy younger than
 * cacheTimeInMinutes is used without a network call, an older or missing one is fetched again, and
 * a failed fetch falls back to an older copy when there is one. On failure the listener gets null
 * and a status for which isSuccessResult is false.
 */
public class DownloadCacheJSONTask extends AsyncTask<String, Void, JSONObject> {
    private static final String TAG = "DownloadCacheJSONTask";

    public static final int RESULT_FAILURE_PARSE = -1;
    public static final int RESULT_DOWNLOADED = 0;
    public static final int RESULT_CACHED = 1;
    public static final int RESULT_CACHED_STALE = 2;
    public static final int RESULT_FAILURE_DOWNLOAD = 4;

    public interface TaskListener {
        void onFinished(JSONObject jsonObject, int resultStatus);
    }

    private final File cacheDir;
    private final long cacheTimeInMillis;
    private final boolean plainText;
    private final TaskListener listener;
    /**
     * Written in doInBackground on the worker thread and read in onPostExecute on the main thread.
     * Every path through doInBackground assigns it before returning.
     */
    private int resultStatus = RESULT_FAILURE_DOWNLOAD;

    public DownloadCacheJSONTask(Context context, int cacheTimeInMinutes, TaskListener listener) {
        this(context, cacheTimeInMinutes, false, listener);
    }

    /**
     * @param plainText true when the body is plain text; it is then handed over as {"text": body}
     */
    public DownloadCacheJSONTask(Context context, int cacheTimeInMinutes, boolean plainText, TaskListener listener) {
        this.cacheDir = new File(context.getCacheDir(), "json");
        // The long literal keeps the product from overflowing int; e.g. 30 minutes gives 1,800,000
        // ms. A value of 0 or less means a cached copy is never fresh, so every run downloads.
        this.cacheTimeInMillis = cacheTimeInMinutes * 60000L;
        this.plainText = plainText;
        this.listener = listener;
    }

    public static boolean isSuccessResult(int resultStatus) {
        return resultStatus == RESULT_DOWNLOADED || resultStatus == RESULT_CACHED || resultStatus == RESULT_CACHED_STALE;
    }

    public static String getResultString(int resultStatus) {
        switch (resultStatus) {
            case RESULT_FAILURE_PARSE: return "RESULT_FAILURE_PARSE";
            case RESULT_DOWNLOADED: return "RESULT_DOWNLOADED";
            case RESULT_CACHED: return "RESULT_CACHED";
            case RESULT_CACHED_STALE: return "RESULT_CACHED_STALE";
            case RESULT_FAILURE_DOWNLOAD: return "RESULT_FAILURE_DOWNLOAD";
            default: return "UNKNOWN_RESULT (" + resultStatus + ")";
        }
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        String url = params[0];
        File file = new File(cacheDir, hash(url));
        String body = null;
        // If the fresh copy cannot be read, body stays null and the download below runs, which
        // then overwrites RESULT_CACHED.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() < cacheTimeInMillis) {
            body = readFile(file);
            resultStatus = RESULT_CACHED;
        }
        if (body == null) {
            try {
                body = download(url);
                resultStatus = RESULT_DOWNLOADED;
            } catch (IOException e) {
                Log.d(TAG, url + ": " + e);
                // The stale fallback accepts a copy of any age. Without a readable copy, the
                // listener gets null with RESULT_FAILURE_DOWNLOAD.
                body = file.exists() ? readFile(file) : null;
                resultStatus = body != null ? RESULT_CACHED_STALE : RESULT_FAILURE_DOWNLOAD;
            }
        }
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = plainText ? new JSONObject().put("text", body) : new JSONObject(body);
            // Only a freshly downloaded body that parsed is written. An unparsable answer never
            // replaces a good copy, and a cache hit does not reset the file's age.
            if (resultStatus == RESULT_DOWNLOADED) {
                writeFile(file, body);
            }
            return json;
        } catch (JSONException e) {
            Log.d(TAG, url + ": " + e);
            // A cached copy that no longer parses also ends here, not in a download.
            resultStatus = RESULT_FAILURE_PARSE;
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        if (listener != null) {
            listener.onFinished(jsonObject, resultStatus);
        }
    }

    /**
     * Fetches the body to cache for the URL; GetFileSizeTask replaces this step.
     */
    protected String download(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            return new String(readFully(connection.getInputStream()), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens a GET of the URL and fails with an IOException unless the answer is 2xx. Characters a
     * URL may not carry raw (e.g. the Graph API's {}|) are percent-encoded, as a device's HTTP
     * stack does.
     */
    static HttpURLConnection open(String url) throws IOException {
        StringBuilder escaped = new StringBuilder();
        // Escapes byte by byte over the UTF-8 form; e.g. "{" becomes %7B, a space %20, and "é"
        // %C3%A9. "%" itself passes unchanged, so an already-encoded URL stays as it is.
        for (byte b : url.getBytes("UTF-8")) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                escaped.append(String.format("%%%02X", c));
            } else {
                escaped.append((char) c);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(escaped.toString()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        int code = connection.getResponseCode();
        // The caller never receives this connection, so it is disconnected here before throwing.
        if (code < 200 || code > 299) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        return connection;
    }

    static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails, so callers hand its ownership over.
            in.close();
        }
    }

    private static String readFile(File file) {
        try {
            return new String(readFully(new FileInputStream(file)), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private void writeFile(File file, String body) {
        try {
            // The directory may not exist on the first write. A failed write is only logged; the
            // listener still gets the parsed answer.
            cacheDir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "cache write failed: " + e);
        }
    }

    private static String hash(String url) {
        try {
            // Signum 1 keeps the number non-negative, so the hex has no minus sign. Leading zero
            // digits are dropped, so a name can be shorter than 40 characters.
            return new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
