/*
 * Turns a list of Facebook post items into RecyclerView rows, each inflated from one post layout
 * whose child views are found once by MyViewHolder. onBindViewHolder fills a row from its item: a
 * tap on the row opens the post, a tap on the profile picture opens the page, URLs and hashtags in
 * the message become tappable links, a media area is rebuilt with an image and/or a tap-to-load
 * video, and the stats line is filled in unless the post is an event. The item list passed to the
 * constructor is held by reference. delete and getItems work on that same list, so any change to
 * it must be followed by a RecyclerView notify call. The page id and page URL come from setters:
 * the page id is copied into each row when it is bound, while the page URL is read only when the
 * picture is tapped.
 */
package gov.ca.dmv.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import gov.ca.dmv.R;
import gov.ca.dmv.design.TextLinkSpannable;
import gov.ca.dmv.design.URLSpanNoUnderline;
import gov.ca.dmv.helper.ISO8601DateParser;
import gov.ca.dmv.helper.Typefaces;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookPostAdapter extends RecyclerView.Adapter<FacebookPostAdapter.MyViewHolder> {

    private static final String TAG = "facebook";

    private Context                 context;
    private LayoutInflater          inflater;
    /**
     * The constructor replaces this list with the caller's list, so getItemCount and delete always
     * work on that list.
     */
    private List<FacebookPostItem>  items = Collections.emptyList();

    private Bitmap                  facebookProfilePicture;
    private String                  facebookProfilePictureUrl;
    private String                  facebookPageId;
    private String                  facebookPageURL;

    public FacebookPostAdapter(Context context, List<FacebookPostItem> items, String profilePictureURL)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.facebookProfilePictureUrl = profilePictureURL;
    }

    /**
     * Removes the item from the shared list and then calls notifyItemRemoved so the RecyclerView
     * can animate the removal; position must lie in 0..size-1, or List.remove throws.
     */
    public void delete(int position)
    {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public FacebookPostAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.social_facebook_post, parent, false);
        FacebookPostAdapter.MyViewHolder holder = new FacebookPostAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        Typefaces.getFontAwesome(context);

        final FacebookPostItem current = items.get(position);

        String pageId = facebookPageId;

        // Takes the part after the first underscore when there is one, for example "123_456" gives
        // "456"; an id with no underscore, such as "456", is used whole; the id must not be null.
        String postIdFull = current.getId();
        String postId;
        if( postIdFull.split("_").length > 1)
        {
            postId = postIdFull.split("_")[1];
        }
        else
        {
            postId = postIdFull.split("_")[0];
        }

        // The page id is copied here at bind time, so rows bound before setFacebookPageId was
        // called keep the old value for their click.
        final String finalPageId = pageId;
        final String finalPostId = postId;

        final String postURL = current.getPostURL();

        // Prefers the post's own URL and falls back to building the post link from the page id and
        // the post id when that URL is null.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( postURL != null )
                {
                    context.startActivity(FacebookIntent.ViewPost.create(context, postURL));
                }
                else
                {
                    context.startActivity(FacebookIntent.ViewPost.create(context, finalPageId, finalPostId));
                }
            }
        });

        // FacebookProfilePicture
        Picasso.with(this.context).load(facebookProfilePictureUrl).into(holder.profilePicture);
        // facebookPageURL is read from the field when the picture is tapped, not when the row is
        // bound, so a later setFacebookPageURL also affects rows already on screen.
        holder.profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(FacebookIntent.ViewPage.create(context, facebookPageURL));
            }
        });

        // Facebook Post Title
        holder.title.setText(current.getName());

        // Facebook Post Subtitle
        if( current.getSubtitle() != null ) {
            // Both branches set visibility because a recycled row may still show the subtitle of
            // an earlier post.
            holder.subtitle.setText(current.getSubtitle());
            holder.subtitle.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.subtitle.setVisibility(View.GONE);
        }

        // Datetime (timestamp)
        String timestampString = current.getTimestamp();
        // If parsing fails for any reason, including a null timestamp, the raw timestamp string
        // set above is shown instead.
        try
        {
            Date date = ISO8601DateParser.parse(current.getTimestamp());
            // Uses minute resolution and switches from a relative span to an absolute date once
            // the post is older than a day; the time of day is added to either form.
            timestampString = DateUtils.getRelativeDateTimeString(context, date.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0).toString();
        }
        catch(Exception ex)
        {
            Log.d(TAG, "datetime parse error at child " + position + " | " + current.getTimestamp());
            Log.d(TAG, ex.toString());
        }
        holder.timestamp.setText(timestampString);

        // Post Message
        if( current.getMessage() != null && current.getMessage().length() > 0 )
        {
            Pattern URLPATTERN = Patterns.WEB_URL;
            Pattern HASHTAGPATTERN = Pattern.compile("#\\w+");

            Matcher urlMatcher = URLPATTERN.matcher(current.getMessage());
            Matcher hashtagMatcher = HASHTAGPATTERN.matcher(current.getMessage());

            SpannableString utilLinksMessage = new SpannableString(current.getMessage());

            while (urlMatcher.find())
            {
                String url = urlMatcher.group();
                if (!(url.startsWith("http://") || url.startsWith("https://")))
                {
                    url = "http://" + url;
                }

                utilLinksMessage.setSpan(new URLSpanNoUnderline(url), urlMatcher.start(), urlMatcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Hashtags are linked after URLs, so both kinds of span end up on the same
            // SpannableString.
            while(hashtagMatcher.find())
            {
                int matchStart = hashtagMatcher.start();
                int matchEnd = hashtagMatcher.end();

                // Drops the leading '#', so "#RealID" yields "RealID" for both the span text and
                // the hashtag URL.
                final String hashtagString = hashtagMatcher.group().substring(1);
                final String linkURL =  String.format("https://www.facebook.com/hashtag/%s", hashtagString);

                TextLinkSpannable clickableSpan = new TextLinkSpannable(hashtagString) {
                    @Override
                    public void onClick(View widget) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(linkURL));
                        context.startActivity(i);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Runs for each hashtag span when it is drawn: it applies the Facebook
                        // colour and removes the underline that clickable spans get by default.
                        super.updateDrawState(ds);

                        ds.linkColor = ContextCompat.getColor(context, R.color.facebookPrimary);
                        ds.setUnderlineText(false);
                    }
                };
                utilLinksMessage.setSpan(clickableSpan, matchStart, matchEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Gives URL spans the same colour that the hashtag spans set in their updateDrawState.
            holder.message.setLinkTextColor(ContextCompat.getColor(this.context, R.color.facebookPrimary));
            holder.message.setText(utilLinksMessage);
            // Without LinkMovementMethod the spans render but do not respond to taps.
            holder.message.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            // Clear text left over from a recycled post.
            holder.message.setText("");
        }

        // Media Container
        holder.mediaContainer.removeAllViewsInLayout();
        // The container is emptied first so media from a recycled post does not linger;
        // removeAllViewsInLayout does not request a layout itself, so a layout is requested here.
        holder.mediaContainer.requestLayout();

        if( current.getPostPictureURL() != null )
        {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams( new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            imageView.setPadding(0,
                    context.getResources().getDimensionPixelSize(R.dimen.lengthSmallest),
                    0,
                    0);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
            holder.mediaContainer.addView(imageView);

            // Picasso loads the image asynchronously and shows the camera drawable until the image
            // arrives.
            Picasso.with(this.context)
                    .load(current.getPostPictureURL())
                    .placeholder(R.drawable.camera)
                    .into(imageView);
        }

        if( current.getPostVideoURL() != null )
        {
            // YouTube links only produce a log entry below, and no view is added for them; every
            // other video URL gets a VideoView.
            String videoType = isYoutubeUri(current.getPostVideoURL()) ? "youtube" : "android";

            // Using an android player.
            if( videoType.equals("android") )
            {
                // A new VideoView is created on every bind, and no video URI is set until the
                // first tap, so videos are not fetched for rows that are never tapped.
                final VideoView postVideo = new VideoView(context);

                postVideo.setBackgroundResource(R.drawable.video_background_initial);

                postVideo.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.facebook_video_height)
                ));

                postVideo.setPadding(0, 0, 0, 0);

                final Uri videoUri = Uri.parse(current.getPostVideoURL());

                // Tapping the video moves it through states kept in the view tag: null, then
                // "loading" after the first tap, then "loaded" once onPrepared runs; after that,
                // each tap toggles between pause and play.
                postVideo.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Consuming ACTION_DOWN is what makes the matching ACTION_UP arrive here;
                        // other actions such as moves return false and are left to other handlers.
                        if( event.getAction() == MotionEvent.ACTION_DOWN )
                        {
                            return true;
                        }

                        if( event.getAction() != MotionEvent.ACTION_UP )
                        {
                            return false;
                        }

                        // The tag tracks the video state: null (initial), "loading" or "loaded".
                        String state = (String)postVideo.getTag();

                        // When the state is null, the first tap sets the URI and marks the view
                        // "loading"; further taps while it is "loading" do nothing, so the video
                        // is not prepared twice.
                        if( state == null || !state.equals("loaded") )
                        {
                            if( state == null || !state.equals("loading") )
                            {
                                postVideo.setVideoURI(videoUri);
                                postVideo.setBackgroundResource(R.drawable.video_background_loading);
                                postVideo.setTag("loading");
                            }
                        }
                        else
                        {
                            if( postVideo.isPlaying() )
                            {
                                postVideo.pause();
                                postVideo.setBackgroundResource(R.drawable.video_background_play);
                            }
                            else
                            {
                                // Clears the background so the drawable does not cover the video
                                // while it plays.
                                postVideo.setBackgroundColor(Color.TRANSPARENT);
                                postVideo.start();
                            }
                        }

                        return true;
                    }
                });

                // Runs once the player has prepared the URI: it resizes the view to a
                // 600-pixel-high, horizontally centred frame, shows the play background and sets
                // the state to "loaded"; playback waits for the next tap.
                postVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 600);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        postVideo.setLayoutParams( layoutParams );
                        postVideo.setBackgroundResource(R.drawable.video_background_play);
                        postVideo.setTag("loaded");

                        Log.d(TAG, "video prepared #" + position);
                    }
                });

                holder.mediaContainer.addView(postVideo);
            }
            else
            {
                Log.d(TAG, "youtube video. handle now.");
            }
        }

        // Both link fields set visibility both ways for the same reason as the subtitle: recycled
        // rows.
        if( current.getLinkName() != null )
        {
            holder.linkName.setText( current.getLinkName() );
            holder.linkName.setVisibility(View.VISIBLE);

        }
        else
        {
            holder.linkName.setVisibility(View.GONE);

        }

        if( current.getLinkDescription() != null )
        {
            holder.linkDescription.setText( current.getLinkDescription() );
            holder.linkDescription.setVisibility(View.VISIBLE);

        }
        else
        {
            holder.linkDescription.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the space of the stats line for events, so event rows keep the same
        // height; other posts show counts such as "12 reactions".
        if (current.getType().toLowerCase().equals("event")) {
            holder.statsContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.reactions.setText(String.valueOf(current.getReactions()) + " " + context.getString(R.string.reactions));
            holder.comments.setText(String.valueOf(current.getComments()) + " " + context.getString(R.string.comments));
            holder.shares.setText(String.valueOf(current.getShares()) + " " + context.getString(R.string.shares));
            holder.statsContainer.setVisibility(View.VISIBLE);
        }
    }

    private boolean isYoutubeUri (String url){
        String pattern = "^(.*/www.youtube.com.*|.*/youtu\\.be/.*)$";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        return (url!=null) && (url.length() > 0) && (compiledPattern.matcher(url).find());
    }

    /**
     * Returns the live list held by the adapter, not a copy.
     */
    public List<FacebookPostItem> getItems()
    {
        return items;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }


    public Bitmap getFacebookProfilePicture()
    {
        return this.facebookProfilePicture;
    }

    public void setFacebookProfilePicture(Bitmap pic)
    {
        this.facebookProfilePicture = pic;
    }

    public String getFacebookPageId()
    {
        return this.facebookPageId;
    }

    public void setFacebookPageId(String pageId)
    {
        this.facebookPageId = pageId;
    }

    public String getFacebookPageURL()
    {
        return this.facebookPageURL;
    }

    public void setFacebookPageURL(String pageURL)
    {
        this.facebookPageURL = pageURL;
    }

    /**
     * Finds each child view once per inflated row, so binding a recycled row does not repeat the
     * lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ViewGroup       statsContainer;

        TextView        title;
        TextView        subtitle;
        TextView        timestamp;
        TextView        message;

        FrameLayout     mediaContainer;

        TextView        linkName;
        TextView        linkDescription;

        TextView        reactions;
        TextView        comments;
        TextView        shares;
        View            parent;

        ImageView       profilePicture;


        public MyViewHolder(View itemView)
        {
            super(itemView);

            // The whole row view is kept so that onBindViewHolder can attach the post-opening
            // click to it.
            parent = itemView;
            statsContainer = (ViewGroup)itemView.findViewById(R.id.statsContainer);
            title = (TextView)itemView.findViewById(R.id.title);
            subtitle = (TextView)itemView.findViewById(R.id.subtitle);
            timestamp = (TextView)itemView.findViewById(R.id.timestamp);
            message = (TextView)itemView.findViewById(R.id.message);
            mediaContainer = (FrameLayout)itemView.findViewById(R.id.mediaContainer);

            linkName = (TextView)itemView.findViewById(R.id.linkName);
            linkDescription = (TextView)itemView.findViewById(R.id.linkDescription);
            reactions = (TextView)itemView.findViewById(R.id.reactions);
            comments = (TextView)itemView.findViewById(R.id.comments);
            shares = (TextView)itemView.findViewById(R.id.shares);
            profilePicture = (ImageView)itemView.findViewById(R.id.profilePicture);

        }
    }
}
