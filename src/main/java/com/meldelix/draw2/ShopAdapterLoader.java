/*
 * Builds the shop adapter for one category on a background step and installs it on the fragment's
 * list view afterwards. buildAdapter queries the shop model with a filter by product type and
 * category, sorts each group and hands the lists to the adapter. applyAdapter then stores the
 * adapter on the fragment, adds a footer when the featured list came back empty, sets the row
 * click listener and logs analytics paths. showMissingContent is written in the background step
 * and read in onPostExecute, carrying the empty-state decision between the two.
 */
package com.meldelix.draw2;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMShopFilter;
import com.meldelix.draw2.model.shop.SMShopProductVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class ShopAdapterLoader extends ZAsyncTask {
	final ShopProductCategoryFragment owner;
	final LayoutInflater inflater;
	private boolean showMissingContent;

	ShopAdapterLoader(ShopProductCategoryFragment shopCategoryFragment2,
			LayoutInflater infl) {
		this.owner = shopCategoryFragment2;
		this.inflater = infl;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return buildAdapter((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		applyAdapter((BaseAdapter)result);
	}

	protected BaseAdapter buildAdapter(Void... v) {
		List<SMShopProductVO> products = new ArrayList<SMShopProductVO>();
		List tools = new ArrayList(), pencils = new ArrayList(), swatches = new ArrayList();
		BaseAdapter adapter;
		SMShopFilter filter = new SMShopFilter();
		// featured category
		if (owner.category.uid == 5) {
			filter.featured = 1;
			filter.hidden = 0;
			filter.types = new ArrayList<Integer>();
			filter.types.add(Integer.valueOf(5));
			filter.types.add(Integer.valueOf(7));
			products = owner.shopModel.getProductsForFilter(filter);
			List featuredProducts = new ArrayList(products); // sort this in-place
			filter.types.clear();
			filter.types.add(Integer.valueOf(6));
			products = owner.shopModel.getProductsForFilter(filter);
			swatches = new ArrayList(products); // sort this in-place
			// The shared code after this branch casts to ShopProductAdapter, so this adapter also
			// receives the empty tool and pencil lists and the type-6 swatches.
			adapter = new ShopProductListAdapter(inflater.getContext(),
					owner);
			Collections.sort((List<SMShopProductVO>) featuredProducts);
			((ShopProductListAdapter) adapter)
					.setProducts((List<SMShopProductVO>) featuredProducts);
			// This marks a footer to be added to the list view on the main thread, and only
			// when the featured list is empty.
			if (adapter.getCount() == 0) {
				// show "missing content" footer
				showMissingContent = true;
			}
		} else {
			// Category branch: non-hidden products of this category are fetched in three queries,
			// type 5 as tools, type 7 as pencils and type 6 as swatches.
			adapter = new ShopProductAdapter(inflater.getContext(), owner);

			filter.hidden = 0;
			filter.categories = new ArrayList<Integer>();
			filter.categories.add(owner.category.uid);

			filter.types = new ArrayList<Integer>();
			filter.types.add(Integer.valueOf(5));
			products = owner.shopModel.getProductsForFilter(filter);
			// inkType comes from the first type-5 product before sorting and feeds the swatch
			// header text.
			if (products.size() > 0) {
				((ShopProductAdapter) adapter).inkType = products
						.get(0).getInkType();
			}
			tools = new ArrayList(products); // sort this in-place

			filter.types.clear();
			filter.types.add(Integer.valueOf(7));
			// Unlike tools, pencils and swatches are sorted as returned by the shop model, without
			// a copy.
			pencils = owner.shopModel.getProductsForFilter(filter);

			filter.types.clear();
			filter.types.add(Integer.valueOf(6));
			swatches = owner.shopModel.getProductsForFilter(filter);
		}
		// Order comes from SMShopProductVO's own compareTo, which Collections.sort needs.
		Collections.sort((List<SMShopProductVO>)tools);
		Collections.sort((List<SMShopProductVO>)pencils);
		Collections.sort((List<SMShopProductVO>)swatches);
	
		((ShopProductAdapter)adapter).setToolProducts((List<SMShopProductVO>)tools);
		((ShopProductAdapter)adapter).setPencilProducts((List<SMShopProductVO>)pencils);
		((ShopProductAdapter)adapter).setSwatchProducts((List<SMShopProductVO>)swatches);
		((ShopProductAdapter)adapter).setPurchaseListener(owner);
		return adapter;
	}

	protected void applyAdapter(BaseAdapter adapter) {
		owner.adapter = adapter;
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		if (showMissingContent) {
			owner.listView.addFooterView(inflater.inflate(
					R.layout.missing_content, null));
		}
		owner.listView.setAdapter(owner.adapter);
		
		// The listener reads owner.adapter at tap time, so it always sees the adapter installed
		// just above.
		owner.listView.setOnItemClickListener(new ShopItemClickListener(this));
		
		// For a category whose key is k this logs flows/shop/k.
		AnalyticsTracker.getInstance().logPerfPath(
				String.format(Locale.ENGLISH, "%s/%s",
						"flows/shop", owner.category.key));

		AnalyticsTracker.getInstance().logPerfPath("loading_shop");
	}
}
