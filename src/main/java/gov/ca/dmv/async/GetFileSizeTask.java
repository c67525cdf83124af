package gov.ca.dmv.async;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Finds the size in bytes of the file at a URL and hands it over as {"filesize": "n"}, cached like
 * any other DownloadCacheJSONTask answer.
 */
public class GetFileSizeTask extends DownloadCacheJSONTask {

    public GetFileSizeTask(Context context, int cacheTimeInMinutes, TaskListener listener) {
        super(context, cacheTimeInMinutes, listener);
    }

    /**
     * Takes the Content-Length of a GET without reading the body; without that header the body is
     * counted.
     */
    @Override
    protected String download(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            // -1 when the header is missing or its value does not fit an int. A zero length is
            // taken as is.
            long size = connection.getContentLength();
            if (size < 0) {
                size = readFully(connection.getInputStream()).length;
            }
            // The size is quoted, e.g. {"filesize": "1048576"}. The base class then parses and
            // caches this body like any other.
            return "{\"filesize\": \"" + size + "\"}";
        } finally {
            connection.disconnect();
        }
    }
}
