/*
 * Extends WebView to drive an optional ProgressBar and its container from page-load progress,
 * hiding both once progress passes a breakpoint. Either view can be attached separately; each
 * setter resets both to hidden through progressBarReady. The class also declares listener
 * interfaces for load errors, load finished, SSL errors and back presses, and it turns SslError
 * codes into short messages. progressBarUpdate shows progress only while progressBarLoading is
 * true, and progressBarReady and the breakpoint both clear that flag.
 */
package gov.ca.dmv.generic;

import android.content.Context;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class GenericWebView extends WebView {

  private static final String TAG = "genericwebview";
  /**
   * progressBarUpdate hides the bar once newProgress is strictly above this, so at exactly 60 the
   * bar stays visible.
   */
  private static final int LOADING_FINISHED_BREAKPOINT = 60; // 60% loaded
  private final GenericWebView self = this;
  private Context context;
  private ProgressBar progressBar;
  private ViewGroup progressBarContainer;
  /**
   * Gates progressBarUpdate: while false, progress updates are ignored. It is cleared by
   * progressBarReady and when progress crosses the breakpoint.
   */
  private boolean progressBarLoading = false;

  protected OnPageLoadFinished onPageLoadFinished;
  protected OnPageLoadError onPageLoadError;
  protected OnBackPress onBackPress;

  public GenericWebView(Context context) {
    super(context);

    this.context = context;
    initialize();
  }

  public GenericWebView(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    initialize();
  }

  public GenericWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.context = context;
    initialize();
  }

  /**
   * Called by every constructor after context is stored and empty here. A subclass override runs
   * during the super constructor, before that subclass's own field initializers have run.
   */
  protected void initialize() {
  }

  /**
   * Stops any load in progress first, then loads about:blank so the previous page is no longer
   * shown.
   */
  public void clearContent() {
    self.stopLoading();
    self.loadUrl("about:blank");
  }

  public void setOnPageLoadError(OnPageLoadError onPageLoadError) {
    this.onPageLoadError = onPageLoadError;
  }

  public ProgressBar getProgressBar() {
    return progressBar;
  }

  public void setProgressBar(ProgressBar progressBar) {
    this.progressBar = progressBar;
    progressBarReady();
  }

  public void setProgressBarContainer(ViewGroup progressBarContainer) {
    this.progressBarContainer = progressBarContainer;
    progressBarReady();
  }

  /**
   * Hides whichever of the bar and container are set, zeroes the bar and clears
   * progressBarLoading. Both setters call it, so the bar and the container can be attached in
   * either order.
   */
  protected void progressBarReady() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
      progressBar.setProgress(0);
    }
    if (progressBarContainer != null) {
      progressBarContainer.setVisibility(View.GONE);
    }
    progressBarLoading = false;
  }

  /**
   * Example: with progressBarLoading true, 40 shows both views at 40, while 75 shows them and then
   * at once hides them, resets the bar to 0 and ends the loading session. Views that are null are
   * skipped.
   */
  protected void progressBarUpdate(int newProgress) {
    if (progressBarLoading) {
      if (progressBar != null) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
      }
      if (progressBarContainer != null) {
        progressBarContainer.setVisibility(View.VISIBLE);
      }

      if (newProgress > LOADING_FINISHED_BREAKPOINT) {
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
          progressBar.setProgress(0);
        }
        if (progressBarContainer != null) {
          progressBarContainer.setVisibility(View.GONE);
        }
        progressBarLoading = false;
      }

    }
  }

  /**
   * Receives the error code, description and failing URL of a page that failed to load; set
   * through setOnPageLoadError.
   */
  public interface OnPageLoadError {
    void execute(WebView view, int errorCode, String description,
        String failingUrl);
  }

  public interface OnReceivedSslError {
    void execute(WebView view, SslErrorHandler handler, SslError error,
        String errorMessage);
  }

  public interface OnPageLoadFinished {
    void execute(WebView view, String url);
  }

  public interface OnBackPress {
    void execute();
  }


  /**
   * Maps an SslError primary-error constant to a short message. Any value not listed yields
   * "Unknown error.".
   */
  public static String getSslErrorString(int error) {

    String message = "Unknown error.";

    switch (error) {
      case SslError.SSL_DATE_INVALID:
        message = "Certificate date invalid.";
        break;
      case SslError.SSL_EXPIRED:
        message = "Certificate expired.";
        break;
      case SslError.SSL_IDMISMATCH:
        message = "Certificate ID mismatch.";
        break;
      case SslError.SSL_INVALID:
        message = "Certificate invalid.";
        break;
      case SslError.SSL_NOTYETVALID:
        message = "Certificate not yet validated.";
        break;
      case SslError.SSL_UNTRUSTED:
        message = "Certificate untrusted.";
        break;
    }

    return message;

  }

}
