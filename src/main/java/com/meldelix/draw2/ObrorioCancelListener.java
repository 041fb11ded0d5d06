/*
 * Cancel handler for the offer wall's dialog: it stops the page loading in the wall's web view and
 * then finishes the wall, so cancelling closes the whole offer wall screen.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.meldelix.draw2.ads.ObrorioOfferWall;
import com.meldelix.draw2.googleplay.free.R;

public class ObrorioCancelListener implements DialogInterface.OnCancelListener  {
    final ObrorioOfferWall wall;

    public ObrorioCancelListener(ObrorioOfferWall wall) {
        this.wall = wall;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((WebView) wall.findViewById(R.id.obrorio_offer_wall_webview)).stopLoading();
        wall.finish();
    }
}
