/*
 * Loads images with Picasso and keeps a copy of each one as a file in an images folder under the
 * app's external cache directory. That file is read instead of the network while it is fresh
 * enough or while the device is offline. with() sets up the shared folder and memory cache, load()
 * chooses between file and URL and returns a Builder, and the Builder passes its options through
 * to one Picasso request. A Builder chain ends in either get(), which only fetches and stores the
 * file, or into(), which shows the image in an ImageView and stores it after a network display.
 */
package gov.ca.dmv.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import gov.ca.dmv.async.DownloadImageTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public class PicassoHelper {
    public static final String TAG = "PicassoHelper";
    private static String imagesFolderName = "images";
    /**
     * Shared by every instance and set by the first with() call; all cache file paths are built
     * under it, and the Builder's get() and into() call cacheDir.exists(), so with() has to run
     * first.
     */
    private static File cacheDir = null;
    /**
     * Created on the first with() call and shared by all instances; saveToMemoryCache skips the
     * write while it is still null.
     */
    private static LruCache lruCache;
    /**
     * Picasso holds a Target only weakly, so each saving target is kept here until its load ends.
     */
    private static final Set<Target> savingTargets = new HashSet<>();

    /**
     * Durations in milliseconds used as cache age limits; TIME_1WEEK works out to 604800000 and is
     * the default for cacheTimeLimit.
     */
    public static long TIME_1MIN = 1000 * 60;
    public static long TIME_1HOUR = TIME_1MIN * 60;
    public static long TIME_1DAY = TIME_1HOUR * 24;
    public static long TIME_1WEEK = TIME_1DAY * 7;

    private Context context;
    /**
     * Maximum age in milliseconds that a saved file may reach and still be used while the network
     * is available.
     */
    private long cacheTimeLimit = TIME_1WEEK;

    public PicassoHelper(Context context) {
        this.context = context;
    }

    public PicassoHelper(Context context, long cacheTimeLimit) {
        this.context = context;
        this.cacheTimeLimit = cacheTimeLimit;
    }

    /**
     * The static folder and cache are created only while null, so the Context of the first call
     * decides where they live; each call still returns a new helper with the default one-week
     * limit.
     */
    public static PicassoHelper with(Context context) {
        if (cacheDir == null) {
            cacheDir = new File(context.getExternalCacheDir(), imagesFolderName);
        }
        if (lruCache == null) {
            lruCache = new LruCache(context);
        }

        return new PicassoHelper(context);
    }

    /**
     * Same as with(), but replaces the age limit on the returned helper only; other helpers keep
     * their own limit.
     */
    public static PicassoHelper withCache(Context context, long cacheTimeLimit) {
        PicassoHelper ph = PicassoHelper.with(context);
        ph.setCacheTimeLimit(cacheTimeLimit);
        return ph;
    }

    public void setCacheTimeLimit(long cacheTimeLimit) {
        this.cacheTimeLimit = cacheTimeLimit;
    }

    /**
     * The choice between file and network is made here, once, when the Builder is created, not
     * later when get() or into() runs.
     */
    public Builder load(String url) {
        return new Builder(context, url, loadImageInternally(url));
    }

    /**
     * Example with the one-week default and the network up: a file written two days ago gives
     * true, while one written eight days ago gives false, so the URL is fetched again. With no
     * network both give true.
     */
    private boolean loadImageInternally(String url) {
        boolean loadInternal;
        if(imageFilepathExists(url)){
            long lastModified = getImageFullFilepath(url).lastModified();
            long now = new Date().getTime();
            long difference = now - lastModified;

            if (DeviceStatus.isNetworkAvailable(context)) {
                // if exists and cache time elapsed then load external
                loadInternal = (difference < cacheTimeLimit);
            } else {
                // if exists and no internet then load internal
                loadInternal = true;
            }

        } else {
            // doesn't exist, must load external
            loadInternal = false;
        }
        return loadInternal;
    }

    private static void saveToMemoryCache(String url, Bitmap bitmap) {
        if (lruCache != null)
            lruCache.set(url, bitmap);
    }

    /**
     * Returns false when the file could not be written.
     */
    private static boolean saveToDevice(String url, Bitmap bitmap) {
        // Writes the bitmap at quality 100 to the file derived from the URL and overwrites any
        // earlier copy, which also renews its last-modified time and so restarts the age that
        // loadImageInternally checks.
        FileOutputStream out = null;
        try {
            File fileDir = getImageFullFilepath(url);
            out = new FileOutputStream(fileDir);
            // valueOf turns the name from getFileExtensionForCompressFormat into a CompressFormat
            // constant, and that helper maps the same URL endings as getFileExtension, so the
            // stored bytes match the file's suffix.
            bitmap.compress(Bitmap.CompressFormat.valueOf(getFileExtensionForCompressFormat(url)), 100, out);
            out.flush();
            return true;

        } catch (Exception e) {
            Log.d(TAG, "error saving image: " + e.toString());
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes everything from the last dot, so a URL ending in pic.png?v=2 yields ".png?v=2", which
     * matches no case and falls back to ".png"; ".jpeg" is shortened to ".jpg".
     */
    private static String getFileExtension(String url) {
        String extension = url.substring(url.lastIndexOf("."));
        switch (extension) {
            case ".jpeg":
            case ".jpg":
                extension = ".jpg";
                break;
            case ".png":
                extension = ".png";
                break;
            case ".webp":
                extension = ".webp";
                break;
            default:
                extension = ".png";
                break;
        }

        return extension;
    }

    /**
     * Mirrors getFileExtension case for case, returning the CompressFormat name for the same
     * endings, with PNG as the fallback.
     */
    private static String getFileExtensionForCompressFormat(String url) {
        String extension = url.substring(url.lastIndexOf("."));
        switch (extension) {
            case ".jpeg":
            case ".jpg":
                extension = "JPEG";
                break;
            case ".png":
                extension = "PNG";
                break;
            case ".webp":
                extension = "WEBP";
                break;
            default:
                extension = "PNG";
                break;
        }

        return extension;
    }

    private static String getImageFilename(String url) {
        return url.replaceAll("\\W", "") + getFileExtension(url);
    }

    private static File getImageFullFilepath(String url) {
        return new File(cacheDir, getImageFilename(url));
    }

    private static boolean imageFilepathExists(String url) {
        return getImageFullFilepath(url).exists();
    }

    public interface TransformCallback {
        public Bitmap execute(Bitmap bitmap);
    }

    /**
     * Wraps one Picasso RequestCreator for one URL; each option method forwards to it and returns
     * this for chaining, and get() or into() ends the chain.
     */
    public class Builder {
        private boolean loadInternal = false; // load from internal or external
        private RequestCreator requestCreator = null;
        private Callback callback;
        private ImageView imageView;
        private String url = null;

        /**
         * Points the request at the saved file or at the URL, following the choice load() made;
         * NO_STORE tells Picasso not to put the result in its memory cache.
         */
        public Builder(Context context, String url, boolean loadInternal) {
            this.url = url;
            this.loadInternal = loadInternal;
            if (loadInternal) {
                requestCreator =
                        Picasso.with(context).load(getImageFullFilepath(url)).memoryPolicy(MemoryPolicy.NO_STORE);
            } else {
                requestCreator = Picasso.with(context).load(url).memoryPolicy(MemoryPolicy.NO_STORE);
            }
        }

        public Builder placeholder(Drawable placeholderDrawable) {
            if (requestCreator != null)
                requestCreator.placeholder(placeholderDrawable);
            return this;
        }

        public Builder placeholder(int placeholderResId) {
            if (requestCreator != null)
                requestCreator.placeholder(placeholderResId);
            return this;
        }

        public Builder noFade() {
            if (requestCreator != null)
                requestCreator.noFade();
            return this;
        }

        public Builder fit() {
            if (requestCreator != null)
                requestCreator.fit();
            return this;
        }

        public Builder centerCrop() {
            if (requestCreator != null)
                requestCreator.centerCrop();
            return this;
        }

        public Builder centerInside() {
            if (requestCreator != null)
                requestCreator.centerInside();
            return this;
        }

        public Builder resize(int targetWidth,
                              int targetHeight) {
            if (requestCreator != null)
                requestCreator.resize(targetWidth, targetHeight);
            return this;
        }

        public Builder rotate(float degrees) {
            if (requestCreator != null)
                requestCreator.rotate(degrees);
            return this;
        }

        /**
         * Adapts the caller's callback to Picasso's Transformation; a null callback returns the
         * bitmap unchanged.
         */
        public Builder transform(final TransformCallback callback) {
            if (requestCreator != null) {
                requestCreator.transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap bitmap) {
                        return (callback != null) ? callback.execute(bitmap) : bitmap;
                    }

                    @Override
                    public String key() {
                        return "TransformCallback";
                    }
                });
            }
            return this;
        }

        public void get() {
            get(null);
        }

        /**
         * Stores the callback for download() to report to; nothing is displayed.
         */
        public void get(Callback callback) {
            if (requestCreator != null) {
                this.callback = callback;
                download();
            } else {
                Log.d(TAG, "requestCreator null");
            }
        }

        public void into(ImageView imageView) {
            into(imageView, null);
        }

        public void into(ImageView imageView, Callback callback) {
            if (requestCreator != null) {
                this.imageView = imageView;
                this.callback = callback;
                display();
            }
        }

        /**
         * Does not run the Picasso request. A fresh file only reports success; otherwise
         * DownloadImageTask fetches the URL on AsyncTask's shared thread pool, and the resulting
         * bitmap is saved to the cache file.
         */
        private void download() {
            if (requestCreator != null) {
                // saveToDevice opens a FileOutputStream in this folder, and that fails if the
                // folder does not exist yet.
                if (!cacheDir.exists())
                    cacheDir.mkdirs();

                if (loadInternal) {
                    if (callback != null)
                        callback.onSuccess();
                } else {
                    AsyncTask<String, Void, Bitmap> asyncTask = new DownloadImageTask(
                            new DownloadImageTask.TaskListener() {
                                @Override
                                public void onFinished(Bitmap bitmap) {
                                    // Success is reported only when a bitmap arrived and was
                                    // written; a null bitmap and a failed write both lead to
                                    // onError.
                                    if (bitmap != null && saveToDevice(url, bitmap)) {
                                        if (callback != null)
                                            callback.onSuccess();
                                    } else {
                                        if (callback != null)
                                            callback.onError();
                                    }
                                }
                            });
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                }
            }
        }

        private void display() {
            if (requestCreator != null) {
                if (!cacheDir.exists())
                    cacheDir.mkdirs();

                if (loadInternal) {
                    Log.d(TAG, "display image internal = " + getImageFullFilepath(url).getAbsolutePath());
                    // The caller's callback goes straight to Picasso, so it reports the display of
                    // the saved file.
                    requestCreator.into(imageView, callback);
                } else {
                    Log.d(TAG, "display image external: " + url);

                    // The caller's callback is wrapped here: a display error is passed on at once,
                    // while onSuccess is held back until the image has also been saved.
                    requestCreator.into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // A Target is needed to get the Bitmap itself for saving; it is added
                            // to savingTargets before the load and removed in both result methods,
                            // so it stays reachable while the load runs.
                            Target savingTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    savingTargets.remove(this);
                                    saveToDevice(url, bitmap);
                                    if (callback != null)
                                        callback.onSuccess();
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    savingTargets.remove(this);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            };
                            savingTargets.add(savingTarget);
                            // This request sets no memory policy, unlike the Builder's, so
                            // Picasso's default caching applies to this second load of the same
                            // URL.
                            Picasso.with(context).load(url).into(savingTarget);

                        }

                        @Override
                        public void onError() {
                            if (callback != null)
                                callback.onError();
                        }
                    });
                }
            }
        }
    }

}
