/*
 * Callback for a granted product's large image. It tints the loaded bitmap with the product
 * colour, then starts the quest icon load through QuestToast.loadIconAndShow, so the toast appears
 * only once both images exist. A failed product image load shows no toast.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.quest.SMQuestVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;

final class ToastProductImageCallback implements BitmapCallback {
	final SMShopProductVO product;
	final SMQuestVO quest;
	final String title;
	final String detail;

	ToastProductImageCallback(SMShopProductVO product, SMQuestVO quest, final String title, final String detail) {
		this.product = product;
		this.quest = quest;
		this.title = title;
		this.detail = detail;
	}

	// applies product color as filter
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		// mutate() gives this drawable its own state, so the colour filter does not carry over to
		// other drawables that share it.
		Drawable swatchDrawable = new BitmapDrawable(SomethingApplication.getAppContext().getResources(), bitmap).mutate();

		// SRC_ATOP paints the colour only where the bitmap has pixels, so the swatch keeps its
		// shape.
		swatchDrawable.setColorFilter(this.product.getHexColor(), PorterDuff.Mode.SRC_ATOP);

		QuestToast.loadIconAndShow(quest, swatchDrawable, title, detail);
	}

	@Override
	public void onBitmapFailed(String url) {
		// nothing to do
	}

	@Override
	public boolean wantsThumbnail() {
		return false;
	}
}
