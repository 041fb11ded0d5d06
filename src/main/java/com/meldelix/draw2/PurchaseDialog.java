/*
 * Shows a translucent dialog without a title bar that describes one shop product and lets the user
 * buy it or back out. The constructor stores the product and listener and calls initViews.
 * initViews looks up every child view, fills text and buttons through refreshState, loads images
 * through bindImages, and only then attaches the click listeners. A product the current user
 * cannot acquire is shown as locked, with its reason text and progress. When the reason names a
 * parent product, the images come from that parent, and a locked type 3 reason also takes its
 * purchase cost from it. Cancel, purchase and dialog cancellation all report to the one listener
 * field, which may be null.
 */
package com.meldelix.draw2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMPriceVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.SMButton;

public class PurchaseDialog extends Dialog {
    protected final Context context;
    protected final SMShopProductVO product;
    protected final ShopProductListener listener;
    protected TextView titleView;
    protected ImageView swatchImage;
    protected ImageView overlayView;
    protected View lockedView;
    protected TextView subtitleView;
    protected TextView descriptionView;
    protected TextView quantityView;
    protected TextView purchaseTextView;
    protected TextView costView;
    protected SMButton cancelButton;
    protected View purchaseButton;

    public PurchaseDialog(Context context, SMShopProductVO shopProductVO, ShopProductListener shopProductListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.product = shopProductVO;
        this.listener = shopProductListener;
        // product and listener must be assigned before this call, because refreshState and
        // bindImages read them.
        initViews();
    }

    protected void initViews() {
        // Covers cancellation such as a back press. The cancel button calls the listener itself
        // and then uses dismiss, which does not fire this listener, so the callback is not sent
        // twice.
        setOnCancelListener(new PurchaseDialogCancelListener(this));
        setContentView(R.layout.shop_purchase_dialog);
        titleView = (TextView) findViewById(R.id.swatch_title);
        swatchImage = ((ImageView) findViewById(R.id.swatch_image));
        overlayView = ((ImageView) findViewById(R.id.swatch_image_overlay));
        lockedView = findViewById(R.id.swatch_locked);
        subtitleView = ((TextView) findViewById(R.id.swatch_subtitle));
        descriptionView = ((TextView) findViewById(R.id.swatch_description));
        quantityView = ((TextView) findViewById(R.id.swatch_quantity_numbers));
        purchaseTextView = ((TextView) findViewById(R.id.purchase_text));
        costView = ((TextView) findViewById(R.id.purchase_cost));
        cancelButton = ((SMButton) findViewById(R.id.cancel_button));
        purchaseButton = findViewById(R.id.purchase_button);
        // All views must be looked up first, because refreshState and bindImages write to them.
        refreshState();
        bindImages();
        cancelButton.setOnClickListener(new CancelButtonListener(this));
        purchaseButton.setOnClickListener(new PurchaseButtonListener(this));
    }

    protected void refreshState() {
        titleView.setText(product.getDisplayName());
        SMUnacquirableReason reason;
        // The count comes from the inventory model of the user id held by
        // AppCredentials.SHARED_INSTANCE. Any positive count means the user already owns the item.
        int quantityOfItem = SomethingApplication.getDataManager().getInventoryModel(AppCredentials.SHARED_INSTANCE.getUserId()).getQuantityOfItemForProduct(product);
        boolean userHasItem =  quantityOfItem > 0;
        reason = product.getReasonCannotBeAcquiredByCurrentUser();
        // Locked only when a reason exists, its type is not 1, and the user owns none of the item.
        // For example, a type 2 reason with quantity 0 locks, but the same reason with quantity 3
        // does not.
        boolean isLocked = reason != null
                && reason.type != 1
                && !userHasItem;

        lockedView.setVisibility((isLocked) ? View.VISIBLE : View.GONE);
        subtitleView.setVisibility((isLocked) ? View.VISIBLE : View.GONE);
        subtitleView.setText(LanguageManager.getInstance().getStringById(R.string.package_shop,
                R.string.key_shop_shop_product_locked));
        descriptionView.setVisibility((isLocked) ? View.VISIBLE : View.GONE);
        if (isLocked) {
            // reason is non-null here because isLocked requires it.
            descriptionView.setText(reason.getText());
        }
        // The text is set whenever the product is locked but shown only when the reason uses a
        // reference value. For example, currentValue 3 and referenceValue 10 give "3/10".
        quantityView.setVisibility((isLocked && reason.isUsingReferenceValue()) ? View.VISIBLE : View.GONE);
        if (isLocked) {
            quantityView.setText(String.format(LanguageManager.getInstance().getLocale(),
                    "%d/%d",
                    reason.currentValue,
                    reason.referenceValue));
        }
        if (isLocked) {
            SMShopProductVO parent = reason.getParentProduct();
            // A locked type 3 reason with a parent offers the parent, labelled with the parent's
            // name. Every other locked case hides the purchase button.
            if (reason.type == 3 && parent != null) {
                bindPurchaseCost(parent.getDisplayName(), parent);
            } else {
                purchaseButton.setVisibility(View.GONE);
            }
        } else {
            // Unlocked: an owned item hides the purchase button; otherwise this product is offered
            // under the localized purchase label.
            if (userHasItem) {
                purchaseButton.setVisibility(View.GONE);
            } else {
                bindPurchaseCost(LanguageManager.getInstance().getStringById(
                        R.string.package_shop,
                        R.string.key_shop_purchase_color), product);
            }
        }
        cancelButton.setText(LanguageManager.getInstance().getLocalizedString(
                "App",
                !isLocked ? "CANCEL" : "OK"));
    }

    /**
     * Images come from the reason's parent product whenever one exists, whether or not the product
     * is locked. Each view's tag is set to its asset path, and an ImageViewTarget for that view is
     * passed with the path to getDrawableWithFallback. The swatch is tinted with the hex color of
     * the chosen product.
     */
    protected void bindImages() {
        final String imagePath;
        final SMShopProductVO p = product;
        SMUnacquirableReason r = p.getReasonCannotBeAcquiredByCurrentUser();
        if (r != null) {
            SMShopProductVO parentProduct = r.getParentProduct();
            if (parentProduct != null) {
                imagePath = parentProduct.getAssetLarge();
                swatchImage.setTag(imagePath);
                swatchImage.setImageDrawable(SomethingApplication
                        .getBitmapManager()
                        .getDrawableWithFallback(imagePath, new ImageViewTarget(swatchImage), null));
                swatchImage.setColorFilter(parentProduct.getHexColor());
                String overlayPath = parentProduct.getAssetLargeOverlay();
                overlayView.setTag(overlayPath);
                overlayView.setImageDrawable(SomethingApplication
                        .getBitmapManager()
                        .getDrawableWithFallback(overlayPath, new ImageViewTarget(overlayView), null));
                // Returning here keeps the product's own assets below from overwriting the
                // parent's.
                return;
            }
        }

        imagePath = p.getAssetLarge();
        swatchImage.setTag(imagePath);
        swatchImage.setImageDrawable(SomethingApplication.getBitmapManager().getDrawableWithFallback(imagePath,
                new ImageViewTarget(swatchImage), null));
        swatchImage.setColorFilter(p.getHexColor());
        String overlayPath = p.getAssetLargeOverlay();
        overlayView.setTag(overlayPath);
        overlayView.setImageDrawable(SomethingApplication
                .getBitmapManager()
                .getDrawableWithFallback(overlayPath, new ImageViewTarget(overlayView), null));
    }

    /**
     * The product parameter shadows the field and may be a parent product. A missing price counts
     * as 0. Zero shows the localized earn message with no icon. Otherwise the amount is shown with
     * a star icon for currency key "hard" and a coin icon for any other key; for example, a price
     * of 250 in another key shows "250" with the coin.
     */
    protected void bindPurchaseCost(String purchaseText, SMShopProductVO product) {
        purchaseTextView.setText(purchaseText);
        SMPriceVO acquirePrice = product.getAcquirePrice();
        int cost = (acquirePrice != null) ? acquirePrice.getAmount() : 0;
        int resId = 0;
        if (cost == 0) {
            costView.setText(LanguageManager.getInstance().getStringById(
                    R.string.package_shop,
                    R.string.key_shop_currency_earn_button_message));
        } else {
            costView.setText(String.format(LanguageManager.getInstance().getLocale(),
                    "%d",
                    product.getAcquirePrice().getAmount()));
            resId = ("hard".equals(product.getAcquirePrice().getCurrencyKey())) ? R.drawable.button_icon_star :
                    R.drawable.button_icon_coin;
        }
        // A resId of 0 clears the left drawable, so an icon from an earlier call does not remain.
        costView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * The wrapper reports a selected product that has a parent as that parent. The dialog is shown
     * before it is returned.
     */
    public static PurchaseDialog showPurchaseDialog(Context context,
            SMShopProductVO product,
            ShopProductListener listener) {
        final PurchaseDialog dialog = new PurchaseDialog(context, product, new ShopProductListenerWrapper(listener));
        dialog.show();
        return dialog;
    }
}
