/*
 * Backs the list of currency packs for one shop category. Position 0 is a special row that invites
 * the user to earn currency, or shows a shutdown notice when the shutdown variant is positive.
 * Positions from 1 on show the product at index position - 1. setProducts sets stars or coins mode
 * from the first product and builds the currency word used in row 0's strings. Purchase clicks go
 * to the purchase listener, and the earn button reports through the currency listener.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.ui.SMButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopCurrencyAdapter extends BaseAdapter {

    protected final Context context;
    protected List<SMShopProductVO> products;
    protected final SMInventoryModel inventory = SomethingApplication.getDataManager().getCurrentInventoryModel();
    StringCallback currencyListener;
    protected ShopPurchaseListener purchaseListener;
    /**
     * True when the first product's category is 51. It picks the star or coin icon, the currency
     * word and the "hard"/"soft" result. An empty product list leaves it unchanged.
     */
    boolean starsMode;

    /**
     * Substitution values for row 0's formatted strings; it holds only "currency", which
     * setProducts rebuilds on each call.
     */
    private final Map<String, Object> localizedStrings = new HashMap<String, Object>();

    public ShopCurrencyAdapter(Context context) {
        this.context = context;
        this.products = new ArrayList<SMShopProductVO>();
    }

    /**
     * An empty product list still gives a count of 1, for the earn or shutdown row.
     */
    @Override
    public int getCount() {
        // return one more than the number of products we have
        return products.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return getProduct(i);
    }

    public SMShopProductVO getProduct(int position) {
        // the zeroth position is the earn-currency row
        if (position == 0) {
            return null;
        }
        // Skip past row 0; for example, position 3 reads products.get(2).
        position--;
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SMShopProductVO product = getProduct(position);
        CurrencyCellHolder holder;
        // A recycled view is reused only if its tag is a CurrencyCellHolder. The shutdown cell
        // inflated below has no holder tag, so it is always replaced rather than reused.
        if (view == null || !(view.getTag() instanceof CurrencyCellHolder)) {
            view = View.inflate(context, R.layout.shop_currency_cell, null);
            holder = new CurrencyCellHolder();
            holder.icon = (ImageView)view.findViewById(R.id.currency_icon);
            holder.packName = (TextView)view.findViewById(R.id.currency_pack_name);
            holder.packAmount = (TextView)view.findViewById(R.id.currency_pack_amount);
            holder.button = (SMButton)view.findViewById(R.id.shop_cell_button);
            holder.oldPrice = (TextView)view.findViewById(R.id.shop_cell_sale_old_price);
            view.setTag(holder);
        } else {
            holder = (CurrencyCellHolder)view.getTag();
        }

        final ImageView icon = holder.icon;
        final TextView packName = holder.packName;
        final TextView packAmount = holder.packAmount;
        final SMButton button = holder.button;
        final TextView oldPrice = holder.oldPrice;

        // set a star or coin based on the mode
        icon.setImageResource(starsMode ? R.drawable.shop_popup_icon_largestar : R.drawable.shop_popup_icon_largecoin);
        // 120dp converted to pixels for the screen density, for example 240px at density 2.
        button.setMinimumWidth(UiUtils.dpToPx(button.getContext(), 120));

        // Read on every bind, so rows bound after the variant changes follow the new shutdown
        // state.
        int shutdownLevel = ExperimentVariantManager.getInstance().getVariant("ds2_shutdown_show_msg");
        if (product != null) {
            String assetName = product.getAssetSmall();
            icon.setTag(assetName);
            Drawable image = SomethingApplication.getBitmapManager().getDrawableWithFallback(assetName, new ImageViewTarget(icon), null);
            icon.setImageDrawable(image);
            packName.setText(product.getDisplayName());
            packAmount.setText(product.getDetails());
            packAmount.setVisibility(View.VISIBLE);

            // get the price from the product
            String iapString = product.iapLocalizedPriceString;
            button.setText(iapString);

            if (shutdownLevel <= 0) {
                button.setOnClickListener(new ProductPurchaseClickListener(this, product));
            } else {
            	button.setAlpha(0.5f);
                button.setEnabled(false);
            }

            // set the original price flag if there is one
            if (product.iapOriginalPrice > 0 && product.iapOriginalPrice > product.iapPrice) {
                // Always formatted with a dollar sign and two decimals in the default locale,
                // whatever localized price string the button shows.
                String origPrice = String.format("$%.2f", product.iapOriginalPrice);
                oldPrice.setText(origPrice);
                oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                oldPrice.setVisibility(View.VISIBLE);
            } else {
                oldPrice.setVisibility(View.GONE);
            }
        } else {
            if (shutdownLevel > 0) {
                // The shutdown row replaces the cell with a newly inflated view, so the holder
                // fetched above goes unused for it.
                view = View.inflate(context, R.layout.shop_shutdown_cell, null);
                TextView titleView = (TextView)view.findViewById(R.id.view_title);
                TextView detailsView = (TextView)view.findViewById(R.id.view_details);
                titleView.setTextColor(0xFFFF0000);
                titleView.setText(LanguageManager.getInstance().getLocalizedString("UpdateAlerts", "AWF_SHUTDOWN_TITLE"));
                detailsView.setText(LanguageManager.getInstance().getLocalizedString("UpdateAlerts", "AWF_SHUTDOWN_NO_IAP"));
            } else {
                // Both strings are formatted with localizedStrings, so they carry the star or coin
                // word that setProducts chose.
                packName.setText(LanguageManager.getInstance().getFormattedString("Shop", "CURRENCY_EARN_HEADER_MESSAGE", localizedStrings));
                packAmount.setVisibility(View.GONE);
                oldPrice.setVisibility(View.GONE);
                button.setText(LanguageManager.getInstance().getFormattedString("Shop", "CURRENCY_EARN_BUTTON_MESSAGE", localizedStrings));

                // Without a currency listener, this bind gives the earn button no click listener.
                if (currencyListener != null) {
                    // wire the button
                    button.setOnClickListener(new CurrencyChoiceClickListener(this));
                }

            }
        }

        return view;
    }

    public void setProducts(List<SMShopProductVO> products) {
        // A null argument becomes an empty list, so getCount and getProduct get a non-null list.
        this.products = products != null ? products : new ArrayList<SMShopProductVO>();
        // The mode comes from the first product alone.
        if (this.products != null && this.products.size() > 0) {
            starsMode = this.products.get(0).categoryId == 51;
        }
        this.localizedStrings.clear();

        Set<String> flags = new HashSet<String>(1);
        flags.add("plural");
        String currency = LanguageManager.getInstance().getPluralString("Game", starsMode ? "STAR" : "COIN", null, flags);
        localizedStrings.put("currency", currency);
    }

    protected void purchaseProduct(SMShopProductVO product) {
        if (purchaseListener != null) {
            // Does nothing when no purchase listener is set; ShopCategoryLoadTask sets the
            // fragment as this listener.
            purchaseListener.onPurchaseRequested(product, false);
        }
    }

    public void setPurchaseListener(ShopPurchaseListener listener) {
        this.purchaseListener = listener;
    }

    public void setCurrencyListener(StringCallback callback) {
        this.currencyListener = callback;
    }
}
