package com.meldelix.sdk.economy.model;

import java.util.Locale;

/**
 *
 * Economy Stereotype Class.
 */
public enum Item$Stereotype
{
    /** Means that the item is intended to be bought for real money. */
    PURCHASABLE,
    /** Means that the item is intended to be given out freely. */
    REWARD,
    /** Means that the item is intended to be given soley for spending currency. */
    SPEND,
    /** Means that the item is an exchange item */
    EXCHANGE,
    /** Means that the item is a subscription item */
    SUBSCRIPTION;

    /** fromString is a convenience function used to convert strings into their Stereotype equivalents.
     * If unsuccessful, then the stereotype defaults to Purchasable.
     * @param string The string to convert.
     * @return The resulting Stereotype object
     */
    public static Item$Stereotype fromString(String string)
    {
        final Item$Stereotype[] values = values();
        if (string != null)
        {
            for (Item$Stereotype stereotype : values)
            {
                // Matching is on the lower-case form from toString, so input in any case works, as
                // in "Reward" giving REWARD.
                if (stereotype.toString().equals(string.toLowerCase(Locale.US)))
                    return stereotype;
            }
        }
        // Null or unknown input silently becomes PURCHASABLE rather than failing.
        return PURCHASABLE;
    }

    /**
     * The default toString for all enums returns "CONSTANT_NAME" so
     * we need to override it.
     *
     * @return A human readable version of the string.
     */
    public String toString() {
        // Lower-cased with Locale.US so the result does not depend on the device locale, for
        // example in Turkish.
        return super.toString().toLowerCase(Locale.US);
    }

    /**
     * Provides a short string which can be used as the reason
     * field for an adjustment.
     *
     * @return A short string which can be used as a constant
     */
    public String toReasonString() {
        if (this == PURCHASABLE)
            return "purchase";
        if (this == REWARD)
            return "reward";
        if (this == SPEND)
            return "spend";
        if (this == EXCHANGE)
            return "exchange";
        if (this == SUBSCRIPTION) {
        	return "subscription";
        }
        // Reached only if a constant is added without a branch above.
        throw new IllegalStateException("Unknown Reason String: " + this);
    }


}
