/*
 * Keeps a singleton table that maps parsed Route patterns to destinations, each either an Integer
 * or an Activity class. matchRoute finds the registered pattern for a concrete route string and
 * binds placeholder values by position. navigate opens a screen chosen by the route's method, or
 * starts the registered Activity with the route and data as extras. getIntValue returns the
 * Integer destination. Routes must be registered before lookups. The map is a HashMap, so when
 * several candidates could match, which one is tried first is not fixed.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.feed.DetailedDrawingActivity;
import com.meldelix.draw2.ui.follows.FolloweesActivity;
import com.meldelix.draw2.ui.follows.FollowersActivity;
import com.meldelix.draw2.ui.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Router {
    private final static String TAG = Router.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance never returns null. The constructor is
     * protected, so subclasses can still be created.
     */
    private static Router instance = new Router();

    /**
     * Route does not override equals or hashCode, so keys are compared by identity. Registering
     * the same pattern twice leaves two entries.
     */
    private Map<Route,Object> routes;

    protected Router() {
        routes = new HashMap<Route,Object>();
    }

    public static Router getInstance() {
        return instance;
    }

    /**
     * Returns the backing map itself, so changes made through it change routing.
     */
    public Map<Route,Object> getRoutes() {
        return routes;
    }

    /**
     * The int is boxed to an Integer. A pattern that Route.parse rejects is dropped, and only
     * Route's log records it.
     */
    public void addRoute(String pattern, int destination) {
        Route route = Route.parse(pattern);
        if (route != null) {
            routes.put(route, destination);
        }
    }

    public void addRoute(String pattern, Class<? extends Activity> destination) {
        Route route = Route.parse(pattern);
        if (route != null) {
            routes.put(route, destination);
        }
    }

    /**
     * Returns 0 both when nothing matches and when the destination is a class, so a registered
     * value of 0 cannot be told apart from no match.
     */
    public int getIntValue(String route) {
        List<Object> result = matchRoute(route);
        if (result == null) {
            return 0;
        }
        Route chosenRoute = (Route)result.get(0);
        Object value = routes.get(chosenRoute);
        if (value != null && value instanceof Integer) {
            return (Integer)value;
        }
        else {
            return 0;
        }
    }

    /**
     * Does nothing when no route matches or when the destination is not a Class, so Integer
     * destinations are never navigated.
     */
    public void navigate(Context context, String route) {
        // pick suitable route/data
        List<Object> result = matchRoute(route);
        if (result == null) {
            return;
        }
        Route chosenRoute = (Route)result.get(0);
        Map<String,String> data = null;
        if (result.size() > 1) {
            data = (HashMap<String,String>)result.get(1);
        }

        Object destination = routes.get(chosenRoute);
        Log.d(TAG, "mira: route chosen is: "+chosenRoute.toString());
        if (destination != null) {
            Log.d(TAG, "mira: routes destination is: "+destination.toString());
            if (destination instanceof Class) {
                // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. This
                // intent is only used by the final fallback branch.
                Intent intent = new Intent(context, (Class)destination);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d(TAG, "mira: router starting intent with route: " + route);

                // These branches read the placeholder key with its colon, as Route stores it. They
                // need the registered pattern to declare :userId, because data is non-null only
                // for routes that have placeholders. An empty or missing id opens nothing.
                if (chosenRoute.method.equals("p") || chosenRoute.method.equals("profile")) {
                    String targetZynID = data.get(":userId");
                    Log.d(TAG, "mira: router starting profile for : " + targetZynID);
                    if (targetZynID != null && targetZynID.length() > 0) {
                        ProfileActivity.openProfile(context, targetZynID);
                    }
                }
                else if (chosenRoute.method.equals("followers")) {
                    String targetZynID = data.get(":userId");
                    Log.d(TAG, "mira: router starting following for : " + targetZynID);
                    if (targetZynID != null && targetZynID.length() > 0) {
                        FollowersActivity.launch(context, targetZynID);
                    }
                }
                else if (chosenRoute.method.equals("following")) {
                    String targetZynID = data.get(":userId");
                    Log.d(TAG, "mira: router starting following for : " + targetZynID);
                    if (targetZynID != null && targetZynID.length() > 0) {
                        FolloweesActivity.launch(context, targetZynID);
                    }
                }
                else if (chosenRoute.method.equals("match")) {
                    // The opponent is whichever player id is not the current user's. For example,
                    // with ids A and B and the current user B, the opponent is A. Showing the
                    // match casts the context to an Activity, and matches that are missing or
                    // local-only are only logged.
                    String playerId1 = data.get(":playerId1");
                    String playerId2 = data.get(":playerId2");
                    Log.d(TAG, "mira: match route! playerId1="+playerId1+", playerId2="+playerId2);
                    SMMatchListModel matchModel = SomethingApplication.getDataManager().getMatchListModel();
                    String me = AppCredentials.SHARED_INSTANCE.getUserId();
                    String opponentZid = playerId1;
                    if (me.equals(playerId1)) {
                        opponentZid = playerId2;
                    }
                    Log.d(TAG, "mira: match route! opponentZid="+opponentZid);
                    if (matchModel.haveMatchWithPlayer(opponentZid) == true) {
                        SMMatchVO match = matchModel.getMatchWithPlayer(opponentZid);
                        if (match == null) {
                            Log.e(TAG, "mira: match is null");
                        }
                        else if (match.isLocalOnly() == true) {
                            Log.e(TAG, "mira: match is localOnly");
                        }
                        else {
                            Log.d(TAG, "mira: match is good!");
                            SomethingApplication.getDataManager().getMatchListModel().showMatch((Activity)context, match, null);
                        }
                    }
                    else {
                        Log.e(TAG, "mira: match route! opponentZid=" + opponentZid + " does not have game with me!");
                    }
                }
                else if (chosenRoute.method.equals("dailyguess")) {
                    // The daily screens are opened from the application's current activity rather
                    // than from the context that was passed in.
                    Activity activity = SomethingApplication.getCurrentActivity();
                    GameActivity.showGame(activity, "dailyguess");
                }
                else if (chosenRoute.method.equals("dailydraw")) {
                    Activity activity = SomethingApplication.getCurrentActivity();
                    GameActivity.showGame(activity, "dailydraw");
                }
                else if (chosenRoute.method.equals("i")) {
                    // Builds the feed item's cache key from the app id, feed name, publisher and
                    // timestamp. The detail screen opens only if that item is already cached, and
                    // nothing is fetched here.
                    String feedName = data.get(":feedName");
                    String feedPublisher = data.get(":userId");
                    String timestamp = data.get(":timestamp");
                    String appId = context.getString(R.string.config_app_id);
                    String uri = String.format(Locale.ENGLISH, "apps/%s/feeds/%s/users/%s/items/%s", appId, feedName, feedPublisher, timestamp);
                    Log.d(TAG, "mira: i route, uri='" +uri+"'");
                    Log.d(TAG, "mira: i route, routeData=" +data.toString());
                    SMFeedItemVO vo = SMFeedCacheRegistry.getInstance().getCachedFeedItem(uri);
                    if (vo != null) {
                        DetailedDrawingActivity.launchDefault(context, vo, false);
                    }
                }
                else {
                    // For any other method, starts the registered Activity with the raw route and,
                    // when present, the bound placeholder map as extras.
                    intent.putExtra("route", route);
                    Log.d(TAG, "mira: router starting intent with route: "+route);
                    if (data != null) {
                        intent.putExtra("routeData", (HashMap<String,String>)data);
                        Log.d(TAG, "mira: router starting intent with data: "+data.toString());
                    }
                    context.startActivity(intent);
                }
            }
        }
    }

    private List<Object> matchRoute(String route) {
        List<Object> result = new ArrayList<Object>();
        String method = Route.extractMethod(route);
        List<String> values = Route.extractValues(route);
        for (Route candidate : routes.keySet()) {
            if (candidate.pattern.equals(route)) {
                result.add(candidate);
                Log.d(TAG, "mira: no data candidate picked!: "+candidate.toString());
                return result;
            }
            // A fresh map is made for each candidate, so values bound for a rejected candidate
            // never leak into the result.
            Map<String, String> data = new HashMap<String,String>();
            if (method.equals(candidate.method)) {
                // Skips any candidate that has placeholders when the route has no values, or the
                // other way round.
                if ((candidate.replacementNames.size() == 0 && values.size() > 0) || (candidate.replacementNames.size() > 0 && values.size() == 0)) {
                    continue;
                }
                if (candidate.replacementNames.size() == 0 && values.size() == 0) {
                    // With no placeholders and no values, the candidate must equal the route
                    // segment by segment after splitting on slashes.
                    String[] routeComponents = candidate.pattern.split("/");
                    String[] valueComponents = route.split("/");
                    boolean match = true;
                    if (routeComponents.length != valueComponents.length) {
                        continue;
                    }
                    for (int i = 0; i < routeComponents.length; i++) {
                        if (!routeComponents[i].equals(valueComponents[i])) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        result.add(candidate);
                        Log.d(TAG, "mira: no data candidate picked!: "+candidate.toString());
                        return result;
                    }
                }
                else {
                    // The counts must be equal, because values are paired with placeholder names
                    // by index.
                    if (candidate.replacementNames.size() != values.size()) {
                        continue;
                    }
                    for (int i = 0; i < candidate.replacementNames.size(); i++) {
                        data.put(candidate.replacementNames.get(i), values.get(i));
                    }
                    result.add(candidate);
                    result.add(data);
                    Log.e(TAG, "mira: data candidate picked!: "+candidate.toString()+" with data: "+data.toString());
                    return result;
                }
            }
        }
        if (result.isEmpty()) {
            Log.e(TAG, "mira: Invalid route '"+route+"', no suitable data found!");
            return null;
        }
        return result;
    }
}
