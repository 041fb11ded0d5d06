/*
 * Records acceptance by setting SMTermsOfService_Accepted to true in SettingsStore.
 */
package com.meldelix.draw2;

final class TosAcceptor implements TosAcceptCallback {
	
	@Override
	public void accept() {
		SettingsStore settingsStore = SettingsStore.getInstance();
		settingsStore.setBoolean("SMTermsOfService_Accepted", true);
	}
}
