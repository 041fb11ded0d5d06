package com.meldelix.draw2.ui.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldelix.draw2.ImageViewPair;
import com.meldelix.draw2.ImageViewTarget;
import com.meldelix.draw2.UiUtils;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMGrantVO;
import com.meldelix.draw2.model.shop.SMShopModel;
import com.meldelix.draw2.model.shop.SMShopProductVO;

import java.util.List;

/**
 * A linear layout for grouping a set of square swatches that preview the products granted (assets
 * and swatch colors) by each product acquisition.
 */
public class ShopProductGrantsLayout extends LinearLayout {
  /** Products managed by the currently loaded shop model */
  protected final SMShopModel shopModel;
  /** IDs of child image views */
  private final int[] swatchViewIds = new int[] {
    R.id.swatch_image_underlay,
    R.id.swatch_image_overlay
  };

  public ShopProductGrantsLayout(Context context) {
    super(context);
    shopModel = SomethingApplication.getDataManager().getShopModel();
  }

  public ShopProductGrantsLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    shopModel = SomethingApplication.getDataManager().getShopModel();
  }

  @SuppressLint("NewApi")
  public ShopProductGrantsLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    shopModel = SomethingApplication.getDataManager().getShopModel();
  }


  /**
   * Render swatch images for each swatch in the specified grant.
   * 
   * @param grant a product grant
   */
  public void setupProductGrants(SMGrantVO grant) {
    // Uses a 4dp gap between swatches.
    addGrantSwatches(grant, 4);
  }

  /**
   * Add an image view containing an asset and overlay for each currency key in the specified
   * grant to this layout.
   *
   * @param grant a product grant
   * @param margin margin between swatch views, in dp
   */
  public void addGrantSwatches(SMGrantVO grant, int margin) {
    // existing child views are reused where possible
    if (grant != null) {
      List<String> items = grant.getAllCurrencyKeys();
      int itemCount = items.size();
      int marginPixels = UiUtils.dpToPx(getContext(), margin);

      // each swatch gets an equal share of the weight
      setWeightSum(itemCount);

      // add swatches, reusing them if needed
      String currencyKey;
      View swatchView;
      ImageViewPair swatchImageView;
      ImageView underlayView;
      ImageView overlayView;
      for (int i = 0; i < itemCount; i++) {
        currencyKey = items.get(i);
        // Children are reused by position; index i past the current child count returns null and
        // triggers inflation.
        swatchView = getChildAt(i);

        // if we can reuse this view continue, otherwise inflate one
        if (swatchView == null) {
          swatchView = View.inflate(getContext(), R.layout.group_swatch_item_view, null);

          // set the tag to an ImageViewPair for fast future lookups
          swatchImageView = new ImageViewPair();
          swatchImageView.image =
              (ImageView) swatchView.findViewById(R.id.swatch_image_underlay);
          swatchImageView.overlayImage =
              (ImageView) swatchView.findViewById(R.id.swatch_image_overlay);
          // The tag caches both image views so reused swatches skip findViewById.
          swatchView.setTag(swatchImageView);
          swatchView.setLayoutParams(new LinearLayout.LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
        } else {
          swatchImageView = (ImageViewPair) swatchView.getTag();
        }

        // always update the visibility
        swatchView.setVisibility(View.VISIBLE);

        // get the cached views
        underlayView = swatchImageView.image;
        overlayView = swatchImageView.overlayImage;

        // update the views assets
        SMShopProductVO product = shopModel.getProductByKey(currencyKey);
        // Each currency key must resolve to a product in the shop model; an unknown key fails
        // here.
        String assetLarge = product.getAssetLarge();
        // Set the tag and enqueue a command to gather the resource.
        underlayView.setTag(assetLarge);
        underlayView.setImageDrawable(SomethingApplication.getBitmapManager().getDrawableWithFallback(assetLarge,
            new ImageViewTarget(underlayView), null));

        String assetSmallOverlay = product.getAssetSmallOverlay();
        // Set the tag and enqueue a command to gather the resource.
        overlayView.setTag(assetSmallOverlay);
        overlayView.setImageDrawable(SomethingApplication.getBitmapManager().getDrawableWithFallback(assetSmallOverlay,
            new ImageViewTarget(overlayView), null));

        // update the color
        int color = product.getHexColor();
        underlayView.setColorFilter(color);

        // add the view, setting the orientation aware margin
        if (swatchView.getParent() == null) {
          addView(swatchView, i);
          LinearLayout.LayoutParams params =
            (LinearLayout.LayoutParams) swatchView.getLayoutParams();
          if (getOrientation() == LinearLayout.HORIZONTAL) {
            params.rightMargin = marginPixels;
          } else {
            params.topMargin = marginPixels;
          }

          swatchView.setLayoutParams(params);
        }
      }

      // hide any extra views beyond the grant's items
      int index = itemCount;
      // Surplus children are hidden rather than removed so later grants can reuse them.
      while (index < getChildCount()) {
        swatchView = getChildAt(index);
        if (swatchView != null) {
          swatchView.setVisibility(View.GONE);
        }

        index++;
      }
    }
  }
}
