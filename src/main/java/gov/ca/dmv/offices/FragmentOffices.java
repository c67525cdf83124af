/*
 * Drives the office finder screen. It downloads a list of offices and shows them in a recycler
 * view that can be sorted and filtered. Slide animations switch between that list, a full-screen
 * map and a details page for one office. A fused-location listener keeps distances current; after
 * each fix it stops and registers again five minutes later. The adapter holds the office data, and
 * messages and wait times are downloaded after the list and handed to it. Which page is showing is
 * kept as a single back state (1 list, 2 details, 3 map, 4 handled by the back button too), and
 * both getActiveLayout and the back button handler read it.
 */
package gov.ca.dmv.offices;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.internal.view.ContextThemeWrapper;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;

import gov.ca.dmv.R;
import gov.ca.dmv.abstracts.BaseFragment;
import gov.ca.dmv.abstracts.BaseNavigationActivity;
import gov.ca.dmv.abstracts.IObservesOnActivityResult;
import gov.ca.dmv.abstracts.IObservesOnRequestPermissionsResult;
import gov.ca.dmv.async.DownloadCacheJSONTask;
import gov.ca.dmv.design.AccordionView;
import gov.ca.dmv.design.CallbackScrollView;
import gov.ca.dmv.design.SystemBarTintManager;
import gov.ca.dmv.helper.BackStates;
import gov.ca.dmv.helper.NumberConverter;
import gov.ca.dmv.helper.PicassoHelper;
import gov.ca.dmv.helper.Typefaces;
import gov.ca.dmv.helper.ViewIdGenerator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Offices fragment class.
 * 
 * This Fragment contains the Offices Map, Offices List, and Office Details layouts
 * 
 */
public class FragmentOffices extends BaseFragment implements
		ResultCallback<LocationSettingsResult>,
		IFragmentOffices,
		IObservesOnRequestPermissionsResult,
		IObservesOnActivityResult
{
	/**
	 * Unique String TAG to be used with FragmentManager
	 */
	public static final String FRAGMENT_TAG = "FRAGMENT_TAG_OFFICES";

	private static final String TAG = "offices";
	
	/**
	 * Reference to this fragment for use inside callbacks
	 */
	private final FragmentOffices self = this;

	/**
	 * Handles display mode switching with transition animations
	 */
	private RelativeLayout mapLayout, detailsLayout, listLayout;

	/**
	 * Google location api location listener and request objects
	 */
	private Location lastApiLocation = null;
	/**
	 * Built once in onCreate so the very same instance can be passed to both
	 * requestLocationUpdates and removeLocationUpdates; registering and removing a different
	 * listener object would leave the first one active.
	 */
	private LocationListener apiLocationListener = null;
	/**
	 * Low-power request with a 10 second interval and a 5 second fastest interval, built once in
	 * onCreate and reused by every registration in listenForLocationUpdates.
	 */
	private LocationRequest locationApiRequest = null;
	
	/**
	 * Distance or Name sort button tracking
	 */
	private Button sortAlphaButton, sortDistanceButton;

	/**
	 * Office list view items and layout tracking
	 */
	private RecyclerView recyclerView;
	/**
	 * Kept separately from the recycler view so scrollToItemPosition can call
	 * scrollToPositionWithOffset, which places a row at the very top rather than just bringing it
	 * into view.
	 */
	private LinearLayoutManager layoutManager;
	/**
	 * Replaced by a new adapter in displayList after every successful download and null until the
	 * first one, so every method that can run before the list arrives checks it before use.
	 */
	private OfficesAdapter officesAdapter;
	/**
	 * Wraps the recycler view and also stands for the whole list page: hideOtherLayouts and
	 * showListLayout animate this view, not listLayout.
	 */
	private SwipeRefreshLayout swipeRefreshLayout = null;
	
	/**
	 * Office details display view items
	 */
	private RelativeLayout detailsHeader, detailsBody;
	/**
	 * Taken from the fragment context in onCreate and used by populateDetailsLayout to inflate a
	 * fresh details view for each office opened.
	 */
	private LayoutInflater inflater;

	/**
	 * Filter search term & results tracking
	 */
	private String filterText = "";
	
	/**
	 * Sort modes: 0 is Name & 1 is Distance
	 */
	private int officesSortOrder = OfficesAdapter.SORT_ALPHA;
	/**
	 * Flipped when the button of the active sort order is pressed again, and reset to false
	 * whenever the sort order switches to the other button.
	 */
	private boolean officesSortReverse = false;
	
	/**
	 * Map display view items
	 */
	private GoogleMap map;
	/**
	 * mapView is the full-screen map page; mapLite is the small map inside the details page and is
	 * replaced every time populateDetailsLayout builds a new details view.
	 */
	private MapView mapLite, mapView;
	/**
	 * True only between mapLite.onCreate and its release, so the lifecycle forwards in onPause,
	 * onResume, onDestroy and onLowMemory never reach a small map that was not created or was
	 * already destroyed.
	 */
	private boolean mapLiteInitialized = false;
	
	/**
	 * Office details screen (or other) related tracking
	 */
	private int detailsOfficeNumber = NO_OFFICE;
	/**
	 * Name of the office on the details page; when null, updateMenuTitle and
	 * updateMenuOptionsOffice fall back to the default screen title.
	 */
	private String detailsOfficeName = null;
	/**
	 * Office whose info window was last built or opened on the full map, so updateMenuOptions can
	 * open that window again after the toolbar is rebuilt with a filter in place.
	 */
	private int infowindowOfficeNumber = NO_OFFICE;

	/**
	 * Map display (from menu) related tracking
	 */
	private boolean mapViewInitialized = false;
	/**
	 * Both maps are cleared and refilled together by renderMapOffices. The first turns a tapped
	 * marker's id into an office number; the second finds an office's marker so its info window
	 * can be opened.
	 */
	private HashMap<String, Integer> mapMarkerIdToOfficeNumberHashMap;
	private HashMap<Integer, Marker> mapOfficeNumberToMarkerHashMap;
	/**
	 * Last office marker whose info window contents were built; updateDistanceDisplay redraws that
	 * window when new distances arrive.
	 */
	private Marker mapMarker;
	/**
	 * Kept so the previous current-location marker can be removed before a marker for the newer
	 * location is added.
	 */
	private Marker myLocationMarker;
	
	
	/**
	 * Display mode constants
	 */
	private static final int LAYOUT_LIST = 0;
	/**
	 * Values returned by getActiveLayout after mapping back states 1, 2 and 3.
	 */
	private static final int LAYOUT_DETAIL = 1;
	private static final int LAYOUT_MAP = 2;
	
	/**
	 * Static location request consistency timers
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
	/**
	 * Used for the listener's own request and for both requests checked by promptToEnableLocation.
	 */
	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
	
	/**
	 * No Office selected constant
	 */
	public static final int NO_OFFICE = -1;
	
	/**
	 * Toolbar and status bar coloring related tracking
	 */
	private Toolbar toolbar;
	/**
	 * Background drawable of the shared toolbar; updateToolbarDisplay sets its alpha to 0 or 255
	 * depending on how far the details page has scrolled.
	 */
	private Drawable toolbarBackground;
	/**
	 * Background of the overlay drawn over the office photo, faded in as the details page scrolls
	 * up.
	 */
	private Drawable officeHeaderOverlayBackground;
	/**
	 * Tints the status bar, with the tint moving from the transparent color's channels toward the
	 * dark primary color as the photo scrolls under the toolbar.
	 */
	private SystemBarTintManager statusBarManager;
	private ImageView officeImage;
	/**
	 * Reports its scroll changes to the callback set in onCreateView, which drives the toolbar
	 * colors and the photo parallax.
	 */
	private CallbackScrollView officeDetailsScrollView;
	
	/**
	 * Request code for the location settings resolution dialog
	 */
	protected static final int REQUEST_CHECK_SETTINGS = 1;
	
	/**
	 * Menu item id of the filter search view
	 */
	int filterMenuId = ViewIdGenerator.generateViewId();


	/**
	 * Building display office image view and tracking
	 */
	private boolean officeImageLoaded = false;
	/**
	 * lastDampedScroll holds half of the last scroll position seen. currentImageOffset is the
	 * total shift given to the photo so far; it is reapplied when a newly loaded photo arrives.
	 */
	private int lastDampedScroll, currentImageOffset;
	/**
	 * Handed to every new OfficesAdapter in place of the fragment itself; built once in the
	 * constructor, so every adapter gets the same proxy.
	 */
	private final FragmentOfficesProxy selfProxy;

	
	/**
	 * Sets the title and fragment tag the base class uses, and creates the proxy before any
	 * adapter can need it.
	 */
	public FragmentOffices()
	{
		// Set the required Fragment vars
		this.setDisplayTitle(R.string.office_finder);
		this.setFragmentTag(FRAGMENT_TAG);
		
		this.selfProxy = new FragmentOfficesProxy(this);
	}

	
	/**
	 * Prepares state that outlives the views: the inflater, the status bar tint manager, the
	 * marker maps, and the location listener and request that later registrations reuse.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.inflater = LayoutInflater.from(this.context);

		// Start in the list back state
		this.setBackState(1);

		// Build proper status bar manager
		this.statusBarManager = new SystemBarTintManager(this.getActivity());
		this.statusBarManager.setStatusBarTintEnabled(true);

		// HashMap for marker to office number mapping
		this.mapMarkerIdToOfficeNumberHashMap = new HashMap<String, Integer>();
		this.mapOfficeNumberToMarkerHashMap = new HashMap<Integer, Marker>();

		// Build location listener to request updates
		this.apiLocationListener = new com.google.android.gms.location.LocationListener()
		{
			// Runs on each fix. It stores the fix, updates distances in the model and in the open
			// details header, and enables the distance button. It re-sorts only when sorting by
			// distance and redraws the map's location marker. Finally it switches updates off, so
			// this fix stays the one shown until the five-minute timer registers the listener
			// again.
			public void onLocationChanged(Location location)
			{
				Log.d(TAG, "apiLocationListener onLocationChanged location: " + location.toString());
				
				FragmentOffices.this.lastApiLocation = location;

				FragmentOffices.this.updateDistanceDisplay(location);

				FragmentOffices.this.enableDistanceButton();
								
				FragmentOffices.this.reSortOfficesListByDistance();

				FragmentOffices.this.renderMapCurrentLocation();
				
				// Once valid location is found update again in 5 mins
				FragmentOffices.this.listenForLocationUpdates(false);
			}
		};

		// Build location request object to configure location listener behavior and intervals
		this.locationApiRequest = new LocationRequest();
		this.locationApiRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		this.locationApiRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		this.locationApiRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER); // Low power to save battery
	}

	
	/**
	 * Inflates the screen, keeps references to the three pages, wires the list, the sort buttons
	 * and the details scroll effects, and starts the first download. It also captures the shared
	 * toolbar's background drawable, whose alpha the details page changes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_offices, container, false);

		// References to various layouts for display mode switching
		this.mapLayout = (RelativeLayout) rootView.findViewById(R.id.officesMapLayout);
		this.mapView = (MapView) rootView.findViewById(R.id.officesMapView);
		this.detailsLayout = (RelativeLayout) rootView.findViewById(R.id.officeDetailsLayout);
		this.detailsBody = (RelativeLayout) rootView.findViewById(R.id.officeDetailsBody);
		this.detailsHeader = (RelativeLayout) rootView.findViewById(R.id.officeDetailsHeader);
		this.listLayout = (RelativeLayout) rootView.findViewById(R.id.officeListLayout);

		// Create the layout manager for the recycler view
		this.layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);

		// Set required recycler-view settings & adapters
		this.recyclerView = (RecyclerView) rootView.findViewById(R.id.officesRecyclerView);
		this.recyclerView.setLayoutManager(this.layoutManager);
		// With no item animator, the many notifyDataSetChanged refreshes caused by sorting and
		// filtering redraw the rows without item animations.
		this.recyclerView.setItemAnimator(null);

		this.swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		this.swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this.getActivity(), R.color.colorPrimary),ContextCompat.getColor(this.getActivity(), R.color.textColorPrimary));
		// Pulling down the list downloads the offices again and replaces the adapter.
		this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadList();
			}
		});
		// Posted so it runs once the view is attached and laid out; it shows the spinner and
		// starts the first download, and that success sets initialActionPerformed.
		this.swipeRefreshLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				FragmentOffices.this.swipeRefreshLayout.setRefreshing(true);
				loadList();
			}
		});

		// Configure sort by name button (may require reverse setting and highlighting)
		this.sortAlphaButton = (Button) rootView.findViewById(R.id.sortAlphaButton);
		this.sortAlphaButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentOffices.this.sortByNameClick();
			}
		});

		// Configure sort by distance button (may require reverse setting and highlighting)
		this.sortDistanceButton = (Button) rootView.findViewById(R.id.sortDistanceButton);
		this.sortDistanceButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentOffices.this.sortByDistanceClick();
			}
		});

		this.toolbar = this.getToolbar();
		
		this.toolbarBackground = this.toolbar.getBackground();

		this.officeHeaderOverlayBackground = rootView.findViewById(R.id.officeHeaderOverlay).getBackground();

		this.officeImage = (ImageView) rootView.findViewById(R.id.officeImage);

		// Starts in the state for scroll position zero: toolbar background and photo overlay fully
		// transparent, status bar tint at the channels of the transparent start color.
		this.updateToolbarDisplay(0, NO_OFFICE);

		this.officeDetailsScrollView = (CallbackScrollView) rootView.findViewById(R.id.officeDetailsScrollView);

		this.officeDetailsScrollView.setScrollChangedCallback(new CallbackScrollView.ScrollChangedCallback()
		{
			public void onScrollChangedCallback(CallbackScrollView view, int l, int t, int oldL, int oldT)
			{
				// The ratio reaches 1 once the photo has scrolled fully under the toolbar.
				// Example: a 600 px photo and 150 px toolbar give a target of 450, so t = 225
				// gives 0.5 and t = 900 clamps to 1. A zero or negative target keeps the ratio 0.
				int ytarget = FragmentOffices.this.officeImage.getHeight() - FragmentOffices.this.toolbar.getHeight();
	            float ratio = 0.0f;
	            if (t > 0 && ytarget > 0)
	            {
	                ratio = (float) Math.min(Math.max(t, 0), ytarget) / ytarget;
	            }
	            FragmentOffices.this.updateToolbarDisplay(ratio, t);
			}
		});

		return rootView;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Restores sort settings and the last fix from saved state and registers for activity
		// results. It then starts location updates, applies any known location to distances, and
		// highlights the sort button that matches the restored order.
		super.onActivityCreated(savedInstanceState);

		// Restore sort settings and location saved between onCreateView calls
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("officesSortOrder"))
			{
				this.officesSortOrder = savedInstanceState.getInt("officesSortOrder");
			}
			
			if (savedInstanceState.containsKey("officesSortReverse"))
			{
				this.officesSortReverse  = savedInstanceState.getBoolean("officesSortReverse");
			}
			
			if (savedInstanceState.containsKey("lastApiLocation"))
			{
				this.lastApiLocation = savedInstanceState.getParcelable("lastApiLocation");
			
				// A restored fix is enough to allow distance sorting, so the button is enabled
				// without waiting for a new fix.
				if (this.lastApiLocation != null)
				{
					this.enableDistanceButton();
				}
			}
		}
		
		// Interested in onActivityResult callbacks
		this.registerActivityObserver(this);
		
		// The button is also enabled when the connected API already has a cached location, even if
		// no fix was saved.
		if (this.isLocationApiReady() && this.getLastLocation() != null)
		{
			this.enableDistanceButton();
		}
		
		// When the permission is missing this may request it; the answer comes back through
		// obsOnRequestPermissionsResult, which starts updates on success.
		this.listenForLocationUpdates(true);
		
		this.updateDistanceFromLastLocation();
		
		this.updateSortButtonHighlight();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the last fix and the sort settings under the same keys that onActivityCreated
		// reads back.
		super.onSaveInstanceState(outState);

		outState.putParcelable("lastApiLocation", this.lastApiLocation);
		outState.putInt("officesSortOrder", this.officesSortOrder);
		outState.putBoolean("officesSortReverse", this.officesSortReverse);
	}

	
	// Handle fragment manager hide show callback
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		// Hiding calls the stop path, which also schedules a restart in five minutes; that timer
		// checks isHidden, so a still-hidden tab stays off. Showing registers the listener again.
		this.listenForLocationUpdates(!hidden);
		
		if (hidden)
		{
			// Cleanup map to reduce memory when swiping tabs
			this.map = null;
		}
		else
		{
			// Load the list if it hasn't been done yet
			if (!this.initialActionPerformed)
			{
				// initialActionPerformed is set only after a download succeeds, so a tab shown
				// after a failed first load tries again.
				this.swipeRefreshLayout.setRefreshing(true);
				this.loadList();
			}
			
			// Update toolbar if it hasn't been done yet
			if (this.menu != null)
			{
				// The details page gets a toolbar without items and the office name; the list and
				// map get the filter item.
				if (this.detailsLayout.getVisibility() == View.VISIBLE)
				{
					this.updateMenuOptionsOffice();
				}
				else
				{
					this.updateMenuOptions();
				}
			}
		}
	}
	

	// Update toolbar title to office details.
	@Override
	protected void updateMenuTitle()
	{
		// Keeps the office name as title while details are open; showListLayout clears the name,
		// so the default title comes back on the list.
		if (this.detailsOfficeName != null)
		{
			this.getToolbar().setTitle(this.detailsOfficeName);
		}
		else
		{
			super.updateMenuTitle();
		}
	}

	
	// All MapView callbacks must be forwarded. See doc on MapView.
	@Override
	public void onPause()
	{
		// Stops location updates, posted so the removal runs after this returns, and forwards the
		// pause only to map views that have been created.
		super.onPause();

		stopListenForLocationUpdates();

		if ((this.mapView != null && this.mapViewInitialized))
		{
			this.mapView.onPause();
		}

		if ((this.mapLite != null && this.mapLiteInitialized))
		{
			this.mapLite.onPause();
		}
	}


	// All MapView callbacks must be forwarded. See doc on MapView.
	@Override
	public void onResume()
	{
		// Map views are resumed before the base class resumes, and only those already created are
		// forwarded.
		if ((this.mapView != null && this.mapViewInitialized))
		{
			this.mapView.onResume();
		}

		if ((this.mapLite != null && this.mapLiteInitialized))
		{
			this.mapLite.onResume();
		}

		super.onResume();
	}


	// All MapView callbacks must be forwarded. See doc on MapView.
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Only created map views are forwarded. A small map replaced by a newer details page has
		// already been destroyed in populateDetailsLayout and is no longer referenced here.
		if ((this.mapView != null && this.mapViewInitialized))
		{
			this.mapView.onDestroy();
		}

		if ((this.mapLite != null && this.mapLiteInitialized))
		{
			this.mapLite.onDestroy();
		}
	}


	// All MapView callbacks must be forwarded. See doc on MapView.
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		if ((this.mapView != null && this.mapViewInitialized))
		{
			this.mapView.onLowMemory();
		}

		if ((this.mapLite != null && this.mapLiteInitialized))
		{
			this.mapLite.onLowMemory();
		}
	}


	// Allows the google api client to execute stop procedure and remove location listener
	private void stopListenForLocationUpdates()
	{
		// Post the call to stop location updates to allow api client to connect or disconnect
		final Handler handler = new Handler();
		// The Handler uses the calling thread's looper, so the removal runs on a later pass of
		// that looper. It removes the listener only if the location API is connected at that
		// moment; otherwise nothing is removed.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (FragmentOffices.this.isLocationApiReady())
				{
					// Remove location updates
					LocationServices.FusedLocationApi.removeLocationUpdates(FragmentOffices.this.getGoogleApiClient(), FragmentOffices.this.apiLocationListener);
					
					Log.d(TAG,"unregistered apiLocationListener");
				}
			}
		});
	}
	
	
	// Helper function to allow location listener can be enabled or disabled
	private void listenForLocationUpdates(boolean value)
	{
		// With true, the listener is registered; if permission is missing it is requested, and if
		// the client is not connected yet one retry runs after 5 seconds. With false, the listener
		// is removed and a one-shot timer registers it again after five minutes.
		if (value) // Register location listener
		{
			// Check to see if permissions granted for location access
			if (ContextCompat.checkSelfPermission(this.context,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				if (this.isLocationApiReady())
				{
					// Request location updates here
					LocationServices.FusedLocationApi.requestLocationUpdates(this.getGoogleApiClient(), this.locationApiRequest, this.apiLocationListener);
					
					Log.d(TAG,"registered locationProviderListener INSIDE");
				}
				else
				{
					// Check again in 5 seconds in case problem was we hadn't had enough time to setup the api client
					final Handler handler = new Handler();
					// Retried only once: if the location API is still not connected after 5
					// seconds, nothing registers until some later call asks again.
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (FragmentOffices.this.isLocationApiReady())
							{
								LocationServices.FusedLocationApi.requestLocationUpdates(FragmentOffices.this.getGoogleApiClient(), FragmentOffices.this.locationApiRequest, FragmentOffices.this.apiLocationListener);
								
								Log.d(TAG,"registered locationProviderListener INSIDE2");
							}
						}
					}, 5000); 
				}
			}
			else
			{
				// Permission is not yet granted
				Log.d(TAG,"listenForLocationUpdates LOCATION PERMISSION NOT YET GRANTED");
				// If we have already asked for the location permission 
				// and the user asked us to stop asking we shouldn't show the rationale 
				if (ActivityCompat.shouldShowRequestPermissionRationale(this.getBaseActivity(),Manifest.permission.ACCESS_COARSE_LOCATION)) 
				{
					// When a rationale should be shown, only a log line is written: no request is
					// made, so updates stay off until the permission is granted some other way.
					Log.d(TAG,"listenForLocationUpdates Show an explanation asynchronously.......");
				} 
				else 
				{
					// Request the permission.
					ActivityCompat.requestPermissions(this.getBaseActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, BaseNavigationActivity.PERMISSION_CODE_LOCATION);
				}
			}
		}
		else // Unregister location listener
		{
			// Check to see if permissions granted for location access
			if (ContextCompat.checkSelfPermission(this.context,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				// Without the permission or a connected client, the stop path does nothing at all
				// and no restart timer is set.
				if (this.isLocationApiReady())
				{
					this.stopListenForLocationUpdates();
					Log.d(TAG,"--starting locationlistener again in 5 minutes");
					
					// Start a one-shot timer to take another location and update distances to 5 minutes from stopping the updates
					Handler handler = new Handler();
					// One-shot restart five minutes after stopping. It skips when the tab is
					// hidden, the client is null, or the client is still connecting; in those
					// cases no new timer is set here.
					handler.postDelayed(new Runnable()
					{
						@Override
					    public void run()
						{
							// Check to see if we can verify connection state before connecting. A
							// hidden screen takes no updates; showing it again starts them.
							if(!FragmentOffices.this.isHidden() && FragmentOffices.this.getGoogleApiClient() != null && (!FragmentOffices.this.getGoogleApiClient().isConnecting()))
							{
								Log.d(TAG,"5 minutes up, attempting to get new location");
								
								FragmentOffices.this.listenForLocationUpdates(true);
							}
						}
					},NumberConverter.value(5).from(NumberConverter.Metric.MINUTES).to(NumberConverter.Metric.MILLISECONDS));	
				}
			}
		}
	}


	// Helper function to simplify code elsewhere
	private boolean isLocationApiReady()
	{
		// False when there is no client or the location API is not connected on it; callers check
		// this before every fused-location call.
		boolean result = false;
		
		// Check the connected api state
		GoogleApiClient apiclient = this.getGoogleApiClient();
		if (apiclient != null)
		{
			result = apiclient.hasConnectedApi(LocationServices.API);
		}

		return result;
	}


	// Returns the last listener location, or else the last known location from the API
	private Location getLastLocation()
	{
		// The listener's last fix takes priority over the API's cached location. Null when neither
		// exists, which callers treat as distance being unavailable.
		Location lastLocation = null;
		
		if (this.lastApiLocation != null)
		{
			lastLocation = this.lastApiLocation;
		}
		else
		{
			if (this.isLocationApiReady())
			{
				lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.getGoogleApiClient());
			}
		}
		
		return lastLocation;
	}

	
	// Helper function to update list locations based on last known location
	private void updateDistanceFromLastLocation()
	{
		// Without a location, distances stay as they were.
		Location location = this.getLastLocation();
		
		if (location != null)
		{
			this.updateDistanceDisplay(location);
		}
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// menu and menuInflater are kept only while this fragment's menu is visible, so a hidden
		// tab does not rebuild the shared toolbar.
		super.onCreateOptionsMenu(menu, inflater);
		
		if (this.isMenuVisible())
		{
			this.menu = menu;
			this.menuInflater = inflater;
	        
			if (this.detailsLayout.getVisibility() == View.VISIBLE)
			{
				this.updateMenuOptionsOffice();
			}
			else
			{
				this.updateMenuOptions();
				
			}
		}
	}

	
	// Build toolbar menu items
	@Override
	protected void updateMenuOptions()
	{
		// Rebuilds the toolbar for the list and map pages: it clears the menu, restores the title
		// and style, and adds a SearchView whose text changes filter the list live. hasFilterText
		// is read before the view is rebuilt so an existing filter can be shown again.
		boolean hasFilterText = (this.filterText != null && this.filterText.length() > 0);
		
		this.hideVirtualKeyboard();
		
		this.menu.clear();
		
		this.getToolbar().setTitle(this.getDisplayTitle());
		
		this.getBaseActivity().resetToolbarStyle();
		
		ContextThemeWrapper contextLightTheme = new ContextThemeWrapper(this.context, R.style.AppThemeLight);
			
		MenuItem filterItem = this.menu.add(this.filterMenuId, this.filterMenuId, 100,R.string.filterbyname);
		filterItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		final SearchView filterSearchView = new SearchView(contextLightTheme);

		filterSearchView.setContentDescription(this.getString(R.string.filterbyname));

		filterSearchView.setQueryHint(this.getString(R.string.filterbyname));

		// When the search icon is opened, the field's width is capped at the space left of the
		// action menu and the stored filter text is put back without submitting.
		filterSearchView.setOnSearchClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ViewParent parent = view.getParent();

				if (parent != null && parent instanceof ActionMenuView)
				{
					View actionMenuView = (View) parent;

					// Example: an action menu view starting at x = 600 with 16 px left padding
					// lets the field grow up to 584 px.
					int maxWidth = actionMenuView.getLeft() - actionMenuView.getPaddingLeft();
					filterSearchView.setMaxWidth(maxWidth);

					filterSearchView.setQuery(FragmentOffices.this.filterText, false);
				}

				Log.d(TAG,"filterSearchView setOnSearchClickListener");
			}
		});
	
		filterSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// Submit only stores the text, since filtering already ran on each change.
				FragmentOffices.this.filterText = query;
	
				return false;
			}
	
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Each change stores the text and filters. On the list, emptying the text scrolls
				// back to the last opened office. On the map, markers are rebuilt for the filtered
				// set, and the location marker is added again because renderMapOffices clears the
				// map.
				FragmentOffices.this.filterText = newText;
	
				FragmentOffices.this.filterOfficesList(newText);
	
				if (FragmentOffices.this.getActiveLayout() == LAYOUT_LIST)
				{
					if (newText.equals(""))
					{
						FragmentOffices.this.reopenLastItem();
					}
				}
				else if (FragmentOffices.this.getActiveLayout() == LAYOUT_MAP)
				{
					FragmentOffices.this.renderMapOffices();
					FragmentOffices.this.renderMapCurrentLocation();
				}
	
				return false;
			}
		});

		filterSearchView.setIconifiedByDefault(true);

		filterItem.setActionView(filterSearchView);
		
		if (hasFilterText)
		{
			// Posted because the action view has no parent until the menu is laid out. It then
			// expands the field with the stored text and clears focus so the keyboard stays down.
			// It also reopens the info window of the last map office if its marker still exists.
			new Handler().post(new Runnable() {
	            @Override
	            public void run() {
	                ViewParent parent = filterSearchView.getParent();
					if (parent != null && parent instanceof ActionMenuView)
					{
						View actionMenuView = (View) parent;
						
						int maxWidth = actionMenuView.getLeft() - actionMenuView.getPaddingLeft();
						filterSearchView.setMaxWidth(maxWidth);

						filterSearchView.setIconified(false);

						filterSearchView.setQuery(FragmentOffices.this.filterText, false);
						filterSearchView.clearFocus(); 
						
						// Refresh the infowindow if map
						if (FragmentOffices.this.infowindowOfficeNumber != NO_OFFICE)
						{
							Marker marker = FragmentOffices.this.mapOfficeNumberToMarkerHashMap.get(FragmentOffices.this.infowindowOfficeNumber);
							if (marker != null)
							{
								marker.showInfoWindow();
							}
						}
					}	
	            }
	        });
		}	
	}


	// Build toolbar items specific to details view
	private void updateMenuOptionsOffice()
	{
		// Toolbar for the details page: no items, content frame top margin set to 0, office name
		// as title, and toolbar colors taken from the details page's current scroll.
		this.hideVirtualKeyboard();
		
		this.menu.clear();
	
		// Reset the top margin of the content frame
		((RelativeLayout.LayoutParams) this.getActivity().findViewById(R.id.content_frame).getLayoutParams()).topMargin = 0;
		
		if (this.detailsOfficeName != null)
		{
			this.getToolbar().setTitle(this.detailsOfficeName);
		}
		else
		{
			this.getToolbar().setTitle(R.string.office_finder);
		}

		this.updateToolbarDisplayFromScroll();
	}

	
	// Helper function which allows for animated transitions on toolbar display
	private int interpolate(int a, int b, float proportion) 
	{
		// Weighted mix of a and b: proportion 1 gives a, 0 gives b; for a = 0, b = 200 and
		// proportion 0.25 the result is 0·0.25 + 200·0.75 = 150, truncated toward zero.
		return (int) (a * proportion + b * (1 - proportion));
	}


	private void updateToolbarDisplayFromScroll()
	{
		// Uses the page's current scroll, so returning to details restores the toolbar colors
		// matching where the page was left.
		this.updateToolbarDisplayFromScroll(this.officeDetailsScrollView.getScrollY());
	}
	
	private void updateToolbarDisplayFromScroll(int t)
	{
        // Same ratio as the scroll callback in onCreateView: 0 at the top, 1 once the photo has
        // scrolled under the toolbar.
        int ytarget = this.officeImage.getHeight() - toolbar.getHeight();
        float ratio = 0.0f;
        if (t > 0 && ytarget > 0)
        {
            ratio = (float) Math.min(Math.max(t, 0), ytarget) / ytarget;
        }
        updateToolbarDisplay(ratio, t);
	}

	// Helper function to update toolbar display based on scroll %[0-1] and y-position of the scrollview
	public void updateToolbarDisplay(float percent ,int y)
	{
		// The toolbar background has only two states: fully transparent, or fully opaque at
		// exactly percent 1, when the photo has scrolled completely under the toolbar.
		int alpha = (percent == 1.0f ? 255 : 0);
		
		this.toolbarBackground.setAlpha(alpha);

		// Fades 25% faster than the scroll and clamps at 255: percent 0.4 gives 0.5 · 255 = 127,
		// and any percent from 0.8 up gives 255.
		int headerOverlayAlpha = Math.min(255,(int )((percent*1.25f) * 255));

		this.officeHeaderOverlayBackground.setAlpha(headerOverlayAlpha);

		int initialStatusBarColor = Color.TRANSPARENT;
		int finalStatusBarColor = ContextCompat.getColor(this.context, R.color.colorPrimaryDark);

		// interpolate receives 1 - percent, so percent 0 takes the red, green and blue of the
		// transparent start color and percent 1 those of the dark primary color; halfway gives the
		// midpoint of each channel.
		int r = this.interpolate(Color.red(initialStatusBarColor), Color.red(finalStatusBarColor), 1 - percent);
		int g = this.interpolate(Color.green(initialStatusBarColor), Color.green(finalStatusBarColor), 1 - percent);
		int b = this.interpolate(Color.blue(initialStatusBarColor), Color.blue(finalStatusBarColor), 1 - percent);

		this.statusBarManager.setTintColor(Color.rgb(r,g,b)); 

		// Parallax: the photo follows half the scroll distance. Scrolling from 0 to 100 gives
		// dampedY 50 and offset -50, so the photo moves down 50 px while the content moves up 100,
		// and currentImageOffset becomes 50.
		float damping = 0.5f;
		int dampedY = (int) (y * damping);
		int offset = lastDampedScroll - dampedY;

		this.currentImageOffset = this.currentImageOffset - offset;

		// Before the photo loads, only the running total changes; the load callback applies that
		// total once.
		if (this.officeImageLoaded)
		{
			this.officeImage.offsetTopAndBottom(-offset);
		}

		this.lastDampedScroll = dampedY;
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// After a configuration change the toolbar is rebuilt for whichever page is showing, but
		// only on the visible tab.
		super.onConfigurationChanged(newConfig);

		if (this.isVisible()) // Only perform action if we are on a visible tab
		{
			Log.d(TAG, "onConfigurationChanged()...");

			if (this.detailsLayout.getVisibility() == View.VISIBLE)
			{
				this.updateMenuOptionsOffice();
			}
			else
			{
				this.updateMenuOptions();
			}
		}
	}

	
	// Checks if location settings are valid
	private void promptToEnableLocation()
	{
		// Asks the settings API whether a high-accuracy and a balanced-power request could both be
		// served. The answer goes to onResult, which may open the system dialog; that dialog's
		// outcome returns through obsOnActivityResult under REQUEST_CHECK_SETTINGS.
		LocationRequest locationRequest1 = new LocationRequest();
		locationRequest1.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		locationRequest1.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		locationRequest1.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationRequest locationRequest2 = new LocationRequest();
		locationRequest2.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		locationRequest2.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		locationRequest2.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest1).addLocationRequest(locationRequest2);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(getGoogleApiClient(), builder.build());

		result.setResultCallback(this.self);
	}
	
	
	// Implementation of IObservesOnRequestPermissionsResult
	@Override
	public void obsOnRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
	{
		// An empty grant array, which the platform can deliver when a request is interrupted,
		// counts as denied here.
		switch (requestCode)
		{
			case BaseNavigationActivity.PERMISSION_CODE_LOCATION : // This is used to request coarse location permissions
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Permission was granted, so we can now register location listener and allow distance displays to be updated
					listenForLocationUpdates(true);
					updateDistanceFromLastLocation();
				}
				else
				{
					// Permission denied, Shut off location services
					stopListenForLocationUpdates();
				}
				break;
			}
			case 1 : // This is used to request location services found in the settings menu
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Success result callback is used for location services request
				}
				break;
			}
			default : 
			{
				break;
			}
		}
	}
	

	@Override
	public void obsOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the settings dialog result is handled: OK starts updates and refreshes distances
		// from the last known location; cancel and other codes change nothing.
		switch (requestCode)
		{
			case REQUEST_CHECK_SETTINGS:
			{
				switch (resultCode)
				{
					case Activity.RESULT_OK:
					{
						// Location has just been activated
						listenForLocationUpdates(true);
						updateDistanceFromLastLocation();
						break;
					}
					case Activity.RESULT_CANCELED:
					{
						Log.d(TAG,"frag RESULT_CANCELED");
						// Location is still off
						break;
					}
					default:
					{
						Log.d(TAG,"frag RESULT_default");
						break;
					}
				}
				break;
			}
			default:
			{
				// Ignore all other cases
				break;
			}
		}
	}


	// Callback from api requesting location access
	@Override
	public void onResult(LocationSettingsResult result)
	{
		// SUCCESS changes nothing here. RESOLUTION_REQUIRED opens the system dialog, and if the
		// resolution intent cannot be sent the exception is dropped. SETTINGS_CHANGE_UNAVAILABLE
		// shows a toast.
		final Status status = result.getStatus();
		switch (status.getStatusCode())
		{
			case LocationSettingsStatusCodes.SUCCESS:
			{
				Log.d(TAG,"LocationSettingsStatusCodes.SUCCESS");
				// All location settings are satisfied. The client can initialize location requests here.
				break;
			}
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
			{
				Log.d(TAG,"LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
				// Location settings are not satisfied. But could be fixed by showing the user a dialog.
				try
				{
					// Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
					status.startResolutionForResult(this.getActivity(), REQUEST_CHECK_SETTINGS);
				}
				catch (IntentSender.SendIntentException e)
				{
					// Ignore the error.
				}
				break;
			}
			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
			{
				// Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.
				Toast.makeText(this.context, R.string.location_unavailable,Toast.LENGTH_SHORT).show();
				Log.d(TAG,"LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
				break;
			}
			default:
			{
				Log.d(TAG,"LocationSettingsStatusCodes unknown: " + status.getStatusCode());
				break;
			}
		}
	}


	// Helper function to simplify sorting from the menu and swipe
	private void sortOfficesList()
	{
		// The adapter returns the order it actually applied, which is stored so the buttons and
		// later toggles follow it. Before the first list arrives nothing happens and the requested
		// order stays stored.
		if (this.officesAdapter != null)
		{
			this.officesSortOrder = this.officesAdapter.sortItems(this.officesSortOrder,this.officesSortReverse);
			this.officesAdapter.notifyDataSetChanged();
		}
	}

	
	// Handle the menu click by sorting/reversing and rebuilding the list
	private void sortByNameClick()
	{
		// Pressing Name while already in name order flips the reversal; coming from distance order
		// starts unreversed. Example: unreversed name, press Name, reversed; press Distance,
		// unreversed distance; press Name, unreversed name.
		if (this.officesSortOrder == OfficesAdapter.SORT_ALPHA)
		{
			this.officesSortReverse = !this.officesSortReverse;
		}
		else
		{
			this.officesSortReverse = false;
		}

		this.officesSortOrder = OfficesAdapter.SORT_ALPHA; // 0 = Name sort

		this.sortOfficesList();

		updateSortButtonHighlight();
	}


	@Override
	public void sortByNameSwipe()
	{
		// Unlike the button, a swipe never reverses; it only switches to name order when another
		// order is active.
		if (this.officesSortOrder != OfficesAdapter.SORT_ALPHA) // Only perform swipe if it is currently sorted by distance
		{
			this.officesSortReverse = false;
			this.officesSortOrder = OfficesAdapter.SORT_ALPHA;
			this.sortOfficesList();
			updateSortButtonHighlight();
		}
	}


	// Handle the menu click by sorting/reversing and rebuilding the list or enabling location
	private void sortByDistanceClick()
	{
		// Distance sorting needs a location from the listener or the API. Without one, a toast is
		// shown and the location settings check starts instead of sorting.
		boolean isSortableByDistance = (this.getLastLocation() != null);

		if (isSortableByDistance)
		{
			if (this.officesSortOrder == OfficesAdapter.SORT_DISTANCE)
			{
				this.officesSortReverse = !this.officesSortReverse;
			}
			else
			{
				this.officesSortReverse = false;
			}

			this.officesSortOrder = OfficesAdapter.SORT_DISTANCE; // 1 = Distance sort
			
			this.sortOfficesList();

			this.updateSortButtonHighlight();
		}
		else
		{
			Toast.makeText(this.getActivity(), R.string.location_unavailable, Toast.LENGTH_SHORT).show();
			this.promptToEnableLocation();
		}
	}


	@Override
	public void sortByDistanceSwipe()
	{
		// Switches to distance order only from another order; an existing distance order, reversed
		// or not, stays as it is. Without a location it shows the toast and starts the settings
		// check.
		boolean isSortableByDistance = (this.getLastLocation() != null);

		if (isSortableByDistance)
		{
			if (this.officesSortOrder != OfficesAdapter.SORT_DISTANCE) // Only perform swipe if it is currently sorted by name
			{
				this.officesSortReverse = false;
				this.officesSortOrder = OfficesAdapter.SORT_DISTANCE;
				this.sortOfficesList();
				updateSortButtonHighlight();
			}
		}
		else
		{
			Toast.makeText(this.getActivity(), R.string.location_unavailable, Toast.LENGTH_SHORT).show();
			this.promptToEnableLocation();
		}
	}


	// Handle the filter query and possibly show it and update the display, and return number of results
	private int filterOfficesList(final String query)
	{
		// Returns -1 when there is no adapter yet, otherwise the adapter's count of matches. A
		// re-sort follows so the filtered rows keep the chosen order, and the list jumps to the
		// top only when something matched.
		int ret = -1;

		if (this.officesAdapter != null)
		{
			ret =this.officesAdapter.filterItems(query);
			this.sortOfficesList();
			// An empty result falls back to the name sort; the buttons show the sort applied.
			this.updateSortButtonHighlight();
			
			if (ret > 0)
			{
				this.recyclerView.scrollToPosition(0);
			}
		}

		return ret;
	}


	// Resorts the list on location updates, only when it is currently sorted by distance
	private void reSortOfficesListByDistance()
	{
		// Called for each new fix; name order is left alone, since distances don't affect it.
		if (this.officesSortOrder == OfficesAdapter.SORT_DISTANCE)
		{
			this.sortOfficesList();
			
			Log.d(TAG, "Updated sort by distance reSortOfficesListByDistance()...");
		}
	}


	// Downloads the offices list and displays it
	private void loadList()
	{
		// Shows the spinner unless a caller already did.
		if (this.swipeRefreshLayout != null && (!this.swipeRefreshLayout.isRefreshing()))
		{
			this.swipeRefreshLayout.setRefreshing(true);
		}

		String url = this.getString(R.string.foims_offices_URL);

		// Downloads the offices JSON on the thread pool executor. The listener gets the JSON and a
		// status, which DownloadCacheJSONTask.isSuccessResult judges.
		new DownloadCacheJSONTask(this.context, 5, new DownloadCacheJSONTask.TaskListener()
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public void onFinished(JSONObject jsono, int resultStatus)
			{
				// Success builds the list and marks the first load as done, so onHiddenChanged
				// will not load again. Failure stops the spinner and shows a snackbar whose button
				// hides it and starts another download.
				if (DownloadCacheJSONTask.isSuccessResult(resultStatus))
				{
					FragmentOffices.this.displayListInit(jsono);
					FragmentOffices.this.initialActionPerformed = true;
				}
				else
				{
					FragmentOffices.this.swipeRefreshLayout.setRefreshing(false);
					Log.d(TAG, "load offices fail. result = " + DownloadCacheJSONTask.getResultString(resultStatus));
					FragmentOffices.this.displaySnackbar(R.string.json_failload_network, new View.OnClickListener()
					{
						@SuppressWarnings("synthetic-access")
						@Override
						public void onClick(View v)
						{
							FragmentOffices.this.hideSnackbar();

							if (FragmentOffices.this.swipeRefreshLayout != null && (!FragmentOffices.this.swipeRefreshLayout.isRefreshing()))
							{
								FragmentOffices.this.swipeRefreshLayout.setRefreshing(true);
							}
		
							FragmentOffices.this.loadList();
						}
					});
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]
		{
			url
		});
	}
	
	
	private void displayListInit(JSONObject foimsOfficesJSON)
	{
		// Reads foims_offices.offices into OfficeItems. A JSON error ends the loop, but the
		// offices read before it are still displayed; a missing top-level key gives an empty list.
		List<OfficeItem> officesList = new ArrayList<OfficeItem>();

		try
		{
			JSONArray offices = foimsOfficesJSON.getJSONObject("foims_offices").getJSONArray("offices");

			int officesLength = offices.length();
			
			for (int i = 0; i < officesLength; i++)
			{
				JSONObject officeJSON = offices.getJSONObject(i);

				officesList.add(new OfficeItem(officeJSON));
			}
		}
		catch (JSONException e)
		{
			Log.d(TAG, e.toString());
		}

		this.displayList(officesList);
	}
	

	// Builds an adapter and attaches it to the recycler view
	private void displayList(List<OfficeItem> officesList)
	{
		PreferenceManager.getDefaultSharedPreferences(this.context);

		// A new adapter replaces any previous one, so messages and wait times are merged into it
		// again by the two downloads started at the end.
		this.officesAdapter = new OfficesAdapter(this.getActivity(), this.selfProxy, officesList);

		// Update and or resort the list appropriately
		this.updateDistanceFromLastLocation();
		this.sortOfficesList();

		this.recyclerView.setAdapter(this.officesAdapter);

		// If filter text already exists then apply it to the new list
		if (!this.filterText.equals(""))
		{
			this.filterOfficesList(this.filterText);
		}

		this.swipeRefreshLayout.setRefreshing(false);

		// Both start only after the adapter exists, because their results are passed to it.
		this.downloadMessages();
		this.downloadWaitTimes();
	}
	

	private void downloadMessages()
	{
		// Fetches office messages after the list is shown; on success they are passed on through
		// appendMessagesInit, on failure nothing changes.
		new DownloadCacheJSONTask(this.context, 5, new DownloadCacheJSONTask.TaskListener()
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public void onFinished(JSONObject foimsJSON, int resultStatus)
			{
				// A failed download hands over no JSON object; the office data stays as it is.
				if (DownloadCacheJSONTask.isSuccessResult(resultStatus))
				{
					FragmentOffices.this.appendMessagesInit(foimsJSON);
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]
		{
			this.getString(R.string.foims_messages_URL)
		});
	}


	private void appendMessagesInit(JSONObject foimsMessagesJSON)
	{
		// Reads foims_messages.messages. On a JSON error the messages read so far are still passed
		// to updateMessages; a missing key passes an empty list.
		List<OfficeItemMessage> messagesList = new ArrayList<OfficeItemMessage>();

		try
		{
			JSONArray messages = foimsMessagesJSON.getJSONObject("foims_messages").getJSONArray("messages");

			int messagesLength = messages.length();
			
			for (int i = 0; i < messagesLength; i++)
			{
				JSONObject messageJSON = messages.getJSONObject(i);

				messagesList.add(new OfficeItemMessage(messageJSON));
			}
		}
		catch (JSONException e)
		{
			Log.d(TAG, e.toString());
		}

		this.officesAdapter.updateMessages(messagesList);
	}


	// Set all waittime to null items and then call updateWaittimesDisplay()
	private void clearWaitTimes()
	{	
		// Sets every office's wait time to null and redraws the details page, which then shows the
		// N/A text where wait times appear.
		Log.d(TAG,"CLEARING wait times...");
			
		List<OfficeItem> list = this.officesAdapter.getItems();
		for (int i = 0; i < list.size(); i++)
		{
			OfficeItem oi = list.get(i);
			oi.setWaitTime(null);
		}

		Log.d(TAG,"Wait times CLEARED...");
		
		updateWaitTimesDisplay();
	}


	private void downloadWaitTimes()
	{
		Log.d(TAG,"downloading wait times...");

		// Started after every list load and every time a details page is built, so wait times are
		// fetched again whenever an office is opened.
		new DownloadCacheJSONTask(this.context, 2, true, new DownloadCacheJSONTask.TaskListener()
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public void onFinished(JSONObject waittimesJSON, int resultStatus)
			{
				// A failed download hands over no JSON object; the office data stays as it is.
				if (DownloadCacheJSONTask.isSuccessResult(resultStatus))
				{
					FragmentOffices.this.appendWaitTimesInit(waittimesJSON);
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]
		{
			this.getString(R.string.waittimes_URL)
		});
	}


	private void appendWaitTimesInit(JSONObject waittimesJSON)
	{
		// The response carries plain text under the key text. It is split into lines, and each
		// line into three comma-separated fields that become a JSON object with officeNumber,
		// appointment and nonappointment.
		JSONArray waittimesJSONArray = new JSONArray();

		try
		{
			String[] waittimesSplitResponse = waittimesJSON.getString("text").split("\n");
			int waittimesSplitLength = waittimesSplitResponse.length;
			// Starts at 1, so the first line is skipped as a header.
			for (int i = 1; i < waittimesSplitLength; i++)
			{
				try
				{
					// Example row "123,45,90" gives officeNumber 123, appointment "45" and
					// nonappointment "90". A row with a non-numeric first field or fewer than
					// three fields throws and is skipped alone.
					String[] waittimesSplit = waittimesSplitResponse[i].split(",");
					JSONObject waittimeJSON = new JSONObject();
					waittimeJSON.put("officeNumber", Integer.parseInt(waittimesSplit[0]));
					waittimeJSON.put("appointment",  waittimesSplit[1]);
					waittimeJSON.put("nonappointment", waittimesSplit[2]);
					waittimesJSONArray.put(waittimeJSON);
				}
				catch (Exception e)
				{
					// Ignore this waittime
					Log.d(TAG, e.toString());
				}
			}
		}
		catch (JSONException e)
		{
			Log.d(TAG, e.toString());
		}

		List<OfficeItemWaitTimes> waittimesList = new ArrayList<OfficeItemWaitTimes>();

		try
		{
			int waittimesJSONArrayLength = waittimesJSONArray.length();
			
			for (int i = 0; i < waittimesJSONArrayLength; i++)
			{
				JSONObject waittimeJSON = waittimesJSONArray.getJSONObject(i);

				waittimesList.add(new OfficeItemWaitTimes(waittimeJSON));
			}
		}
		catch (JSONException e)
		{
			Log.d(TAG, e.toString());
		}

		// The parsed list goes to the adapter, then the open details page is redrawn with the new
		// values.
		this.officesAdapter.updateWaitTimes(waittimesList);

		this.updateWaitTimesDisplay();
	}
	
	
	// Update office info display when new data is added
	private void updateWaitTimesDisplay()
	{
		// Runs only while the tab is visible, an office is open and the details view has been
		// built; otherwise the new values show up the next time details are built.
		if (this.isVisible() && this.detailsOfficeNumber != NO_OFFICE && this.detailsBody.getChildAt(0) != null)
		{
			OfficeItem office = this.officesAdapter.getItemFromOfficeNumber(this.detailsOfficeNumber);

			ViewGroup appointmentContainer = (ViewGroup) this.detailsBody.findViewById(R.id.officeWaitTimeAppointmentContainer);
			ViewGroup nonappointmentContainer = (ViewGroup) this.detailsBody.findViewById(R.id.officeWaitTimeNonAppointmentContainer);
			TextView appointment = (TextView) this.detailsBody.findViewById(R.id.officeWaitTimeAppointment);
			TextView nonappointment = (TextView) this.detailsBody.findViewById(R.id.officeWaitTimeNonAppointment);
			TextView noqueue = (TextView) this.detailsBody.findViewById(R.id.officeWaitTimeNoQueue);
			// Offices whose getcQueue is false show the no-queue text instead of the two wait-time
			// rows; queue offices without a wait time show N/A in both.
			if (office.getcQueue())
			{
				if (office.getWaitTime() != null)
				{
					appointment.setText(this.toWaitTimeString(office.getWaitTime().getAppointment()));
					nonappointment.setText(this.toWaitTimeString(office.getWaitTime().getNonappointment()));
				}
				else
				{
					appointment.setText(this.context.getString(R.string.na));
					nonappointment.setText(this.context.getString(R.string.na));
				}

				appointmentContainer.setVisibility(View.VISIBLE);
				nonappointmentContainer.setVisibility(View.VISIBLE);
				noqueue.setVisibility(View.GONE);
			}
			else
			{
				appointmentContainer.setVisibility(View.GONE);
				nonappointmentContainer.setVisibility(View.GONE);
				noqueue.setVisibility(View.VISIBLE);
			}

			LinearLayout nearbyButtons;
			if (office.getNearby1() != NO_OFFICE)
			{
				int nearbyOfficeNumber;
				OfficeItem nearbyOffice;
				nearbyButtons = (LinearLayout) this.detailsBody.findViewById(R.id.officeNearbyButtons);
				// populateDetailsLayout added a row only for each nearby office found in the list,
				// in this order, so the rows are counted the same way.
				int row = 0;
				for (int i = 1; i <= 5; i++)
				{
					nearbyOfficeNumber = office.getNearby(i);
					if (nearbyOfficeNumber != NO_OFFICE)
					{
						nearbyOffice = this.officesAdapter.getItemFromOfficeNumber(nearbyOfficeNumber);
						if (nearbyOffice != null)
						{
							ViewGroup nbLayout = (ViewGroup) nearbyButtons.getChildAt(row++);
							if (nbLayout != null)
							{
								// Child 1 is the wait-time text, matching the name, wait time,
								// icon order in which addNearbyLayout builds each row.
								TextView nonapptTV = (TextView) nbLayout.getChildAt(1);
								if (nonapptTV != null)
								{
									if (nearbyOffice.getWaitTime() != null)
									{
										nonapptTV.setText(this.toWaitTimeString(nearbyOffice.getWaitTime().getNonappointment()));
									}
									else
									{
										nonapptTV.setText(R.string.na);
									}
								}
							}
						}
					}
				}
			}

			Log.d(TAG,"displaying wait times...");
		}
	}
	
	
	// Update the list when new data is added
	private void updateDistanceDisplay(Location currentLocation)
	{
		// Updates the model, then the open details header, then the open map info window, each
		// only when that part exists.
		if (this.officesAdapter != null)
		{
			this.officesAdapter.updateDistance(currentLocation); // Update the model first
			
			Log.d(TAG,"updateDistanceDisplay()...");
		}
		else
		{
			Log.d(TAG,"updateDistanceDisplay() but adapter is null");
		}

		if (this.officesAdapter != null)
		{
			// Looks up the open details office; with no details open (NO_OFFICE) the header
			// changes only if the adapter returns an office for that number.
			OfficeItem office = this.officesAdapter.getItemFromOfficeNumber(this.detailsOfficeNumber);
			if (office != null)
			{
				TextView headerDistance = (TextView) this.detailsHeader.findViewById(R.id.officeHeaderDistance);
	
				if (office.getDistance() != null)
				{
					headerDistance.setText(office.getDistance() + " mi");
					headerDistance.setVisibility(View.VISIBLE);
				}
				else
				{
					headerDistance.setText("");
					headerDistance.setVisibility(View.GONE);
				}
			}
		}

		// Refresh the infowindow if map
		if (this.mapMarker != null)
		{
			// Info window contents are built once by getInfoContents, so hiding and showing the
			// window is what redraws it with the new distance.
			if (this.mapMarker.isInfoWindowShown())
			{
				this.mapMarker.hideInfoWindow();
				this.mapMarker.showInfoWindow();
			}
		}
	}


	// Make the scroll position of the recyclerview jump to target offset
	@Override
	public void scrollToItemPosition(int position)
	{
		this.scrollToItemPosition(position, NO_OFFICE);
	}
	
	
	// Make the scroll position of the recyclerview jump to target offset position, opt param resets the index
	private void scrollToItemPosition(int position, int officeNumber)
	{
		// An officeNumber of NO_OFFICE leaves the adapter's last opened office unchanged.
		if (officeNumber != NO_OFFICE)
		{
			this.officesAdapter.setOfficeListNumber(officeNumber);
		}
		
		// Offset 0 puts the item's top at the top of the list, unlike scrollToPosition, which only
		// brings the item into view.
		this.layoutManager.scrollToPositionWithOffset(position, 0);
	}


	// Make the scroll position of the recyclerview smoothly animate to target offset position
	@Override
	public void smoothScrollToItemPosition(int position)
	{
		this.hideVirtualKeyboard();
		
		this.recyclerView.smoothScrollToPosition(position);
	}


	// Scrolls back to the last opened office, or to the top of the list
	private void reopenLastItem()
	{
		if (this.officesAdapter != null)
		{
			// The adapter's position lookup uses NO_OFFICE (-1) as not found; in that case the
			// list goes to the top, but only if it shows any rows.
			int lastViewedPosition = this.officesAdapter.getPositionFromOfficeNumber(this.officesAdapter.getOfficeListNumber());

			if (lastViewedPosition != NO_OFFICE)
			{
				this.scrollToItemPosition(lastViewedPosition);
			}
			else if(this.recyclerView.getChildCount() > 0)
			{
				this.recyclerView.scrollToPosition(0);
			}
		}
	}
	
	
	// Clears focus and hides the soft keyboard
	private void hideVirtualKeyboard()
	{
		// Nothing happens when no view has focus.
		View v = this.getActivity().getCurrentFocus();
		if (v != null)
		{
			v.clearFocus();
			InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
		

	// Helper function to enable the distance button its is called when position becomes available
	private void enableDistanceButton()
	{
		// The button is looked up again if it isn't bound yet, which needs the fragment's view.
		// The color is set only while an activity is attached.
		if (this.sortDistanceButton == null)
		{
			this.sortDistanceButton = (Button) this.getView().findViewById(R.id.sortDistanceButton);
		}

		Activity act = this.getActivity();
		if (act != null)
		{
			this.sortDistanceButton.setTextColor(ContextCompat.getColor(act, R.color.textColorPrimary));
		}
	}
	

	// Helper function show which sort type is currently active
	private void updateSortButtonHighlight()
	{
		if (this.sortAlphaButton == null)
		{
			this.sortAlphaButton = (Button) this.getView().findViewById(R.id.sortAlphaButton);
		}

		if (this.sortDistanceButton == null)
		{
			this.sortDistanceButton = (Button) this.getView().findViewById(R.id.sortDistanceButton);
		}

		// An order value other than the two sort constants leaves both backgrounds unchanged.
		if (this.officesSortOrder == OfficesAdapter.SORT_ALPHA)
		{
			sortAlphaButton.setBackgroundResource(R.drawable.tab_button_background_selected);
			sortDistanceButton.setBackgroundResource(R.drawable.tab_button_background);
		}
		else if (this.officesSortOrder == OfficesAdapter.SORT_DISTANCE)
		{
			sortAlphaButton.setBackgroundResource(R.drawable.tab_button_background);
			sortDistanceButton.setBackgroundResource(R.drawable.tab_button_background_selected);
		}
	}
	
	
	// Build offices from filtered list, set click closure to set state and show office detail layout
	private void renderMapOffices()
	{
		// Rebuilds every office marker for the currently filtered items and installs the click,
		// info window and info window click handlers. map.clear also removes the current-location
		// marker, so callers add it again afterwards.
		if (this.map != null)
		{
			// Add a new marker and save the hashmap of the office in memory so we can reference it later
			
			// Clear previous markers first
			this.map.clear();
			this.mapMarkerIdToOfficeNumberHashMap.clear();
			this.mapOfficeNumberToMarkerHashMap.clear();

			OfficeItem office;
			MarkerOptions markerOptions;
			Marker marker;
			List<OfficeItem> offices = this.officesAdapter.getFilteredItems();
			int officesLength = offices.size();
			for (int i = 0; i < officesLength; i++)
			{
				office = offices.get(i);
				
				// Coordinates are stored as strings and parsed here; a value Double.parseDouble
				// cannot read throws.
				LatLng latlng = new LatLng(Double.parseDouble(office.getLatitude()), Double.parseDouble(office.getLongitude()));
				
				markerOptions = new MarkerOptions();
				markerOptions.draggable(false);
				markerOptions.position(latlng);
				markerOptions.title(office.getName());
	
				marker = this.map.addMarker(markerOptions);
				
				this.mapMarkerIdToOfficeNumberHashMap.put(marker.getId(),office.getNumber());
				this.mapOfficeNumberToMarkerHashMap.put(office.getNumber(),marker);
			}
			
			this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
			{
				@Override
				public boolean onMarkerClick(Marker marker)
				{
					// The camera centers on the tapped marker and its window opens. Returning
					// false also lets the map's default marker handling run.
					FragmentOffices.this.map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
					
					marker.showInfoWindow();
					
					return false;
				}
			});

			this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
			{
				@Override
				public View getInfoWindow(Marker marker)
				{
					// Returning null here keeps the default window frame, and the body comes from
					// getInfoContents.
					return null;
				}

				@SuppressWarnings("synthetic-access")
				@Override
				public View getInfoContents(Marker marker)
				{
					View v = null;

					// Only office markers get custom contents. For the current-location marker,
					// null is returned and the map shows its default window with the marker title.
					if (FragmentOffices.this.mapMarkerIdToOfficeNumberHashMap.containsKey(marker.getId()))
					{
						FragmentOffices.this.mapMarker = marker;

						String currentLanguage = FragmentOffices.this.self.getCurrentLanguage(); // EN or ES
	
						int officeNumber = FragmentOffices.this.mapMarkerIdToOfficeNumberHashMap.get(marker.getId());
						OfficeItem office = FragmentOffices.this.officesAdapter.getItemFromOfficeNumber(officeNumber);
						FragmentOffices.this.infowindowOfficeNumber = officeNumber;

						v = FragmentOffices.this.getLayoutInflater(null).inflate(R.layout.offices_infowindow, null);
	
						TextView nameTV = (TextView) v.findViewById(R.id.officeName); 
						nameTV.setText(office.getName());
	
						TextView distanceTV = (TextView) v.findViewById(R.id.distance); 
						if (office.getDistance() != null)
						{
							distanceTV.setText(" - " + office.getDistance() + " mi");
							distanceTV.setVisibility(View.VISIBLE);
						}
						else
						{
							distanceTV.setText("");
							distanceTV.setVisibility(View.GONE);
						}
	
						TextView addressTV = (TextView) v.findViewById(R.id.officeAddress); 
						addressTV.setText(office.getAddress());
	
						TextView phoneTV = (TextView) v.findViewById(R.id.officePhone); 
						phoneTV.setText(office.getPhone());
	
						TextView officeHoursTV = (TextView) v.findViewById(R.id.officeOfficeHours); 
						officeHoursTV.setText(FragmentOffices.this.toOfficeHoursString(office.getOfficeHours()));
	
						// Append disclaimers (if any exist)
						ViewGroup officeHoursDisclaimersContainer = (ViewGroup) v.findViewById(R.id.officedisclaimersOfficeHours);
						// Only disclaimers whose section matches officehours, ignoring case, are
						// added under the hours.
						for (OfficeItemDisclaimer disclaimer : office.getDisclaimers())
						{
							if (disclaimer.getSection().equalsIgnoreCase("officehours"))
							{
								TextView disclaimerTV = new TextView(FragmentOffices.this.context);
								disclaimerTV.setTextColor(ContextCompat.getColor(FragmentOffices.this.context,R.color.officeDisclaimer));
	
								// Language codes other than en, en_us and es leave the disclaimer
								// text empty, but the view is still added.
								if (currentLanguage.matches("en|en_us"))
								{
									disclaimerTV.setText(disclaimer.getEnglish());
								}
								else if (currentLanguage.matches("es"))
								{
									disclaimerTV.setText(disclaimer.getSpanish());
								}
	
								officeHoursDisclaimersContainer.addView(disclaimerTV);
							}
						}
					}
		
					return v;
				}
			});

			this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
			{
				@Override
				public void onInfoWindowClick(Marker marker)
				{
					// The current-location marker is not an office; its info window opens nothing.
					if (!FragmentOffices.this.mapMarkerIdToOfficeNumberHashMap.containsKey(marker.getId()))
					{
						return;
					}
					int officeNumber = FragmentOffices.this.mapMarkerIdToOfficeNumberHashMap.get(marker.getId());

					// Opening details from the map sets back state 2, so the back button then goes
					// to the list rather than back to the map.
					FragmentOffices.this.setBackState(2); // Details back state
					showDetailsLayout(true,officeNumber);
				}
			});
		}
	}
	
	
	// Center on office or current location (if supplied)
	private void renderMapLocation(int officeNumber)
	{
		Log.d(TAG,"renderMapLocation number = " +officeNumber);
		
		// With NO_OFFICE, the camera goes to a freshly read last location at zoom 10, or to the
		// default overview at zoom 6 when no location can be read. With an office number, it goes
		// to that office at zoom 10 and opens its info window.
		if (officeNumber == NO_OFFICE)
		{
			Location lastlocation = null;
			
			if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && this.isLocationApiReady())
			{
				// Re-collect the last location from the provider since it may have changed to use new GPS position
				lastlocation = LocationServices.FusedLocationApi.getLastLocation(this.getGoogleApiClient());
			}
			else
			{
				// Permission is not yet granted or apiclient not ready
				Log.d(TAG,"renderMapLocation LOCATION PERMISSION NOT YET GRANTED, or api not ready");
			}
			
			if (lastlocation != null)
			{
				this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastlocation.getLatitude(), lastlocation.getLongitude()), 10));
				Log.d(TAG,"renderMapLocation lastlocation != null");
			}
			else
			{
				// Default camera position if an alternative position was not supplied
				LatLng californiaCentered = new LatLng(37, -120); // California Center and overview
				this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(californiaCentered, 6));
				Log.d(TAG,"renderMapLocation lastlocation is null, showing dmvhq");
			}
		}
		else
		{
			OfficeItem office = this.officesAdapter.getItemFromOfficeNumber(officeNumber);
			if (office != null)
			{
				double lat = Double.parseDouble(office.getLatitude());
				double lng = Double.parseDouble(office.getLongitude());
				
				// Show the office position if a valid officeNumber was supplied
				this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));
				Log.d(TAG,"renderMapLocation to office: " + office.getName());
				
				final Marker marker = this.mapOfficeNumberToMarkerHashMap.get(officeNumber);
				if (marker != null)
				{
					// Remembered so updateMenuOptions can reopen this window after rebuilding the
					// toolbar.
					this.infowindowOfficeNumber = officeNumber;
					// Call showInfoWindow after the map is created
					final Handler handler = new Handler();
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
						    marker.showInfoWindow();
						}
					});
				}
			}
			else
			{
				Log.d(TAG,"renderMapLocation() could not find office #" + officeNumber);
			}
		}
	}

	
	// Adds icon for current user location
	private void renderMapCurrentLocation()
	{
		if (this.map != null)
		{
			// The listener's fix is used first, then the API's cached location; without either, no
			// marker is drawn.
			Location myLocation = this.getLastLocation();

			if (myLocation != null)
			{
				LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
					
				if (this.myLocationMarker != null)
				{
					this.myLocationMarker.remove();
				}
		
				MarkerOptions markerOptions = new MarkerOptions()
					.position(myLatLng)
					.draggable(false)
					.title(this.getString(R.string.youarehere))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_indicator_current_position));
		
				this.myLocationMarker = this.map.addMarker(markerOptions);
				
				Log.d(TAG,"renderMapCurrentLocation set position on map!");
			}
			else
			{
				Log.d(TAG,"renderMapCurrentLocation getlastlocation is null");
			}
		}
		else
		{
			Log.d(TAG,"renderMapCurrentLocation map is null");
		}
	}
	
	
	// View toggling functions below
	@Override
	public void showMapLayout(boolean animateRightToLeft, final int officeNumber)
	{
		// Update toolbar
		this.updateMenuOptions();
		
		// Transition Views Out
		this.hideOtherLayouts(this.mapLayout, animateRightToLeft);

		// Transition Map in
		this.animateLayout(this.mapLayout, true, animateRightToLeft);

		// Required to initialize MapView before we do anything else
		if (!this.mapViewInitialized)
		{
			// The full map view is created only once per fragment. The map object itself is
			// dropped when the tab hides and is fetched again below.
			this.mapView.onCreate(null);
			this.mapView.onResume(); // needed to get the map to display immediately
			MapsInitializer.initialize(this.getActivity());
			this.mapViewInitialized = true;
		}
		
		// May need to re-render map and offices
		if (this.map == null)
		{
			// After a hide, map is null, so rendering waits for the async callback. The order
			// matters: renderMapOffices clears the map, then the camera moves, then the location
			// marker is added back.
			this.mapView.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap map)
				{
					FragmentOffices.this.self.map = map;
					
					FragmentOffices.this.self.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

					UiSettings mapSettings = FragmentOffices.this.self.map.getUiSettings();

					mapSettings.setMapToolbarEnabled(true);
					mapSettings.setMyLocationButtonEnabled(true);
					mapSettings.setAllGesturesEnabled(true);

					Log.d(TAG,"map was null, after async rendering offices/location...");
					
					FragmentOffices.this.renderMapOffices();
					FragmentOffices.this.renderMapLocation(officeNumber);
					FragmentOffices.this.renderMapCurrentLocation();
				}
			});
			
		}
		else
		{
			Log.d(TAG,"map != null, rendering offices/location...");
			this.renderMapOffices();
			this.renderMapLocation(officeNumber);
			this.renderMapCurrentLocation();
		}
	}
	
	
	// Shows list layout
	private void showListLayout(boolean animateRightToLeft)
	{
		// Reset detail office number
		this.detailsOfficeNumber = NO_OFFICE;
		// Clearing the number and name tells updateWaitTimesDisplay, updateDistanceDisplay and
		// updateMenuTitle that no details page is open.
		this.detailsOfficeName = null;
		
		// Update toolbar
		this.updateMenuOptions();
		
		// Transition Views Out
		this.hideOtherLayouts(this.swipeRefreshLayout, animateRightToLeft);

		// Transition List in
		this.animateLayout(this.swipeRefreshLayout, true, animateRightToLeft);
	}
	
	
	// Update the details of the office
	@Override
	public void showDetailsLayout(boolean animateRightToLeft,final int officeNumber)
	{
		// Looks up the office in the adapter; a number the adapter doesn't know is passed on as
		// null.
		this.showDetailsLayout(animateRightToLeft,this.officesAdapter.getItemFromOfficeNumber(officeNumber));
	}
	
	
	// Update the details of the office
	public void showDetailsLayout(boolean animateRightToLeft,final OfficeItem office)
	{
		// Update toolbar
		this.updateMenuOptionsOffice();

		// Transition Views Out
		this.hideOtherLayouts(this.detailsLayout, animateRightToLeft);
		
		// Transition Detail in
		this.animateLayout(this.detailsLayout, true, animateRightToLeft);

		// Manually build all components
		this.updateDetailsLayout(office);
		
		// Update toolbar display
		this.updateToolbarDisplayFromScroll();
	}
	

	// Update the details of the office inside the already visible layout
	public void updateDetailsLayout(OfficeItem office)
	{
		// If no view animation is running, as when a nearby office row is tapped, the page fades
		// to 0.02 alpha over 150 ms, is rebuilt, then fades back in. If a slide from animateLayout
		// is running, the page is hidden at once, rebuilt and faded in after a 250 ms delay.
		Animation currentAnimation = detailsLayout.getAnimation();
		
		if (currentAnimation == null)
		{
			// No animation is running
			final ViewPropertyAnimator detailsAnimator = detailsLayout.animate();
	
			final OfficeItem clickedoffice = office;

			detailsAnimator.setListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation) { }

				@Override
				public void onAnimationEnd(Animator animation)
				{
					// populate new details layout
					FragmentOffices.this.populateDetailsLayout(clickedoffice);
					
					// The listener is removed before the fade-in starts, so the end of the fade-in
					// does not rebuild the page again.
					detailsAnimator.setListener(null);
					detailsAnimator.setDuration(150).alpha(1f).setStartDelay(150).start();
				}

				@Override
				public void onAnimationCancel(Animator animation){}

				@Override
				public void onAnimationRepeat(Animator animation){}
			});
			
			detailsAnimator.setDuration(150).setStartDelay(0).alpha(0.02f).start();

		}
		else
		{
			// Animation is already running
			
			final ViewPropertyAnimator detailsAnimator = detailsLayout.animate();
		
			// The page is hidden at once, so the rebuild does not show under the slide animation
			// before the fade-in.
			detailsLayout.setAlpha(0.02f);
			
			// populate new details layout
			FragmentOffices.this.populateDetailsLayout(office);

			detailsAnimator.setDuration(150).setStartDelay(250).alpha(1f).start();
		}

	}
	
	
	/**
	 * Builds the whole details page for one office. It resets scroll and parallax state, records
	 * the office, swaps in a new details view and releases the previous small map. It then fills
	 * in the photo, hours, phone, address, small map, wait times, messages, services, nearby
	 * offices and disclaimers.
	 */
	public void populateDetailsLayout(OfficeItem office)
	{
		// Scroll view to top since value is cached between recyclerview updates
		this.officeDetailsScrollView.scrollTo(0, 0);
		// Parallax state starts over at scroll 0. The photo counts as not loaded until Picasso
		// reports success, so scrolling before then only adds to currentImageOffset.
		this.currentImageOffset = 0;
		this.lastDampedScroll = 0;
		this.officeImageLoaded = false;

		// Update internal detailOfficeNumber
		this.detailsOfficeNumber = office.getNumber();
		this.detailsOfficeName = office.getName();
		
		// Recorded in the adapter so reopenLastItem can scroll back to this office when the filter
		// is cleared.
		this.officesAdapter.setOfficeListNumber(office.getNumber());
		
		View detailsView = this.inflater.inflate(R.layout.offices_details, this.detailsBody, false);

		// The new view replaces the old one, so every view looked up below belongs to this
		// office's page.
		this.detailsBody.removeAllViewsInLayout();
		this.detailsBody.addView(detailsView);
		
		// Log the non-appointment wait time of the office
		String wt = "N/A";
		if (office.getWaitTime() != null)
		{
			wt = office.getWaitTime().getNonappointment().toString();
		}

		Log.d(TAG,"waittimes nonappt: " + wt);
		
		TextView headerDistance = (TextView) this.detailsHeader.findViewById(R.id.officeHeaderDistance);
		TextView headerAddress = (TextView) this.detailsHeader.findViewById(R.id.officeHeaderAddress);
		TextView headerPhone = (TextView) this.detailsHeader.findViewById(R.id.officeHeaderPhone);

		// The small map of the details shown before is released with its view.
		if (this.mapLite != null && this.mapLiteInitialized)
		{
			this.mapLite.onPause();
			this.mapLite.onDestroy();
			this.mapLiteInitialized = false;
		}
		this.mapLite = (MapView) detailsView.findViewById(R.id.officeMapLite);
		RelativeLayout mapLiteLayout = (RelativeLayout) detailsView.findViewById(R.id.officeMapLiteLayout);
		AccordionView outagesAccordion = (AccordionView) detailsView.findViewById(R.id.outagesAccordion);
		LinearLayout outages = (LinearLayout) detailsView.findViewById(R.id.officesOutagesContainer);
		ViewGroup phoneContainer = (ViewGroup) detailsView.findViewById(R.id.officePhoneContainer);
		TextView phone = (TextView) detailsView.findViewById(R.id.officePhone);
		ViewGroup addressContainer = (ViewGroup) detailsView.findViewById(R.id.officeAddressContainer);
		TextView address = (TextView) detailsView.findViewById(R.id.officeAddress);
		LinearLayout nearbyButtons = (LinearLayout) detailsView.findViewById(R.id.officeNearbyButtons);
		TextView nonearby = (TextView) detailsView.findViewById(R.id.officeNearbyButtonsNoNearby);
		LinearLayout services = (LinearLayout) detailsView.findViewById(R.id.officeServices);
		LinearLayout basicInfoDisclaimers = (LinearLayout) detailsView.findViewById(R.id.officedisclaimersBasicInfo);
		LinearLayout officeHoursDisclaimers = (LinearLayout) detailsView.findViewById(R.id.officedisclaimersOfficeHours);
		LinearLayout servicesDisclaimers = (LinearLayout) detailsView.findViewById(R.id.officedisclaimersServices);

		String currentLanguage = this.getCurrentLanguage();

		// Change the title in the header
		Toolbar toolbar = this.getToolbar();

		toolbar.setTitle(office.getName());

		String officeImageURL = this.getString(R.string.officeimage_URL_format);
		
		// The image URL comes from a format string resource filled in with the office number.
		String filename = String.format(officeImageURL, office.getNumber());

		// On success, the offset built up by scrolling while the photo loaded is applied once, and
		// later scroll changes move the photo directly. On error, the photo stays unloaded and its
		// offset is never applied.
		PicassoHelper.with(this.context).load(filename).fit().centerCrop().into(officeImage, new Callback() 
		{
			@SuppressWarnings("synthetic-access")
			@Override
			public void onSuccess()
			{
				FragmentOffices.this.officeImage.offsetTopAndBottom(FragmentOffices.this.currentImageOffset);
				FragmentOffices.this.officeImageLoaded = true;
			}

			@Override
			public void onError(){}

		});
		
		outages.removeAllViewsInLayout();
		nearbyButtons.removeAllViewsInLayout();
		services.removeAllViewsInLayout();
		basicInfoDisclaimers.removeAllViewsInLayout();
		officeHoursDisclaimers.removeAllViewsInLayout();
		servicesDisclaimers.removeAllViewsInLayout();
		
		// Show or Hide Office distance
		if (office.getDistance() != null)
		{
			headerDistance.setText(office.getDistance() + " mi");
			headerDistance.setVisibility(View.VISIBLE);
		}
		else
		{
			headerDistance.setText("");
			headerDistance.setVisibility(View.GONE);
		}

		// Set office hours dropdown and list
		final TextView officeHoursTime = (TextView) detailsView.findViewById(R.id.officeHoursTime);
		final Spinner officeHoursDayDropdown = (Spinner) detailsView.findViewById(R.id.officeHoursDay);
		// The spinner background is copied from its constant state and tinted with the primary
		// text color. setBackground requires API 16, so older versions use setBackgroundDrawable.
		Drawable spinnerDrawable = officeHoursDayDropdown.getBackground().getConstantState().newDrawable();
		spinnerDrawable.setColorFilter(ContextCompat.getColor(this.getActivity(), R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
		if (Build.VERSION.SDK_INT >= 16)
		{
			officeHoursDayDropdown.setBackground(spinnerDrawable);
		}
		else
		{
			officeHoursDayDropdown.setBackgroundDrawable(spinnerDrawable);
		}

		String[] items = getResources().getStringArray(R.array.weekdays_long);
		// times holds seven texts in the order of the comma-separated hours, index 0 for Monday as
		// the day index below expects; picking a day shows its entry.
		final String[] times = this.toOfficeHoursStringArray(office.getOfficeHours());
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this.context,R.layout.view_spinner_daysofweek, items);
		officeHoursDayDropdown.setAdapter(adapter);
		officeHoursDayDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id)
			{
				officeHoursTime.setText(times[itemPosition]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		int currentDayIndex = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5)%7; // the plus 5 (equiv to -2) takes monday to 0 and sunday to 6
		officeHoursDayDropdown.setSelection(currentDayIndex);

		headerPhone.setText(office.getPhone());

		phone.setText(office.getPhone());

		// Enable phone long click to for copy-to/dialer/etc
		phoneContainer.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// A long press offers the choices in office_phone_dialog_choices. The chosen row
				// is matched by its string resource id, which defaults to copy when no id can be
				// read at that index.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FragmentOffices.this.context);

				alertDialogBuilder.setItems(R.array.office_phone_dialog_choices, new DialogInterface.OnClickListener() 
				{
					@SuppressWarnings("synthetic-access")
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						TypedArray choices = FragmentOffices.this.context.getResources().obtainTypedArray(R.array.office_phone_dialog_choices);
						int choiceNameResourceId = choices.getResourceId(which, R.string.phone_copy);
						choices.recycle();

						switch (choiceNameResourceId)
						{
							case R.string.phone_copy:
							{
								ClipboardManager clipboard = (ClipboardManager) FragmentOffices.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText(office.getPhone(), office.getPhone());
								clipboard.setPrimaryClip(clip);
								Toast.makeText(FragmentOffices.this.context, R.string.phone_copied,	Toast.LENGTH_SHORT).show();
								break;
							}
							case R.string.phone_makeacall:
							{
								// Removes hyphens and parentheses only: "(916) 555-0100" becomes
								// "916 5550100" before the tel: URI is built, and the dialer opens
								// without placing the call.
								String cleanPhoneNumber = office.getPhone().replaceAll("[-)(]", ""); // Remove hyphens and parenthesis
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + cleanPhoneNumber));
								FragmentOffices.this.startActivity(intent);
								break;
							}
						}
					}
				}).setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		String addressString;

		// Splits at the first comma only: "100 Main St, Sacramento, CA" shows as "100 Main St"
		// over "Sacramento, CA". An address without a comma stays on one line.
		String[] addressParts = office.getAddress().split(",",2);

		addressString = addressParts[0].trim() + ((addressParts.length > 1)?("\n" + addressParts[1].trim()):"");

		headerAddress.setText(addressString);

		address.setText(office.getAddress());

		addressContainer.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FragmentOffices.this.context);

				alertDialogBuilder.setItems(R.array.office_address_dialog_choices, new DialogInterface.OnClickListener() 
				{
					@SuppressWarnings("synthetic-access")
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						TypedArray choices = FragmentOffices.this.context.getResources().obtainTypedArray(R.array.office_address_dialog_choices);
						int choiceNameResourceId = choices.getResourceId(which, R.string.address_copy);
						choices.recycle();

						switch (choiceNameResourceId)
						{
							case R.string.address_copy:
							{
								ClipboardManager clipboard = (ClipboardManager) FragmentOffices.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText(office.getAddress(), office.getAddress());
								clipboard.setPrimaryClip(clip);
								Toast.makeText(FragmentOffices.this.context, R.string.address_copied,	Toast.LENGTH_SHORT).show();
								break;
							}
							case R.string.address_navigate:
							{
								// Each non-word character becomes "+": "100 Main St, Sacramento"
								// becomes "100+Main+St++Sacramento", passed as the query of a geo
								// URI for a maps app.
								String qAddress = office.getAddress().replaceAll("\\W", "+");

								Uri gmmIntentUri = Uri.parse("geo:0,0?q="+qAddress);
								Log.d(TAG, "qAddress before--after: " + office.getAddress() + " -- " + qAddress);
								Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
								FragmentOffices.this.startActivity(intent);
								break;
							}
						}
					}
				}).setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

				return false;
			}
		});

		// Build the mapLite view
		if (this.isGooglePlayServicesAvailable)
		{
			// The small map is created and resumed at once; mapLiteInitialized lets the next
			// details page and the lifecycle methods release it.
			this.mapLite.onCreate(null);
			this.mapLite.onResume(); // needed to get the map to display immediately
			MapsInitializer.initialize(this.getActivity());
			this.mapLiteInitialized = true;

			this.mapLite.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap map)
				{
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

					UiSettings mapSettings = map.getUiSettings();

					mapSettings.setMapToolbarEnabled(true);
					mapSettings.setMyLocationButtonEnabled(false);
					// Gestures are off, so taps reach the three click listeners below; each one
					// sets back state 3 and opens the full map centered on this office.
					mapSettings.setAllGesturesEnabled(false);

					LatLng latlng = new LatLng(Double.parseDouble(office.getLatitude()), Double.parseDouble(office.getLongitude()));
	
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.draggable(false);
					markerOptions.position(latlng);
					markerOptions.title(office.getName());
		
					map.addMarker(markerOptions);
		
					map.moveCamera(CameraUpdateFactory.newLatLng(latlng));

					map.setOnMapClickListener(new GoogleMap.OnMapClickListener() 
					{
						@Override
						public void onMapClick(LatLng point)
						{
							FragmentOffices.this.setBackState(3); // Map back state

							showMapLayout(true, office.getNumber());
						}
					});
					
					map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
					{
						@Override
						public boolean onMarkerClick(Marker marker)
						{
							FragmentOffices.this.setBackState(3); // Map back state
		
							showMapLayout(true, office.getNumber());
							
							return false;
						}
					});

					FragmentOffices.this.mapLite.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View view)
						{
							FragmentOffices.this.setBackState(3); // Map back state

							showMapLayout(true, office.getNumber());
						}
					});
				}
			});

			MapsInitializer.initialize(this.getActivity());
		}
		else
		{
			this.mapLite.setVisibility(View.GONE);
			// Without Play services the small map is hidden, and an error appears in its place
			// with a button that opens the Play services dialog.
			this.displayError(R.string.googleplayservices_map,R.string.googleplayservices_buttonmessage, mapLiteLayout, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FragmentOffices.this.displayGooglePlayServicesDialog();
				}
			});
		}

		// Update wait times
		this.updateWaitTimesDisplay();

		// Refresh the wait times
		this.downloadWaitTimes();

		// Append messages (if any exist)
		int officesMessagesLength = office.getMessages().size();
		// Messages get a dash prefix only when there are two or more, so a single message reads as
		// plain text. Languages other than en, en_us and es leave the text empty.
		for (int i = 0; i < officesMessagesLength; i++)
		{
			OfficeItemMessage message = office.getMessages().get(i);
			String msgPrefix = "";

			if (officesMessagesLength > 1)
			{
				msgPrefix = "- ";
			}

			TextView messageTV = new TextView(this.context);
			if (currentLanguage.matches("en|en_us"))
			{
				messageTV.setText(msgPrefix + message.getEnglish());
			}
			else if (currentLanguage.matches("es"))
			{
				messageTV.setText(msgPrefix + message.getSpanish());
			}
			messageTV.setTextColor(ContextCompat.getColor(this.context,R.color.officeMessage));

			outages.addView(messageTV);
		}
		if (officesMessagesLength > 0)
		{
			// Shown only when there are messages, expanded by force, with the header's click
			// listener removed so the section cannot be collapsed.
			outagesAccordion.setVisibility(View.VISIBLE);
			outagesAccordion.setManualExpanded(true);
			outagesAccordion.getHeader().setOnClickListener(null);
			outages.setVisibility(View.VISIBLE);
		}

		// Append services (if any exist)
		if (office.getcDLID())
		{
			// The DLPC label replaces the DLID label when both flags are set; each other service
			// flag adds a row of its own.
			if (office.getcDLPC())
			{
				this.addServicesLayout(R.string.service_dlpc,services);
			}
			else
			{
				this.addServicesLayout(R.string.service_dlid,services);
			}
		}
		if (office.getcVR())
		{
			this.addServicesLayout(R.string.service_vr,services);
		}
		if (office.getcCDL())
		{
			this.addServicesLayout(R.string.service_cdl,services);
		}
		if (office.getcMDT())
		{
			this.addServicesLayout(R.string.service_mdt,services);
		}
		if (office.getcSST())
		{
			this.addServicesLayout(R.string.service_sst,services);
		}
		
		// Build nearby offices, if any exist
		if (office.getNearby1() != NO_OFFICE)
		{
			OfficeItem nearbyOffice;
			// Up to five nearby numbers are read. NO_OFFICE entries and offices missing from the
			// adapter are skipped, so fewer rows than numbers can appear. Whether the no-nearby
			// text shows depends only on the first number.
			for (int i = 1; i <= 5; i++)
			{
				int nearbyOfficeNumber = office.getNearby(i);
				if (nearbyOfficeNumber != NO_OFFICE)
				{
					nearbyOffice = this.officesAdapter.getItemFromOfficeNumber(nearbyOfficeNumber);
					if (nearbyOffice != null)
					{
						this.addNearbyLayout(nearbyOffice, nearbyButtons);
					}
				}
			}
			nonearby.setVisibility(View.GONE);
		}
		else
		{
			nonearby.setVisibility(View.VISIBLE);
		}

		// Append disclaimers (if any exist)
		for (int i = 0; i < office.getDisclaimers().size(); i++)
		{
			OfficeItemDisclaimer disclaimer = office.getDisclaimers().get(i);
			String section = disclaimer.getSection();

			TextView disclaimerTV = new TextView(this.context);
			disclaimerTV.setTextColor(ContextCompat.getColor(this.context,R.color.officeDisclaimer));
			if (currentLanguage.matches("en|en_us"))
			{
				disclaimerTV.setText(disclaimer.getEnglish());
			}
			else if (currentLanguage.matches("es"))
			{
				disclaimerTV.setText(disclaimer.getSpanish());
			}

			// Sections are compared in lower case; disclaimers of any other section are not added
			// anywhere.
			switch (section.toLowerCase())
			{
				case "basicinfo":
					basicInfoDisclaimers.addView(disclaimerTV);
					break;
				case "officehours":
					officeHoursDisclaimers.addView(disclaimerTV);
					break;
				case "services":
					servicesDisclaimers.addView(disclaimerTV);
					break;
				default:
					break;
			}
		}

		this.detailsLayout.scrollTo(0, 0);
	}
	
	private void addServicesLayout(int stringResId, ViewGroup container)
	{
		// With zero widths, the weights 90 and 10 split the row into 90% label and 10% check icon.
		TextView tv = new TextView(this.context);
		tv.setText(stringResId);
		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 90.f);
		tv.setLayoutParams(tvlp);
		tv.setTextColor(ContextCompat.getColor(this.context, R.color.textColorPrimary));

		TextView icon = new TextView(this.context);
		icon.setText(R.string.icon_check_square);
		icon.setTypeface(Typefaces.getFontAwesome(this.context));
		LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10.f);
		icon.setLayoutParams(iconlp);
		icon.setTextColor(ContextCompat.getColor(this.context, R.color.answerCorrect));

		LinearLayout row = new LinearLayout(this.context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(tv);
		row.addView(icon);

		container.addView(row);
	}

	private void addNearbyLayout(final OfficeItem nearby, ViewGroup container)
	{
		// Row children are name, wait time and icon, in that order, with weights 70, 20 and 10;
		// updateWaitTimesDisplay reads child 1 as the wait time. Tapping a row refreshes the open
		// details page with that office and leaves the back state unchanged.
		TextView nameTV = new TextView(this.context);
		nameTV.setText(nearby.getName());
		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 70.f);
		nameTV.setLayoutParams(tvlp);
		nameTV.setTextColor(ContextCompat.getColor(this.context, R.color.textColorPrimary));

		TextView waittimeTV = new TextView(this.context);
		waittimeTV.setText((nearby.getWaitTime() != null)?this.toWaitTimeString(nearby.getWaitTime().getNonappointment()):this.getString(R.string.na));
		LinearLayout.LayoutParams wtlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 20.f);
		waittimeTV.setLayoutParams(wtlp);
		waittimeTV.setTextColor(ContextCompat.getColor(this.context, R.color.textColorPrimary));

		TextView icon = new TextView(this.context);
		icon.setText(R.string.icon_arrow_right);
		icon.setTypeface(Typefaces.getFontAwesome(this.context));
		LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10.f);
		iconlp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(iconlp);
		icon.setTextColor(ContextCompat.getColor(this.context, R.color.textColorPrimary));

		LinearLayout row = new LinearLayout(this.context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowlp.setMargins(0, 4, 0, 4);
		row.setBackgroundResource(R.drawable.item_ripple_background);
		row.setLayoutParams(rowlp);
		row.addView(nameTV);
		row.addView(waittimeTV);
		row.addView(icon);
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentOffices.this.updateDetailsLayout(nearby);
			}
		});

		container.addView(row);
	}

	
	private void hideOtherLayouts(ViewGroup layout, boolean animateRightToLeft)
	{
		// The list page is represented by swipeRefreshLayout. The target is removed from the list
		// by identity, and every other visible page slides out in the same direction.
		List<ViewGroup> layoutList = new ArrayList<ViewGroup>();
		layoutList.add(this.swipeRefreshLayout);
		layoutList.add(this.mapLayout);
		layoutList.add(this.detailsLayout);
		
		// Remove layout we don't want to hide
		layoutList.remove(layout);
		
		// Hide any visible layouts
		for (ViewGroup viewGroup : layoutList)
		{
			if (viewGroup.getVisibility() == View.VISIBLE)
			{
				this.animateLayout(viewGroup, false, animateRightToLeft);
			}
		}
	}
	
	
	private void animateLayout(final ViewGroup layout, final boolean visible, boolean rightToLeft)
	{
		// Made visible first so an exit animation can be seen; an exit sets GONE when it ends.
		// Right-to-left uses enter_from_right and exit_to_left, left-to-right the reverse pair.
		// Without a root view, no animation starts and the layout stays visible.
		layout.setVisibility(View.VISIBLE);
		int animationId = R.anim.fragment_enter_from_right;
		View rootView = this.getView();
		
		if (rootView != null)
		{
			if (visible)
			{
				if (rightToLeft) // Animate from right to left transition into layout
				{
					animationId = R.anim.fragment_enter_from_right;
				}
				else // Animate from left to right transition into layout
				{
					animationId = R.anim.fragment_enter_from_left;
				}
			}
			else
			{
				if (rightToLeft) // Animate from right to left transition out of layout
				{
					animationId = R.anim.fragment_exit_to_left;
				}
				else // Animate from left to right transition out of layout
				{
					animationId = R.anim.fragment_exit_to_right;
				}
			}

			Animation animation = AnimationUtils.loadAnimation(layout.getContext(), animationId);

			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (!visible)
					{
						layout.setVisibility(View.GONE);
					}
				}
			});

			layout.startAnimation(animation);
		}
	}
	
	
	// Helper function to return proper layout constant based on backstate (1 = list, 2 = details, 3 = map)
	private int getActiveLayout()
	{
		// Back states other than 1, 2 and 3 count as the list.
		int layout = LAYOUT_LIST;

		if (BackStates.get(this.self) == 1)
		{
			layout = LAYOUT_LIST;
		}
		else if (BackStates.get(this.self) == 2)
		{
			layout = LAYOUT_DETAIL;
		}
		else if (BackStates.get(this.self) == 3)
		{
			layout = LAYOUT_MAP;
		}

		return layout;
	}


	private boolean isFilterSearchViewExpanded()
	{
		// False when the menu, the filter item or its action view is missing; otherwise true while
		// the SearchView is not iconified.
		boolean expanded = false;
		
		if (this.menu != null)
		{	
			MenuItem filterItem = this.menu.findItem(this.filterMenuId);
			if (filterItem != null)
			{
				SearchView filterSearchView = (SearchView) filterItem.getActionView();
				if (filterSearchView != null)
				{
					expanded = !filterSearchView.isIconified();
				}
			}
		}
		
		return expanded;
	}
	
	
	private void closeFilterSearchView()
	{
		// Called only after isFilterSearchViewExpanded returned true, which means the filter item
		// exists in the menu.
		if (this.menu != null)
		{
			// Collapse the SearchView
			SearchView filterSearchView = (SearchView) this.menu.findItem(this.filterMenuId).getActionView();
			if (filterSearchView != null)
			{
				filterSearchView.onActionViewCollapsed();
			}
		}
	}
	
	
	// All back pressed back actions are registered here (back states: 1 = list, 2 = details, 3 = map)
	@Override
	public void onBackButtonPress()
	{
		// An expanded filter field is collapsed first on the list, details and map pages.
		// Otherwise details go back to the list, the map goes back to the details of the office
		// last opened, and state 4 goes back to the map.
		if (BackStates.get(this.self) == 1)
		{
			if (isFilterSearchViewExpanded())
			{
				closeFilterSearchView();
			}
		}
		else if (BackStates.get(this.self) == 2)
		{
			if (isFilterSearchViewExpanded())
			{
				closeFilterSearchView();
			}
			else
			{
				showListLayout(false);
				
				this.setBackState(1);
			}
		}
		else if (BackStates.get(this.self) == 3)
		{
			if (isFilterSearchViewExpanded())
			{
				closeFilterSearchView();
			}
			else
			{
				showDetailsLayout(false, this.detailsOfficeNumber);
			
				this.setBackState(2);
			}
		}
		else if (BackStates.get(this.self) == 4)
		{
			showMapLayout(false, this.detailsOfficeNumber);

			this.setBackState(3);
		}
	}
	

	@Override
	public boolean getOverrideBackButton()
	{
		// False, letting the activity handle back, only on the list with the filter collapsed or
		// in an unknown state; details, map and state 4 always keep back here.
		boolean overrideBack = true;

		if (BackStates.get(this.self) == 1)
		{
			if (isFilterSearchViewExpanded())
			{
				overrideBack = true;
			}
			else
			{
				overrideBack = false;
			}
		}
		else if (BackStates.get(this.self) == 2 || BackStates.get(this.self) == 3 || BackStates.get(this.self) == 4)
		{
			overrideBack = true;
		}
		else
		{
			overrideBack = false;
		}

		return overrideBack;
	}
	

	// Return language name used to fetch the proper language offices titles
	@Override
	public String getCurrentLanguage()
	{
		// Callers compare the result with the patterns en|en_us and es to choose the English or
		// Spanish texts.
		return super.getLanguage();
	}


	// Update back state, where logically it can get to
	@Override
	public void setBackState(int backstate)
	{
		// Clearing before pushing keeps exactly one state for this fragment, so getActiveLayout
		// and the back handler read the latest one.
		BackStates.clear(self);
		BackStates.push(self, backstate);
	}


	private String toWaitTimeString(String time)
	{
		// Splits the parsed number into a quotient and a remainder of 60, shown as h:mm: "75"
		// gives "1:15" and "9" gives "0:09". A null or non-numeric string throws.
		int secs = Integer.parseInt(time);
		
		int hours = (int) Math.floor(secs / 60);
		int mins = (int) Math.floor(secs % 60);

		return "" + hours + ":" + ((mins < 10) ? ("0" + mins) : mins);
	}
	
	
	private String toDistanceString(double d)
	{
		// Values of 100 or more are rounded up to a whole number; smaller values keep at most one
		// decimal. Example: 123.2 gives "124", 12.34 gives "12.3" and 7.0 gives "7".
		if (d >= 100)
		{
			d = Math.ceil(d);
		}
		
		DecimalFormat df = new DecimalFormat("#.#");
		return df.format(d);
	}

	
	private String toOfficeHoursDayString(int day, String officeHours)
	{
		// Hours are comma-separated, one entry per day: "n" means closed, otherwise "HHMM-HHMM" in
		// 24-hour time. Picks the entry at index day and formats it.
		String[] officeHoursArray = officeHours.split(",");
		String oh = officeHoursArray[day];
		String start, end;

		start = (oh.equals("n"))?null:oh.split("-")[0];
		end = (oh.equals("n"))?null:oh.split("-")[1];

		String dayString = "";
		if (start == null)
		{
			dayString = this.getString(R.string.closed);
		}
		else
		{
			try
			{
				int hours24_start = Integer.parseInt(start.substring(0, 2));
				// The +11, mod 12, +1 step maps 0 to 12 and keeps 1 to 12: 0 gives 12 AM, 12 gives
				// 12 PM and 17 gives 5 PM; any hour above 11 counts as PM.
				int hours_start = ((hours24_start + 11) % 12 + 1); // the plus to show 0 as 12;
				String ampm_start = (hours24_start > 11) ? " PM" : " AM";
				// Minutes are everything after the first two characters, so "0830-1700" gives
				// "8:30 AM - 5:00 PM".
				String minutes_start = start.substring(2);
	
				int hours24_end = Integer.parseInt(end.substring(0, 2));
				int hours_end = ((hours24_end + 11) % 12 + 1); // the plus to show 0 as 12;
				String ampm_end =  (hours24_end > 11) ? " PM" : " AM";
				String minutes_end = end.substring(2);
	
				dayString = "" + hours_start + ":" + minutes_start + ampm_start + " - " + hours_end + ":" + minutes_end + ampm_end;
			}
			catch (NullPointerException e)
			{
				Log.d(TAG, e.toString());
			}
		}

		return dayString;
	}


	private String[] toOfficeHoursStringArray(String officeHours)
	{
		// Same conversion as toOfficeHoursDayString, for all seven days at once. A closed day gets
		// the closed text; an entry without a dash, or fewer than seven entries, makes an array
		// lookup throw.
		String[] dayStrings = new String[7];

		String[] officeHoursArray = officeHours.split(",");
		for(int day = 0; day < 7; day++)
		{
			String oh = officeHoursArray[day];
			String start, end;
	
			start = (oh.equals("n"))?null:oh.split("-")[0];
			end = (oh.equals("n"))?null:oh.split("-")[1];

			if (start == null)
			{
				dayStrings[day] = this.getString(R.string.closed);
			}
			else
			{
				try
				{
					int hours24_start = Integer.parseInt(start.substring(0, 2));
					int hours_start = ((hours24_start + 11) % 12 + 1); // the plus to show 0 as 12;
					String ampm_start = (hours24_start > 11) ? " PM" : " AM";
					String minutes_start = start.substring(2);
		
					int hours24_end = Integer.parseInt(end.substring(0, 2));
					int hours_end = ((hours24_end + 11) % 12 + 1); // the plus to show 0 as 12;
					String ampm_end = (hours24_end > 11) ? " PM" : " AM";
					String minutes_end = end.substring(2);
		
					dayStrings[day] = "" + hours_start + ":" + minutes_start + ampm_start + " - " + hours_end + ":" + minutes_end + ampm_end;
				}
				catch (NullPointerException e)
				{
					Log.d(TAG, e.toString());
				}
			}
		}

		return dayStrings;
	}
	
	
	// Builds the office hours text, grouping days that share the same hours
	private String toOfficeHoursString(String officeHours)
	{
		// Groups days that have exactly the same hours entry into one line, so Monday to Friday
		// "0800-1700" with Saturday and Sunday "n" gives two lines: the five short day names with
		// "8:00 AM - 5:00 PM", then the two weekend names with the closed text.
		String result = "";

		TypedArray weekdayNames = this.context.getResources().obtainTypedArray(R.array.weekdays_short);

		String[] officeHoursArray = officeHours.split(",");
		
		boolean[] grouped = new boolean[]
		{
			false,false,false,false,false,false,false
		};

		for(int i = 0; i < weekdayNames.length(); i++)
		{
			if (!grouped[i])
			{
				List<String> groupDayNames = new ArrayList<String>();
				groupDayNames.add(weekdayNames.getString(i));
				String groupOfficeHours = "";

				// Day 0 always starts the first group, so every later group start gets a line
				// break in front of it.
				if (i > 0)
				{
					result = result + "\n";
				}

				// Only later days are scanned and marked as grouped; matching days need not be
				// adjacent, so Monday and Wednesday can share a line while Tuesday gets its own.
				for(int j = i + 1; j < weekdayNames.length(); j++)
				{
					if (officeHoursArray[i].equals(officeHoursArray[j]))
					{
						grouped[j] = true;
						groupDayNames.add(weekdayNames.getString(j));
					}
				}

				String oh = officeHoursArray[i];
				String start, end;

				start = (oh.equals("n"))?null:oh.split("-")[0];
				end = (oh.equals("n"))?null:oh.split("-")[1];

				if (start == null)
				{
					groupOfficeHours = this.getString(R.string.closed);
				}
				else
				{
					try
					{
						int hours24_start = Integer.parseInt(start.substring(0, 2));
						int hours_start = ((hours24_start + 11) % 12 + 1); // the plus to show 0 as 12;
						String ampm_start = (hours24_start > 11) ? " PM" : " AM";
						String minutes_start = start.substring(2);
			
						int hours24_end = Integer.parseInt(end.substring(0, 2));
						int hours_end = ((hours24_end + 11) % 12 + 1); // the plus to show 0 as 12;
						String ampm_end = (hours24_end > 11) ?" PM" : " AM";
						String minutes_end = end.substring(2);
			
						groupOfficeHours = "" + hours_start + ":" + minutes_start + ampm_start + " - " + hours_end + ":" + minutes_end + ampm_end;
					}
					catch (NullPointerException e)
					{
						Log.d(TAG, e.toString());
					}
				}

				for(int k = 0; k < groupDayNames.size(); k++)
				{
					String s = "";
					if (k > 0)
					{
						s=", ";
					}

					result = result + s + groupDayNames.get(k);
				}
				result = result + ": " + groupOfficeHours;
			}
		}
		weekdayNames.recycle();

		return result;
	}
}
