/*
 * Singleton that lets the user delete their own shared feed items and report items or users
 * through themed dialogs. The dialog methods hand this manager to listener objects from the app
 * package, which call back through the static call* accessors because the methods doing the work
 * are private. deleteItem and reportItem first look the item up in SMFeedCacheRegistry, log an
 * analytics flow, then call the session's feed or report service. A delete also removes the item
 * from the registry and posts SMShareEventDeleted on the event bus, while reports pass a callback
 * object that receives this manager, the activity and the item or user.
 */
package com.meldelix.draw2.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.ReportCategoryClickListener;
import com.meldelix.draw2.ReportCategoryDialogListener;
import com.meldelix.draw2.ReportDialogConfirmListener;
import com.meldelix.draw2.ReportErrorRunnable;
import com.meldelix.draw2.ReportItemCallback;
import com.meldelix.draw2.ReportUserCallback;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.share.SMShareEventDeleted;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Singleton that handles deleting and reporting feed items and users.
 */
public class SMCSReportManager
{
	/**
	 * Stays null until the first getInstance call; after that it holds the one manager shared by
	 * every caller.
	 */
	private static SMCSReportManager instance = null;

	/** accessor for the listeners: reports a feed item */
	public static void callReportItem(SMCSReportManager manager, Activity activity, CSReportCategoryCode category,
			String feedUriOrReferenceUri)
	{
		// These static accessors exist because listener classes in another package cannot reach
		// the private reportItem, deleteItem and reportUser methods directly.
		manager.reportItem(activity, category, feedUriOrReferenceUri);
	}

	/** accessor for the listeners: deletes a feed item */
	public static void callDeleteItem(SMCSReportManager manager, String feedUri)
	{
		manager.deleteItem(feedUri);
	}

	/** accessor for the listeners: reports a user */
	public static void callReportUser(SMCSReportManager manager, Activity activity, CSReportCategoryCode category,
			String userId)
	{
		manager.reportUser(activity, category, userId);
	}
	
	/**
	 * Gets the only instance of this class and creates it if it's not already created.
	 * @return The only instance of this class.
	 */
	public static SMCSReportManager getInstance()
	{
		// The first call creates the manager and each later call returns that same object.
		if (instance == null)
		{
			instance = new SMCSReportManager();
		}
		return instance;
	}
	
	/**
	 * Private so that getInstance is the only place an instance is made.
	 */
	private SMCSReportManager()
	{
	}

    /**
     * Report categories with fixed numeric ids 0 to 7; CSReportCategoryMax has id 7, which equals
     * the number of constants declared before it.
     */
    public enum CSReportCategoryCode
    {
        CSReportCategoryOther       (0),
        CSReportCategoryNudity      (1),
        CSReportCategoryHate        (2),
        CSReportCategoryImpersonation(3),
        CSReportCategoryThreat      (4),
        CSReportCategorySpam        (5),
        CSReportCategorySexual      (6),
        CSReportCategoryMax         (7);

        private final int id;

        CSReportCategoryCode(int id)
        {
            this.id = id;
        }
        
        /**
         * Returns the number given in the constant's declaration, for example 5 for
         * CSReportCategorySpam.
         */
        public int getId()
        {
            return id;
        }
    }

    /** shows delete dialog to the user */
    public void showDeleteDialog(Context context, final String feedUri)
    {
        // Wraps the caller's context so the dialog is drawn with the app's light theme rather than
        // the context's own theme.
        final ContextThemeWrapper cw = new ContextThemeWrapper(context,
                com.meldelix.draw2.googleplay.free.R.style.Theme_Something_Light);
        
        AlertDialog.Builder cs = new AlertDialog.Builder(cw);
        cs.setTitle(LanguageManager.getInstance().getStringById(com.meldelix.draw2.googleplay.free.R.string.package_share,
                com.meldelix.draw2.googleplay.free.R.string.key_share_delete_drawing));

        // The confirm listener keeps this manager and the feedUri so that pressing the positive
        // button can reach deleteItem; the cancel button gets a null listener and only dismisses
        // the dialog.
        ReportDialogConfirmListener rdcl = new ReportDialogConfirmListener(this, feedUri);

        cs.setPositiveButton(LanguageManager.getInstance().getStringById(com.meldelix.draw2.googleplay.free.R.string.package_share,
                com.meldelix.draw2.googleplay.free.R.string.key_share_delete_confirm_button), rdcl);
        
        cs.setNegativeButton(LanguageManager.getInstance().getStringById(com.meldelix.draw2.googleplay.free.R.string.package_app,
                com.meldelix.draw2.googleplay.free.R.string.key_app_cancel), null);
        
        AlertDialog alert = cs.create();
        alert.show();
    }

    /** deletes an item at the provided feedUri */
    private void deleteItem(final String feedUri)
    {
        // grab the item
        final Set<SMFeedItemVO> vos =
            SMFeedCacheRegistry.getInstance().getCachedFeedItems(feedUri);

        // With no cached items for this URI the method returns before logging, calling the service
        // or posting an event.
        if (vos == null || vos.size() == 0)
        {
            return;
        }

        // find it
        SMFeedItemVO deleteFeedItemVO = null;
        // The loop ends at the first non-null element the set's iterator yields, so if several
        // items share the URI only that one supplies the track key; a set holding only null
        // elements leads to nothing being done.
        Iterator<SMFeedItemVO> feedItemVOIterator = vos.iterator();
        while (deleteFeedItemVO == null && feedItemVOIterator.hasNext())
        {
            deleteFeedItemVO = feedItemVOIterator.next();
        }

        // Steps run in this order: analytics, service delete by feedUri, registry removal by URI
        // or reference URI, and only then the event post; deleteItem looks items up by feedUri
        // alone while reportItem also matches reference URIs.
        if (deleteFeedItemVO != null)
        {
            AnalyticsTracker.getInstance().logFlowSimple(
                    "shared",
                    "delete", "", deleteFeedItemVO.getTrackKey());

            // delete at the feed service
            SomethingApplication.
                            getSessionTracker().getFeedService().deleteItem(feedUri);

            // remove from registry
            SMFeedCacheRegistry.getInstance().removeFeedItemsByUriOrReferenceUri(feedUri);
            
            // fire event
            SomethingApplication.getEventBus().post(new SMShareEventDeleted(null, feedUri));
        }
    }

    /** shows image report dialog to the user */
    public void showReportImageDialog(Activity activity, final String feedUri)
    {
        // The listener keeps the activity and feedUri so that the category the user taps can be
        // reported against this item.
        ReportCategoryClickListener categoryClickListener = new ReportCategoryClickListener(this, activity, feedUri);
        showCategoryDialog(activity,
                com.meldelix.draw2.googleplay.free.R.string.key_share_report_image_title,
                categoryClickListener);
    }

    /** shows user report dialog to the user */
    public void showReportUserDialog(Activity activity, String userId)
    {
        // Same flow as the image dialog, but the listener keeps the userId so the chosen category
        // is reported against the user.
        ReportCategoryDialogListener reportCategoryDialogListener = new ReportCategoryDialogListener(this, activity, userId);
        showCategoryDialog(activity,
                com.meldelix.draw2.googleplay.free.R.string.key_share_report_user_title,
                reportCategoryDialogListener);
    }

    /** shows a category dialog for report items/users */
    private void showCategoryDialog(Context context,
            int key,
            DialogInterface.OnClickListener onClickListener)
    {
        final ContextThemeWrapper cw = new ContextThemeWrapper(context,
                com.meldelix.draw2.googleplay.free.R.style.Theme_Something_Light);

        final LanguageManager languageManager = LanguageManager.getInstance();

        // Six localized labels in the order of the string keys category_1 to category_6, built
        // inside an anonymous ArrayList initializer; a tap on a row passes its position, 0 to 5,
        // to the listener.
        ArrayAdapter<String> chooseCategoryAdapter =
            new ArrayAdapter<String>(cw,
                                     android.R.layout.simple_expandable_list_item_1,
                                     new ArrayList<String>() {{
            add(languageManager.getStringById(com.meldelix.draw2.googleplay.free.R.string.package_share,
                    com.meldelix.draw2.googleplay.free.R.string.key_share_report_category_1));
            add(languageManager.getStringById(com.meldelix.draw2.googleplay.free.R.string.package_share,
                    com.meldelix.draw2.googleplay.free.R.string.key_share_report_category_2));
            add(languageManager.getStringById(com.meldelix.draw2.googleplay.free.R.string.package_share,
                    com.meldelix.draw2.googleplay.free.R.string.key_share_report_category_3));
            add(languageManager.getStringById(com.meldelix.draw2.googleplay.free.R.string.package_share,
                    com.meldelix.draw2.googleplay.free.R.string.key_share_report_category_4));
            add(languageManager.getStringById(com.meldelix.draw2.googleplay.free.R.string.package_share,
                    com.meldelix.draw2.googleplay.free.R.string.key_share_report_category_5));
            add(languageManager.getStringById(com.meldelix.draw2.googleplay.free.R.string.package_share,
                    com.meldelix.draw2.googleplay.free.R.string.key_share_report_category_6));
            }});

        // The builder receives cw wrapped a second time with the same theme style.
        AlertDialog.Builder cs = new AlertDialog.Builder(new ContextThemeWrapper(cw,
                com.meldelix.draw2.googleplay.free.R.style.Theme_Something_Light));

        cs.setTitle(LanguageManager.getInstance().getStringById(com.meldelix.draw2.googleplay.free.R.string.package_share, key));

        // With setAdapter, tapping a row calls onClickListener with that row's index and closes
        // the dialog.
        cs.setAdapter(chooseCategoryAdapter, onClickListener);

        cs.setNegativeButton(LanguageManager.getInstance().getStringById(com.meldelix.draw2.googleplay.free.R.string.package_app,
                com.meldelix.draw2.googleplay.free.R.string.key_app_cancel), null);
        AlertDialog alert = cs.create();
        alert.show();
    }

    /** reports feed item */
    private void reportItem(Activity activity, final CSReportCategoryCode category, final String feedUriOrReferenceUri)
    {
        // grab the item
        final Set<SMFeedItemVO> vos =
            SMFeedCacheRegistry.getInstance().getCachedFeedItemsByUriOrReferenceUri(feedUriOrReferenceUri);

        // Returns without logging or reporting when no cached item matches either the URI or the
        // reference URI.
        if (vos == null || vos.size() == 0)
        {
            return;
        }

        // find it
        SMFeedItemVO reportFeedItemVO = null;
        Iterator<SMFeedItemVO> feedItemVOIterator = vos.iterator();
        while (reportFeedItemVO == null && feedItemVOIterator.hasNext())
        {
            reportFeedItemVO = feedItemVOIterator.next();
        }

        if (reportFeedItemVO != null)
        {
            AnalyticsTracker.getInstance().logFlowSimple(
                "shared",
                "report", "", reportFeedItemVO.getTrackKey());

            // The user id and drawing URL sent with the report come from the cached item, and the
            // analytics flow above has already been logged even if the device is offline.
            final String userId = reportFeedItemVO.getUserId();
            final String drawingUrl = reportFeedItemVO.getDrawingUrl();

            // When offline only a long toast is shown and no report or callback is created;
            // otherwise the report service gets the category, the item data and a
            // ReportItemCallback that holds this manager, the URI and the activity.
            if (!SomethingApplication.getInstance().isNetworkConnected())
            {
                Toast.makeText(activity, LanguageManager.getInstance().getStringById(
                        com.meldelix.draw2.googleplay.free.R.string.package_error,
                        com.meldelix.draw2.googleplay.free.R.string.key_error_cant_report_when_offline),
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                // report it at the report service
                SomethingApplication.
                        getSessionTracker().getReportService().reportItem(userId, category,
                                                           drawingUrl, feedUriOrReferenceUri,
                                                           new ReportItemCallback(this, feedUriOrReferenceUri, activity));
            }
        }
    }

    /** runs the error handling for the feed item on the UI thread */
    public void showDeleteDialogOnUiThread(final Activity activity, final String feedItemUri)
    {
        // Posts a ReportErrorRunnable holding this manager and the item URI to the activity's UI
        // thread; runOnUiThread runs it at once when already on that thread, otherwise it is
        // queued.
        activity.runOnUiThread(new ReportErrorRunnable(this, feedItemUri));
    }

    /** reports a user */
    private void reportUser(Activity activity, final CSReportCategoryCode category, final String userId)
    {
        // Unlike reportItem there is no cache lookup or network check: the flow is logged with
        // label "user" and the userId, then the request goes straight to the report service.
        AnalyticsTracker.getInstance().logFlowSimple(
                "shared",
                "report", "user", userId);

        SomethingApplication.
                getSessionTracker().getReportService().reportUser(userId, category, new ReportUserCallback(this, userId, activity));
    }
}
