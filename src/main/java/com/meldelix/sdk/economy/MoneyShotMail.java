package com.meldelix.sdk.economy;

/**
 * A piece of work handed to MoneyShot, run on its message thread.
 */
public abstract class MoneyShotMail implements Runnable {
}
