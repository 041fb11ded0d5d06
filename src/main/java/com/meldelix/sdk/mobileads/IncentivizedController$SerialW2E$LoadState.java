/*
 * Idle plus three waiting states a serial load can be in.
 */
package com.meldelix.sdk.mobileads;

public enum IncentivizedController$SerialW2E$LoadState
{
    IDLE, 
    WAITING_FOR_SELECTADS, 
    WAITING_FOR_PROMPT, 
    WAITING_FOR_SERIALAD;
}
