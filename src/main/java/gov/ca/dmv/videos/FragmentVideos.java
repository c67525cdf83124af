/*
 * Shows a YouTube channel's playlists as a vertical list of cards. Picking a card loads that
 * playlist's videos into a horizontal strip beside an embedded player; the two screens swap with
 * slide animations, and Back returns from the player to the list. One YoutubeManagerJSON instance
 * holds the shared state: the API client, the player fragment, the current playlist and video, the
 * access token and the scopes. onCreate configures the manager, onCreateView adds its player
 * fragment, and initialize builds the client and loads the playlists. The rating buttons read and
 * then rewrite the rating, and a permission failure switches to a full-scope token fetched for the
 * account saved in preferences.
 */
package gov.ca.dmv.videos;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.common.collect.Lists;

import gov.ca.dmv.R;
import gov.ca.dmv.abstracts.BaseFragment;
import gov.ca.dmv.abstracts.IObservesGoogleApiConnection;
import gov.ca.dmv.abstracts.IObservesOnActivityResult;
import gov.ca.dmv.async.DownloadCacheJSONTask;
import gov.ca.dmv.async.GetOAuthTokenTask;
import gov.ca.dmv.generic.ActionCallback;
import gov.ca.dmv.generic.ActionResult;
import gov.ca.dmv.helper.PicassoHelper;
import gov.ca.dmv.helper.ProgressBarHelper;
import gov.ca.dmv.helper.Typefaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both observer interfaces so the host activity can forward Google API connection
 * events and activity results to it. Only the activity-result hook acts; the three connection
 * hooks just log.
 */
public class FragmentVideos extends BaseFragment implements IObservesGoogleApiConnection, IObservesOnActivityResult {
    public static final String TAG = "videos";

    public static final String FRAGMENT_TAG = "FRAGMENT_TAG_VIDEOS";

    private static final int RC_SIGN_IN = 0;
    /**
     * Request codes matched in obsOnActivityResult. The account-picker code is also passed to the
     * player's recoverable-error dialog in onCreate.
     */
    private static final int REQUEST_AUTHORIZATION = 1;
    private static final int REQUEST_ACCOUNT_PICKER = 2;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;

    /**
     * Values for overrideBackButtonState. DEFAULT leaves Back to the host; TO_PLAYLISTS makes Back
     * slide from the player to the playlist list.
     */
    private static final int BACKSTATE_TO_DEFAULT = 0;
    private static final int BACKSTATE_TO_PLAYLISTS = 1;

    /**
     * Starts null and is assigned only in upgradeToFullYoutubeObject, after a full-scope token
     * arrives. YouTube clients built before then receive it as null.
     */
    private GoogleAccountCredential googleCredential;
    /**
     * Default preferences, holding the chosen account name under pref_videos_selectedaccount. The
     * editor is kept so the account picker result can be committed.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;

    private FragmentManager fragmentManager;

    /**
     * One of the two top-level screens that hideOtherLayouts and animateLayout switch between. Its
     * body holds one card per channel playlist.
     */
    private ScrollView playlistsLayout;
    private LinearLayout playlistsLayoutBody;

    /**
     * The player screen: the player fragment container, the horizontal strip of the current
     * playlist's videos, and the video info row with its action buttons.
     */
    private RelativeLayout playerLayout;
    private HorizontalScrollView playlistScrollView;
    private LinearLayout playlistScrollViewBody;
    private LinearLayout playerVideoInfo;

    private ViewGroup playerVideoInfoButtons;

    private Button youtubeAppButton;
    private Button youtubeShareButton;
    private Button youtubeLikeButton;
    private Button youtubeDislikeButton;

    /**
     * Decides what Back does. getOverrideBackButton reports true for any non-default value,
     * onBackButtonPress acts on it, and the two show methods set it.
     */
    private int overrideBackButtonState = BACKSTATE_TO_DEFAULT;

    private YoutubeManagerJSON youtubeManager;

    /**
     * Lets anonymous listeners reach this fragment, as the recoverable-error button does when it
     * asks for the base activity.
     */
    private final FragmentVideos self = this;

    /**
     * Records only the title and tag for BaseFragment; everything that needs a context is done in
     * onCreate.
     */
    public FragmentVideos() {
        setDisplayTitle(R.string.videos);
        setFragmentTag(FRAGMENT_TAG);
    }

    /**
     * Sets up the manager before any view exists: the channel name, the two string resources used
     * as access token and developer key, a new player fragment, and three listeners. onCreateView
     * depends on the player fragment set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = PreferenceManager.getDefaultSharedPreferences(context);
        spEditor = sp.edit();

        fragmentManager = getChildFragmentManager();

        youtubeManager = new YoutubeManagerJSON(this);
        youtubeManager.setChannelUsername(getString(R.string.youtube_channel_name));
        youtubeManager.setAccessToken(getString(R.string.api_google_youtube_browser));
        youtubeManager.setDeveloperKey(getString(R.string.api_google_youtube_android));
        youtubeManager.setPlayerFragment(new YouTubePlayerSupportFragment());
        // When the manager reports a new playlist index, the strip highlights the child at
        // newIndex. The two match because displayPlaylist adds exactly one child per item, in item
        // order.
        youtubeManager.setOnPlaylistIndexChange(new YoutubeManagerJSON.PlaylistIndexChangedListener() {
            @Override
            public void onIndexChanged(int oldIndex, int newIndex) {
                setPlaylistViewSelected(newIndex);
            }
        });
        youtubeManager.setOnPlaybackStart(new YoutubeManagerJSON.PlaybackStartListener() {
            @Override
            public void onPlaybackStart() {
                //Playback is only allowed while the player layout is visible.
                if (playerLayout.getVisibility() != View.VISIBLE) {
                    // Pausing at once means a start that happens while the playlist list is on
                    // screen stops immediately.
                    youtubeManager.pausePlayer();
                }
            }
        });
        // Only recoverable failures change the UI. The player area is replaced by a message and a
        // button that opens the library's recovery dialog. Unrecoverable failures, or a missing
        // root view or container, only log.
        youtubeManager.setOnInitializationFailure(new YoutubeManagerJSON.PlayerInitializationFailure() {
            @Override
            public void onInitializationFailure(final YouTubeInitializationResult youTubeInitializationResult) {
                View rootView = getView();
                if (rootView != null) {
                    ViewGroup playerFragmentContainer = (ViewGroup) rootView.findViewById(R.id.youtubePlayerFragmentContainer);
                    if (playerFragmentContainer != null) {
                        if (youTubeInitializationResult.isUserRecoverableError()) {
                            // The container is emptied first so the error view added by
                            // displayError is the only thing shown.
                            playerFragmentContainer.removeAllViewsInLayout();
                            displayError(R.string.youtubeplayer_notinstalled, R.string.youtubeplayer_buttonmessage, playerFragmentContainer, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    youTubeInitializationResult.getErrorDialog(self.getBaseActivity(), REQUEST_ACCOUNT_PICKER).show();
                                }
                            });

                        }
                    } else {
                        Log.d(TAG, "R.id.youtubePlayerFragmentContainer not found!");
                    }
                } else {
                    Log.d(TAG, "onInitializationFailure getView() is null!");
                }
            }
        });
    }

    /**
     * Binds every view field used later, gives the info buttons the icon font, and adds the player
     * fragment. It then wires the four info buttons and calls initialize, which starts loading the
     * playlists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_videos, container, false);

        playlistsLayout = (ScrollView) rootView.findViewById(R.id.videosPlaylistsLayout);
        playlistsLayoutBody = (LinearLayout) rootView.findViewById(R.id.videosPlaylistsLayoutBody);

        playerLayout = (RelativeLayout) rootView.findViewById(R.id.videosPlayerLayout);
        playlistScrollView = (HorizontalScrollView) rootView.findViewById(R.id.playlistScrollView);
        playlistScrollViewBody = (LinearLayout) rootView.findViewById(R.id.playlistScrollViewBody);
        playerVideoInfo = (LinearLayout) rootView.findViewById(R.id.playerVideoInfo);
        playerVideoInfoButtons = (ViewGroup) rootView.findViewById(R.id.playerVideoInfoButtons);

        youtubeAppButton = (Button) rootView.findViewById(R.id.youtubeAppButton);
        youtubeShareButton = (Button) rootView.findViewById(R.id.youtubeShareButton);
        youtubeLikeButton = (Button) rootView.findViewById(R.id.youtubeLikeButton);
        youtubeDislikeButton = (Button) rootView.findViewById(R.id.youtubeDislikeButton);

        //Put the icon typeface on each of the video info buttons.
        for (int i = 0; i < playerVideoInfoButtons.getChildCount(); i++) {
            View child = playerVideoInfoButtons.getChildAt(i);
            // The type check lets the button row hold non-Button children without a
            // ClassCastException.
            if (child instanceof Button) {
                Button button = (Button) playerVideoInfoButtons.getChildAt(i);
                button.setTypeface(Typefaces.getFontAwesome(context));
            }
        }

        // The player is a child fragment placed in youtubePlayerFragmentContainer. The commit runs
        // asynchronously, so the fragment is attached after this method returns.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.youtubePlayerFragmentContainer, youtubeManager.getPlayerFragment());
        fragmentTransaction.commit();

        youtubeAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video Uri exists only once a video is set; while it is null the tap does
                // nothing.
                if (youtubeManager.getYoutubeVideoUri() != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, youtubeManager.getYoutubeVideoUri()));
                }
            }
        });
        youtubeShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND with the manager's share text for the current video. It
                // is started directly, without a chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, youtubeManager.getYoutubeVideoShareText());
                startActivity(sharingIntent);
            }
        });
        // Like toggles the rating: it reads the current rating, then writes 'none' if it was
        // 'like' and 'like' otherwise. A permission failure at either step starts the full-scope
        // upgrade with a callback that only toasts on success; the rating is not written again.
        youtubeLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                youtubeManager.getVideoRating(youtubeManager.getVideoId(), new YoutubeManagerJSON.OnActionCallback() {
                    @Override
                    public void perform(int actionResult, Object... params) {

                        // RESULT_SUCCESS carries the current rating in params[0];
                        // RESULT_FAILURE_PERMISSIONS means more authorization is needed;
                        // RESULT_FAILURE_OTHER is any other failure.
                        switch (actionResult) {
                            case YoutubeManagerJSON.RESULT_SUCCESS: {
                                String videoRating = (String) params[0];
                                String newVideoRating;

                                if (videoRating.equals("like")) {
                                    newVideoRating = "none";
                                } else {
                                    newVideoRating = "like";
                                }
                                youtubeManager.setVideoRating(youtubeManager.getVideoId(), newVideoRating, new YoutubeManagerJSON.OnActionCallback() {
                                    @Override
                                    public void perform(int actionResult, Object... params) {
                                        String updatedVideoRating = (String) params[0];
                                        // Worked example: a new rating of 'like' turns the pressed
                                        // button to colorAccent, and 'none' turns it back to
                                        // textColorPrimary.
                                        int updatedButtonColor = (updatedVideoRating.equals("none") ? R.color.textColorPrimary : R.color.colorAccent);

                                        switch (actionResult) {
                                            case YoutubeManagerJSON.RESULT_SUCCESS:
                                                // The dislike button is always reset, because a like
                                                // and a dislike cannot both be active.
                                                youtubeDislikeButton.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
                                                ((Button) v).setTextColor(ContextCompat.getColor(context, updatedButtonColor));
                                                break;
                                            case YoutubeManagerJSON.RESULT_FAILURE_PERMISSIONS:
                                                upgradeToFullYoutubeObject(getAuthorizedCallback("full"));
                                                break;
                                            case YoutubeManagerJSON.RESULT_FAILURE_OTHER:
                                                Log.d(TAG, "youtubeManager.setVideoLike RESULT_FAILURE_OTHER");
                                                break;
                                        }
                                    }
                                });
                                break;
                            }
                            case YoutubeManagerJSON.RESULT_FAILURE_PERMISSIONS:
                                upgradeToFullYoutubeObject(getAuthorizedCallback("full"));
                                break;
                            case YoutubeManagerJSON.RESULT_FAILURE_OTHER:
                                Log.d(TAG, "youtubeManager.setVideoLike RESULT_FAILURE_OTHER");
                                break;
                        }
                    }
                });
            }
        });
        // Dislike mirrors like, with 'dislike' in place of 'like'. A failed read only logs its
        // result code. A permission failure on the write starts the upgrade with no callback, so
        // no toast appears.
        youtubeDislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                youtubeManager.getVideoRating(youtubeManager.getVideoId(), new YoutubeManagerJSON.OnActionCallback() {
                    @Override
                    public void perform(int actionResult, Object... params) {
                        if (actionResult == YoutubeManagerJSON.RESULT_SUCCESS) {
                            String videoRating = (String) params[0];
                            String newVideoRating;

                            if (videoRating.equals("dislike")) {
                                newVideoRating = "none";
                            } else {
                                newVideoRating = "dislike";
                            }
                            youtubeManager.setVideoRating(youtubeManager.getVideoId(), newVideoRating, new YoutubeManagerJSON.OnActionCallback() {
                                @Override
                                public void perform(int actionResult, Object... params) {
                                    String updatedVideoRating = (String) params[0];
                                    int updatedButtonColor = (updatedVideoRating.equals("none") ? R.color.textColorPrimary : R.color.colorAccent);

                                    switch (actionResult) {
                                        case YoutubeManagerJSON.RESULT_SUCCESS:
                                            // Like is reset on success, mirroring the like
                                            // handler.
                                            youtubeLikeButton.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
                                            ((Button) v).setTextColor(ContextCompat.getColor(context, updatedButtonColor));
                                            break;
                                        case YoutubeManagerJSON.RESULT_FAILURE_PERMISSIONS:
                                            upgradeToFullYoutubeObject(null);
                                            break;
                                        case YoutubeManagerJSON.RESULT_FAILURE_OTHER:
                                            Log.d(TAG, "youtubeManager.setVideoLike RESULT_FAILURE_OTHER");
                                            break;
                                    }
                                }
                            });
                        } else {
                            Log.d(TAG, "getvideorating not successful. result = " + actionResult);
                        }
                    }
                });

            }
        });

        // Runs last, so every field and listener above is in place before the client is built and
        // the playlists start loading.
        initialize(rootView);

        return rootView;
    }

    /**
     * Builds the YouTube client from googleCredential, starts the player, and loads the playlists.
     * It runs from onCreateView and again from onHiddenChanged whenever the fragment is shown
     * before a playlist load has succeeded.
     */
    private void initialize(View rootView) {
        youtubeManager.setYoutube(new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), googleCredential).setApplicationName(getString(R.string.app_name)).build());
        youtubeManager.initializePlayer();

        loadPlaylists(rootView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the same bundle to the player fragment so it can store its own state next to this
        // fragment's.
        youtubeManager.getPlayerFragment().onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState finished");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The player fragment is forwarded its restored state only when there is state to restore
        // and a fragment to take it.
        if ((savedInstanceState != null) && (youtubeManager.getPlayerFragment() != null))
            youtubeManager.getPlayerFragment().onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated finished");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The player fragment is resumed only after the manager reports it initialized.
        if ((youtubeManager.getPlayerFragment() != null) && (youtubeManager.isPlayerFragmentInitialized())) {
            youtubeManager.getPlayerFragment().onResume();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // initialActionPerformed is set true only by a successful loadPlaylists. For example,
            // if the first load fails offline and the fragment is later hidden and shown again,
            // the whole initialization runs again.
            if (!initialActionPerformed)
                initialize(getView());
        }

    }

    /**
     * Colors the rating buttons from the stored rating. 'like' accents like, 'dislike' accents
     * dislike, and any other value resets both. A failed read only logs.
     */
    private void displayCurrentVideoRating() {
        youtubeManager.getVideoRating(youtubeManager.getVideoId(), new YoutubeManagerJSON.OnActionCallback() {
            @Override
            public void perform(int actionResult, Object... params) {
                if (actionResult == YoutubeManagerJSON.RESULT_SUCCESS) {
                    String videoRating = (String) params[0];

                    switch (videoRating) {
                        case "like":
                            youtubeLikeButton.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            youtubeDislikeButton.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
                            break;
                        case "dislike":
                            youtubeLikeButton.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
                            youtubeDislikeButton.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            break;
                        default:
                            youtubeLikeButton.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
                            youtubeDislikeButton.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
                            break;
                    }

                    Log.d(TAG, "getvideorating OnActionCallback finished!. result/rating = " + actionResult + "/" + videoRating);
                } else {
                    Log.d(TAG, "youtubemanager getvideorating fail. result = " + actionResult);
                }
            }
        });
    }

    /**
     * Shows the spinner over rootView and asks the manager for the playlists. On success it
     * renders the cards and marks the fragment initialized. On failure it shows a snackbar whose
     * action hides itself and calls this method again, which can repeat any number of times.
     */
    private void loadPlaylists(final View rootView) {
        ProgressBarHelper.getInstance(context).showLoading(rootView);

        youtubeManager.beginLoadYoutubePlaylists(new YoutubeManagerJSON.OnActionCallback() {
            @Override
            public void perform(int result, Object... params) {
                if (result == YoutubeManagerJSON.RESULT_SUCCESS) {
                    Log.d(TAG, "[beginLoadYoutubePlaylists] result = " + DownloadCacheJSONTask.getResultString(result));
                    displayPlaylists();
                    initialActionPerformed = true;
                } else {
                    Log.d(TAG, "beginLoadYoutubePlaylists fail. result = " + DownloadCacheJSONTask.getResultString(result));
                    displaySnackbar(R.string.json_failload_network, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideSnackbar();
                            ProgressBarHelper.getInstance(context).showLoading(rootView);
                            loadPlaylists(rootView);
                        }
                    });
                }

                // Runs after both branches, so the spinner is hidden whether the load worked or
                // not; a retry shows it again.
                ProgressBarHelper.getInstance(context).hideLoading(rootView);
            }
        });
    }

    /**
     * Rebuilds the list from scratch: it clears the body, then inflates one card per playlist with
     * its high thumbnail, title, channel and publish time. A null list only logs and leaves the
     * existing cards alone.
     */
    private void displayPlaylists() {
        List<Playlist> playlists = youtubeManager.getPlaylists();

        if (playlists != null) {
            playlistsLayoutBody.removeAllViewsInLayout();

            LayoutInflater inflater = LayoutInflater.from(context);

            //Show each of the youtube playlists
            final int playlistLength = playlists.size();
            for (int i = 0; i < playlistLength; i++) {
                final Playlist playlist = playlists.get(i);
                final PlaylistSnippet playlistSnippet = playlist.getSnippet();
                Thumbnail thumbnail = playlistSnippet.getThumbnails().getHigh();

                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.videos_playlists_item, null);

                ImageView playlistThumbnail = (ImageView) layout.findViewById(R.id.thumbnail);
                TextView playlistTitle = (TextView) layout.findViewById(R.id.title);
                TextView playlistChannel = (TextView) layout.findViewById(R.id.channel);
                View channelContainer = layout.findViewById(R.id.channelContainer);
                TextView uploadedTime = (TextView) layout.findViewById(R.id.uploadedTime);

                PicassoHelper.with(context).load(thumbnail.getUrl()).placeholder(R.drawable.camera).into(playlistThumbnail);
                playlistTitle.setText(playlistSnippet.getTitle());
                playlistChannel.setText(playlistSnippet.getChannelTitle());

                //Format timestamp
                String timestampString = DateUtils.getRelativeDateTimeString(context,
                        playlistSnippet.getPublishedAt().getValue(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.DAY_IN_MILLIS,
                        0
                ).toString();
                // The date text is written only while an activity is attached; otherwise the field
                // keeps its layout default.
                if (getBaseActivity() != null) {
                    //Remove the time output
                    timestampString = timestampString.split(",")[0];
                    // matches needs the whole language string to equal 'es', so a tag such as
                    // 'es-MX' takes the unchanged path.
                    if (getBaseActivity().getLanguage().matches("es")) {
                        //Swap the first two date fields
                        timestampString = timestampString.replaceAll("(\\d+)/(\\d+)/(\\d{4})", "$2/$1/$3");
                    }
                    uploadedTime.setText(timestampString);
                }

                // Tapping the channel row opens the channel URL resource in whatever app handles
                // ACTION_VIEW.
                channelContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_channel_url))));
                    }
                });

                // Tapping a playlist that is not current loads it and disables the app and share
                // buttons until a video is tapped. Tapping the current one just slides to the
                // player without reloading.
                final View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSnackbar();

                        if (!youtubeManager.isCurrentPlaylist(playlist.getId())) {
                            Log.d(TAG, "loadplaylist id: " + playlist.getId());
                            loadPlaylist(playlist.getId(), v);
                            setVideoInfoButtonsEnabled(false);
                        } else {
                            Log.d(TAG, "Playlist is already loaded. Switching views...");
                            showPlayerLayout(true);
                        }
                    }

                };

                layout.setOnClickListener(onClickListener);
                // A long press opens a dialog built from a string-array resource. The chosen index
                // is mapped back to its string resource id, with openplaylist as the default for
                // an entry that is not a resource, and the id then picks the action.
                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                        alertDialogBuilder.setItems(R.array.videos_playlists_dialog_choices, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TypedArray choices = context.getResources()
                                        .obtainTypedArray(R.array.videos_playlists_dialog_choices);
                                int stringId = choices.getResourceId(which, R.string.openplaylist);
                                // A TypedArray must be recycled after use; the id was already
                                // copied out.
                                choices.recycle();

                                switch (stringId) {
                                    case R.string.openplaylist:
                                        // Reuses the tap listener with the long-pressed card, so
                                        // its highlight is updated as well.
                                        onClickListener.onClick(v);
                                        break;
                                    case R.string.openwithyoutube:
                                        Uri youtubePlaylistUri = youtubeManager.getYoutubePlaylistUri(playlist.getId());
                                        if (youtubePlaylistUri != null) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, youtubePlaylistUri));
                                        }
                                        break;
                                    case R.string.shareplaylist:
                                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                        sharingIntent.setType("text/plain");
                                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, youtubeManager.getYoutubePlaylistShareText(playlist.getId()));
                                        startActivity(sharingIntent);
                                        break;
                                }

                            }
                        }).setCancelable(true);

                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        return true;
                    }
                });

                playlistsLayoutBody.addView(layout);
            }
        } else {
            Log.d(TAG, "playlists is null");
        }
    }

    /**
     * An overload that loads without highlighting any playlist card.
     */
    private void loadPlaylist(String playlistId) {
        loadPlaylist(playlistId, null);
    }

    /**
     * Shows the spinner and loads the playlist's items. On success it records the id as current,
     * highlights the tapped card if there is one, rebuilds the strip, and slides to the player if
     * it is not showing. A failure only logs and leaves the list on screen.
     */
    private void loadPlaylist(final String playlistId, final View clickedView) {
        ProgressBarHelper.getInstance(context).showLoading(getView());
        youtubeManager.beginLoadYoutubePlaylist(playlistId, new YoutubeManagerJSON.OnActionCallback() {
            @Override
            public void perform(int result, Object... params) {
                if (result == YoutubeManagerJSON.RESULT_SUCCESS) {
                    youtubeManager.setPlaylistId(playlistId);

                    if (clickedView != null) {
                        setPlaylistsViewSelected(clickedView);
                    }

                    displayPlaylist();

                    if (playerLayout.getVisibility() != View.VISIBLE) {
                        showPlayerLayout(true);
                    }
                } else {
                    Log.d(TAG, "beginLoadYoutubePlaylist fail. result = " + DownloadCacheJSONTask.getResultString(result));
                }
                // The spinner is hidden after both outcomes.
                ProgressBarHelper.getInstance(context).hideLoading(getView());
            }
        });
    }

    /**
     * Rebuilds the video strip from the manager's last playlist response. It clears the strip and
     * scrolls back to the start, then adds one card per item, each capturing its index and
     * playlist id.
     */
    private void displayPlaylist() {
        final PlaylistItemListResponse playlistResponse = youtubeManager.getPlaylistResponse();
        final List<PlaylistItem> items = playlistResponse.getItems();

        playlistScrollViewBody.removeAllViewsInLayout();
        playlistScrollView.scrollTo(0, 0);

        Typefaces.getFontAwesome(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        for (int i = 0; i < items.size(); i++) {
            // Captured for the listener. It equals the card's child index in the strip, which
            // setPlaylistViewSelected(int) relies on.
            final int playlistIndex = i;
            final PlaylistItem item = items.get(i);
            final PlaylistItemSnippet itemSnippet = item.getSnippet();
            final String playlistId = itemSnippet.getPlaylistId();
            Thumbnail thumbnail = itemSnippet.getThumbnails().getHigh();

            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.videos_playlist_item, null);

            ImageView playlistThumbnail = (ImageView) layout.findViewById(R.id.thumbnail);
            TextView playlistTitle = (TextView) layout.findViewById(R.id.title);
            TextView uploadedTime = (TextView) layout.findViewById(R.id.uploadedTime);

            PicassoHelper.with(context).load(thumbnail.getUrl()).placeholder(R.drawable.camera).into(playlistThumbnail);
            playlistTitle.setText(itemSnippet.getTitle());

            //Format timestamp
            String timestampString = DateUtils.getRelativeDateTimeString(context,
                    itemSnippet.getPublishedAt().getValue(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.DAY_IN_MILLIS,
                    0
            ).toString();
            //Remove the time output
            timestampString = timestampString.split(",")[0];
            // As in the playlists view, the language is read only while an activity is attached.
            if (getBaseActivity() != null && getBaseActivity().getLanguage().matches("es")) {
                //Swap the first two date fields
                timestampString = timestampString.replaceAll("(\\d+)/(\\d+)/(\\d{4})", "$2/$1/$3");
            }
            uploadedTime.setText(timestampString);

            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If we are currently playing then do nothing. If we are on a different playlistId then allow the playlist to update its youtubeVideos.
                    if (!youtubeManager.isCurrentPlaylistIndex(playlistIndex) || (youtubeManager.getPlaylistPlayingId() != null && !youtubeManager.getPlaylistPlayingId().equals(playlistId))) {
                        youtubeManager.setPlayerPlaylistItem(playlistIndex);
                        setPlaylistViewSelected(v);
                    } else {
                        Log.d(TAG, "Already playing playlistIndex[" + playlistIndex + "] from playlistId[" + playlistId + "]. Do nothing.");
                    }

                    // Runs in both branches, so the app and share buttons come back on whenever a
                    // video card is tapped.
                    setVideoInfoButtonsEnabled(true);
                }
            };
            layout.setOnClickListener(onClickListener);
            // Same dialog pattern as the playlist cards, with playvideo as the default.
            // Open-with-YouTube builds a Uri from the item's video id and playlist id; share uses
            // the video id alone.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    alertDialogBuilder.setItems(R.array.videos_playlist_dialog_choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TypedArray choices = context.getResources()
                                    .obtainTypedArray(R.array.videos_playlist_dialog_choices);
                            int stringId = choices.getResourceId(which, R.string.playvideo);
                            choices.recycle();

                            switch (stringId) {
                                case R.string.playvideo:
                                    onClickListener.onClick(v);
                                    break;
                                case R.string.openwithyoutube:
                                    Uri youtubeVideoUri = youtubeManager.getYoutubeVideoUri(itemSnippet.getResourceId().getVideoId(), itemSnippet.getPlaylistId());
                                    if (youtubeVideoUri != null) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, youtubeVideoUri));
                                    }
                                    break;
                                case R.string.sharevideo:
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, youtubeManager.getYoutubeVideoShareText(itemSnippet.getResourceId().getVideoId()));
                                    startActivity(sharingIntent);
                                    break;
                            }

                        }
                    }).setCancelable(true);

                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    return true;
                }
            });

            playlistScrollViewBody.addView(layout);
        }
    }

    /**
     * Pauses the player first so nothing plays behind the list, and resets the back state so the
     * host handles the next Back.
     */
    private void showPlaylistsLayout(boolean animateRightToLeft) {
        youtubeManager.pausePlayer();
        hideOtherLayouts(playlistsLayout, animateRightToLeft);
        overrideBackButtonState = BACKSTATE_TO_DEFAULT;
        animateLayout(playlistsLayout, true, animateRightToLeft);
    }

    /**
     * Only switches screens and arms Back; playback is left to the manager.
     */
    private void showPlayerLayout(boolean animateRightToLeft) {
        hideOtherLayouts(playerLayout, animateRightToLeft);
        overrideBackButtonState = BACKSTATE_TO_PLAYLISTS;
        animateLayout(playerLayout, true, animateRightToLeft);
    }

    /**
     * The app and share buttons follow isEnabled, but every call sets like and dislike to
     * disabled.
     */
    private void setVideoInfoButtonsEnabled(boolean isEnabled) {
        youtubeAppButton.setEnabled(isEnabled);
        youtubeShareButton.setEnabled(isEnabled);
        youtubeLikeButton.setEnabled(false);
        youtubeDislikeButton.setEnabled(false);
    }

    @Override
    public void onBackButtonPress() {
        // BACKSTATE_TO_PLAYLISTS is the only state with an action. It passes false so the screens
        // slide the opposite way to the forward move.
        if (overrideBackButtonState != BACKSTATE_TO_DEFAULT) {
            switch (overrideBackButtonState) {
                case BACKSTATE_TO_PLAYLISTS:
                    showPlaylistsLayout(false);
                    break;
            }
        }
    }

    @Override
    public boolean getOverrideBackButton() {
        // The host asks this before delegating Back, so any non-default state keeps Back inside
        // the fragment.
        return (overrideBackButtonState != BACKSTATE_TO_DEFAULT);
    }

    /**
     * Builds a list of both screens, removes the one to show, and animates out any remaining
     * screen that is visible. For example, showing the player considers only the playlist list,
     * and skips it if it is already hidden.
     */
    private void hideOtherLayouts(final ViewGroup layoutToShow, final boolean animateRightToLeft) {
        List<ViewGroup> layoutsToHide = new ArrayList<>();
        layoutsToHide.add(playlistsLayout);
        layoutsToHide.add(playerLayout);

        layoutsToHide.remove(layoutToShow);

        for (ViewGroup layout : layoutsToHide) {
            if (layout.getVisibility() == View.VISIBLE) {
                animateLayout(layout, false, animateRightToLeft);
            }
        }
    }

    /**
     * Makes the layout visible first so an exit animation can be seen. It then picks one of four
     * animations and sets the layout to GONE when an exit finishes. Example:
     * showPlayerLayout(true) brings the player in from the right and sends the list out to the
     * left; Back reverses both. Without a root view nothing is animated, and the layout stays
     * VISIBLE.
     */
    private void animateLayout(final ViewGroup layout, final boolean visible, final boolean rightToLeft) {
        // This default is replaced whenever a root view exists, which is the only case where it is
        // used.
        int animationResource = R.anim.fragment_enter_from_right;

        layout.setVisibility(View.VISIBLE);

        View rootView = getView();
        if (rootView != null) {
            if (visible) {
                if (rightToLeft) {
                    animationResource = R.anim.fragment_enter_from_right;
                } else {
                    animationResource = R.anim.fragment_enter_from_left;
                }
            } else {
                if (rightToLeft) {
                    animationResource = R.anim.fragment_exit_to_left;
                } else {
                    animationResource = R.anim.fragment_exit_to_right;
                }
            }

            final Animation animation = AnimationUtils.loadAnimation(layout.getContext(), animationResource);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!visible) {
                        layout.setVisibility(View.GONE);
                    }
                }
            });
            layout.startAnimation(animation);
        }
    }

    /**
     * Also stores the scope list in the manager, where obsOnActivityResult reads it to decide
     * which client to rebuild.
     */
    private GoogleAccountCredential getReadOnlyGoogleCredential() {
        //Scopes for read only access:
        final List<String> scopes = Lists.newArrayList("https://www.googleapis.com/auth/youtube.readonly");
        youtubeManager.setScopes(scopes);
        return GoogleAccountCredential.usingOAuth2(context, scopes);
    }

    /**
     * Sets the manager's scopes to the full scope at once, before any token exists, even if the
     * caller's token fetch later fails.
     */
    private GoogleAccountCredential getFullGoogleCredential() {
        List<String> scopes = Lists.newArrayList("https://www.googleapis.com/auth/youtube");
        youtubeManager.setScopes(scopes);
        return GoogleAccountCredential.usingOAuth2(context, scopes);
    }

    private void chooseGoogleAccount() {
        // The intent is started on the host activity, so the result comes back to this fragment
        // only through obsOnActivityResult with REQUEST_ACCOUNT_PICKER.
        getActivity().startActivityForResult(googleCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    /**
     * Restores the browser-key string resource as the access token, rebuilds the client with the
     * current credential, and starts the player again.
     */
    private void createReadOnlyYoutubeObject() {
        youtubeManager.setAccessToken(getString(R.string.api_google_youtube_browser));
        youtubeManager.setYoutube(new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), googleCredential).setApplicationName(getString(R.string.app_name)).build());
        youtubeManager.initializePlayer();
    }

    private void createFullYoutubeObject() {
        // The token is fetched on the thread-pool executor. The listener then stores whatever
        // result arrives, rebuilds the client and starts the player again.
        new GetOAuthTokenTask(getActivity(), googleCredential, new GetOAuthTokenTask.TaskListener() {
            @Override
            public void onFinished(String result) {
                youtubeManager.setAccessToken(result);
                youtubeManager.setYoutube(new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), googleCredential).setApplicationName(getString(R.string.app_name)).build());
                youtubeManager.initializePlayer();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a separate full-scope credential for the account saved in preferences, which is null
     * if none was picked, and fetches its token on the thread pool. Only a non-null token replaces
     * the token, the client and googleCredential, then marks the callback as succeeded and runs
     * it. A null token changes none of these and never runs the callback.
     */
    public void upgradeToFullYoutubeObject(final ActionCallback callback) {
        final GoogleAccountCredential tempGoogleCredential = getFullGoogleCredential();
        final String accountName = sp.getString(getString(R.string.pref_videos_selectedaccount), null);
        tempGoogleCredential.setSelectedAccountName(accountName);

        new GetOAuthTokenTask(getActivity(), tempGoogleCredential, new GetOAuthTokenTask.TaskListener() {
            @Override
            public void onFinished(String result) {
                if (result != null) {
                    youtubeManager.setAccessToken(result);
                    youtubeManager.setYoutube(new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), tempGoogleCredential).setApplicationName(getString(R.string.app_name)).build());
                    googleCredential = tempGoogleCredential;
                    Log.d(TAG, "You should now be READY to get full youtube access!");
                    if (callback != null) {
                        callback.getResult().setCode(ActionResult.RESULT_SUCCESS);
                        callback.execute();
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns a callback that logs each result code. Only success shows a toast naming the access
     * level; for example, 'full' yields 'You now have full youtube access!'.
     */
    private ActionCallback getAuthorizedCallback(final String accessLevelString) {
        return new ActionCallback(new ActionCallback.Callback() {
            @Override
            public void perform(ActionResult result) {
                switch (result.getCode()) {
                    case ActionResult.RESULT_NOTSET:
                        Log.d(TAG, "youtube authorization result = RESULT_NOTSET");
                        break;
                    case ActionResult.RESULT_SUCCESS:
                        Log.d(TAG, "youtube authorization result = RESULT_SUCCESS");
                        Toast.makeText(context, "You now have " + accessLevelString + " youtube access!", Toast.LENGTH_LONG).show();
                        break;
                    case ActionResult.RESULT_FAILURE_PERMISSIONS:
                        Log.d(TAG, "youtube authorization result = RESULT_FAILURE_PERMISSIONS");
                        break;
                    case ActionResult.RESULT_FAILURE_OTHER:
                        Log.d(TAG, "youtube authorization result = RESULT_FAILURE_OTHER");
                        break;
                }
            }
        });
    }

    /**
     * Compares each playlist card to view by identity and gives its body the selected background,
     * resetting every other card. A view that is not a child leaves all of them reset.
     */
    private void setPlaylistsViewSelected(View view) {
        final int childCount = playlistsLayoutBody.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ViewGroup container = (ViewGroup) playlistsLayoutBody.getChildAt(i);
            final View backgroundItem = container.findViewById(R.id.playlistsItemBody);

            if (container == view) {
                backgroundItem.setBackgroundResource(R.drawable.item_ripple_selected_background);
            } else {
                backgroundItem.setBackgroundResource(R.drawable.item_ripple_background);
            }
        }
    }

    private void setPlaylistViewSelected(final int index) {
        // ViewGroup.getChildAt returns null for an index out of range; no card then matches, and
        // every card is reset.
        setPlaylistViewSelected(playlistScrollViewBody.getChildAt(index));
    }

    /**
     * Highlights the matching strip card and scrolls so that card is centered, resetting all the
     * others.
     */
    private void setPlaylistViewSelected(View view) {
        final int childCount = playlistScrollViewBody.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ViewGroup container = (ViewGroup) playlistScrollViewBody.getChildAt(i);
            final View backgroundItem = container.findViewById(R.id.playlistItemBody);

            if (container == view) {
                backgroundItem.setBackgroundResource(R.drawable.item_ripple_selected_background);
                // Posting defers the scroll to a later turn of the main loop, after pending
                // layout. This gives getLeft and the measured width real values for cards that
                // displayPlaylist has just added.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        Point parentLocation = new Point();
                        display.getSize(parentLocation);

                        int parentWidth = parentLocation.x;
                        int containerWidth = container.getMeasuredWidth();
                        // Worked example: with a display width of 1080, a card at left 1500 and
                        // width 400 gives 1500 - 540 + 200 = 1160, which puts the card's center at
                        // the screen's center. The first card gives 0 - 540 + 200 = -340, which
                        // HorizontalScrollView clamps to 0.
                        int scrollToX = (container.getLeft() - (parentWidth / 2)) + (containerWidth / 2);
                        playlistScrollView.scrollTo(scrollToX, 0);
                        Log.d(TAG, "scrolling to: " + scrollToX);
                    }
                });
            } else {
                backgroundItem.setBackgroundResource(R.drawable.item_ripple_background);
            }
        }
    }

    @Override
    public void obsOnConnected(Bundle bundle) {
        Log.d(TAG, "onConnected:" + bundle);

    }

    @Override
    public void obsOnConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);

    }

    @Override
    public void obsOnConnectionSuspended(int i) {
        Log.d(TAG, "obsOnConnectionSuspended:" + i);
    }

    @Override
    public void obsOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "[REQUEST_AUTHORIZATION] You are now authorized on youtube");
                Log.d(TAG, "Scopes: " + youtubeManager.getScopes());

                if (youtubeManager.getYoutube() == null) {
                }

                // The full scope is checked first, so a scope list holding both scopes takes the
                // full upgrade.
                if (youtubeManager.getScopes().contains("https://www.googleapis.com/auth/youtube")) {
                    upgradeToFullYoutubeObject(getAuthorizedCallback("full"));
                } else if (youtubeManager.getScopes().contains("https://www.googleapis.com/auth/youtube.readonly")) {
                    createReadOnlyYoutubeObject();
                }
            } else {
                Log.d(TAG, "[REQUEST_AUTHORIZATION] user denied access.");
            }
        } else if (requestCode == REQUEST_ACCOUNT_PICKER) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                String accountName =
                        data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                    spEditor.putString(getString(R.string.pref_videos_selectedaccount), accountName);
                    // commit writes synchronously, so the name is stored before
                    // upgradeToFullYoutubeObject next reads it from preferences.
                    spEditor.commit();
                    googleCredential.setSelectedAccountName(accountName);

                    createReadOnlyYoutubeObject();

                    Log.d(TAG, "[REQUEST_ACCOUNT_PICKER] " + accountName + " is your chosen account.");
                }
            }
        }
    }
}
