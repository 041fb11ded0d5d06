/*
 * Lets the user pick a device contact, lists that contact's phone numbers and email addresses in a
 * dialog, and turns the choice into an invite. pickContact starts the system picker with request
 * code 2001, and onActivityResult queries the phone and email tables for the returned contact id.
 * A phone choice opens an SMS chooser. An email choice first looks the address up among cached
 * users: if users come back, a match is created with each of them that has no match yet; if none
 * do, an email chooser is opened instead.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchListModel$CreateGameType;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Invite contact screen fragment class: picks a contact and invites it by email or SMS.
 */

public abstract class ContactInviteFragment extends BaseRefreshFragment 
{

	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);

	    // Only a successful pick from pickContact, which uses request code 2001, is read here; any
	    // cancelled result, whatever its request code, falls to the analytics branch below.
	    if (requestCode == 2001 && resultCode == Activity.RESULT_OK) 
	    {
	    	Cursor emailCur = null;
	    	Cursor pCur = null;
	    	List<String> emailList = new ArrayList<String>();
	    	List<String> phoneList = new ArrayList<String>();
	    	try
	    	{
		        // The picked contact URI ends with the contact id, so its last path segment serves
		        // as the CONTACT_ID selection argument for both queries.
		        Uri contactData = data.getData();
				String id = contactData.getLastPathSegment();
		    	// If the picker returned no data or a query throws, the catch below swallows it
		    	// and the finally block still builds the list from whatever rows were read.
		    	pCur = getActivity().getContentResolver().query(
		    			ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
		    			ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { id }, null);
		    	int phoneIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
		    	// moveToFirst returns false for an empty cursor, so a contact with no phone rows
		    	// adds nothing here.
		    	if (pCur.moveToFirst()) 
		    	{
		    	    while (!pCur.isAfterLast()) 
		    	    {
		    	        String phone = pCur.getString(phoneIndex);
		    	        phoneList.add(phone);
		    		    pCur.moveToNext();
		    	    }
		    	}
		    	
		    	emailCur = getActivity().getContentResolver().query(
		    			ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, 
		    			ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] {id}, null);
		    	int emailColumnIndex = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
		    	if (emailCur.moveToFirst()) 
		    	{
		    	    while (!emailCur.isAfterLast()) 
		    	    {
		    	        String address = emailCur.getString(emailColumnIndex);
		    	        emailList.add(address);
		    	        emailCur.moveToNext();
		    	    }
		    	}
		    	
	        }
	        catch(Exception e)
	        {
	        	// whatever was read before the failure is still offered below
	        }
	        finally
	        {
	        	// Both cursors are closed before the dialog is built; either one may still be null
	        	// if an earlier step threw.
	        	if (pCur != null) pCur.close();
	        	if (emailCur != null) emailCur.close();
	        
	        	// Emails are appended after phones, so row indices in the dialog follow that
	        	// order: with 2 phones and 1 email, rows 0 and 1 are phones and row 2 is the
	        	// email.
	        	phoneList.addAll(emailList);
				// A String[] is stored in a CharSequence[] through Java array covariance, because
				// setItems takes CharSequence[].
				CharSequence[] contacts =  phoneList.toArray(new String[phoneList.size()]);
	        	
	        	AlertDialog.Builder chooser = new AlertDialog.Builder(getActivity());
		        chooser.setTitle(LanguageManager.getInstance().getStringById(R.string.package_invite, R.string.key_invite_title));
		        // The listener receives the same merged list that backs the dialog rows, so the
		        // clicked index `which` picks the same entry the user tapped.
		        chooser.setItems(contacts, new ContactChoiceListener(this, phoneList));
		        // The builder is always created, but the dialog is shown only when at least one
		        // phone or email was found; otherwise an error toast is queued for 3500 ms.
		        if (phoneList.size() > 0) 
		        {
		        	AlertDialog alert = chooser.create();
		        	alert.show();
		        }
		        else
		        {
		        	SomethingApplication.getSyncManager().showNext(new ErrorToast(
		        			LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_error)),
		        			3500L);
		        }
	        }
	    }
	    else  if(resultCode == Activity.RESULT_CANCELED)
	    {
	    	AnalyticsTracker.getInstance().logFlowSimple(
					"create_game_contact_list", "cancel", "clicked", ""); 
	    }
    }
	/**
	 * Handler for user tapping email contact in choice dialog
	 * @param email - the user's email
	 */
	void inviteUserByEmail(final String email)
	{
		((BaseActivity)getActivity()).showProgress(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_loading), 
				new LoadingCancelListener(this));
		// The cache API takes a set of addresses, so the single address is wrapped in a
		// one-element set.
		Set<String> emails = new HashSet<String>();
		emails.add(email);
		// The lookup completes through UsersByEmailCallback, which hides the progress shown above
		// and then calls either createMatchForEmail or sendEmailInvite.
		SomethingApplication.getDataManager().getUserCacheModel().getUsersByEmail(emails, new UsersByEmailCallback(this, email));
		
	}
	/**
	 * Creates a match with each cached user having this email, unless a match with that user already exists
	 * @param email - the target email address
	 */
	void createMatchForEmail(final String email)
	{
		Set<String> emails = new HashSet<String>();
		emails.add(email);
		SMMatchListModel matches = SomethingApplication.getDataManager().getMatchListModel();
		// Re-reads the cached users for the address. For each one returned, the fragment either
		// starts a new match or shows the already-exists toast, so several users sharing one email
		// can produce several matches or toasts.
		for(SMUserVO user : SomethingApplication.getDataManager().getUserCacheModel().getCachedUsersByEmail(emails))
		{
        	// Skips creating a match with a player who already has one, and tells the user
        	// instead.
        	if(!matches.haveMatchWithPlayer(user.getUserId()))
        	{
        		// The activity is captured once and handed to MatchCreateListener, which finishes
        		// it when a non-null match comes back.
        		FragmentActivity a = getActivity();
        		matches.createAndShowNewMatch(a,user.getUserId(),SMMatchListModel$CreateGameType.USERNAME, new MatchCreateListener(this, a));
        	}
        	else
        	{
        		SomethingApplication.getSyncManager().showNext(new ErrorToast(LanguageManager.getInstance().getStringById(R.string.package_creatematch, R.string.key_creatematch_already_exists)),3500L);
        	}
		}
	}
	/**
	 * Handle the user choosing a SMS contact. Switch to the SMS app to continue the flow.
	 * @param phone - the user's phone number
	 */
	void sendSmsInvite(final String phone) 
	{
		 AnalyticsTracker.getInstance().logFlowSimple(
	    			"create_game_contact_list", "phone", "clicked", "");
		 
		 // The "sms:" URI carries the picked number as the recipient, and the sms_body extra fills
		 // in the localized invite text.
		 Intent smsInvite = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
		 smsInvite.putExtra("sms_body", LanguageManager.getInstance().getStringById(R.string.package_invite, 
				 R.string.key_invite_text_invite_message_android));
		 // Request code 2213; when the chooser returns to onActivityResult, only a cancelled
		 // result is acted on.
		 startActivityForResult(Intent.createChooser(smsInvite,LanguageManager.getInstance().getStringById(R.string.package_invite, 
				 R.string.key_invite_title)), 2213);
	}
	
	/**
	 * Reached from UsersByEmailCallback when no cached user has the address, so the invite goes
	 * out as a plain-text email.
	 */
	final void sendEmailInvite(final String email)
	{
		AnalyticsTracker.getInstance().logFlowSimple(
				"create_game_contact_list", "email", "clicked", "");
		LanguageManager lm = LanguageManager.getInstance();
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        // EXTRA_EMAIL expects a String array of recipients, even for a single address.
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, lm.getStringById(R.string.package_invite, 
        		R.string.key_invite_email_invite_title));
        i.putExtra(android.content.Intent.EXTRA_TEXT, lm.getStringById(R.string.package_invite, 
        		R.string.key_invite_email_invite_message_android));
        
        // Request code 2243; as with the SMS chooser, only a cancelled result does anything in
        // onActivityResult.
        startActivityForResult(Intent.createChooser(i, 
        		LanguageManager.getInstance().getStringById(R.string.package_invite, R.string.key_invite_title)), 
        		2243);     	
	}
	
	/**
	 * Gets the contact picker and displays it
	 */
	protected void pickContact() 
	{	//Shows an error toast when no app can pick a contact
		// ACTION_PICK on the Contacts table returns a contact URI, whose last segment
		// onActivityResult reads as the contact id.
		Intent contactIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		try
		{
		    startActivityForResult(contactIntent, 2001);
		}
		catch (ActivityNotFoundException e)
		{
		    Toast t = ErrorToast.makeText(SomethingApplication.getAppContext(),
				LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_contacts_no_access_title),
				Toast.LENGTH_LONG);
		    SomethingApplication.getSyncManager().show(t);
		}
	}
}
