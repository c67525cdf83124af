/*
 * Holds one post of the page feed as plain mutable fields, filled through the setters and read
 * back through the getters. Nothing is checked or parsed on the way in: strings stay exactly as
 * given, and the three counts are ints. Since no field is final, one instance can be refilled or
 * changed after it is built.
 */
package gov.ca.dmv.social;

/**
 * One post of the Facebook page feed. Optional parts (post URL, message, video, link name and
 * description, picture, subtitle) stay null when the post has none.
 */
public class FacebookPostItem {
    private String id;
    private String name;
    private String type;
    /**
     * Kept as the feed's text, unparsed; a caller that needs a Date must parse it itself.
     */
    private String timestamp;
    private String subtitle;
    private String postURL;
    private String message;
    private String postVideoURL;
    private String linkName;
    private String linkDescription;
    private String postPictureURL;
    /**
     * The counts start at 0, so a post whose count was never set reads the same as one with none.
     */
    private int reactions;
    private int comments;
    private int shares;

    public String getId() {
        return id;
    }

    /**
     * No check is made for null or duplicates; the id is stored as given.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPostURL() {
        return postURL;
    }

    /**
     * Unlike setId, this may be left unset, and getPostURL then returns null.
     */
    public void setPostURL(String postURL) {
        this.postURL = postURL;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPostVideoURL() {
        return postVideoURL;
    }

    public void setPostVideoURL(String postVideoURL) {
        this.postVideoURL = postVideoURL;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getLinkDescription() {
        return linkDescription;
    }

    public void setLinkDescription(String linkDescription) {
        this.linkDescription = linkDescription;
    }

    public String getPostPictureURL() {
        return postPictureURL;
    }

    public void setPostPictureURL(String postPictureURL) {
        this.postPictureURL = postPictureURL;
    }

    public int getReactions() {
        return reactions;
    }

    public void setReactions(int reactions) {
        this.reactions = reactions;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }
}
