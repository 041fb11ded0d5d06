/*
 * Draws one square shop cell: the product's color fills an inner square, and overlay views mark
 * the purchased, locked and in-progress states. bindProduct checks for a pending purchase first,
 * then an owned quantity above zero, then acquirability. Each show method sets the overlays and
 * records purchaseState, which isInteractive reads. setOnClickListener only stores the listener in
 * clickListener, and the selector view's SwatchTouchListener is built with this view.
 */
package com.meldelix.draw2.ui.shop;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meldelix.draw2.PendingProductChecker;
import com.meldelix.draw2.SwatchTouchListener;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;

/**
 * Square view that displays the color, locked, purchased status of a swatch/group shop product.
 */
public class ShopSwatchSquareView extends FrameLayout {
  /**
   * Kept here rather than on the frame, because the overridden setOnClickListener never passes it
   * to the superclass.
   */
  public OnClickListener clickListener;

  protected View checkView;
  protected View lockedView;
  protected View progressView;

  protected SMShopProductVO product;
  /**
   * Null until bindProduct or a show method runs; isInteractive returns true for null, because
   * null is neither Empty nor InProgress.
   */
  protected PurchaseState purchaseState;
  protected final SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();

  private final View innerSquare;

  public View selectorView;


  public static enum PurchaseState {
    Empty,
    Purchased,
    Purchasable,
    Locked,
    InProgress
  }

  public ShopSwatchSquareView(Context context) {
    super(context);

    inflate(context, R.layout.shop_swatch_square, this);
    // Zero size with weight 1 gives each square in a row an equal share; onMeasure then makes the
    // height match the width.
    setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1f));

    innerSquare = findViewById(R.id.inner_square);
    checkView = findViewById(R.id.swatch_check);
    lockedView = findViewById(R.id.swatch_locked);
    progressView = findViewById(R.id.swatch_purchase_progress);
    selectorView = findViewById(R.id.swatch_selector);

    selectorView.setOnTouchListener(new SwatchTouchListener(this));

  
  }

  public void bindProduct(SMShopProductVO product,
      PendingProductChecker purchaseChecker) {
    this.product = product;

    if (this.product == null) {
      showEmpty();
    } else {
      setSwatchColorValue(this.product.getHexColor());

      if (purchaseChecker.isPending(this.product)) {
        showInProgress();
      } else if (inventoryModel.getQuantityOfItemForProduct(this.product) > 0) {
        // has been purchased
        showPurchased();
      } else {
        // check to see if it can be acquired
        SMUnacquirableReason status = this.product.getReasonCannotBeAcquiredByCurrentUser();
        
        // A reason of type 1 still counts as purchasable, and any other reason shows the lock. For
        // example, a null reason is purchasable and type 5 is locked.
        if (status == null || status.type == 1) {
          showPurchasable();
        } else {
          showLocked();
        }
      }
    }
  }

  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    clickListener = listener;
  }

  public void setSwatchColorValue(int color) {
    innerSquare.setBackgroundColor(color);
  }

  public void showEmpty() {
    checkView.setVisibility(View.GONE);
    lockedView.setVisibility(View.GONE);
    progressView.setVisibility(View.GONE);
    // Color 0 is fully transparent, clearing the color left by a previously bound product.
    innerSquare.setBackgroundColor(0);
    purchaseState = PurchaseState.Empty;
  }

  public void showPurchasable() {
    checkView.setVisibility(View.GONE);
    lockedView.setVisibility(View.GONE);
    progressView.setVisibility(View.GONE);
    purchaseState = PurchaseState.Purchasable;
  }

  public void showPurchased() {
    checkView.setVisibility(View.VISIBLE);
    lockedView.setVisibility(View.GONE);
    progressView.setVisibility(View.GONE);
    purchaseState = PurchaseState.Purchased;
  }

  public void showLocked() {
    checkView.setVisibility(View.GONE);
    lockedView.setVisibility(View.VISIBLE);
    progressView.setVisibility(View.GONE);
    purchaseState = PurchaseState.Locked;
  }

  public void showInProgress() {
    checkView.setVisibility(View.GONE);
    lockedView.setVisibility(View.GONE);
    progressView.setVisibility(View.VISIBLE);
    purchaseState = PurchaseState.InProgress;
  }

  /**
   * Purchasable, purchased and locked squares count as interactive; empty and in-progress ones do
   * not.
   */
  public boolean isInteractive() {
    return purchaseState != PurchaseState.Empty
        && purchaseState != PurchaseState.InProgress;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width spec is passed for both dimensions, so the square is as tall as it is wide.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
