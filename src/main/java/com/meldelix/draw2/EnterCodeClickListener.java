/*
 * Opens EnterCodeActivity from the owner fragment's activity on click. Unlike the sibling
 * listeners, it logs no analytics event first.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.settings.EnterCodeActivity;

class EnterCodeClickListener implements View.OnClickListener {

    final ProfileFragment2 owner;

    EnterCodeClickListener(ProfileFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent();
        intent.setClass(owner.getSherlockActivity(), EnterCodeActivity.class);
        owner.startActivity(intent);
    }

}
