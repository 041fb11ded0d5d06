package com.meldelix.sdk.msc.api.services;

import org.json.JSONObject;

/**
 * This is the StreamPost model for messaging in the Stream service.
 * It is used to pass in the messaging to the Stream service.
 *
 *
 */

public class StreamPost
{
    private String                  mTitle;
    private String                  mMessage;
    private String                  mImage;
    private String                  mAction;
    private String                  mCallbackURL;
    private JSONObject              mData;
    /**
     * Defaults to true, so posts made with the five-argument constructor are shared with others.
     */
    private boolean                 mEverybodyActivity = true;
    /**
     * Stays null unless set; the five-argument constructor leaves both this field and mData null.
     */
    private String                  mZid;
    /**
     * This is the constructor for new activity
     * You don't get to set data
     *
     * @param title The title of the post
     * @param message The text of the post
     * @param image The URL of an image to show in the post
     * @param action An optional action you want attached to the post
     * @param callbackURL An optional callback you can get notified about after the post
     */
    public StreamPost(String title, String message, String image, String action, String callbackURL)
    {
        mTitle = title;
        mMessage = message;
        mImage = image;
        mAction = action;
        mCallbackURL = callbackURL;
    }

    /**
     * This is the constructor for new activity
     * You can set any data you want in the data field
     *
     * @param title The title of the post
     * @param message The text of the post
     * @param image The URL of an image to show in the post
     * @param action An optional action you want attached to the post
     * @param callbackURL An optional callback you can get notified about after the post
     * @param data A JSON object that was reported with this post
     * @param postToOthers Should this be shared with others or just yourself
     * @param zid The zid of someone else for this activity post
     */
    public StreamPost(String title, String message, String image, String action, String callbackURL, JSONObject data, boolean postToOthers, String zid)
    {
        mTitle = title;
        mMessage = message;
        mImage = image;
        mAction = action;
        mCallbackURL = callbackURL;
        mData = data;
        // postToOthers is stored as mEverybodyActivity; false limits the post to the signed-in
        // user's own stream.
        mEverybodyActivity = postToOthers;
        mZid = zid;
    }

    /**
     * Leaves every field at its default and mEverybodyActivity at true, for subclasses to fill in.
     */
    protected StreamPost()
    {

    }
    /**
     * Get the user visible title used in this post
     * @return
     * The text title
     */
    public String getTitle()
    {
        return mTitle;
    }
    /**
     * Change the user visible title used in this post
     * @param title The text to use for the title
     */
    public void setTitle(String title)
    {
        mTitle = title;
    }
    /**
     * Get the user visible text used in this post
     * @return
     * The user visible text
     */
    public String getMessage()
    {
        return mMessage;
    }
    /**
     * Change the user visible text used in this post
     * @param message
     * The text to use as the message body
     */
    public void setMessage(String message)
    {
        mMessage = message;
    }
    /**
     * Get the user visible image used in this post
     * @return
     * The URL of the image
     */
    public String getImage()
    {
        return mImage;
    }
    /**
     * Change the user visible image to show in this post
     * @param image
     * The URL of the image
     */
    public void setImage(String image)
    {
        mImage = image;
    }

    /**
     * Get the action attached to this post.
     * @return
     * A URL of what you want to do when this is tapped.
     */
    public String getAction()
    {
        return mAction;
    }
    /**
     * Change the action attached to this post.
     *
     * @param action
     * A URL of what you want to do when this is tapped.
     */
    public void setAction(String action)
    {
        mAction = action;
    }
    /**
     * Get the tracking URL for this post in the activity stream.
     * Use this to see when the tracking URL is accessed.
     * @return
     * A URL to use to track when this post has been read.
     */
    public String getCallbackURL()
    {
        return mCallbackURL;
    }
    /**
     * Change the tracking URL for this post in the activity stream.
     * Use this to see when this post's URL is accessed.
     * @param callbackURL
     * A URL to use to track when this post has been read.
     */
    public void setCallbackURL(String callbackURL)
    {
        mCallbackURL = callbackURL;
    }
    /**
     * Get the custom data attached to this post.
     * @return
     * The JSON object representing the data attached to this post
     */
    public JSONObject getData()
    {
        return mData;
    }
    /**
     * Attach data to use with this post.
     * @param data
     * The data you want attached to this post
     */
    public void setData(JSONObject data)
    {
        mData = data;
    }
    /**
     * Do you want this broadcasted to other users?
     * @return
     * TRUE if you want to broadcast to friends uring this service,
     * FALSE if you want to send to just the signed in user of the current activity stream.
     */
    public Boolean getEverybodyActivity()
    {
        // Autoboxes the primitive, so this never returns null.
        return mEverybodyActivity;
    }
    /**
     * Change if this activity stream post should be sent to others for viewing.
     * @param postToOthers TRUE if you want to send to others, FALSE for the signed in user only
     */
    public void setEverybodyActivity(Boolean postToOthers)
    {
        // Unboxes the argument, so passing null throws NullPointerException.
        mEverybodyActivity = postToOthers;
    }

    /**
     * Get the zid of the user you're posting this for
     * @return
     * The zid of the user you're posting this for
     */
    public String getZid() {
        return mZid;
    }
    /**
     * Change the zid of the user you're posting this for.  This only shows for
     * views in the other users activity stream if postToOthers is set to true.
     * @param zid The zid of the user you're posting this for
     */
    public void setZid(String zid) {
        this.mZid = zid;
    }
}
