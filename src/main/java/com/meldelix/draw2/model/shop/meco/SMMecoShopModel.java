/*
 * Turns the economy SDK catalog into shop products and merges them into the inherited product list
 * and key lookup. checkParseData reads the catalog once per cache lifetime, but only after
 * EconomyController reports it has started; flushCaches clears the flag so the next call reads it
 * again. getProductFromMecoItem turns each qualifying item into an SMMecoShopProductVO, which then
 * gets its category and type from the inherited uid lookups, all under the mProducts lock.
 */
package com.meldelix.draw2.model.shop.meco;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.GrantInitialInventoryEvent;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.model.shop.SMShopModel;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Price;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class SMMecoShopModel extends SMShopModel {
    private static final String LOG_TAG = SMMecoShopModel.class.getSimpleName();

    /**
     * Stays false while the controller hasn't started, so each later checkParseData call retries
     * the catalog read.
     */
    private boolean mIsMecoParsed = false;

    public SMMecoShopModel() {
        super();
        SomethingApplication.getEventBus().register(this);
    }

    @Override
    public Class<?> getProductClass() {
        return SMMecoShopProductVO.class;
    }

    @Subscribe
    public void onMecoStartup(GrantInitialInventoryEvent event) {
    }

    @Override
    public void checkParseData() {
        if (!mIsMecoParsed) {
            parseMecoData();
        }

        // The inherited parse runs on every call, whether or not the catalog was read here.
        super.checkParseData();
    }

    /**
     * Synchronized on this like flushCaches, so resetting the flag can't interleave with a parse.
     */
    private synchronized void parseMecoData() {
        EconomyManager manager = EconomyManager.getSharedManager();

        if (EconomyController.getInstance().isStarted()) {
            mIsMecoParsed = true;
            List<Item> mecoProducts = manager.getCatalog().getItems();

            synchronized(mProducts) {
                for (Item item : mecoProducts) {
                    // Must require real purchase and there are no GoodAdjustments
                    if (item.isRealPurchaseRequired() && item.getGoodAdjustments().size() == 0) {
                        SMMecoShopProductVO product = getProductFromMecoItem(item);
                        product.category = getCategoryByUid(product.categoryId);
                        product.type = getTypeByUid(product.typeId);
                        mProducts.add(product);
                        mKeyToProductLookup.put(product.key, product);
                    }
                }
            }
        }
    }

    /**
     * instanceType 4 marks the product as backed by the item kept as proxy reference, which the
     * product class reads for name and details; uid is -1 and the key is the item code. A missing
     * categoryId or typeId in xData gives 0.
     */
    public SMMecoShopProductVO getProductFromMecoItem(Item item) {
        SMMecoShopProductVO mecoProduct = new SMMecoShopProductVO();
        mecoProduct.setProxyReference(item);
        mecoProduct.instanceType = 4;
        mecoProduct.uid = -1;
        mecoProduct.key = item.getCode();
        mecoProduct.categoryId = item.getXData().optInt("categoryId", 0);
        mecoProduct.typeId = item.getXData().optInt("typeId", 0);

        // The whole xData object is kept under "mecoMeta" and each top-level key is also copied
        // flat into meta; a value that can't be read is printed and skipped.
        mecoProduct.meta.put("mecoMeta", item.getXData());

        Iterator<String> it = item.getXData().keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                mecoProduct.meta.put(key, item.getXData().get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Price itemPrice = item.getLocalizedPrice();
        if (itemPrice != null) {
            mecoProduct.iapPrice = itemPrice.getPriceAsDouble();
            mecoProduct.iapCurrencyCode = itemPrice.getCurrencyCode();
        }

        // When both prices exist, the currency code comes from the original price because this
        // block runs second.
        Price originalPrice = item.getOriginalLocalizedPrice();
        if (originalPrice != null) {
            mecoProduct.iapOriginalPrice = originalPrice.getPriceAsDouble();
            mecoProduct.iapCurrencyCode = originalPrice.getCurrencyCode();
        }

        // The controller's SKU price string is preferred; if it is null or empty, the numeric
        // price is formatted in the app locale, so in an English locale 4.99 gives "4.99 USD".
        mecoProduct.iapLocalizedPriceString = EconomyController.getInstance().getSkuPrice(item.getSku());
        Log.d(LOG_TAG, "sku: " + item.getSku() + ", price: " + EconomyController.getInstance().getSkuPrice(item.getSku()));

        if (mecoProduct.iapLocalizedPriceString == null || mecoProduct.iapLocalizedPriceString.isEmpty()) {
            mecoProduct.iapLocalizedPriceString = String.format(LanguageManager.getInstance().getLocale(), "%.2f USD", mecoProduct.iapPrice);
        }

        return mecoProduct;
    }

    @Override
    public void reparseIAP() {
        if (EconomyController.getInstance().isStarted()) {
            EconomyManager manager = EconomyManager.getSharedManager();
            List<Item> mecoProducts = manager.getCatalog().getItems();

            synchronized(mProducts) {
                for (Item item : mecoProducts) {
                    // Must require real purchase and there are no GoodAdjustments
                    if (item.isRealPurchaseRequired() && item.getGoodAdjustments().size() == 0) {
                        SMMecoShopProductVO mecoProduct = getProductFromMecoItem(item);
                        SMShopProductVO product = mKeyToProductLookup.get(mecoProduct.key);
                        mProducts.remove(product);
                        mecoProduct.category = getCategoryByUid(mecoProduct.categoryId);
                        mecoProduct.type = getTypeByUid(mecoProduct.typeId);
                        mProducts.add(mecoProduct);
                        mKeyToProductLookup.put(mecoProduct.key, mecoProduct);
                    }
                }
            }
        }
    }

    @Override
    synchronized public void flushCaches() {
        mIsMecoParsed = false;
        super.flushCaches();
    }
}
