/*
 * Privacy-policy cell click handler; launchUrl picks the url by the tapped view's tag.
 */
package com.meldelix.draw2;

import android.view.View;

class TosPolicyLinkListener implements View.OnClickListener {
	
	final TosUpdateDialog dialog;

	TosPolicyLinkListener(TosUpdateDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.launchUrl(v);
	}

}
