package com.meldelix.draw2.ui.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelix.draw2.PendingProductChecker;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.UiUtils;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMPriceVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;

/**
 * A button that displays an enabled/disabled purchase button, a locked icon, a purchased icon
 * or a progress indicator depending on the state of the product's acquirability for the user.
 */
public class ShopButton extends LinearLayout {
  
  private FrameLayout buttonContainer;
  private TextView buttonText;
  private TextView previousPriceText;
  private ProgressBar progressBar;
  private View purchasedImage;
  protected View lockIcon;
  protected final SMInventoryModel inventoryModel;
  
  public ShopButton(Context context) {
    super(context);
    
    // get our models
    inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();
    
    initViews();
  }

  public ShopButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    // get our models
    inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();
    
    initViews();
  }

  @SuppressLint("NewApi")
  public ShopButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    // get our models
    inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();
    
    initViews();
  }

  private void initViews() {
    inflate(getContext(), R.layout.shop_button, this);
    buttonContainer = (FrameLayout) findViewById(R.id.tool_purchase_button);
    buttonText = (TextView) findViewById(R.id.tool_purchase_button_text);
    purchasedImage = findViewById(R.id.tool_purchased_image);
    previousPriceText = (TextView) findViewById(R.id.previous_price);
    // Enable strike thru text for previous price
    previousPriceText.setPaintFlags(previousPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    progressBar = (ProgressBar) findViewById(R.id.tool_purchase_progress);
    lockIcon = findViewById(R.id.group_swatch_locked_image);
  }

  public void bindProduct(SMShopProductVO product, PendingProductChecker purchaseChecker) {
    // Product type 5 is laid out as a wide button; the same flag hides the whole button once every
    // subproduct is owned.
    boolean wide = product.typeId == 5;
    if (wide) {
      // force wide buttons to be 200dp
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UiUtils.dpToPx(getContext(), 200), LinearLayout.LayoutParams.WRAP_CONTENT);
      buttonContainer.setLayoutParams(params);
    } else {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      buttonContainer.setLayoutParams(params);
    }
    
    SMPriceVO price = product.getAcquirePrice();
    // set the resource based on the currency type.  Regular is yellow (coins), hard is purple (gold stars)
    try {
      // A null price falls through to the yellow coin style.
      if (price != null && price.getCurrencyKey().equals("hard")) {
        buttonContainer.setBackgroundResource(R.drawable.button_purple_selector);
      } else {
        buttonContainer.setBackgroundResource(R.drawable.button_yellow_selector);
      }
    } catch (OutOfMemoryError e) {
      // force a bitmap cache cleanup and garbage collection run
      SomethingApplication.getBitmapManager().clearMemoryCache();
      System.gc();
      try {
        // try again
        if (price != null && price.getCurrencyKey().equals("hard")) {
          buttonContainer.setBackgroundResource(R.drawable.button_purple_selector);
        } else {
          buttonContainer.setBackgroundResource(R.drawable.button_yellow_selector);
        }
      } catch (OutOfMemoryError e2) {
        // still can't draw, give up
      }
    }
    
    // Order matters: a pending purchase shows progress even if inventory already reports it owned,
    // and ownership wins over lock checks.
    if (purchaseChecker.isPending(product)) {
      showProgress();
    } else if (inventoryModel.isProductOrAllSubproductsPurchased(product)) {
      // if it's a group, and all subitems have been purchased, hide the button entirely
      if (wide) {
        this.setVisibility(GONE);
      } else {
        this.setVisibility(VISIBLE);
        showPurchasedState();
      }
    } else {
      // check to see if it can be acquired
      SMUnacquirableReason status = product.getReasonCannotBeAcquiredByCurrentUser();
      
      if (status != null && status.isLockedFromPurchasing()) {
        // not allowed to purchase this one
        showLockedState();
      } else {
        showPurchaseButton();
        // A missing price counts as 0 and shows the earn label with a green button instead of a
        // number.
        int price_amount = price != null ? price.getAmount() : 0;
        
        if (price_amount == 0) {
          // it's zero price, so make the purchase button
          buttonText.setText(LanguageManager.getInstance().getStringById(R.string.package_shop, R.string.key_shop_currency_earn_button_message));
          
          try {
            buttonContainer.setBackgroundResource(R.drawable.button_shop_green_selector);
          } catch (OutOfMemoryError e) {
            // force a bitmap cache cleanup and garbage collection run
            SomethingApplication.getBitmapManager().clearMemoryCache();
            System.gc();
           
            try {
              // try again
              buttonContainer.setBackgroundResource(R.drawable.button_shop_green_selector);
            } catch (OutOfMemoryError e2) {
              // still can't draw, give up
            }
          }
        } else {
          // Formatted with the app language locale so digits match the rest of the shop text.
          buttonText.setText(String.format(LanguageManager.getInstance().getLocale(), "%d", price_amount));
        }
        
        boolean is_hard_cost = price != null && "hard".equals(price.getCurrencyKey());
        
        int image_res = is_hard_cost ? R.drawable.button_icon_star : R.drawable.button_icon_coin;
        buttonText.setCompoundDrawablesWithIntrinsicBounds(image_res, 0, 0, 0);
        // Star buttons get a darker text shadow than coin buttons.
        int text_color = is_hard_cost ? 0xDF000000 : 0x80000000;
        buttonText.setShadowLayer(1, 0, -1, text_color);
        
        if (product.isSale() && product.originalAcquirePrice != null) {
        }
        previousPriceText.setVisibility(View.GONE);
        
        // reason type 5 leaves the button visible but not purchasable
        boolean can_purchase = status == null || status.type != 5;
        
        if (can_purchase) {
          setPurchaseEnabled(true);
        } else {
          setPurchaseEnabled(false);
          try {
            buttonContainer.setBackgroundResource(R.drawable.button_gray_selector);
          } catch (OutOfMemoryError e) {
            // force a bitmap cache cleanup and garbage collection run
            SomethingApplication.getBitmapManager().clearMemoryCache();
            System.gc();

            try {
              // try again
              buttonContainer.setBackgroundResource(R.drawable.button_gray_selector);
            } catch (OutOfMemoryError e2) {
              // still can't draw, give up
            }
          }
        }
      }
    }
  }

  public void setPurchaseClickListener(View.OnClickListener listener) {
    buttonContainer.setOnClickListener(listener);
  }

  /**
   * The show methods keep exactly one of button, purchased image, lock icon and progress visible.
   */
  public void showPurchaseButton() {
    buttonContainer.setVisibility(View.VISIBLE);
    purchasedImage.setVisibility(View.GONE);
    lockIcon.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
  }

  public void showPurchasedState() {
    buttonContainer.setVisibility(View.GONE);
    purchasedImage.setVisibility(View.VISIBLE);
    lockIcon.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
  }

  public void showLockedState() {
    buttonContainer.setVisibility(View.GONE);
    purchasedImage.setVisibility(View.GONE);
    lockIcon.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }

  public void setPurchaseEnabled(boolean enabled) {
    buttonContainer.setClickable(enabled);
  }

  public void showProgress() {
    buttonContainer.setVisibility(View.GONE);
    purchasedImage.setVisibility(View.GONE);
    lockIcon.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);    
  }
}
