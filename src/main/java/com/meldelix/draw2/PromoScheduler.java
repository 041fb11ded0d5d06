/*
 * Singleton that starts a repeating refresh timer and requests promotions for the signed-in user.
 * start creates the timer only once, scheduling RefreshTimerTask to run at once and then every
 * four hours. Each call to start still creates an AnonymousAuth and sends a new request with a
 * PromoResponseHandler. getPromos returns the list held in the promos field.
 */
package com.meldelix.draw2;

import com.meldelix.core.anon.AnonymousAuth;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.promos.SMPromoVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.AppCredentials$AuthType;
import com.meldelix.sdk.promotions.PromoRequest;
import com.meldelix.sdk.promotions.PromoRequest.PromoRequestType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PromoScheduler
{
    private PromoScheduler()
    {
    }

    public static PromoScheduler getInstance()
    {
        return instance;
    }

    public void start()
    {
        if (cacheRefreshTimer == null)
        {
            cacheRefreshTimer = new Timer();
            // The period is refreshSeconds times 1000, so 14400 seconds gives 14,400,000 ms.
            cacheRefreshTimer.scheduleAtFixedRate(new RefreshTimerTask(this), 0L, refreshSeconds * 1000);
            
            
        }
        
        new AnonymousAuth(SomethingApplication.getAppContext(), SomethingApplication.getAppId());
        
        //get user id and login type
        SNID socialId = SNID.Anonymous;
        // Email login maps to MeldelixWFN, Facebook login to Facebook, and any other auth type to
        // Anonymous.
        if (AppCredentials.SHARED_INSTANCE.getAuthType() == AppCredentials$AuthType.AuthTypeZAuthEmail) {
        	socialId = SNID.MeldelixWFN;
        } else if (AppCredentials.SHARED_INSTANCE.getAuthType() == AppCredentials$AuthType.AuthTypeZAuthFacebook) {
        	socialId = SNID.Facebook;
        }
        
        PromoRequest request = null;
        
        // The SNID's string form and the app id must both parse as numbers, or parseInt or
        // parseLong throws NumberFormatException.
        request = new PromoRequest(SomethingApplication.getAppContext(), 
        							PromoRequestType.getMMS, 
        							AppCredentials.SHARED_INSTANCE.getUserId(), 
        							Integer.parseInt(socialId.toString()),
        							Long.parseLong(SomethingApplication.getAppId()), 
        							3);

        request.setServer(PromoRequest.PromoDAPIServer.promoServerProd);

        PromoResponseHandler handler = new PromoResponseHandler(this);
        
        request.send(handler);
    }


    public List<SMPromoVO> getPromos()
    {
        return promos;
    }


    List<SMPromoVO> promos = new ArrayList<SMPromoVO>();
    static PromoScheduler instance = new PromoScheduler();
    private final String TAG = PromoScheduler.class.getSimpleName();
    // Seconds between attempts
    private final int refreshInterval = (4 * 60 * 60);
    /**
     * Initialized from refreshInterval, which is declared above it and so already holds 14400.
     */
    private int refreshSeconds = refreshInterval;
    private Timer cacheRefreshTimer;

}
