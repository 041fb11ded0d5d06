/*
 * Static helpers used across the SDK: building image URLs and cache keys, joining names, opening
 * an email app, making rounded-corner bitmaps, sending invite emails through the Email service,
 * finding a package's install time and detecting GPS. The two bitmap methods reuse static scratch
 * Bitmap, Canvas and Paint fields, and both are synchronized on the class so they never run at the
 * same time. getDefaultUserImage caches one rounded default image per resource id, building it
 * through roundImageCorners. sendEmailViaDAPIPlugin reports to a SendEmailDapiListener, either
 * from the service callbacks or at once if preparing the request throws.
 */
package com.meldelix.sdk.msc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.text.TextUtils;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscMeldelixLogger;
import com.meldelix.sdk.msc.api.services.Email;
import com.meldelix.sdk.msc.util.images.ImageHandler;
import com.meldelix.sdk.wfn.manager.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MSCUtils {

    static String TAG = MSCUtils.class.getSimpleName();
    /**
     * These scratch objects are replaced on every roundImageCorners call; out keeps a reference to
     * the bitmap last returned to a caller.
     */
    private static Bitmap square;
    private static Bitmap rounder;
    private static Bitmap out;
    private static Canvas roundCanvas;
    private static Canvas canvas;
    private static Canvas outCanvas;
    private static Paint xferPaint;
    /**
     * Cached rounded default image and the resource id it was decoded from; the id starts at 0 and
     * the image at null until getDefaultUserImage first runs.
     */
    private static Bitmap mDefaultBitmap;
    private static int mDefaultBitmapId;
    /**
     * Created on the first getImageHandlerInstance call and returned by every later one.
     */
    private static volatile ImageHandler mImageHandlerSingletonInstance = null;

    /**
     * Callbacks for sendEmailViaDAPIPlugin: onComplete gets the service result string, which can
     * be null, and onError gets a code and message.
     */
    public interface SendEmailDapiListener{
        public void onComplete(String response);
        public void onError(int errorCode, String errorMessage);
    }
    
    public static ImageHandler getImageHandlerInstance() {
        if (mImageHandlerSingletonInstance == null) {
            mImageHandlerSingletonInstance = new ImageHandler();
        }
        return mImageHandlerSingletonInstance;
    };
    
	/**
	 * Example: "abc" gives BASE_IMAGE_URL + "xPromo_SQCL_abc.png". A null or empty name gives null
	 * rather than a URL.
	 */
	public static String getGameIconUrl(String iconName) {
	  if (TextUtils.isEmpty(iconName)) {
	    return null;
	  } else {
	    return MSCConstants.BASE_IMAGE_URL + MSCConstants.BASE_BANNER_IMAGE_NAME + MSCConstants.BANNER_IMAGE_NAME_SQUARE_CL+iconName+".png";
	  }

	}
    
	/**
	 * Turns a URL into a non-negative int from its hashCode; a null URL maps to 0, and different
	 * URLs can share a key when their hashes collide or differ only in sign.
	 */
	public static int getImageKeyFromUrl(String url) {
        int key = 0;
        if (url == null) {
            return key;
        }
        int largeKey = url.hashCode();
        
        // Math.abs(Integer.MIN_VALUE) returns MIN_VALUE itself, still negative, so it is moved up
        // by one and becomes 2147483647.
        if(Integer.MIN_VALUE == largeKey) {
            largeKey += 1; // Abs(Integer.MIN_VALUE) > Integer.MAX_VALUE
        }
        
        key = Math.abs(largeKey);
        return key;
	}
	
    /**
     * Examples: ("Ann", "Lee") gives "Ann Lee", ("Ann", null) gives "Ann", and (null, "") gives an
     * empty string.
     */
    public static String buildFirstLastNameString( String firstName, String lastName ) {
	    StringBuilder fullNameSB = new StringBuilder();
	    if (!TextUtils.isEmpty(firstName)) {
	      fullNameSB.append(firstName);
	    }
	    if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
	      fullNameSB.append(' '); // space between first and last name when both are present
	    }
	    if (!TextUtils.isEmpty(lastName)) {
	      fullNameSB.append(lastName);
	    }
	    return fullNameSB.toString();
	  }
	 
	 

	 public static void prepareSendEmailClient(final Activity activity, String email, String subject, String body) {
         String packageName = activity.getApplicationInfo().packageName;
         // ApplicationInfo.name may be null, and only then is the label looked up through the
         // PackageManager.
         String appName = activity.getApplicationInfo().name;
         
         if (appName == null) {
             // If the label is invalid use the one from the package. Since we can't do this without try-catch
             // explicitly catch possible errors to prevent from crashing
             try {
                 PackageManager pm = activity.getPackageManager();
                 ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                 appName = pm.getApplicationLabel(appInfo).toString();                                
             } catch (Exception e) {
                 // Swallow exception since the app name label is optional
             }
         }
         
			// Email friend intent
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			
			if (email != null)
			    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });

			// Subject priority: the explicit subject, then the invite subject formatted with the
			// app name, then a generic subject when no name could be found.
			if (subject != null)
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			else if (appName != null)   
            	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.friends_find_invite_subject, appName));
            else 
            	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.MSC_Friends_Invite_Email_Subject_No_Name));
			
			// A null body falls back to the standard invite email text.
			if(body != null)
			    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			else
			    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.MSC_Friends_Invite_Email_Body));

			// If no installed app handles ACTION_SEND, startActivity throws
			// ActivityNotFoundException, which is not caught here.
			activity.startActivity(emailIntent);
	 }

    /**
     * The rounded image is rebuilt only when the requested id differs from the cached one or
     * nothing is cached yet. Rebuilding recycles the previous bitmap, so a caller still holding an
     * image returned for another id must not draw it afterwards.
     */
    public static synchronized Bitmap getDefaultUserImage(Context context, int defaultBitmapId) {
        // if bitmapId is different or default bitmap is null, we create a rounded copy of the original bitmap
        if (defaultBitmapId != mDefaultBitmapId || mDefaultBitmap == null) {
            if (mDefaultBitmap != null) {
                mDefaultBitmap.recycle();
                mDefaultBitmap = null;
            }

            // The decoded original is only needed to make the rounded copy, so it is recycled
            // right after.
            Bitmap originalImage = BitmapFactory.decodeResource(context.getResources(), defaultBitmapId);
            mDefaultBitmap = roundImageCorners(originalImage, false);
            originalImage.recycle();

            mDefaultBitmapId = defaultBitmapId;
        }
        return mDefaultBitmap;
    }

    /**
     * Crops the centred square from the longer side, cuts rounded corners with a DST_IN mask and
     * returns a new bitmap; the input is not recycled. Example: a 200x100 image gives squareSize
     * 100, diff 100 and leftCrop 50, so source pixels x 50 to 150 are kept.
     */
    public static synchronized Bitmap roundImageCorners(Bitmap originalImage, boolean isTransparent) {
        if (originalImage == null) {
            return null;
        }
        
		int originalWidth = originalImage.getWidth();
		int originalHeight = originalImage.getHeight();
		int squareSize;
		float cornerRadius;
		
		if( originalWidth > originalHeight ) {
		    squareSize = originalHeight;
		    square = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888);
	        int diff = originalWidth - squareSize;
	        int leftCrop = diff / 2;
	        Rect src = new Rect(leftCrop, 0, leftCrop + squareSize, 0 + squareSize);
	        Rect dst = new Rect(0, 0, squareSize, squareSize);
	        
		    canvas = new Canvas( square );
		    canvas.drawBitmap( originalImage, src, dst, null );
		} else {
		    // Also covers images that are already square, where diff is 0 and nothing is cropped.
		    squareSize = originalWidth;
	        square = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888);
	        int diff = originalHeight - squareSize;
	        int topCrop = diff / 2;
	        Rect src = new Rect(0, topCrop, 0 + squareSize, topCrop + squareSize);
	        Rect dst = new Rect(0, 0, squareSize, squareSize);

		    canvas = new Canvas( square );
		    canvas.drawBitmap( originalImage, src, dst, null );
		}
        
        
    	//Grab a square but make it round (a bitmap with the round corners)
    	rounder = Bitmap.createBitmap( squareSize, squareSize, Bitmap.Config.ARGB_8888 );
    	roundCanvas = new Canvas( rounder );
    	xferPaint = new Paint( Paint.ANTI_ALIAS_FLAG );

    	xferPaint.setColor( Color.RED );
    	// The radius is 21.875% of the side when transparent and 17.5% otherwise; for a 100-pixel
    	// square that is 21.875 versus 17.5.
    	cornerRadius = squareSize * .21875f;
    	if( !isTransparent ) {
    		cornerRadius = squareSize * .175f;
            
    	}
        
        roundCanvas.drawRoundRect( new RectF( 0, 0, squareSize, squareSize), 
                                    cornerRadius, 
                                    cornerRadius, 
                                    xferPaint );

        //Set the new bitmaps transparency
    	xferPaint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    
    	if( isTransparent ) {
    	    
        	// The transparent output is larger, leaving a margin around the image. Example:
        	// squareSize 100 gives outSize 118 (118.75 truncated) and strokeOffset 3 (118 * 0.0264
        	// = 3.1152), so the image fills 3 to 103 on both axes.
        	int outSize = (int)((float)squareSize*1.1875f);
        	int strokeOffset = (int)( (float)outSize * 0.0264f );

        	out = Bitmap.createBitmap( outSize, outSize, Bitmap.Config.ARGB_8888 );
        	outCanvas = new Canvas( out );
        	
            outCanvas.drawBitmap( square, new Rect( 0, 0, squareSize, squareSize), new Rect( strokeOffset, strokeOffset, strokeOffset + squareSize, strokeOffset + squareSize), null );
    		outCanvas.drawBitmap( rounder, new Rect( 0, 0, squareSize, squareSize), new Rect( strokeOffset, strokeOffset, strokeOffset + squareSize, squareSize + strokeOffset ), xferPaint );    		
    	} else {
    		out = Bitmap.createBitmap( squareSize, squareSize, Bitmap.Config.ARGB_8888 );
        	outCanvas = new Canvas( out );

        	outCanvas.drawBitmap( square, 0, 0, null );
    		outCanvas.drawBitmap( rounder, 0, 0, xferPaint );
    	}

        // The square's pixels are already drawn into out, so it can be freed; out is what the
        // caller owns.
        square.recycle();
        return out;
    }
    
    
    /** 
     * Sends an invite email through the Email service.
     * 
     * @param context - Context of the email
     * @param session - MSC Session of the current user
     * @param url - Render URL of event
     * @param hostgame - Host game of the invite
     * @param current_user_name - Current user's user name
     * @param current_user_first_name - Current user's first name
     * @param current_user_last_name - Current user's last name
     * @param target_user_zid - ZID of recipient
     * @param target_user_snid - SNID of recipient
     * @param target_user_name - Recipient's user name
     * @param target_first_name - Recipient's first name
     * @param listener - Listener for callback
     */

    public static void sendEmailViaDAPIPlugin(Context context, final MscSession session,
            String url, String hostgame, String current_user_name, String current_user_first_name,
            String current_user_last_name, String target_user_zid, String target_user_snid,
            String target_user_name, String target_first_name, final SendEmailDapiListener listener) {
            
        try {
            JSONObject json = new JSONObject();
            
            // With org.json, putting a null value removes the key, so a null url or hostgame is
            // simply left out of the payload.
            json.put("url", url);
            json.put("hostgame", hostgame);
            // Optional name fields are sent only when non-empty.
            if (!TextUtils.isEmpty(target_user_name)) {
            	json.put("referee_user_name", target_user_name);
            }
            if (!TextUtils.isEmpty(target_first_name)) {
            	json.put("referee_first_name", target_first_name);
            }
            if (!TextUtils.isEmpty(current_user_name)) {
            	json.put("referrer_user_name", current_user_name);
            }
            if (!TextUtils.isEmpty(current_user_first_name)) {
            	json.put("referrer_first_name", current_user_first_name);
            }
            if (!TextUtils.isEmpty(current_user_last_name)) {
            	json.put("referrer_last_name", current_user_last_name);
            }
            // The sender's SNID comes from the session, while the recipient's SNID is parsed from
            // its string form.
            Email.sendEmail(MscSession.SNID.getSNID(session.getSnid()), session.getZid(), MSCConstants.ADD_SUGGESTED_FRIEND_EMAIL_MESSAGE_TYPE, json, 
            		MscSession.SNID.getSNIDFromString(target_user_snid), target_user_zid, new MscResponseListener<String>() {
						
						@Override
						public void onSuccess(MscTaskResult<String> r) {
							// A null result is logged but still reported to the listener as
							// onComplete(null).
							if (r == null) {
								android.util.Log.e(TAG, "Response in null!");
							}
							if (listener != null) {
								listener.onComplete(r == null ? null : r.getResult());
							}
						}
						
						@Override
						public void onError(MscMeldelixError e) {
							// When the error object is null, the listener receives code -1 and
							// "Undefined Error".
							String errorMessage = "Undefined Error";
		            		int errorCode = -1; 
		            		if (e != null) {
		            			errorMessage = e.getMessage();
		            			errorCode = e.getCode();
		            		}
		            		MscMeldelixLogger.log(android.util.Log.ERROR, TAG, "Failed to send invite email (" + errorCode + "): " + e);
		            		
		            		if (listener != null) {
		            			listener.onError(errorCode, errorMessage);
		            		}
						}
					});
        } catch (Exception e) {
            // Any exception while building the JSON or starting the request is reported at once
            // with code 0, which callers can tell apart from the -1 given for a null service
            // error.
            MscMeldelixLogger.log(android.util.Log.ERROR, TAG, "Exception on sending email", e);
    		if (listener != null) {
    			listener.onError(0, e.toString());
    		}
        }
        
    }

	/**
	 * Returns null when neither source gives a time, for example for an unknown package.
	 */
	public static Date getInstallTime(PackageManager pkgManager, String pkg) {
		// fall back to the apk file time when the package manager gives no install time
		Date date = installTimeFromPackageManager(pkgManager, pkg);
		if (date == null) {
			date = apkUpdateTime(pkgManager, pkg);
		}
		return date;
	}

	/**
	 * Uses the last-modified time of the APK at sourceDir; returns null if that file is missing or
	 * the package is not found.
	 */
	private static Date apkUpdateTime(PackageManager pkgManager, String pkg) {
		try {
			ApplicationInfo appInfo = pkgManager.getApplicationInfo(pkg, 0);
			File f = new File(appInfo.sourceDir);
			return f.exists() ? new Date(f.lastModified()) : null;
		} catch (PackageManager.NameNotFoundException e) {
			// no match
		}
		return null;
	}

	private static Date installTimeFromPackageManager(PackageManager pkgManager,
			String pkg) {
		try {
			PackageInfo packageInfo = pkgManager.getPackageInfo(pkg, 0);
			// Reading firstInstallTime by reflection lets this run where PackageInfo lacks the
			// field; that case ends in a caught exception and a null result. The value is
			// milliseconds since the epoch, as Date expects.
			Field field = PackageInfo.class.getField("firstInstallTime");
			long timestamp = field.getLong(packageInfo);
			return new Date(timestamp);
		} catch (PackageManager.NameNotFoundException e) {
			// no match
		} catch (IllegalAccessException e) {
			// firstInstallTime is not accessible, drop back to the apk date
		} catch (NoSuchFieldException e) {
			// firstInstallTime does not exist, drop back to the apk date
		} catch (IllegalArgumentException e) {
			// firstInstallTime does not exist, drop back to the apk date
		} catch (SecurityException e) {
			// firstInstallTime does not exist, drop back to the apk date
		}
		return null;
	}
    
    /**
     * getAllProviders lists providers whether or not they are enabled, so this reports GPS
     * hardware, not whether GPS is switched on; a null manager or provider list gives false.
     */
    public static boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if ( mgr == null ) {
            return false;
        }
        final List<String> providers = mgr.getAllProviders();
        if ( providers == null ) {
            return false;
        }
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Example: method "getProfiles" yields an API-domain error with code 600 and message "No
     * response from server on call: getProfiles".
     */
    public static MscMeldelixError getNoResponseMeldelixError(String method) {
        return new MscMeldelixError(MscMeldelixError.Domain.API,
                MSCConstants.SC_INTERNAL_CLIENT_ERROR, "No response from server on call: "+method);
    }    
}
