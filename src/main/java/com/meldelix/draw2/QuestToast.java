package com.meldelix.draw2;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.quest.SMQuestStatusVO;
import com.meldelix.draw2.model.quest.SMQuestVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;

/**
 * QuestToast displays a customized group of views for a quest: its title,
 * its detail and, if a product is granted, the unlocked swatch. Its base class
 * is {@link CustomToast}.
 */
public class QuestToast extends CustomToast {

	/** Pencil view that slides in and out. */
	protected final View pencilView;

	/** TextView where quest detail should be inserted. */
	protected final TextView messageText;

	/** TextView with "unlocked" message. */
	protected final TextView unlockText;

	/** ImageView with the unlocked swatch. */
	protected final ImageView swatchImage;

	/**
	 * Builds the toast's views. A null swatch hides the unlock area, so only quests that grant a
	 * product show it.
	 */
	public QuestToast(Drawable imageDrawable, Drawable swatchDrawable, String head, String body) {
		super(imageDrawable, head);

		final View view = this.getView();

		this.pencilView = view.findViewById(R.id.pencil);

		this.messageText = (TextView) view.findViewById(R.id.sm_toast_text2);
		this.messageText.setText(body);

		this.unlockText = (TextView) view.findViewById(R.id.swatch_unlock_text);
		this.swatchImage = (ImageView) view.findViewById(R.id.swatch_image);

		if (swatchDrawable == null) {
			// hide the swatch-specific reward view.
			rewardView.setVisibility(View.GONE);
		} else {
			this.unlockText.setText(LanguageManager.getInstance().getStringById(R.string.package_quest, R.string.key_quest_unlocked));
			this.swatchImage.setImageDrawable(swatchDrawable);
		}

		// The toast stays up for the short duration, and the pencil animation below runs about 2
		// seconds: 1500 ms delay plus 500 ms slide out.
		this.setDuration(Toast.LENGTH_SHORT);
		this.setGravity(0x77, 0, 0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getLayoutResId() {
		return R.layout.quest_toast_layout;
	}

	/**
	 * {@inheritDoc}
	 * <p/>
	 * We add on to the base animations with additional animations to animate
	 * the pencil view.
	 */
	@Override
	protected void startAnimations() {
		// Do slide in from left, and slide out to right.
		final AnimationSet pencilAnimations = new AnimationSet(false);
		// Fill-after keeps the pencil at its final place and alpha, so it does not jump back once
		// the animations end.
		pencilAnimations.setFillAfter(true);
		TranslateAnimation slideIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		slideIn.setDuration(500);
		slideIn.setFillAfter(true);
		slideIn.setInterpolator(new DecelerateInterpolator(1.5f));

		TranslateAnimation slideOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// The slide out starts after 1500 ms, which leaves the pencil at rest for 1000 ms once the
		// 500 ms slide in ends; the fade out uses the same timing.
		slideOut.setStartOffset(1500);
		slideOut.setDuration(500);
		slideOut.setFillAfter(true);
		slideOut.setInterpolator(new AccelerateInterpolator(1.5f));

		final Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(500);
		fadeIn.setFillAfter(true);

		final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setStartOffset(1500);
		fadeOut.setDuration(500);
		fadeOut.setFillAfter(true);

		// The set is built with shareInterpolator false, so each slide keeps its own decelerate or
		// accelerate curve.
		pencilAnimations.addAnimation(slideIn);
		pencilAnimations.addAnimation(fadeIn);
		pencilAnimations.addAnimation(slideOut);
		pencilAnimations.addAnimation(fadeOut);

		this.pencilView.startAnimation(pencilAnimations);

		// The pencil animation is started before the base class animations, so both begin in the
		// same frame.
		super.startAnimations();
	}

	@Override
	public void cancel() {
		// The base cancel does not know about the pencil, so its animation is cancelled here as
		// well.
		super.cancel();
		// cancel extra animations
		Animation pencilAni = this.pencilView.getAnimation();
		if (pencilAni != null) {
			pencilAni.cancel();
		}
	}

	// API ACCESS POINTS

	/**
	 * Constructs and displays a QuestToast for the given {@link SMQuestVO}
	 * model, with the image of the granted {@link SMShopProductVO}, if any.
	 */
	public static void show(SMQuestVO quest) {
		// Without status data for this quest, no toast is shown at all.
		SMQuestStatusVO status = SomethingApplication.getDataManager().getQuestStatusModel().getStatusForQuestId(quest.getQuestId());

		if (status != null) {
			String headerText = quest.getLocalizedTitleWithStatus(status);
			String bodyText = quest.getLocalizedToastDetailWithStatus(status);
			String productKey = quest.getGrant();

			// For a granted product, the toast waits for the large product image as well as the
			// quest icon. If the image is already available, it is tinted and shown now; otherwise
			// ToastProductImageCallback continues the chain after loading.
			if (productKey != null) {
				SMShopProductVO product = SomethingApplication.getDataManager().getShopModel().getProductByKey(productKey);
				// load the product image, tinted with the product color
				ToastProductImageCallback productImageCallback = new ToastProductImageCallback(product, quest, headerText, bodyText);
				Drawable imageDrawable = SomethingApplication.getBitmapManager().getDrawableWithFallback(product.getAssetLarge(), productImageCallback, null);
				if (null != imageDrawable) {
					// SRC_ATOP tints only the opaque pixels of the image, so the swatch shape is
					// kept.
					imageDrawable.setColorFilter(product.getHexColor(), PorterDuff.Mode.SRC_ATOP);

					loadIconAndShow(quest, imageDrawable, headerText, bodyText);
				}
			} else {
				loadIconAndShow(quest, null, headerText, bodyText);
			}
		}
		// no toast without status data for this quest
	}

	/**
	 * Second step of the chain: it loads the quest icon. If the icon is available now, it shows
	 * the toast now; otherwise ToastImageCallback shows it after loading. If either load fails, no
	 * toast appears.
	 */
	static void loadIconAndShow(SMQuestVO quest, Drawable imageDrawable, String headerText, String bodyText) {
		ToastImageCallback toastImageCallback = new ToastImageCallback(imageDrawable, headerText, bodyText);
		Drawable iconDrawable = SomethingApplication.getBitmapManager().getDrawableWithFallback(quest.getImageAssetPath(), toastImageCallback, null);
		if (null != iconDrawable) {
			showOnMainThread(iconDrawable, imageDrawable, headerText, bodyText);
		}
	}

	/**
	 * Callbacks may arrive on a worker thread, so the toast is always built and queued on the main
	 * looper.
	 */
	static void showOnMainThread(final Drawable imageDrawable, final Drawable swatchDrawable, final String headerText, final String bodyText) {
		new Handler(Looper.getMainLooper()).post(new ToastShowRunnable(imageDrawable, swatchDrawable, headerText, bodyText));
	}
}
