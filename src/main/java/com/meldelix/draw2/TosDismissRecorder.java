/*
 * On dismissal, stores the current time in milliseconds in SettingsStore under the terms dialog's
 * layout id.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.googleplay.free.R;

final class TosDismissRecorder implements DismissListener {
	
	@Override
	public void onDismiss() {
		SettingsStore settingsStore = SettingsStore.getInstance();
		long now = System.currentTimeMillis();
		settingsStore.setLong(R.layout.terms_of_service_update_dialog, now);
	}
}
