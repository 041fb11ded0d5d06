/*
 * Feed detail card for items that carry a reference item, using its own container layout and a
 * more button that is not rounded. After the base binding, a second header shows the reference
 * item's title cell only when the two items come from different first senders.
 */
package com.meldelix.draw2;

import android.content.Context;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.feed.DetailsCardTitleCell;

public class DetailsCardReferenceCell extends FeedDetailItemView
{
    private DetailsCardTitleCell referenceTitleCell;

    public DetailsCardReferenceCell(Context context)
    {
        super(context);
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.details_card_container_for_reference_items_view;
    }

    @Override
    public boolean isMoreButtonRounded()
    {
        return false;
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        referenceTitleCell = (DetailsCardTitleCell) findViewById(R.id.feed_item_second_header);
    }

    @Override
    public void bindItem(boolean wasTablet, SMFeedItemVO item, boolean layOutOnNextLoop)
    {
        super.bindItem(wasTablet, item, layOutOnNextLoop);

        // get(0) on both sender lists means each item needs at least one sender id; equal ids hide
        // the second header with GONE so it takes no space.
        if (!item.getFromUserIds().get(0).equals(item.getReferenceItem().getFromUserIds().get(0))) {
            referenceTitleCell.setVisibility(VISIBLE);
            referenceTitleCell.setupTitleCellAsReference(item.getReferenceItem(), layOutOnNextLoop);
        } else {
            referenceTitleCell.setVisibility(GONE);
        }
    }

}
