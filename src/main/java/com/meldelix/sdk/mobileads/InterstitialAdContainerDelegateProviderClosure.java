/*
 * Empty class with no fields or methods.
 */
package com.meldelix.sdk.mobileads;

class InterstitialAdContainerDelegateProviderClosure
{
}
