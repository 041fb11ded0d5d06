/*
 * Lists every route pattern registered with Router, sorted and with sample values filled into its
 * placeholders. A tap on a row is handled by RouteItemClickListener. Patterns without placeholders
 * are listed as they are. Patterns with placeholders are expanded by the route's method: the
 * current user id for user routes, a fixed id for partner routes, one entry per my-turn match, one
 * per invite method, and one per feed item.
 */
package com.meldelix.draw2.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldelix.draw2.Route;
import com.meldelix.draw2.Router;
import com.meldelix.draw2.RouteItemClickListener;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.net.AppCredentials;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RouterActivity extends ListActivity {
    private static final String TAG = RouterActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String userId = AppCredentials.SHARED_INSTANCE.getUserId();

        Router router = Router.getInstance();
        List<String> routes = new ArrayList<String>();
        Iterator<Route> itRoutes = router.getRoutes().keySet().iterator();
        while (itRoutes.hasNext()) {
            Route route = itRoutes.next();

            Route.parse(route.pattern);
            // An empty list of replacement names means the pattern is literal, so it is added once
            // and needs no expansion.
            List<String> routeParams = Route.extractReplacementNames(route.pattern);
            if (routeParams.isEmpty()) {
                routes.add(route.pattern);
                continue;
            }

            // "followers", "following", "p" and "profile" appear in both arrays, so each such
            // route is listed twice: once with the user's own id and once with the fixed partner
            // id. "chat" gets only the partner id.
            String[] userRoutes = { "followers", "following", "p", "profile" };
            for (int i = 0; i < userRoutes.length; i++) {
                if (userRoutes[i].equals(route.method)) {
                    // Profile patterns that end in ":mode" are skipped, because this loop only
                    // fills in ":userId" and would leave ":mode" unreplaced.
                    if (!route.method.equals("profile") || !route.pattern.endsWith(":mode")) {
                        routes.add(route.pattern.replaceAll(":userId", userId));
                    }
                }
            }

            String[] partnerRoutes = { "chat", "followers", "following", "p", "profile" };
            for (int i = 0; i < partnerRoutes.length; i++) {
                if (partnerRoutes[i].equals(route.method)) {
                    if (!route.method.equals("profile") || !route.pattern.endsWith(":mode")) {
                        routes.add(route.pattern.replaceAll(":userId", "31236349543"));
                    }
                }
            }

            // matchups
            if ("match".equals(route.method)) {
                // Adds one entry per match in the my-turn list. Each match must have at least two
                // player ids, or get(1) throws.
                List<SMMatchVO> matches = SomethingApplication.getDataManager().getMatchListModel().getMyTurns();
                for (SMMatchVO vo : matches) {
                    List<String> playerIds = vo.getPlayerIds();
                    routes.add(route.pattern
                            .replaceAll(":playerId1", playerIds.get(0))
                            .replaceAll(":playerId2", playerIds.get(1))
                    );
                }
            }

            // invites
            if ("invite".equals(route.method)) {
                String[] methods = { "contacts", "facebook" };
                for (int i = 0; i < methods.length; i++) {
                    routes.add(route.pattern.replaceAll(":method", methods[i]));
                }
            }

            if ("i".equals(route.method)) {
                List<SMFeedItemVO> feedItemVOS = SomethingApplication.getDataManager().getFeedModel(userId).sortedList();
                for (SMFeedItemVO vo : feedItemVOS) {
                    // "i" routes with exactly one replacement name are skipped. Only patterns with
                    // several placeholders are expanded, once per feed item in sorted order.
                    if (route.replacementNames.size() == 1) continue;
                    String creationTimestamp = vo.getTimestampAsString();
                    String feedName = vo.getFeedName();
                    routes.add(route.pattern
                            .replaceAll(":feedName", feedName)
                            .replaceAll(":userId", userId)
                            .replaceAll(":timestamp", creationTimestamp)
                    );
                }
            }
        }
        // Collator gives a locale-aware ordering rather than plain character-code order.
        Collections.sort(routes, Collator.getInstance());

        setListAdapter(new ArrayAdapter<String>(this, R.layout.router_test, routes));

        ListView lv = getListView();
        // With text filtering on, typing narrows the visible routes.
        lv.setTextFilterEnabled(true);
        lv.setBackgroundColor(0xff333333);
        lv.setOnItemClickListener(new RouteItemClickListener(this, userId));
    }
}
