/*
 * Event value object that names which currency balance changed; the new balance is not carried and
 * must be read elsewhere.
 */
package com.meldelix.draw2;

/**
 * The balance of a currency ("soft" or "hard") changed.
 */
public class CurrencyChangedEvent {

    public final Object source;
    public final String currency;

    public CurrencyChangedEvent(Object source, String currency) {
        this.source = source;
        this.currency = currency;
    }
}
