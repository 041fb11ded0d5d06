/*
 * Reuses the PurchaseDialog layout to tell the user they lack the currency that a product costs.
 * refreshState hides the product details and fills the title, subtitle and button from localized
 * strings that use the currency's plural name. It also records whether the price is in the "hard"
 * currency. bindImages then shows a star icon for that case and a coin icon otherwise, so it
 * relies on refreshState having run first.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMShopProductVO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CurrencyOutDialog extends PurchaseDialog {

	private boolean hardCurrency;

	public CurrencyOutDialog(Context context, SMShopProductVO product, ShopProductListener productListener) {
		super(context, product, productListener);
	}

	@Override protected void refreshState() {
		// Any key other than "hard" is handled as coin currency.
		this.hardCurrency = ("hard".equals(product.getAcquirePrice().getCurrencyKey()));

		Set<String> pluralFlags = new HashSet<String>(1);
		pluralFlags.add("plural");
		String currencyName = LanguageManager.getInstance().getPluralString("Game",
				(hardCurrency ? "STAR" : "COIN"), null, pluralFlags);

		Map<String, Object> parameters = new HashMap<String, Object>(1);
		parameters.put("currency", currencyName);

		lockedView.setVisibility(View.GONE);
		descriptionView.setVisibility(View.GONE);
		quantityView.setVisibility(View.GONE);
		costView.setVisibility(View.GONE);

		subtitleView.setVisibility(View.VISIBLE);

		titleView.setText(LanguageManager.getInstance().
				getFormattedString("Shop", "CURRENCY_OUT_HEADER_MESSAGE", parameters));
		subtitleView.setText(LanguageManager.getInstance().
				getFormattedString("Shop", "CURRENCY_OUT_DETAILS_MESSAGE", parameters));
		purchaseTextView.setText(LanguageManager.getInstance().
				getFormattedString("Shop", "CURRENCY_OUT_BUTTON_MESSAGE", parameters));
		cancelButton.setText(LanguageManager.getInstance().getLocalizedString("App", "CANCEL"));
	}

	@Override protected void bindImages() {
		int swatchResId = (hardCurrency ? R.drawable.shop_popup_icon_largestar : R.drawable.shop_popup_icon_largecoin);
		swatchImage.setImageResource(swatchResId);
		// Clears any tint so the currency icon shows in its own colors.
		swatchImage.clearColorFilter();
	}

	@Override public void show() {
		super.show();
		// The error sound is played after super.show() so that it accompanies the dialog.
		SomethingApplication.getAudioManager().playEffectIfEnabled(AudioPaths.ERROR_SOUND);
	}

	public static CurrencyOutDialog showCurrencyOut(Context context, SMShopProductVO product) {
		String currencyKey = product.getAcquirePrice().getCurrencyKey();
		// The calling context's class name becomes the source string in the listener's analytics
		// events.
		String activityName = context.getClass().getSimpleName();
		CurrencyOutDialog dialog = new CurrencyOutDialog(context, product,
				new CurrencyOutListener(currencyKey, activityName, context));
		dialog.show();
		return dialog;
	}
}
