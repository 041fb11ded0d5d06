/*
 * Backs the main feed list by holding a snapshot of mixed feed objects copied from the shared
 * aggregated feed model. It maps each object to a row type (1 to 15, or the base adapter's type)
 * and builds or rebinds a matching cell for it. Refresh and load-more start background tasks whose
 * callbacks later replace the items list on the main handler and finish the base adapter's loading
 * state. Scroll state sets a flinging flag that cells receive on bind, and going idle re-reads the
 * model and rebinds. Progress requests from cells are forwarded to a LoadingView held weakly.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.daily.DSDailyItem;
import com.meldelix.draw2.model.feed.SMAggregatedFeedModel;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.guess.DSGuessChallengeItemVO;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.promos.SMPromoVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.feed.ActionOnMyDrawingCell;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedAdapter extends ListLoadingAdapter implements LoadingView {

    /**
     * Context this class uses to build views in createViewForType; the replacement cells in
     * getView use the base adapter's context field instead.
     */
    private final Context context2;

    /**
     * Rows in display order: a mix of SMFeedItemVO, DSDailyItem, DSGuessChallengeItemVO,
     * SMMatchVO, SMPromoVO and the marker string "recommendedFollow". The field is public, and
     * UpdateFeedListRunnable and OldItemsAddRunnable swap in whole new lists. Each swap and each
     * locked read synchronizes on whichever list object the field holds at that moment.
     */
    public List<Object> items = new ArrayList<Object>();

    private ShopPurchaseListener shopProductClickListener;
    /**
     * Shared aggregated feed model from the data manager. The background tasks call its
     * getFreshItems and getOldItems, and every list rebuild copies getFeedItemList(false).
     */
    final SMAggregatedFeedModel feedModel;

    /**
     * Held weakly so the adapter does not keep the LoadingView's owner reachable; it is stored by
     * setProgressDialogControls2.
     */
    private WeakReference<LoadingView> progressDialogControls;
    private PendingProductChecker purchaseProgressTracker;
    private ListViewRecycleListener scrollListener;

    /**
     * Set by FreshItemsCallback after its first successful fresh-items result, so the follow-up
     * RefreshFeedTask starts once per adapter.
     */
    boolean feedFetched = false;

    /**
     * True while the list is touch-scrolled or flung; passed to cells when they bind and cleared
     * when scrolling stops.
     */
    private boolean flinging = false;
    /**
     * Drawing URLs of type-3 feed items owned by another user. A later type-4 item with the same
     * URL becomes a reshare row. Nothing in this class removes entries, so they persist across
     * refreshes.
     */
    private final Set<String> drawingUrls = new HashSet<String>();

    /**
     * Starts from a copy of the model's initial items, so changes to the model show only after a
     * rebuild such as notifyDataSetChanged or a task's list swap.
     */
    public FeedAdapter(Context context, ListView listView) {
        super(context, listView);
        this.context2 = context;

        feedModel = SomethingApplication.getDataManager().getAggregatedFeedModel();

        synchronized (items) {
            items = new ArrayList<Object>(feedModel.getInitialItems());
        }
    }

    @Override
    public int getCount() {
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (items) {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same object gets a new id whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View thisView = convertView;

        if (thisView == null) {
            thisView = createViewForType(getItemViewType(position), position);
        }

        // The type is computed again for binding. Each case replaces the view when its class does
        // not match, which covers a recycled view from another row type, and then binds the row's
        // object.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 1:
                if (!(thisView instanceof FeedDetailItemView)) {
                    thisView = new FeedDetailItemView(context);
                }

                ((FeedDetailItemView) thisView).bindItem(false, (SMFeedItemVO) items.get(position), flinging);
                ((FeedDetailItemView) thisView).setProgressDialogControls(this);
                break;

            case 2: // Cards
                if (!(thisView instanceof DetailsCardReferenceCell)) {
                    thisView = new DetailsCardReferenceCell(context);
                }

                ((DetailsCardReferenceCell) thisView).bindItem(false, (SMFeedItemVO) items.get(position), flinging);
                ((DetailsCardReferenceCell) thisView).setProgressDialogControls(this);
                break;

            case 3: // Likes and comments on my drawings
                if (!(thisView instanceof ActionOnMyDrawingCell)) {
                    thisView = new ActionOnMyDrawingCell(context);
                }

                // Feed type 4 binds as a like and feed type 3 as a comment; both reach type 3 only
                // when the reference item belongs to the signed-in user.
                if (((SMFeedItemVO) items.get(position)).getType() == 4) {
                    ((ActionOnMyDrawingCell) thisView).bind((SMFeedItemVO) items.get(position), ActionOnMyDrawingCell.ActionType.Liked);

                } else {
                    ((ActionOnMyDrawingCell) thisView).bind((SMFeedItemVO) items.get(position), ActionOnMyDrawingCell.ActionType.Commented);
                }
                break;

            case 4: // Send to feed items
                if (!(thisView instanceof SentDrawingCell)) {
                    thisView = new SentDrawingCell(context);
                }

                ((SentDrawingCell) thisView).bindFeedItem((SMFeedItemVO) items.get(position), flinging);
                break;

            case 5: // Promo link feed
                if (!(thisView instanceof PromoLinkCell)) {
                    thisView = new PromoLinkCell(context);
                }

                ((PromoLinkCell) thisView).setFeedLink((SMFeedItemVO) items.get(position));
                break;

            case 6: // Someone follows me items
                if (!(thisView instanceof FollowCellView)) {
                    thisView = new FollowCellView(context);
                }

                ((FollowCellView) thisView).setFeedItem((SMFeedItemVO) items.get(position));
                break;

            case 7: // Daily items

                if (!(thisView instanceof DailyItemCell)) {
                    thisView = new DailyItemCell(context);
                }

                ((DailyItemCell) thisView).setupForDailyItem((DSDailyItem) items.get(position));
                break;

            case 8: // Completed daily items

                if (!(thisView instanceof CompletedDailyItemCell)) {
                    thisView = new CompletedDailyItemCell(context);
                }

                ((CompletedDailyItemCell) thisView).setupForDailyItem((DSDailyItem) items.get(position));
                break;

            case 9: // Match items

                if (!(thisView instanceof MatchListCell)) {
                    thisView = new MatchListCell(context);
                }
                ((MatchListCell) thisView).setFlinging(flinging);
                ((MatchListCell) thisView).setupForMatch((SMMatchVO) items.get(position));
                break;

            case 10: // Promoted gallery items
                // The purchase tracker and shop click listener are whatever the setters last
                // stored, or null if they were never called.
                if (!(thisView instanceof PromoGalleryCell)) {
                    thisView = new PromoGalleryCell(context);
                }

                ((PromoGalleryCell) thisView).setPurchaseInProgressTracker(purchaseProgressTracker);
                ((PromoGalleryCell) thisView).setupView((SMPromoVO) items.get(position));
                ((PromoGalleryCell) thisView).setShopProductClickListener(shopProductClickListener);
                break;

            case 11: // Promoted link feed
                if (!(thisView instanceof PromoLinkCell)) {
                    thisView = new PromoLinkCell(context);
                }

                ((PromoLinkCell) thisView).setPromo((SMPromoVO) items.get(position));
                break;

            case 12: // Reshare feed
                if (!(thisView instanceof FeedReshareCell)) {
                    thisView = new FeedReshareCell(context);
                }
                ((FeedReshareCell) thisView).bindFeedItem((SMFeedItemVO) items.get(position), flinging);
                break;

            case 13:
                if (!(thisView instanceof RecommendedFollowsCell)) {
                    thisView = new RecommendedFollowsCell(context);
                }
                break;

            case 14: // Guess await rank items (first time)
                if (!(thisView instanceof GameListCell)) {
                    thisView = new GameListCell(context, true);
                }

                ((GameListCell) thisView).setupForChallengeItem((DSGuessChallengeItemVO) items.get(position), "feed");
                break;

            case 15: // Guess available items
                if (!(thisView instanceof GameListCell)) {
                    thisView = new GameListCell(context, false);
                }

                ((GameListCell) thisView).setupForChallengeItem((DSGuessChallengeItemVO) items.get(position), "feed");
                break;

        }

        return thisView;
    }

    /**
     * Builds a fresh cell for a row type using context2; types outside 1 to 15 get a plain empty
     * View.
     */
    private View createViewForType(int type, int position) {
        View view;
        switch (type) {
            case 1:
                view = new FeedDetailItemView(context2);
                break;

            case 2:
                view = new DetailsCardReferenceCell(context2);
                break;

            case 3:
                view = new ActionOnMyDrawingCell(context2);
                break;

            case 4:
                view = new SentDrawingCell(context2);
                break;

            case 5:
                view = new PromoLinkCell(context2);
                break;

            case 6: // Someone follows me items
                view = new FollowCellView(context2);
                break;

            case 7: // Daily items
                view = new DailyItemCell(context2);
                break;

            case 8: // Completed daily items
                view = new CompletedDailyItemCell(context2);
                break;

            case 9: // Match items
                view = new MatchListCell(context2);
                break;

            case 10: // Promoted gallery items
                view = new PromoGalleryCell(context2);
                break;

            case 11: // Promoted link feed
                view = new PromoLinkCell(context2);
                break;

            case 12: // Reshare feed
                view = new FeedReshareCell(context2);
                break;

            case 13:
                view = new RecommendedFollowsCell(context2);
                break;

            case 14: // Guess await rank items (first time)
                view = new GameListCell(context2, true);

                break;

            case 15: // Guess available items
                view = new GameListCell(context2, false);
                break;

            default:
                view = new View(context2);
                break;

        }
        return view;
    }

    /**
     * Maps a row object to a type by its class and, for feed items, by getType(). Feed types 1, 2
     * and 7 map to 1; 5 maps to 4; 6 maps to 5; 9 maps to 6. Types 3 and 4 map to 3 when the
     * reference item's owner is the signed-in user.
     */
    @Override
    public int getItemViewType(int position) {
        synchronized (items) {
            Object obj = items.get(position);

            if (obj instanceof SMFeedItemVO) {
                switch (((SMFeedItemVO) obj).getType()) {
                    case 1:
                    case 2:
                        return 1;
                    case 3:
                        if (((SMFeedItemVO) obj).getReferenceItem().getUserId()
                                .equals(AppCredentials.SHARED_INSTANCE.getUserId())) {
                            return 3;
                        } else {
                            // Records the drawing URL for the type-4 check below. Example: a
                            // type-3 item at row 0 by another user with URL u adds u, and a type-4
                            // item at row 5 with URL u then returns 12 instead of 2.
                            drawingUrls.add(((SMFeedItemVO) items.get(position)).getDrawingUrl());
                            return 2;
                        }
                    case 4:
                        if (((SMFeedItemVO) obj).getReferenceItem().getUserId()
                                .equals(AppCredentials.SHARED_INSTANCE.getUserId())) {
                            return 3;
                        } else {
                            // This depends on the matching type-3 row having been typed earlier in
                            // this adapter's life; if this row is typed first, it gets 2.
                            if (drawingUrls.contains(((SMFeedItemVO) items.get(position)).getDrawingUrl())) {
                                return 12;
                            }
                            return 2;
                        }
                    case 5:
                        return 4;
                    case 6:
                        return 5;
                    case 9:
                        return 6;

                    case 7:
                        return 1;
                }

            } else if (obj instanceof DSDailyItem) {
                // Completion is checked before expiry. An incomplete, expired daily item matches
                // neither branch and falls through to the base adapter's type.
                if (((DSDailyItem) obj).isCompleted()) {
                    return 8; // Completed daily drawings
                }
                
                if (!((DSDailyItem) obj).hasExpired()) {
                    return 7; // Incomplete daily drawings
                }

            } else if (obj instanceof DSGuessChallengeItemVO) {
                // The type comes from the guess model's current state, not from the item, so every
                // guess row is typed the same way within that state.
                if (SomethingApplication.getDataManager().getGuessChallengeModel().isUserFirstInteraction()) {
                    return 14;
                } else {
                    return 15;
                }
            } else if (obj instanceof SMMatchVO) {
                return 9; // Normal match feed item (not daily items)

            } else if (obj instanceof SMPromoVO) {
                SMPromoVO promo = (SMPromoVO) obj;

                // A promo flagged as both gallery and link is typed 10 because the gallery check
                // runs first; promoted products also use the gallery cell.
                if (promo.isPromotedGallery()) {
                    return 10;

                } else if (promo.isPromotedLink()) {
                    return 11;

                } else if (promo.isPromotedProduct()) {
                    return 10;
                }

            } else if (obj instanceof String && ((String) obj).equals("recommendedFollow")) {
                return 13;
            }

            // Anything unmatched reaches here, including unknown feed types and promos with none
            // of the three flags.
            return super.getItemViewType(position);
        }

    }

    @Override
    public int getViewTypeCount() {
        // Android expects types from 0 to count minus 1; the highest type returned here is 15, so
        // 16 covers it.
        return 16; // Return the total number of different view types in adapter
    }

    @Override
    protected void doRefresh(boolean refreshing, Runnable done) {
        // Runs on the worker handler. FreshItemsCallback posts the list swap to mainHandler, and
        // done runs through finishRefreshAsync there.
        new RefreshItemsTask(this, refreshing, done).execute(SomethingApplication.getWorkerHandler(), new Void[0]);
    }

    @Override
    protected void doLoadMore(Runnable done) {
        // Load-more follows the same path through OldItemsCallback; the posted list is the model's
        // whole feed list, not just the new page.
        new OldItemsTask(this, done).execute(SomethingApplication.getWorkerHandler(), new Void[0]);
    }

    public void setFlinging2(boolean doFling) {
        this.flinging = doFling;
    }

    // Notify the recycle listener while the first item is visible
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // onRecycle fires on every scroll callback while row 0 is the first visible row, not just
        // once when it comes into view.
        if (scrollListener != null && firstVisibleItem == 0) {
            scrollListener.onRecycle(view);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // Below API 14 this method leaves the flag at whatever setFlinging2 last stored, false by
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                setFlinging2(true);
            } else {
                // Clearing the flag before notifyDataSetChanged makes the rebind pass flinging as
                // false; the notify also re-reads the model's list.
                setFlinging2(false);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setProgressMessage(String message) {
        // setProgressDialogControls2 must be called first, since the reference itself is read
        // without a null check. Cells get this adapter as their progress controls in getView, so
        // their calls arrive here and are dropped once the LoadingView has been collected.
        if (progressDialogControls.get() != null) {
            progressDialogControls.get().setProgressMessage(message);
        }
    }

    @Override
    public void showProgress(String message, DialogInterface.OnCancelListener cancelListener) {
        if (progressDialogControls.get() != null) {
            progressDialogControls.get().showProgress(message, cancelListener);
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialogControls.get() != null) {
            progressDialogControls.get().hideProgress();
        }
    }

    public void setProgressDialogControls2(LoadingView progressDialogControls) {
        this.progressDialogControls = new WeakReference<LoadingView>(progressDialogControls);
    }

    public void setPurchaseProgressTracker(PendingProductChecker purchaseProgressTracker) {
        this.purchaseProgressTracker = purchaseProgressTracker;
    }

    public void setShopProductClickListener2(ShopPurchaseListener shopProductClickListener) {
        this.shopProductClickListener = shopProductClickListener;
    }

    @Override
    public void notifyDataSetChanged() {
        synchronized (items) {
            // Each notify, including the idle-scroll one, rebuilds items from
            // getFeedItemList(false) before the base class signals the list. Rows therefore
            // reflect the model's current list rather than a list a task posted earlier.
            items = new ArrayList<Object>(feedModel.getFeedItemList(false));
        }
        super.notifyDataSetChanged();
    }

    public void setScrollListener(ListViewRecycleListener listener) {
        this.scrollListener = listener;
    }
}
