package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.ads.ObrorioOfferWall;

public class ObrorioCancelListener implements DialogInterface.OnCancelListener  {
    final ObrorioOfferWall wall;

    public ObrorioCancelListener(ObrorioOfferWall wall) {
        this.wall = wall;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ObrorioOfferWall.getWebView(wall).stopLoading();
        wall.finish();
    }
}
