/*
 * Shop list cell for one grouped product, showing its title, the grants from its acquireGrant, and
 * a purchase button. The constructor reads the screen density and inflates the layout from
 * getLayoutResourceId into this frame, so a subclass can supply another layout that has the same
 * view ids. bind fills the three views for a product, and the purchase click listener is forwarded
 * to the ShopButton.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMShopModel;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.ui.shop.ShopButton;
import com.meldelix.draw2.ui.shop.ShopProductGrantsLayout;

public class ShopGroupedSwatchProductCell extends FrameLayout {
    protected View lockedImage;
    protected final float density;
    /**
     * Field initialisers fetch the shop model and the current inventory model once, when the cell
     * is constructed.
     */
    protected final SMShopModel shopModel = SomethingApplication.getDataManager().getShopModel();
    protected final SMInventoryModel inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();
    protected TextView titleView;
    protected ShopProductGrantsLayout grantsLayout;
    protected ShopButton purchaseButton;

    public ShopGroupedSwatchProductCell(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        initViews();
    }

    protected int getLayoutResourceId() {
        return R.layout.shop_grouped_swatch_product_cell;
    }

    protected void initViews() {
        // Inflating with this cell as root makes the layout's views its children, so the
        // findViewById calls below find them.
        inflate(getContext(), getLayoutResourceId(), this);
        UiUtils.setBackgroundCompat(this, getResources().getDrawable(R.drawable.cell_shop_bg));
        lockedImage = findViewById(R.id.group_swatch_locked_image);
        titleView = ((TextView) findViewById(R.id.group_swatch_title));
        grantsLayout = ((ShopProductGrantsLayout) findViewById(R.id.group_swatch_images_container));
        purchaseButton = ((ShopButton) findViewById(R.id.shop_button));
    }

    public void setPurchaseClickListener(View.OnClickListener purchaseClickListener) {
        purchaseButton.setPurchaseClickListener(purchaseClickListener);
    }

    public void bind(SMShopProductVO product, PendingProductChecker checker) {
        titleView.setText(product.getDisplayName());
        // The checker goes to the button together with the product.
        purchaseButton.bindProduct(product, checker);
        grantsLayout.setupProductGrants(product.acquireGrant);
    }
}
