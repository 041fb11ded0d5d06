/*
 * Row view for the quest list. It inflates its layout once in the constructor. bind() then fills
 * the title, progress, icon, tier badge, and either a completion check or the reward, taken from a
 * quest and its status. Images come from the app's bitmap manager: the drawable it returns is
 * shown at once, and later loads arrive through ImageViewTarget callbacks. States 2 and 3 are
 * treated as finished: they hide the progress indicator and show the owned check instead of a
 * reward.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.quest.SMQuestStatusVO;
import com.meldelix.draw2.model.quest.SMQuestVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.draw2.ui.quests.QuestCellStaticProgressIndicator;

import java.util.Locale;
import java.util.Map;

/**
 * List cell showing a quest with its progress, tier badge and reward.
 */
public class QuestListCell extends RelativeLayout {
	private SMTextView titleView;
	private SMTextView descriptionView;
	private ImageView iconView;
	private SMTextView rewardView;
	private ImageView underlayView;
	private ImageView overlayView;
	private QuestCellStaticProgressIndicator progressIndicator;
	private SMTextView levelBadgeView;
	/**
	 * Passed as the fallback drawable for the icon load; initViews sets it to null.
	 */
	private Drawable placeholderDrawable;
	private View dividerView;

	public QuestListCell(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		// Inflates into this layout, so every findViewById below searches the inflated children
		// and must run after this line.
		LayoutInflater.from(getContext()).inflate(R.layout.quest_list_cell, this);

		this.titleView = (SMTextView) findViewById(R.id.title_text_view);
		this.descriptionView = (SMTextView) findViewById(R.id.description_text_view);
		this.iconView = (ImageView) findViewById(R.id.icon_image);
		this.rewardView = (SMTextView) findViewById(R.id.reward_text_view);
		this.underlayView = (ImageView) findViewById(R.id.underlay_image);
		this.overlayView = (ImageView) findViewById(R.id.overlay_image);
		this.setBackgroundColor(getResources().getColor(R.color.quest_cell_bg));
		this.placeholderDrawable = null;
		this.progressIndicator = (QuestCellStaticProgressIndicator) findViewById(R.id.quest_progress);
		this.levelBadgeView = (SMTextView) findViewById(R.id.level_badge);
		this.dividerView = findViewById(R.id.cell_divider);
	}

	/**
	 * Sets the quest data onto the views.
	 * 
	 * @param quest
	 *            basic quest metadata
	 * @param status
	 *            quest status metadata
	 */
	public void bind(SMQuestVO quest, SMQuestStatusVO status) {
		// status is dereferenced throughout bind, so both arguments must be non-null.
		this.titleView.setText(quest.getLocalizedTitleWithStatus(status));
		this.progressIndicator.setPercentProgress(status.getPercentage());
		String imagePath = quest.getImageAssetPath();
		// Each image view is tagged with the path being loaded before the load starts, here and
		// for the reward images.
		this.iconView.setTag(imagePath);
		// The drawable returned now is shown at once. When a bitmap loads later,
		// QuestCellImageCallback applies it and redraws the cell.
		Drawable image = SomethingApplication.getBitmapManager().getDrawableWithFallback(imagePath,
				new QuestCellImageCallback(this, this.iconView),
				this.placeholderDrawable);
		this.iconView.setImageDrawable(image);
		this.invalidate();

		// progress indicator
		if ((status.getState() == 3) || (status.getState() == 2)) {
			this.progressIndicator.setVisibility(INVISIBLE);
		} else {
			this.progressIndicator.setVisibility(VISIBLE);
		}
		// level badge
		int tier = quest.getTierLevel();
		// A tier above zero is shown as the string GameStringUtils.toRoman returns. A tier of 0 or
		// less hides the badge with GONE, so it takes no space.
		if (tier > 0) {
			this.levelBadgeView.setText(GameStringUtils.toRoman(tier));
			this.levelBadgeView.setVisibility(VISIBLE);
		} else {
			this.levelBadgeView.setVisibility(GONE);
		}
		// reward or completed
		this.underlayView.setColorFilter(null);
		// Finished quests show the completed detail, no reward text, the owned check as underlay
		// and an empty overlay.
		if ((status.getState() == 2) || (status.getState() == 3)) {
			this.descriptionView.setText(quest.getLocalizedCompletedDetailWithStatus(status));
			this.rewardView.setText("");
			this.underlayView.setImageDrawable(this.getResources().getDrawable(R.drawable.dummy_shop_check_owned));
			this.overlayView.setImageDrawable(null);
		} else {
			this.descriptionView.setText(quest.getLocalizedInProgressDetailWithStatus(status));
			setupRewardViewsFromQuest(quest);
		}
	}

	/**
	 * GONE removes the divider from the layout rather than just hiding it.
	 */
	public void setDividerVisible(boolean visible) {
		dividerView.setVisibility(visible ? VISIBLE : GONE);
	}

	/** Shows the currency reward, or else the granted product's images. */
	private void setupRewardViewsFromQuest(SMQuestVO quest) {
		// All three reward views are reset first, so a quest with no matching reward shows an
		// empty reward area instead of stale content.
		this.rewardView.setText("");
		this.underlayView.setImageDrawable(null);
		this.overlayView.setImageDrawable(null);

		String grt = quest.getGrant();
		// A reward map wins over a grant: a quest with both shows only the currency reward.
		if (quest.getReward() != null) {
			Map<String, Object> rewards = quest.getReward();
			// "hard" is checked before "soft", so a map with both shows only the hard amount; for
			// example, {hard=5} shows "+5" with the star icon. A map with neither key leaves the
			// views empty.
			if (rewards.containsKey("hard")) {
				// The value is read through Number, so any numeric type works; a fractional value
				// is truncated by intValue.
				int amount = ((Number) rewards.get("hard")).intValue();
				// Locale.ENGLISH keeps the digits in ASCII whatever the device language is.
				this.rewardView.setText(String.format(Locale.ENGLISH, "+%d", amount));
				this.underlayView.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_shop_star_off));
			} else if (rewards.containsKey("soft")) {
				int amount = ((Number) rewards.get("soft")).intValue();
				this.rewardView.setText(String.format(Locale.ENGLISH, "+%d", amount));
				this.underlayView.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_shop_coin_off));
			}
		} else if (grt != null) {
			// The grant is looked up as a shop product key; if no product matches, the reward
			// views stay empty.
			SMShopProductVO product = SomethingApplication.getDataManager().getShopModel().getProductByKey(grt);
			if (product != null) {
				String assetSmallPath = product.getAssetSmall();
				// Both product images load through plain ImageViewTargets, which update only their
				// own view and do not invalidate the cell.
				this.underlayView.setTag(assetSmallPath);
				this.underlayView.setImageDrawable(SomethingApplication.getBitmapManager().getDrawableWithFallback(assetSmallPath, new ImageViewTarget(this.underlayView), null));
				assetSmallPath = product.getAssetSmallOverlay();
				this.overlayView.setTag(assetSmallPath);
				this.overlayView.setImageDrawable(SomethingApplication.getBitmapManager().getDrawableWithFallback(assetSmallPath, new ImageViewTarget(this.overlayView), null));

				// Only the underlay is tinted with the product colour; the overlay keeps its own
				// colours.
				this.underlayView.setColorFilter(product.getHexColor());
			}
		}
	}
}
