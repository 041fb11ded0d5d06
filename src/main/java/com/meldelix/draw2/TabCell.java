/*
 * Tab cell for the main tab indicator. An icon, a label and a count badge are inflated into this
 * horizontal layout, which uses the tab_indicator drawable as its background. Its measured width
 * can be forced to a value taken from the indicator, and it reports the index its owner set.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMMainTabPageIndicator;
import com.meldelix.draw2.ui.SMTextView;

public class TabCell extends LinearLayout implements TabView {

  final SMMainTabPageIndicator indicator;
  private SMTextView textView;
  private ImageView iconView;
  private SMTextView badgeView;
  private int index;

  public TabCell(SMMainTabPageIndicator indicator, Context context) {
    super(context);
    this.indicator = indicator;

    // Inflating with this cell as root attaches the layout's views to it, so v is the cell itself.
    View v = LayoutInflater.from(context).inflate(R.layout.main_tab_cell, this);
    this.iconView = (ImageView) v.findViewById(R.id.main_tab_icon);
    this.badgeView = (SMTextView) v.findViewById(R.id.main_tab_badge);
    this.textView = (SMTextView) v.findViewById(R.id.main_tab_text);
    // Clears the label's own background so the cell background shows through.
    UiUtils.setBackgroundCompat(this.textView, (Drawable) null);
    this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    this.setOrientation(HORIZONTAL);

    UiUtils.setBackgroundCompat(this, this.getResources().getDrawable(R.drawable.tab_indicator));
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Re-measure with an exact width when the tab measures wider than the indicator allows
    if (SMMainTabPageIndicator.getSelectedIndex(indicator) > 0 && this.getMeasuredWidth() > SMMainTabPageIndicator.getCurrentIndex(indicator)) {
      // The second measure pass replaces only the width spec; the height spec passed in is kept.
      super.onMeasure(View.MeasureSpec.makeMeasureSpec(SMMainTabPageIndicator.getLastSelectedIndex(indicator), MeasureSpec.EXACTLY), heightMeasureSpec);
    }
  }

  public void setText(CharSequence txt) {
    this.textView.setText(txt);
  }

  public void setImageIcon(int icon) {
    this.iconView.setImageResource(icon);
  }

  public void setBadgeCount(int count) {
    // Zero or negative counts hide the badge. A count of 3 shows "3", formatted with the language
    // manager's locale.
    if (count > 0) {
      this.badgeView.setVisibility(VISIBLE);
      this.badgeView.setText(String.format(LanguageManager.getInstance().getLocale(), "%d", count));
    } else {
      this.badgeView.setVisibility(GONE);
    }
  }

  @Override
  public int getIndex() {
    return this.index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

}
