/*
 * Removes the card's bitmap callback from the shared bitmap manager when the view detaches from
 * its window; attaching does nothing.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;

class CardAttachStateListener implements View.OnAttachStateChangeListener {
  final DetailsCardContainerView card;

  CardAttachStateListener(DetailsCardContainerView card) {
    this.card = card;
  }

  @Override
  public void onViewDetachedFromWindow(View v) {
    SomethingApplication.getBitmapManager().removeCallback(card);
  }

  @Override
  public void onViewAttachedToWindow(View v) {
  }
}
