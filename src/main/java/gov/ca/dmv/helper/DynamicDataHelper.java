/*
 * Downloads office and online-service outage messages, keeps the ones active at the current time,
 * and shows them as TextViews inside an outages accordion in a given root view. One shared
 * instance is made on the first getInstance call, and its constructor reads both feed URLs from
 * string resources. Each display call starts a DownloadCacheJSONTask on the thread-pool executor.
 * Its onFinished parses and filters the messages, stores the list on the instance, fills the
 * container and then reports the count to an optional DataListener. preloadImages likewise hands
 * an array of URLs to a PreloadImagesTask.
 */
package gov.ca.dmv.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gov.ca.dmv.R;
import gov.ca.dmv.async.DownloadCacheJSONTask;
import gov.ca.dmv.async.PreloadImagesTask;
import gov.ca.dmv.design.AccordionView;
import gov.ca.dmv.offices.OfficeItemMessage;
import gov.ca.dmv.online.OnlineOutageMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for fetching and parsing dynamic data like offices messages and online messages.
 */

public class DynamicDataHelper {

	private static final String TAG = "DynamicDataHelper";

	/**
	 * Static, but written by the constructor when the single instance is made.
	 */
	private static String officesMessagesURL;
	private static String onlineMessagesURL;

	/**
	 * Replaced on each successful download by the filtered list, never appended to.
	 */
	private List<OfficeItemMessage> officesMessages;
	private List<OnlineOutageMessage> onlineMessages;

	private Context context;
	private static DynamicDataHelper instance;

	/**
	 * Keeps the Context from the first call; contexts passed later are ignored.
	 */
	public static DynamicDataHelper getInstance(Context context) {
		if(instance == null) {
			instance = new DynamicDataHelper(context);
		}
		return instance;
	}

	private DynamicDataHelper(Context context) {
		this.context = context;
		officesMessagesURL = context.getString(R.string.foims_messages_URL);
		onlineMessagesURL = context.getString(R.string.outage_messages_url);
	}

	/**
	 * Overload chain: expanded defaults to true and listener to null.
	 */
	public void displayOfficesMessages(final View rootView, final String currentLanguage) {
		displayOfficesMessages(rootView, currentLanguage, true);
	}

	public void displayOfficesMessages(final View rootView, final String currentLanguage, final boolean expanded) {
		displayOfficesMessages(rootView, currentLanguage, expanded, null);
	}

	public void displayOfficesMessages(final View rootView, final String currentLanguage, final boolean expanded, final DataListener listener) {

		// The downloaded messages are cached for 5 minutes.
		DownloadCacheJSONTask downloadJSON = new DownloadCacheJSONTask(context, 5, new DownloadCacheJSONTask.TaskListener() {

			@Override
			public void onFinished(JSONObject jsonObject, int resultStatus) {

				// Only a success status is parsed. Any other status just logs its text and leaves
				// officesMessages and the views unchanged.
				if (DownloadCacheJSONTask.isSuccessResult(resultStatus)) {
					JSONObject jsonOfficesMessages;
					List<OfficeItemMessage> officeMessages = new ArrayList<>();
					List<OfficeItemMessage> officeMessagesValid = new ArrayList<>();
					// A JSONException ends the loop but keeps the messages added before it; the
					// exception is logged and filtering still runs.
					try {
						jsonOfficesMessages = jsonObject.getJSONObject("foims_messages");
						JSONArray messagesArray = jsonOfficesMessages.getJSONArray("messages");
						int messagesLength = messagesArray.length();
						for(int i = 0; i < messagesLength; i++) {
							officeMessages.add(new OfficeItemMessage(messagesArray.getJSONObject(i)));
						}
					}
					catch (JSONException e) {
						Log.d(TAG, e.toString());
					}

					// Keeps messages whose active-to-expire window includes now, with both ends
					// inclusive. Example: active 9:00 and expire 17:00 keeps the message at
					// exactly 17:00 and drops it at 17:01.
					Date now = new Date();
					for(int i = 0; i < officeMessages.size(); i++) {
						OfficeItemMessage item = officeMessages.get(i);

						if(item.getActiveDate().getTime() <= now.getTime() && now.getTime() <= item.getExpireDate().getTime()) {
							officeMessagesValid.add(item);
						}
					}

					// Assigned before the views are looked up, so the stored list is updated even
					// when rootView lacks the containers.
					DynamicDataHelper.this.officesMessages = officeMessagesValid;

					AccordionView outagesAccordion = (AccordionView)rootView.findViewById(R.id.outagesAccordion);
					ViewGroup officesOutagesContainer = (ViewGroup)rootView.findViewById(R.id.officesOutagesContainer);
					// The list is always non-null here, so the check that matters is whether
					// rootView contains both views.
					if(DynamicDataHelper.this.officesMessages != null && outagesAccordion != null && officesOutagesContainer != null) {
						// Clears earlier messages so that a repeated call does not duplicate
						// TextViews.
						officesOutagesContainer.removeAllViews();

						int officesMessagesLength = DynamicDataHelper.this.officesMessages.size();
						for(int i = 0; i < officesMessagesLength; i++) {
							// The dash is added only when there is more than one message: two
							// messages show as "- A" and "- B", while a single one shows as plain
							// "A".
							String prefix = officesMessagesLength > 1 ? "- " : "";
							TextView tv = new TextView(context);
							// matches needs the whole string to match, so en or en_us picks
							// English and es picks Spanish. Any other language still adds the
							// TextView, but with no text.
							if(currentLanguage.matches("en|en_us")) {
								tv.setText(prefix + DynamicDataHelper.this.officesMessages.get(i).getEnglish());
							}
							else if(currentLanguage.matches("es")) {
								tv.setText(prefix + DynamicDataHelper.this.officesMessages.get(i).getSpanish());
							}
							tv.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
							officesOutagesContainer.addView(tv);
						}
						// With zero messages the visibility is left unchanged, but the listener
						// still receives 0.
						if(officesMessagesLength > 0) {
							outagesAccordion.setVisibility(View.VISIBLE);
							officesOutagesContainer.setVisibility(View.VISIBLE);
							outagesAccordion.setManualExpanded(expanded);
						}
						if(listener != null) {
							listener.run(officesMessagesLength);
						}
					}
					else {
						Log.d(TAG, "Cancel display offices messages. Data or container is null.");
					}

				}
				else {
					Log.d(TAG, "Office outage messages failed to load. result = " + DownloadCacheJSONTask.getResultString(resultStatus));
				}
			}
		});
		downloadJSON.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, officesMessagesURL);
	}

	public void displayOnlineMessages(final View rootView, final String currentLanguage) {
		displayOnlineMessages(rootView, currentLanguage, true);
	}

	public void displayOnlineMessages(final View rootView, final String currentLanguage, final boolean expanded) {
		displayOnlineMessages(rootView, currentLanguage, expanded, null);
	}

	public void displayOnlineMessages(final View rootView, final String currentLanguage, final boolean expanded, final DataListener listener) {

		DownloadCacheJSONTask downloadJSON = new DownloadCacheJSONTask(context, 5, true, new DownloadCacheJSONTask.TaskListener() {

			@Override
			public void onFinished(JSONObject jsonObject, int resultStatus) {

				if (DownloadCacheJSONTask.isSuccessResult(resultStatus)) {
					String jsonOnlineMessages;
					List<OnlineOutageMessage> onlineOutages = new ArrayList<>();
					List<OnlineOutageMessage> onlineOutagesValid = new ArrayList<>();
					try {
						// The payload is a single "text" string split on newlines. Lines of two
						// characters or fewer, blank ones included, are skipped, and each other
						// line becomes one OnlineOutageMessage.
						jsonOnlineMessages = jsonObject.getString("text");
						String[] lines = jsonOnlineMessages.split("\n");
						for(int i = 0; i < lines.length; i++) {
							if(lines[i] != null && lines[i].length() > 2) {
								onlineOutages.add(new OnlineOutageMessage(lines[i]));
							}
						}
					}
					catch (JSONException e) {
						Log.d(TAG, e.toString());
					}

					Date now = new Date();
					for(int i = 0; i < onlineOutages.size(); i++) {
						OnlineOutageMessage item = onlineOutages.get(i);

						// Needs both dates present with now inside the inclusive window, and keeps
						// only the homepage and onlineServices types; all other types are dropped.
						if(item.getActiveDate() != null && item.getExpireDate() != null && item.getActiveDate().getTime() <= now.getTime() && now.getTime() <= item.getExpireDate().getTime()) {
							String type = item.getType();
							if(type.equals("homepage") || type.equals("onlineServices")) {
								onlineOutagesValid.add(item);
							}
						}
					}

					DynamicDataHelper.this.onlineMessages = onlineOutagesValid;

					// Rendered the same way as the offices path, but into onlineOutagesContainer.
					AccordionView outagesAccordion = (AccordionView)rootView.findViewById(R.id.outagesAccordion);
					ViewGroup onlineOutagesContainer = (ViewGroup)rootView.findViewById(R.id.onlineOutagesContainer);
					if(DynamicDataHelper.this.onlineMessages != null && outagesAccordion != null && onlineOutagesContainer != null) {
						onlineOutagesContainer.removeAllViews();

						int onlineMessagesLength = DynamicDataHelper.this.onlineMessages.size();
						for(int i = 0; i < onlineMessagesLength; i++) {
							String prefix = onlineMessagesLength > 1 ? "- " : "";
							TextView tv = new TextView(context);
							if(currentLanguage.matches("en|en_us")) {
								tv.setText(prefix + DynamicDataHelper.this.onlineMessages.get(i).getEnglish());
							}
							else if(currentLanguage.matches("es")) {
								tv.setText(prefix + DynamicDataHelper.this.onlineMessages.get(i).getSpanish());
							}
							tv.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
							onlineOutagesContainer.addView(tv);
						}
						if(onlineMessagesLength > 0) {
							outagesAccordion.setVisibility(View.VISIBLE);
							onlineOutagesContainer.setVisibility(View.VISIBLE);
							outagesAccordion.setManualExpanded(expanded);
						}
						if(listener != null) {
							listener.run(onlineMessagesLength);
						}
					}
					else {
						Log.d(TAG, "Cancel display online messages. Data or container is null.");
					}

				}
				else {
					Log.d(TAG, "Online outage messages failed to load. result = " + DownloadCacheJSONTask.getResultString(resultStatus));
				}
			}
		});
		downloadJSON.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, onlineMessagesURL);
	}

	/**
	 * Same as the three-argument form with no progress listener.
	 */
	public void preloadImages(String[] urlArray, PreloadImagesTask.TaskListener taskListener) {
		preloadImages(urlArray, null, taskListener);
	}

	public void preloadImages(String[] urlArray, PreloadImagesTask.ProgressListener progressListener, PreloadImagesTask.TaskListener taskListener) {
		PreloadImagesTask preloadImages = new PreloadImagesTask(context, progressListener, taskListener);
		// The URL array is wrapped in a one-element String[][] so that the whole array arrives as
		// the task's single parameter instead of being spread as varargs.
		preloadImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{urlArray});
	}

	/**
	 * Receives the number of active messages shown, after the container has been filled.
	 */
	public interface DataListener {
		void run(int numberOfItems);
	}
}
