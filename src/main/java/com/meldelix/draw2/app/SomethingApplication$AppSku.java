/*
 * Lists the four app builds, a free and a paid one for each of two stores, and pairs each build
 * with a qualifier string and the InstallationSource it comes from.
 */
package com.meldelix.draw2.app;

public enum SomethingApplication$AppSku
{
    GooglePlayFree("googleplay.free", SomethingApplication$InstallationSource.GooglePlay),
    GooglePlayPaid("googleplay.paid", SomethingApplication$InstallationSource.GooglePlay),
    AmazonFree("amazon.free", SomethingApplication$InstallationSource.Amazon),
    AmazonPaid("amazon.paid", SomethingApplication$InstallationSource.Amazon);

    /**
     * Dotted store-then-tier text, for example "amazon.paid" for AmazonPaid.
     */
    private final String mAppSkuQualifierString;
    private final SomethingApplication$InstallationSource mInstallationSource;

    private SomethingApplication$AppSku(String skuQualifierString, SomethingApplication$InstallationSource installationSource)
    {
        mAppSkuQualifierString = skuQualifierString;
        mInstallationSource = installationSource;
    }
}
