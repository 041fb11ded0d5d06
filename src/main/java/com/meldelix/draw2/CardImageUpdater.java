/*
 * Shows a loaded bitmap in a card's feed image, and runs on the main looper after onBitmapLoaded
 * posts it.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

class CardImageUpdater implements Runnable {
  final DetailsCardContainerView card;
  final String imageUrl;
  final Bitmap bitmap;

  CardImageUpdater(DetailsCardContainerView card, String imageUrl, Bitmap bitmap) {
    this.card = card;
    this.imageUrl = imageUrl;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    // Runs only while the view's tag still holds this URL, so a bitmap for an item the card no
    // longer shows is dropped.
    if (imageUrl.equals(card.feedImage.getTag())) {
      card.feedImage.setTag(null);
      card.imageLoaded = true;
      if (!card.skipFadeIn) {
        card.feedImage.setImageBitmap(bitmap);
        card.feedImage.startAnimation(card.fadeInAnimation);
      } else {
        card.feedImage.setImageBitmap(bitmap);
      }
    }
  }
}
