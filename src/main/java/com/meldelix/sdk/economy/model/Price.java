package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object for an item price, either real money or a virtual currency named by mCurrencyCode.
 * It serializes to JSON, and fromJsonObject reads it back.
 */
public class Price implements JsonSerializable, JsonSerializingConstants {

	protected double mPrice;
	protected String mCurrencyCode;
	protected boolean mIsRealMoney;

	protected String mDisplayPrice;

	public static Price getDefaultPriceObject() {
		return new Price(0, "USD", true);
	}

	public Price(double price, String currencyCode, boolean isRealMoney) {
		mPrice = price;
		mCurrencyCode = currencyCode;
		mIsRealMoney = isRealMoney;

		mDisplayPrice = null;
	}

	public Price(double price, String currencyCode, boolean isRealMoney, String displayPrice) {
		mPrice = price;
		mCurrencyCode = currencyCode;
		mIsRealMoney = isRealMoney;
		mDisplayPrice = displayPrice;
	}

	// JsonSerializable methods
	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("class", getClass().getName());
		json.put("code", mCurrencyCode);
		json.put("price", mPrice);
		json.put("isRealMoney", mIsRealMoney);
		// A null displayPrice makes org.json drop the key, so fromJsonObject falls back to null
		// through optString.
		json.put("displayPrice", mDisplayPrice);

		return json;
	}

	@Override
	public String toJsonString() throws JSONException {
		return toJsonObject().toString();
	}

	public static Price fromJsonObject(JSONObject json) throws JSONException {
		Price price = null;
		if (json != null) {
			String currencyCode = json.getString("code");

			// Accepts a comma decimal separator, so "0,99" parses as 0.99. Values with a thousands
			// separator, such as "1,234.5", become "1.234.5" and make parseDouble throw
			// NumberFormatException.
			String priceString = json.getString("price").replace(',', '.');

			double priceValue = Double.parseDouble(priceString);

			boolean isRealMoney = json.getBoolean("isRealMoney");

			String displayPrice = json.optString("displayPrice", null);
			price = new Price(priceValue, currencyCode, isRealMoney, displayPrice);
		}
		return price;
	}

	public static Price fromJsonString(String json) throws JSONException {

		// A null or empty string yields null rather than an exception.
		return (json == null || json.length() == 0) ? null : (Price.fromJsonObject(new JSONObject(json)));
	}

	// Public methods
	/**
	 * Get the currency associated with the price. Returns NULL if the price is
	 * actual money or the currency isn't available.
	 */
	public Currency getCurrency() {
		// Real-money prices have no cached virtual currency, so this returns null even when a code
		// is set.
		if (mCurrencyCode == null || mIsRealMoney) {
			return null;
		}
		return LocalStorage.getInstance().getInMemoryCache().getCurrency(mCurrencyCode);
	}

	/**
	 * Get the currency code
	 */
	public String getCurrencyCode() {
		return mCurrencyCode;
	}

	public double getPriceAsDouble() {
		return mPrice;
	}

	/**
	 * Create a human readable, displayable version of the price object. Since
	 * our server could report back "0" currency units, make sure we clean that
	 * situation up.
	 */
	public String getPriceDisplayString() {
		String priceDisplayString = null;
		// Exact zero shows "FREE" for both real and virtual prices.
		if (mPrice == 0) {
			priceDisplayString = "FREE";

		} else if (isRealMoney()) {
			priceDisplayString = Double.toString(mPrice) + " " + mCurrencyCode;
		} else {
			// The cast truncates toward zero, so 2.9 shows as "2" with the plural name, and 1.5
			// shows as "1" with the singular name. getCurrency() must return non-null here, or
			// this throws NullPointerException.
			int roundedDown = (int) mPrice;
			priceDisplayString = (roundedDown == 1) ? Integer.toString(roundedDown)
					+ " "
					+ getCurrency().getNameSingular() : Integer.toString(roundedDown)
					+ " "
					+ getCurrency().getNamePlural();
		}

		return priceDisplayString;
	}

	public String getDisplayPrice() {
		return mDisplayPrice;
	}

	public void setDisplayPrice(String displayPrice) {
		mDisplayPrice = displayPrice;
	}

	/**
	 * Returns YES if the price is set in real world currency.
	 */
	public boolean isRealMoney() {
		return mIsRealMoney;
	}

	// Object method overrides
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o != null && o instanceof Price) {
			Price other = (Price) o;
			if (this == other) {
				isEqual = true;
			} else {
				// Ignores mIsRealMoney and the display price, and compares codes
				// case-insensitively. Throws NullPointerException if other has a null code.
				if (other.getPriceAsDouble() == this.getPriceAsDouble()
						&& other.mCurrencyCode.equalsIgnoreCase(this.mCurrencyCode)) {
					isEqual = true;
				}
			}
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// real money prices have no virtual currency, so fall back to the code
		Currency currency = this.getCurrency();
		// Hashes the display string together with the currency name or the code. Virtual prices
		// without a cached currency use the raw price, because getPriceDisplayString dereferences it.
		return HashCodeUtils.hash(23, (currency != null || isRealMoney() ? this.getPriceDisplayString()
				: Double.toString(mPrice))
				+ (currency != null ? currency.getNameSingular() : mCurrencyCode));
	}

	@Override
	public String toString() {
		return "[" + this.getClass().getSimpleName()
				+ " (price: "
				+ mPrice
				+ "; currencyCode: "
				+ mCurrencyCode
				+ "; isRealMoney: "
				+ mIsRealMoney
				+ ")]";
	}
}
