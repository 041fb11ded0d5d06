/*
 * Lists shop products in two blocks: first the main products, then, when swatch products exist, a
 * header row followed by the swatch products. The view type picks the cell. Type 0 is the tool
 * cell for main products with typeId 5, and type 1 is the grouped swatch cell for the other main
 * products. Type 3 is the header and type 2 a swatch product, and the superclass draws both.
 * setProducts must be called before counting or binding, since both read products directly.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.draw2.model.shop.SMShopProductVO;

import java.util.List;

public class ShopProductListAdapter extends ShopProductAdapter {

	protected List<SMShopProductVO> products;

    @Override
    public Object getItem(int i) {
    	return getProduct(i);
    }

    public ShopProductListAdapter(Context context, PendingProductChecker checker) {
        super(context, checker);
    }

    @Override
    public int getCount() {
        super.getCount();
        // Adds 1 for the swatch header only when swatch products exist; for example, 3 products
        // and 2 swatches give rowCount + 4.
        return rowCount + products.size() + ((swatchProducts.size() > 0) ? 1 : 0); // + header
    }

    @Override
    public SMShopProductVO getProduct(int position) {
        SMShopProductVO product;
        if (position < products.size()) {
            product = products.get(position);
        } else {
            // Positions past the main products index into the swatch block; with 3 products,
            // position 3 is the header (null) and position 5 reads swatchProducts.get(1).
            position -= products.size();
            if (position == 0) {
                product = null;
            } else {
                position--;
                product = swatchProducts.get(position);
            }
        }
        return product;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        if (position < products.size()) {
            SMShopProductVO product = products.get(position);
            // typeId 5 selects the tool cell; any other main product uses the grouped swatch cell.
            if (product.typeId == 5) {
                type = 0;
            } else {
                type = 1;
            }
        } else {
            position -= products.size();
            if (position == 0) {
                type = 3;
            } else {
                type = 2;
            }
        }

        return type;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final int type = getItemViewType(position);
        View newView;

        if (type == 0) {
            ShopToolProductCell cell;
            // A non-null recycled view is cast to the cell class without a check, so the list must
            // pass back only a view of the same type.
            if (view == null) {
                cell = new ShopToolProductCell(context);
                newView = cell;
            } else {
                newView = view;
            }
            SMShopProductVO product = getProduct(position);
            cell = (ShopToolProductCell)newView;
            cell.bindProduct(product, pendingChecker);
            // A new listener is set on every bind, so a recycled cell buys the product that row
            // now shows.
            cell.setPurchaseClickListener(new ProductCellPurchaseListener(this, product));

        } else if (type == 1) {
            ShopGroupedSwatchProductCell cell;
            if (view == null) {
                cell = new ShopGroupedSwatchProductCell(context);
                newView = cell;
            } else {
                newView = view;
            }
            SMShopProductVO product = getProduct(position);
            cell = (ShopGroupedSwatchProductCell)newView;
            cell.bind(product, pendingChecker);
            cell.setPurchaseClickListener(new ProductRowPurchaseListener(this, product));
        } else {
            newView = super.getView(position, view, parent);
        }

        return newView;
    }

    public void setProducts(List<SMShopProductVO> products) {
    	this.products = products;
    }
}
