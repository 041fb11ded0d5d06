/*
 * Interface constant that EconomyController inherits and passes to the SDK as its installation
 * source.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.economy.EconomyManager$InstallationSource;

public interface InstallationSourceConfig {
    EconomyManager$InstallationSource installationSource = EconomyManager$InstallationSource.GOOGLE_PLAY_STORE;
}
