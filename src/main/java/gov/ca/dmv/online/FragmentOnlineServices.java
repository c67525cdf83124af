/*
 * Shows a list of online services downloaded as JSON and opens a chosen service either in another
 * app or in an embedded web view on the same screen. onCreateView wires the web view's callbacks
 * and calls loadSelectList, whose download callback parses OnlineServiceItem objects and hands
 * them to populateSelectList, which builds one tappable row per item. showSelection and
 * showWebview swap the two layouts with slide animations through hideOtherLayouts and
 * animateLayout. They also set the shared state that other methods read: showWebview stores the
 * page title and the confirm-exit back state, and showSelection clears both. The inherited
 * initialActionPerformed flag turns true once a download succeeds, and onHiddenChanged reloads the
 * list each time the fragment is shown until then.
 */
package gov.ca.dmv.online;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gov.ca.dmv.R;
import gov.ca.dmv.abstracts.BaseFragment;
import gov.ca.dmv.async.DownloadCacheJSONTask;
import gov.ca.dmv.design.AccordionView;
import gov.ca.dmv.generic.GenericWebView;
import gov.ca.dmv.helper.DeviceStatus;
import gov.ca.dmv.helper.DynamicDataHelper;
import gov.ca.dmv.helper.ProgressBarHelper;
import gov.ca.dmv.helper.Typefaces;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOnlineServices extends BaseFragment {

	private static final String TAG = "online";
	public final static String FRAGMENT_TAG = "FRAGMENT_TAG_ONLINE";
	
	/**
	 * DEFAULT makes getOverrideBackButton return false, so back is not overridden; CONFIRMEXIT
	 * makes onBackButtonPress ask before leaving the web view.
	 */
	private final static int BACKSTATE_TO_DEFAULT = 0;
	private final static int BACKSTATE_TO_SELECTION = 1;
	private final static int BACKSTATE_TO_CONFIRMEXIT = 2;
	private int overrideBackButtonState = BACKSTATE_TO_DEFAULT;

	private LinearLayout selectionLayout;
	
	private RelativeLayout webViewLayout;
	private OnlineWebView webView;
	/**
	 * Null while the list is showing, the tapped item's title while the web view is showing;
	 * updateMenuTitle picks the toolbar text from it.
	 */
	private String currentFragmentTitle;
	
	/**
	 * Lets the anonymous listeners below reach the fragment without writing
	 * FragmentOnlineServices.this.
	 */
	private final FragmentOnlineServices self = this;
	
	//==============================================================================================
	
    public FragmentOnlineServices() {
        super();
        // This is the toolbar title updateMenuTitle falls back to whenever no web page title is
        // set.
        this.setDisplayTitle(R.string.onlineservices);
        this.setFragmentTag(FRAGMENT_TAG);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	//==============================================================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_onlineservices, container, false);

	    selectionLayout = (LinearLayout) rootView.findViewById(R.id.selectionLayout);
		webViewLayout = (RelativeLayout) rootView.findViewById(R.id.webViewLayout);
		webView = (OnlineWebView) rootView.findViewById(R.id.onlineWebView);
		
		// set the TLS Warning learn more link to invoke the learn more screen.
		//
		View tlsWarnContainer = rootView.findViewById(R.id.tlsWarningLayout);
		if(tlsWarnContainer != null) {
			tlsWarnContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the learn-more address in whichever app handles ACTION_VIEW, outside
					// the embedded web view.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.online_tls_learnmore_url))));
				}
			});
		}
			
	    // pass the progressbar to the webview. It must belong to it.
	    //
	    webView.setProgressBar((ProgressBar) rootView.findViewById(R.id.onlineProgressBar));
	    
	    // define the delegate methods
	    //
	    webView.setOnBackPress(new GenericWebView.OnBackPress() {
			@Override public void execute() {
				// Sends the web view's own back request down the same path as the device back key.
				self.getBaseActivity().onBackPressed();
			}
    	});
	    webView.setOnPageLoadError(new GenericWebView.OnPageLoadError() {
			@Override
			public void execute(WebView webview, int errorCode, String description, final String failingUrl) {
				// The retry button first removes the error, then reloads the exact address that
				// failed, which is why failingUrl is final.
				displayError(R.string.webview_failload_unknown, R.string.retry, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideError(null);
						webView.loadUrl(failingUrl);
					}
				});
			}
		});
	    webView.setOnReceivedSslError(new GenericWebView.OnReceivedSslError() {
			@Override
			public void execute(WebView webview, SslErrorHandler handler, SslError error, String failingUrl) {
				// The dialog only ever calls handler.cancel, so a page with a certificate error is
				// never loaded past it.
				showConfirmSSLDialog(handler, error);
			}
	    });

		// Only starts the download; the rows appear later, in the task's callback.
		loadSelectList(rootView);
		
		// hide the outages accordion when there are no valid messages
		//
		DynamicDataHelper.getInstance(context).displayOnlineMessages(rootView, getLanguage(), true, new DynamicDataHelper.DataListener() {

			@Override
			public void run(int validMessagesCount) {
				if (validMessagesCount == 0) {
					// rootView is final so this callback can still find the accordion after
					// onCreateView has returned.
					AccordionView outagesAccordion = (AccordionView) rootView.findViewById(R.id.outagesAccordion);
					outagesAccordion.setVisibility(View.GONE);
				}
			}
		});
	    			
		return rootView;
	}

	//==============================================================================================

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// resume
		//
		if(!hidden && !initialActionPerformed) {
			// Runs on every show until a load succeeds; a failed download, or one that returned
			// null JSON, leaves the flag false and the list is fetched again.
			loadSelectList(getView());
		}
	}
	
	//==============================================================================================

	@Override
	protected void updateMenuTitle() {
		if(isHidden()) return; // a list loaded while another screen shows keeps that screen's title
		// Null means the list is showing, so the fragment's own display title is used instead.
		if(currentFragmentTitle != null) {
			getToolbar().setTitle(currentFragmentTitle);
		}
		else {
			getToolbar().setTitle(getDisplayTitle());
		}
	}
	
	//==============================================================================================

	private void loadSelectList(final View rootView) {
		
		// The matching hideLoading at the end of the callback runs for success, null JSON and
		// failure alike.
		ProgressBarHelper.getInstance(context).showLoading(rootView);

		// execute download and caching of JSON
		//
		DownloadCacheJSONTask downloadCacheJSONTask = new DownloadCacheJSONTask(context, 15, new DownloadCacheJSONTask.TaskListener() {
			
			@Override
			public void onFinished(JSONObject json, int result) {
				
				// A success result can still bring null JSON; that case is only logged and shows
				// nothing.
				if(DownloadCacheJSONTask.isSuccessResult(result)) {
					
					if(json != null) {
						
						List<OnlineServiceItem> onlineServiceItems = new ArrayList<>();
						
						try {
							// A missing items key throws straight to the catch, leaving an empty
							// list; if getJSONObject fails at index 2, rows 0 and 1 are still
							// shown.
							JSONArray items = json.getJSONArray("items");
							String lang = getLanguage();
							for(int i = 0; i < items.length(); i++) {
								onlineServiceItems.add(new OnlineServiceItem(items.getJSONObject(i), lang));
							}
						} catch (JSONException e) {
							Log.d(TAG, e.toString());
						}
					
						// Runs even when parsing stopped early, so a partly read or empty list
						// still counts as a finished load and sets the flag.
						populateSelectList(onlineServiceItems);
						showSelection(true);
						initialActionPerformed = true;
					}
					else {
						Log.d(TAG, "success, but json is null");
					}
				}
				else {
					// The retry action removes the snackbar and starts the whole download again
					// with the same root view.
					displaySnackbar(R.string.json_failload_network, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideSnackbar();
							ProgressBarHelper.getInstance(context).showLoading(rootView);
							loadSelectList(rootView); // try again
						}
					});
				}
				
				// Also runs right after the snackbar is shown, so the spinner is gone while the
				// user decides whether to retry.
				ProgressBarHelper.getInstance(context).hideLoading(rootView);
			}
		});
		// run on the thread pool so the download runs concurrently with other tasks
		//
		downloadCacheJSONTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getString(R.string.json_online_urls));
	}

	//==============================================================================================

	private void populateSelectList(List<OnlineServiceItem> items) {

		// Clears old rows, so that a second load that finishes later does not add them again.
		selectionLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
        int itemsLength = items.size();
   
        for (int i = 0; i < itemsLength; i++) {
            final OnlineServiceItem onlineServiceItem = items.get(i);

            // Captured as final so the click listener below decides, at tap time, between another
            // app and the web view.
            final boolean isExternalUrl = onlineServiceItem.isExternal();
            Log.d(TAG, onlineServiceItem.getTitle() + " external = " + isExternalUrl);
            
            // Inflated detached; it is added to selectionLayout only after its texts and listeners
            // are set.
            final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.view_listitem_generic_left, null, false);

            // set title
            final TextView titletv = (TextView) row.findViewById(R.id.item_title);
            titletv.setText(onlineServiceItem.getTitle());

            // subtitle is optional
            final TextView subtitletv = (TextView) row.findViewById(R.id.item_subtitle);
            String subtitleText = onlineServiceItem.getSubtitle();
            // Subtitle defaults to an empty string, so items without one get the view removed with
            // GONE rather than a blank line.
            if(subtitleText != null && subtitleText.length() > 0) {
                subtitletv.setText(onlineServiceItem.getSubtitle());
            }
            else {
                subtitletv.setVisibility(View.GONE);
            }
            
            // set icon
            final TextView icon = (TextView) row.findViewById(R.id.item_icon);
            icon.setTypeface(Typefaces.getFontAwesome(context));
            icon.setText(onlineServiceItem.getFaicon());
            // The colour string comes straight from the JSON, or is opaque black when absent; a
            // value Color.parseColor cannot read throws here.
            icon.setTextColor(Color.parseColor(onlineServiceItem.getFaiconColor()));
            
            // set the event handler to load webview
            //
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                	// external webpages don't require internet to launch
                	//
	            	boolean readyToLoad = (isExternalUrl || DeviceStatus.isNetworkAvailable(context));
	            	
	            	// An external item skips the network check; an internal one with no network
	            	// only gets the network toast.
	            	if (readyToLoad) {
	            		final String url = onlineServiceItem.getUrl();
			            // An item whose JSON had no url keeps the empty default and only gets the
			            // service-unavailable toast.
			            if(url != null && url.length() > 0) {
			            	
			            	if(isExternalUrl) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			            	}
			            	else {
			            		// LOAD THE LIST LINK ****************************************************
			            		
			            		// THIS IS A DETERMINING FACTOR AS TO WHETHER A CACHED WEBSITE IS SHOWN OR NOT.
			            		//
			            		webView.clearContent();
			            		// loadWebpage decides by Android version whether the page opens in
			            		// the browser or in the web view.
			            		loadWebpage(url, onlineServiceItem.getTitle());
			            	}
			            }
			            else {
			            	Toast.makeText(context, R.string.online_service_unavailable, Toast.LENGTH_LONG).show();
			            }
	            	}
	            	else {
						Toast.makeText(context, R.string.webview_failload_network, Toast.LENGTH_LONG).show();
	            	}
                }
            };
            
            row.setOnClickListener(onClickListener);
            
            // long press to bring up a context menu
            //
            row.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(final View v) {
					
					// BUILD THE CONTEXT MENU ****************************************************
					//
		    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		    		// Each entry of the string array becomes one menu choice, in array order.
		    		alertDialogBuilder.setItems(R.array.online_listitem_dialog_choices, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {

		    				// use the which integer, which is an index, to find the position of the res id
		    				TypedArray resIds = context.getResources().obtainTypedArray(R.array.online_listitem_dialog_choices);
		    				// Maps the tapped position back to the string resource at that index,
		    				// so if the second entry is openlinkinbrowser, which = 1 yields that
		    				// id; a position without a resource falls back to openlinkinapp.
		    				int resId = resIds.getResourceId(which, R.string.openlinkinapp);
		    				// The TypedArray must be recycled once the id is read, before anything
		    				// else uses the resources.
		    				resIds.recycle();
		    				
		    				// Switching on resource ids instead of positions lets the array be
		    				// reordered without touching this code; an id matching neither case
		    				// does nothing.
		    				switch(resId) {

		    					case R.string.openlinkinapp: 
		    						// Reuses the tap listener, including its network check and the
		    						// external or web-view choice.
		    						onClickListener.onClick(v); // same action as clicking the list item in the first place
		    						break;
		    						
		    					case R.string.openlinkinbrowser:
					            	// Unlike a tap, this always hands the url to another app and
					            	// checks neither the external flag nor the network.
					            	String url = onlineServiceItem.getUrl();
					            	if(url != null && url.length() > 0) {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					            	}
					            	else {
										Toast.makeText(context, R.string.online_service_unavailable, Toast.LENGTH_LONG).show();
					            	}
		    						break;
		    				}
		    			}
		    		})
		    		.setCancelable(true);

		    		AlertDialog alertDialog = alertDialogBuilder.create();
		    		
		    		alertDialog.show();
		    		
		    		// Consumed, so the normal click does not follow it and open the service too.
		    		return true;
				}
			});
            
            selectionLayout.addView(row);
        }
	}

	//==============================================================================================

	private void loadWebpage(final String url, String itemTitle) {

		// below KitKat the url opens in the browser, otherwise in the webview
		//
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Here the web view, the title and the back state are left as they were, so the list
			// stays showing.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		else {
			// The load starts before the layout swap, so the page can begin loading while the
			// slide runs.
			webView.loadUrl(url);
            showWebview(true, itemTitle);
		}
	}

	//==============================================================================================

	private void showSelection(boolean animateRightToLeft) {
		
		// Clears any snackbar or error left from a failed load or page before the list shows
		// again.
		hideSnackbar();
		hideError(null);
		
	    hideOtherLayouts(selectionLayout, animateRightToLeft);

	    // Clearing the title before updateMenuTitle puts the fragment's display title back on the
	    // toolbar.
	    currentFragmentTitle = null;
	    updateMenuTitle();
	    
	    // Back is no longer overridden once the list is showing.
	    overrideBackButtonState = BACKSTATE_TO_DEFAULT;
	    
	    // animateRightToLeft is true after a fresh list load, so the list enters from the right;
	    // after back or quitting it is false and the list enters from the left.
	    animateLayout(selectionLayout, true, animateRightToLeft);	    
	}
	
	//==============================================================================================
	
	private void showWebview(boolean animateRightToLeft, String title) {

	    // The list slides out in the same direction the web view slides in.
	    hideOtherLayouts(webViewLayout, animateRightToLeft);

	    currentFragmentTitle = title;
	    updateMenuTitle();
	    
	    // From now on back asks for confirmation instead of leaving the screen.
	    overrideBackButtonState = BACKSTATE_TO_CONFIRMEXIT;
	    
	    animateLayout(webViewLayout, true, animateRightToLeft);

	    // show the little toast
	    //
		String toastText = String.format(getText(R.string.online_toast_backbutton_format).toString(), title);

	    // The formatted message includes the service title passed in.
	    Toast.makeText(webViewLayout.getContext(), toastText, Toast.LENGTH_LONG).show();
	    Log.d(TAG, "toast happened");
	}
	
	//==============================================================================================

	private void hideOtherLayouts(ViewGroup layoutToShow, boolean animateRightToLeft) {
		
	    // Starts from both content layouts and drops the one being shown, so exactly one layout is
	    // left to hide.
	    List<ViewGroup> layoutsToHide = new ArrayList<>();
	    layoutsToHide.add(selectionLayout);
	    layoutsToHide.add(webViewLayout);

	    layoutsToHide.remove(layoutToShow);

	    for(ViewGroup layout : layoutsToHide) {
	        // Only a visible layout is animated out, so a layout already GONE does not flash in
	        // before sliding away.
	        if (layout.getVisibility() == View.VISIBLE) {
	            animateLayout(layout, false, animateRightToLeft);
	        }
	    }
	}

	//==============================================================================================

    private void animateLayout(final ViewGroup layout, final boolean show, boolean animateRightToLeft) {
		
		// Set VISIBLE first so an exit animation is seen; a hidden layout only becomes GONE when
		// its animation ends.
		layout.setVisibility(View.VISIBLE);
		
		View rootView = this.getView();
		// Without a root view nothing animates and, for a hide, the layout is left VISIBLE rather
		// than made GONE.
		if(rootView != null) {
			
	        int animationId;
	        if (show) {
	            // Right-to-left means a shown layout enters from the right and a hidden one exits
	            // to the left; the reverse pair is used otherwise.
	            if (animateRightToLeft) {
	                animationId = R.anim.fragment_enter_from_right;
	            } else {
	                animationId = R.anim.fragment_enter_from_left;
	            }
	        } else {
	            if (animateRightToLeft) {
	                animationId = R.anim.fragment_exit_to_left;
	            } else {
	                animationId = R.anim.fragment_exit_to_right;
	            }
	        }

	        Animation animation = AnimationUtils.loadAnimation(layout.getContext(), animationId);
	        animation.setAnimationListener(new Animation.AnimationListener() {

	            @Override public void onAnimationStart(Animation animation) {}
	            @Override public void onAnimationRepeat(Animation animation) {}

	            @Override
	            public void onAnimationEnd(Animation animation) {
	                // Hiding waits for the exit animation to end before marking the layout GONE.
	                if (!show) {
	                    layout.setVisibility(View.GONE);
	                }
	            }
	        });
	        layout.startAnimation(animation);
		}
	}
	
	//==============================================================================================

	@Override
	public void onBackButtonPress() {
	    
	    // BACKSTATE_TO_SELECTION is never set in this class; in the web view the state
	    // is always confirm-exit.
	    if(overrideBackButtonState != BACKSTATE_TO_DEFAULT) {
	        
	        if(overrideBackButtonState == BACKSTATE_TO_SELECTION) {
	            showSelection(false);
	        }
	        else if(overrideBackButtonState == BACKSTATE_TO_CONFIRMEXIT) {
	            // Going back from the web view is only possible through this dialog's confirm
	            // button.
	            showConfirmExitDialog();
	        }
	    }
	}

	//==============================================================================================

	@Override
	public boolean getOverrideBackButton() {
	    // True only while the web view is showing, since showWebview is the only place that leaves
	    // the default state.
	    return (overrideBackButtonState != BACKSTATE_TO_DEFAULT);
	}
   
	//==============================================================================================

	private void showConfirmExitDialog() {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder
		.setTitle(R.string.exiting_online_transaction)
		.setMessage(R.string.leave_online_transaction)
		.setCancelable(true)
		.setPositiveButton(R.string.leave_exam_yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Confirming goes back to the list with the left slide; the negative button only
				// closes the dialog and keeps the page open.
				showSelection(false); 
				dialog.dismiss(); 
			}
		})
		.setNegativeButton(R.string.leave_exam_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
	
		alertDialog.show();
	}
	
	//==============================================================================================

	private void showConfirmSSLDialog(final SslErrorHandler handler, SslError error) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		// The primary error code is turned into readable text and formatted into the dialog
		// message.
		String sslErrorString = GenericWebView.getSslErrorString(error.getPrimaryError());
		String message = String.format(getString(R.string.online_ssl_message), sslErrorString);

		alertDialogBuilder
		.setTitle(R.string.online_ssl_title)
		.setMessage(message)
		.setCancelable(true)
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog, for example with back, stops the load but keeps the web
				// view showing.
				handler.cancel();
			}
		})
		.setNegativeButton(R.string.online_ssl_quit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				handler.cancel();
				// Quitting also stops the load and then returns to the list.
				showSelection(false); 
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
	
		alertDialog.show();
	}

}
