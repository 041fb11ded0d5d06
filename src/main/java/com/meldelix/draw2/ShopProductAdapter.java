/*
 * Lays out shop products as one flat list: tool rows first, then pencil rows, then, if any
 * swatches exist, one header row followed by rows of six swatch squares. Positions map to sections
 * only by arithmetic on the three list sizes, so getItemViewType, getProduct, getCount and getView
 * must agree on that order. Cells and squares carry listener objects that call back into
 * notifyPurchaseRequested, which forwards to the ShopPurchaseListener when one is set. The setters
 * store the given lists themselves rather than copies.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.ui.shop.ShopSwatchSquareView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopProductAdapter extends BaseAdapter {

	protected Context context;

	protected List<SMShopProductVO> toolProducts;
	protected List<SMShopProductVO> pencilProducts;
	protected List<SMShopProductVO> swatchProducts;
	/**
	 * Recomputed in getCount and read in getView, which calls getCount before using it.
	 */
	protected int rowCount;

	protected PendingProductChecker pendingChecker;

	protected ShopPurchaseListener purchaseListener;

	protected SMInventoryModel inventoryModel;

	/**
	 * Set by the loader from the first tool product; when null the swatch header uses a localized
	 * default ink type name.
	 */
	public String inkType = null;

	public ShopProductAdapter(Context context,
			PendingProductChecker pendingChecker) {
		this.context = context;
		this.pendingChecker = pendingChecker;
		this.inventoryModel = SomethingApplication.getDataManager()
				.getCurrentInventoryModel();

		this.toolProducts = new ArrayList<SMShopProductVO>();
		this.pencilProducts = new ArrayList<SMShopProductVO>();
		this.swatchProducts = new ArrayList<SMShopProductVO>();
	}

	public void setToolProducts(List<SMShopProductVO> products) {
		this.toolProducts = products;
	}

	public void setPencilProducts(List<SMShopProductVO> products) {
		this.pencilProducts = products;
	}

	public void setSwatchProducts(List<SMShopProductVO> products) {
		this.swatchProducts = products;
	}

	@Override
	public int getViewTypeCount() {
		return 4; // tool, pencil, swatch row, swatch header
	}

	@Override
	public int getItemViewType(int position) {
		// Example: 2 tools, 1 pencil and 13 swatches give positions 0 and 1 as tools (0), 2 as
		// pencil (1), 3 as swatch header (3) and 4 to 6 as swatch rows (2).
		if (position < toolProducts.size()) {
			return 0; // tool
		} else {
			int n = position - toolProducts.size();
			return (n < pencilProducts.size()) ? 1 : (n - pencilProducts.size() == 0) ? 3 : 2; // pencilrow swatchheader swatchrow
		}
	}

	@Override
	public int getCount() {
		// Six swatches per row, rounded up: 13 swatches give 3 rows, 12 give 2, 0 give 0, and the
		// header is counted only when at least one swatch exists.
		rowCount = (int) Math
				.ceil(swatchProducts.size() / 6.0);
		return toolProducts.size() + pencilProducts.size() + rowCount
				+ ((swatchProducts.size() > 0) ? 1 : 0); // + header
	}

	@Override
	public Object getItem(int position) {
		return getProduct(position);
	}

	/**
	 * Header and swatch rows return null, since a swatch row holds six products rather than one.
	 */
	public SMShopProductVO getProduct(int position) {
		SMShopProductVO product = null;
		if (position < toolProducts.size()) {
			product = toolProducts.get(position);
		} else {
			int n = position - toolProducts.size();
			if (n < pencilProducts.size()) {
				product = pencilProducts.get(n);
			}
		}
		return product;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		View v = null;
		SMShopProductVO shopProduct;
		int type = getItemViewType(position);
		// Recycled views are reused without a class check because ListView only hands back views
		// of the same view type.
		if (type == 0) {
			if (recycledView == null) {
				v = new ShopToolProductCell(context);
			} else {
				v = recycledView;
			}
			shopProduct = toolProducts.get(position);
			((ShopToolProductCell) v).bindProduct(shopProduct, pendingChecker);
			((ShopToolProductCell) v).setPurchaseClickListener(new ProductCellClickListener(this, shopProduct));
		} else if (type == 1) {
			if (recycledView == null) {
				v = new ShopGroupedSwatchProductCell(context);
			} else {
				v = recycledView;
			}
			shopProduct = pencilProducts.get(position - toolProducts.size());
			((ShopGroupedSwatchProductCell) v).bind(shopProduct, pendingChecker);
			((ShopGroupedSwatchProductCell) v)
					.setPurchaseClickListener(new SwatchCellClickListener(this, shopProduct));
		} else if (type == 3) {
			if (recycledView == null) {
				v = View.inflate(context, R.layout.shop_individual_swatch_header,
						null);
				Map<String, Object> args = new HashMap<String, Object>(1);
				args.put("productType", (inkType != null) ? inkType
						: LanguageManager.getInstance().getStringById(
								R.string.package_shopproducts,
								R.string.key_shopproducts_tool_pencil_inktype));
				((TextView) v.findViewById(R.id.header_title))
						.setText(LanguageManager.getInstance().getFormattedStringById(R.string.package_shop,
								R.string.key_shop_individual_swatches, args));
			} else {
				v = recycledView;
			}
		} else { // swatch row
			if (recycledView == null) {
				v = new ShopSwatchRow(context, 6);
			} else {
				v = recycledView;
			}
			// The swatch rows are the last rowCount rows. Example: with 2 tools, 1 pencil and 13
			// swatches, position 5 is the second swatch row, so it starts at swatch index (5-(7-3))*6 = 6.
			int swatchProductStartIndex = (position - (getCount() - rowCount))
					* 6;
			List<ShopSwatchSquareView> swatchSquares = ((ShopSwatchRow) v)
					.getSwatchSquares();
			for (int i = 0; i < 6; i++) {
				ShopSwatchSquareView square = swatchSquares.get(i);
				if (swatchProductStartIndex + i >= swatchProducts.size()) {
					square.showEmpty();
				} else {
					int index = swatchProductStartIndex + i;
					shopProduct = swatchProducts.get(index);
					square.bindProduct(shopProduct, pendingChecker);
					square.setOnClickListener(new SwatchSquareClickListener(this, shopProduct));
				}
			}
		}
		return v;
	}

	/**
	 * A tap does nothing when no purchase listener has been set.
	 */
	protected void notifyPurchaseRequested(SMShopProductVO product,
			boolean showPrompt) {
		if (purchaseListener != null) {
			purchaseListener.onPurchaseRequested(product, showPrompt);
		}
	}

	public void setPurchaseListener(ShopPurchaseListener listener) {
		purchaseListener = listener;
	}
}
