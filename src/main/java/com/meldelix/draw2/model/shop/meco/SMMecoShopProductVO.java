/*
 * Supplies display text for shop products backed by an economy catalog item: when instanceType is
 * 4 and a proxy Item is set, the name and details come from the item, otherwise the inherited
 * values are used. Details for items needing a real purchase list what the purchase grants, while
 * other items show their description.
 */
package com.meldelix.draw2.model.shop.meco;

import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SMMecoShopProductVO extends SMShopProductVO {

    @Override
    public String getName() {
        if (instanceType == 4 && getProxyReference() != null) {
            return ((Item)getProxyReference()).getName();
        }

        return super.getName();
    }

    @Override
    public String getDetails() {
        if (instanceType == 4 && getProxyReference() != null) {
            Item mecoItem = (Item)getProxyReference();
            String details = null;
            if (mecoItem.isRealPurchaseRequired()) {

                Set<String> options = new HashSet<String>(1);
                options.add("plural");
                StringBuilder suffix = new StringBuilder();
                // Builds a comma-separated text with one localized phrase per adjustment; amounts
                // are truncated to int, so an amount of 100.0 is shown as 100.
                Iterator<AccountAdjustmentRecord> accountAdjIterator = mecoItem.getAllAdjustments().iterator();
                while (accountAdjIterator.hasNext()) {
                    AccountAdjustmentRecord adj = accountAdjIterator.next();
                    String currency = adj.getCode();
                    int amount = (int) adj.getAmount();
                    if (suffix.length() > 0) {
                        suffix.append(", ");
                    }
                    Map<String, Object> cAndAString = new HashMap<String, Object>(2);
                    // The currency name in its plural form for the amount goes under
                    // "currency,count" and the digits under "amount", filling the
                    // "CURRENCY_AMOUNT" template of the "Shop" table.
                    String currAndCount = LanguageManager.getInstance().getPluralString("Shop", currency, amount, options);
                    cAndAString.put("currency,count", currAndCount);
                    cAndAString.put("amount", String.format(LanguageManager.getInstance().getLocale(), "%d", amount));
                    String currencyAmountString = LanguageManager.getInstance().getFormattedString("Shop", "CURRENCY_AMOUNT", cAndAString);
                    if (currencyAmountString != null && !currencyAmountString.isEmpty()) suffix.append(currencyAmountString);
                }
                // With no adjustments the details are an empty string, not null.
                details = suffix.toString();
            }
            else {
                details = mecoItem.getDescription();
            }
            return details;
        }

        return super.getDetails();
    }

    @Override
    public boolean isSale() {
        return false;
    }
}
