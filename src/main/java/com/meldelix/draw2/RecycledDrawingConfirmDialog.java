/*
 * Translucent, title-less dialog that shows a feed item's name and image and the product's cost,
 * with confirm and cancel buttons. The button click listeners notify the given listener and then
 * dismiss the dialog. All views are built in the constructor.
 */
package com.meldelix.draw2;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.shop.SMPriceVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;

/**
 * Dialog confirming the choice of a recycled drawing, showing its cost.
 */
public class RecycledDrawingConfirmDialog extends Dialog {
	protected final Context context;
	protected final SMFeedItemVO feedItem;
	protected final SMShopProductVO product;
	protected final RecycledDrawingConfirmDialogListener listener;

	public RecycledDrawingConfirmDialog(Context context, SMFeedItemVO feedItem, SMShopProductVO product, RecycledDrawingConfirmDialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.feedItem = feedItem;
		this.product = product;
		this.listener = listener;
		// Called last, because setupViews reads feedItem and product, which must already be
		// assigned.
		setupViews();
	}

	/**
	 * A subclass may return another layout, but it must contain every view id that setupViews
	 * looks up.
	 */
	protected int getLayoutResId() {
		return R.layout.recycled_drawing_confirmation_dialog;
	}

	protected void setupViews() {
		setContentView(getLayoutResId());
		((TextView) this.findViewById(R.id.dialog_title)).setText(this.feedItem.getFeedName());

		ImageView imageView = (ImageView) this.findViewById(R.id.recycled_drawing_image);
		// type 1000 is a profile image
		int placeholderRid = this.feedItem.getType() == 1000 ? R.drawable.dummy_default_profile_0 : R.drawable.gallery_placeholder_pic;
		// Type 1000 selects the profile placeholder and the "profile" category; other types get
		// the gallery placeholder and "feed". The loaded bitmap later replaces the drawable
		// through DialogImageCallback.
		imageView.setImageDrawable(SomethingApplication.getBitmapManager().getDrawableAsync(this.feedItem.getImageUrlWithSizeParams(), new DialogImageCallback(this, imageView), placeholderRid, //
				this.feedItem.getType() == 1000 ? "profile" : "feed"));

		TextView costLabel = (TextView) this.findViewById(R.id.cost_label);
		// Without a product only the label text is cleared; its compound drawables are left as the
		// layout defines them.
		if (this.product != null) {
			SMPriceVO price = this.product.getAcquirePrice();
			// A missing price shows 0, formatted with the language manager's locale.
			costLabel.setText(String.format(LanguageManager.getInstance().getLocale(), "%d", price != null ? price.getAmount() : 0));
			// The coin icon is used only for the "soft" currency key; any other key, or no price
			// at all, gets the star.
			costLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, price != null && "soft".equals(price.getCurrencyKey()) ? R.drawable.button_icon_coin : R.drawable.button_icon_star, 0);
			// The padding is 4 scaled pixels; for example, scaledDensity 3.0 gives 12 px, and the
			// int cast truncates any fraction.
			costLabel.setCompoundDrawablePadding((int) (4 * this.context.getResources().getDisplayMetrics().scaledDensity));
		} else {
			costLabel.setText("");
		}

		// Both buttons get new listeners that hold this dialog, so they read its listener and feed
		// item when clicked.
		findViewById(R.id.confirm_button).setOnClickListener(new ConfirmClickListener(this));
		findViewById(R.id.cancel_button).setOnClickListener(new CancelClickListener(this));
	}

}
