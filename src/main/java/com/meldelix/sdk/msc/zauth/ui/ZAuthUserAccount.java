/*
 * Serializable holder for one user's account data: name, email and password, other emails, the Gwf
 * and Wfn flags, the Gwf id and token, player ids and birthday. The verify-email fragments read it
 * from their argument Bundle under "com.meldelix.wfn.user.creds". Every field is a plain get/set
 * pair with no checks, so whatever a setter is given, null included, is stored as is.
 */
package com.meldelix.sdk.msc.zauth.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @class ZAuthUserAccount
 * @brief Utility class to wrap a user
 */
public class ZAuthUserAccount implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds; if it changes,
	 * older serialized data fails to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 8001670992517857174L;
	
	private String mPassword;
	/**
	 * Every constructor starts this as an empty ArrayList so addOtherEmail works at once;
	 * setOtherEmails can swap in another list or null.
	 */
	private List<String> mOtherEmails;
	private boolean mIsPwdUdid;
	private boolean mHasGwfAccount;
	private String mGwfId;
	private boolean mHasWfnAccount;
	private String mGwfToken;
	private String mGwfTokenName;
	/**
	 * No initializer, so this stays null until setPlayerIds is called.
	 */
	private HashMap<String, String> mPlayerIds;
	private String mBirthday;
	private String mEmail;
	private String mUsername;
	
	
	public ZAuthUserAccount()
	{
		mOtherEmails = new ArrayList<String>();
	}
	
	/**
	 * 
	 * @param name
	 * @param email
	 * @param password
	 * @param isPasswordUdid
	 */
	public ZAuthUserAccount(String name, String email, String password, boolean isPasswordUdid)
	{
		// this() must run first so mOtherEmails exists before any later addOtherEmail call.
		this();
		setUsername(name);
		setEmail(email);
		setPassword(password);
		setIsPwdUdid(isPasswordUdid);
	}
	
	/**
	 * defaults isPasswordUdid to true
	 * @param name
	 * @param email
	 * @param password
	 */
	public ZAuthUserAccount(String name, String email, String password)
	{
		this(name, email, password, true);
	}
	
	public String getUsername()
	{
		return mUsername;
	}
	
	public void setUsername(String name)
	{
		mUsername = name;
	}
	
	public String getEmail()
	{
		return mEmail;
	}
	
	public void setEmail(String email)
	{
		mEmail = email;
	}
	
	/**
	 * Returns the live list, so callers that add to it or check contains work on this account's
	 * own data.
	 */
	public List<String> getOtherEmails()
	{
		return mOtherEmails;
	}

	public void setOtherEmails(List<String> otherEmails)
	{
		// Keeps the caller's reference, so later addOtherEmail calls add to that same list;
		// passing null makes addOtherEmail throw NullPointerException.
		this.mOtherEmails = otherEmails;
	}

	public void addOtherEmail(String newEmail)
	{
		// No duplicate check here; ZAuthVerifyEmailFragment checks contains before it calls this.
		mOtherEmails.add(newEmail);
	}

	public String getPassword()
	{
		return mPassword;
	}
	
	public void setPassword(String password)
	{
		mPassword = password;
	}

	public boolean getIsPwdUdid()
	{
		return mIsPwdUdid;
	}

	public void setIsPwdUdid(boolean isPwdUdid)
	{
		mIsPwdUdid = isPwdUdid;
	}
	
	public boolean hasGwfAccount()
	{
		return mHasGwfAccount;
	}
	
	public void setHasGwfAccount(boolean hasGwfAccount)
	{
		mHasGwfAccount = hasGwfAccount;
	}

	public String getGwfId()
	{
		return mGwfId;
	}

	public void setGwfId(String gwfId)
	{
		mGwfId = gwfId;
	}
	
	public boolean hasWfnAccount()
	{
		return mHasWfnAccount;
	}

	public void setHasWfnAccount(boolean hasWfnAccount)
	{
		mHasWfnAccount = hasWfnAccount;
	}

	public String getGwfToken()
	{
		return mGwfToken;
	}

	public void setGwfToken(String gwfToken)
	{
		mGwfToken = gwfToken;
	}
	
	public String getGwfTokenName()
	{
		return mGwfTokenName;
	}

	public void setGwfTokenName(String mGwfTokenName)
	{
		this.mGwfTokenName = mGwfTokenName;
	}
	
	public HashMap<String, String> getPlayerIds()
	{
		return mPlayerIds;
	}

	public void setPlayerIds(HashMap<String, String> playerIds)
	{
		this.mPlayerIds = playerIds;
	}

	public String getBirthday()
	{
		return mBirthday;
	}

	public void setBirthday(String birthday)
	{
		this.mBirthday = birthday;
	}

}
