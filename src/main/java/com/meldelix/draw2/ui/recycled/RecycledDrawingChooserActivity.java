/*
 * Lists the signed-in user's gallery drawings and, when one is tapped, asks for confirmation
 * showing the recycle product. The product is looked up once in onCreate, using a key taken from
 * the setup values. The tapped item is kept in a public field, because the dialog's action
 * listener receives only the activity. finishWithResult is the single exit that sets the result
 * for the caller.
 */
package com.meldelix.draw2.ui.recycled;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.BinaryCacheListener;
import com.meldelix.draw2.ChooserRefreshRunnable;
import com.meldelix.draw2.DrawingTrackCallback;
import com.meldelix.draw2.FeedChooserAdapter;
import com.meldelix.draw2.FeedItemActionListener;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.RecycledDrawingActionListener;
import com.meldelix.draw2.RecycledDrawingConfirmDialog;
import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMFeedModel;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;

/**
 * Lets the player pick one of their earlier drawings to use again in the game, at the price of the
 * recycle product. The chosen drawing's track is downloaded and handed back to the game as the
 * activity result.
 */
public class RecycledDrawingChooserActivity extends BaseActivity implements FeedItemActionListener {
    public SMFeedItemVO selectedFeedItem;
    /**
     * One callback instance is created with the activity and is used for whatever item is
     * selected.
     */
    public final BinaryCacheListener feedListener = new DrawingTrackCallback(this);
    private SMShopProductVO product;

    /**
     * This static accessor lets helper classes read the private product; it holds whatever
     * onCreate looked up and is unset before onCreate runs.
     */
    public static SMShopProductVO getProduct(RecycledDrawingChooserActivity activity) {
        return activity.product;
    }

    /**
     * Overridable so a subclass can reuse onCreate with another layout; that layout must still
     * contain R.id.chooser_list.
     */
    protected int getLayoutId() {
        return R.layout.recycled_drawing_chooser_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Reads 'recycledDrawing.productKey' from the setup values, passing 'recycled_drawing' as
        // the default argument.
        String productKey = MapUtils.getString(DependencyManager.getInstance().getValuesFromSetup(), "recycledDrawing.productKey", "recycled_drawing");
        product = SomethingApplication.getDataManager().getShopModel().getProductByKey(productKey);

        String userId = AppCredentials.SHARED_INSTANCE.getUserId();
        ListView listView = (ListView) findViewById(R.id.chooser_list);
        // The gallery model is the one for the signed-in user's id, so the list offers that user's
        // own drawings.
        FeedChooserAdapter adapter = createFeedAdapter(listView, SomethingApplication.getDataManager().getDrawingsGalleryFeedModel(userId), userId);
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        // The refresh is posted to the main looper instead of running inline, so it happens after
        // onCreate has returned and the adapter is attached.
        new Handler(Looper.getMainLooper()).post(new ChooserRefreshRunnable(this, adapter));
    }

    /**
     * A factory hook for subclasses that need a different adapter.
     */
    protected FeedChooserAdapter createFeedAdapter(ListView listView, SMFeedModel feedModel, String currentUserId) {
        return new FeedChooserAdapter(this, listView, feedModel, currentUserId);
    }

    @Override
    public void onFeedItemSelected(SMFeedItemVO feedItem) {
        // Stored on the activity because RecycledDrawingActionListener is given only the activity,
        // not the item.
        selectedFeedItem = feedItem;
        new RecycledDrawingConfirmDialog(this, feedItem, product, new RecycledDrawingActionListener(this)).show();
    }

    /**
     * Closes with the game's answer; without one the choice counts as cancelled.
     */
    public void finishWithResult(String callbackData) {
        Intent data = new Intent();
        if (callbackData != null) {
            data.putExtra(GameActivity.GAME_ACTIVITY_CALLBACK_DATA_KEY, callbackData);
        }
        // An Intent is returned in both cases, but the callback extra and RESULT_OK only ever come
        // together.
        setResult(callbackData != null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected String getScreenTitle() {
        return "";
    }
}
