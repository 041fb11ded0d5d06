/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.meldelix.sdk.mobileads;

interface IncentivizedController$SerialW2E
{
}
