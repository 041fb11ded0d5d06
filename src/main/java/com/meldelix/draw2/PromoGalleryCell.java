/*
 * Shows a promoted gallery or a promoted shop product as a details card: setupView loads the asset
 * image asynchronously, fills the body texts and picks the follow or shop button by promo kind.
 * The click listeners made here read the promo and the shop listener back from this cell's
 * package-private fields when tapped. The purchase tracker and shop listener are set from outside
 * and both are cleared when the view leaves the window.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.promos.SMPromoVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.net.AppCredentials;

/**
 * View item for promoted galleries and promoted shop products
 */
public class PromoGalleryCell extends DetailsCardContainerView
{
    /**
     * Current promo; listeners read it at click time, so a rebind redirects them.
     */
    SMPromoVO promo;
    ShopPurchaseListener shopProductListener;
    private PendingProductChecker purchaseTracker;

    /**
     * One listener for the life of the cell; it always acts on the promo bound last.
     */
    public final View.OnClickListener followClickListener = new FollowClickListener(this);

    public PromoGalleryCell(Context context)
    {
        super(context);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        metaSummaryCell.setVisibility(GONE);
        UiUtils.setBackgroundCompat(midSection, getResources().getDrawable(R.drawable.cell_multi_bottom));
    }

    /**
     * Binds a promo to this cell. Body and subbody views are shown when the promo has text for
     * them and hidden otherwise.
     */
    public void setupView(SMPromoVO promo)
    {
        this.promo = promo;

        // The returned drawable is shown at once, and the tag records the asset URL that the load
        // was requested with.
        Drawable bitmap = SomethingApplication.getBitmapManager().getDrawableAsync(this.promo.getAssetUrl(), this, R.drawable.gallery_placeholder_pic, "misc");
        feedImage.setTag(this.promo.getAssetUrl());
        feedImage.setImageDrawable(bitmap);

        String body = this.promo.getBody();
        // A body of "~" counts as empty and hides the view; the subbody has no such rule.
        if (body != null && !body.equals("") && !body.equals("~"))
        {
            bodyText.setText(body);
            bodyText.setVisibility(View.VISIBLE);
        }
        else
        {
            bodyText.setVisibility(View.GONE);
        }

        String subbody = this.promo.getSubbody();
        if (subbody != null && !subbody.equals(""))
        {
            subbodyText.setText(subbody);
            subbodyText.setVisibility(View.VISIBLE);
        }
        else
        {
            subbodyText.setVisibility(View.GONE);
        }

        // hide/show the promo button
        if (this.promo.isPromotedGallery()) // if we're a gallery, show the follow button
        {
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(followClickListener);

            // no shop button in this case
            shopButton.setVisibility(View.GONE);
            shopButton.setOnClickListener(null);

            SMFolloweeModel user = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
            // The icon starts from the cached follow state; FollowClickListener flips it on each
            // tap.
            updateFollowButton(user.isFollowingCached(promo.getSponsorId()));

            // clicking the image takes them to the gallery!
            feedImage.setOnClickListener(new PromoGalleryProfileClickListener(this));
        }
        else if (this.promo.isPromotedProduct()) // if we're a store product, show the shop button
        {
            // The product comes from the shop model; an unknown key keeps the shop button
            // invisible and sets no image click listener.
            SMShopProductVO productInfo = SomethingApplication.getDataManager().getShopModel().getProductByKey(promo.getProductKey());
            followButton.setVisibility(View.GONE);

            if (productInfo == null)
            {
                // keep the button's space, just make it invisible
                shopButton.setVisibility(INVISIBLE);
            }
            else
            {
                shopButton.setVisibility(View.VISIBLE);
                // bindProduct gets whatever tracker was set beforehand, so
                // setPurchaseInProgressTracker has to run before setupView to reach the button.
                shopButton.bindProduct(productInfo, purchaseTracker);
                shopButton.setPurchaseClickListener(new ShopProductBuyClickListener(this, productInfo));

                // clicking the image takes them to the shop!
                feedImage.setOnClickListener(new PromoGalleryShopClickListener(this));
            }
        }

        titleCell.setupTitleCellForPromo(promo);
    }

    public void updateFollowButton(boolean following)
    {
        // Only the left compound drawable changes with the state; the zeros leave the other sides
        // empty.
        followButton.setCompoundDrawablesWithIntrinsicBounds(following ? R.drawable.followers_followingbtn_normal : R.drawable.followers_followbtn_normal, 0, 0, 0);
    }
    
    public void setPurchaseInProgressTracker(PendingProductChecker purchaseTracker)
    {
        this.purchaseTracker = purchaseTracker;
    }
    
    public void setShopProductClickListener(ShopPurchaseListener listener)
    {
        shopProductListener = listener;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // With the shop listener cleared, ShopProductBuyClickListener ignores later taps; the
        // tracker reference is dropped as well.
        setPurchaseInProgressTracker(null);
        setShopProductClickListener(null);
        super.onDetachedFromWindow();
    }

}
