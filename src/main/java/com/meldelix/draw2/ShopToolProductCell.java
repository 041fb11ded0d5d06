/*
 * Shows one tool product in the shop: title, details, a feature image from the bitmap manager, a
 * purchase button, and optionally the currency pack that comes with the tool. bindProduct fills
 * the views each time the cell is bound or reused. findPackProduct picks the pack as the first
 * currency in the tool's acquire grant whose product has type 7. getLayoutResourceId is read by
 * initViews during construction, so a subclass can supply a different layout with the same view
 * ids.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMGrantVO;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMShopModel;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.ui.shop.ShopButton;
import com.meldelix.draw2.ui.shop.ShopProductGrantsLayout;

public class ShopToolProductCell extends FrameLayout {

	protected View packContainer;
	protected TextView titleView;
	protected TextView packTitleView;
	protected TextView descriptionView;
	protected ImageView imageView;
	protected ShopButton purchaseButton;
	protected ShopProductGrantsLayout packGrantsLayout;
	protected final SMInventoryModel inventoryModel = SomethingApplication
			.getDataManager().getCurrentInventoryModel();
	protected final SMShopModel shopModel = SomethingApplication
			.getDataManager().getShopModel();

	/**
	 * The pack container's visibility is decided on the first bind only; a cell reused for another
	 * tool keeps that first decision.
	 */
	protected boolean packVisibilityApplied = false;

	public ShopToolProductCell(Context context) {
		super(context);
		initViews();
	}

	protected int getLayoutResourceId() {
		return R.layout.shop_tool_product_cell;
	}

	protected void initViews() {
		inflate(getContext(), getLayoutResourceId(), this);

		setBackgroundResource(R.drawable.cell_shop_bg);

		titleView = (TextView) findViewById(R.id.tool_title);
		descriptionView = (TextView) findViewById(R.id.tool_description);
		imageView = (ImageView) findViewById(R.id.tool_image);
		purchaseButton = (ShopButton) findViewById(R.id.shop_button);
		packContainer = findViewById(R.id.tool_included_pack_container);
		packTitleView = (TextView) findViewById(R.id.tool_included_pack);
		packGrantsLayout = (ShopProductGrantsLayout) findViewById(R.id.tool_included_pack_contents);
	}

	public void bindProduct(SMShopProductVO shopProduct,
			PendingProductChecker pendingChecker) {
		titleView.setText(shopProduct.getDisplayName());
		descriptionView.setText(shopProduct.getDetails());

		final String filename = shopProduct.getAssetFeature();
		imageView.setTag(filename);
		// The drawable comes back through getDrawableWithFallback, with an ImageViewTarget
		// wrapping this image view.
		imageView.setImageDrawable(SomethingApplication.getBitmapManager().getDrawableWithFallback(filename,
				new ImageViewTarget(imageView), null));

		purchaseButton.bindProduct(shopProduct, pendingChecker);

		final SMShopProductVO packProduct = findPackProduct(shopProduct);
		if (!packVisibilityApplied) {
			// The pack section is hidden when the tool grants no type-7 currency or that pack is
			// already fully purchased.
			if (packProduct == null
					|| inventoryModel.isProductOrAllSubproductsPurchased(packProduct)) {
				packContainer.setVisibility(GONE);
			}
			packVisibilityApplied = true;
		}
		// Pack title and grants are filled only while the container is visible.
		if (packContainer.getVisibility() == VISIBLE) {
			packTitleView.setText(packProduct.getDisplayName());
			packGrantsLayout.setupProductGrants(packProduct.acquireGrant);
		}
	}

	public void setPurchaseClickListener(OnClickListener listener) {
		purchaseButton.setPurchaseClickListener(listener);
	}

	protected SMShopProductVO findPackProduct(SMShopProductVO toolProduct) {
		final SMGrantVO grant = toolProduct.acquireGrant;
		if (grant != null) {
			// Currency keys are checked in the grant's order and the first one whose product has
			// type 7 wins; no grant or no such currency gives null.
			for (String cKey : grant.getAllCurrencyKeys()) {
				SMShopProductVO currencyProduct = shopModel
						.getProductByKey(cKey);
				if (currencyProduct != null
						&& currencyProduct.typeId == 7) {
					return currencyProduct;
				}
			}
		}
		return null;
	}
}
