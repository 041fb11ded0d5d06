package com.meldelix.sdk.economy.model;

import java.util.Locale;

/**
 * Type representing the send type of a message.
 *
 */
public enum PlayerMessage$PlayerMessageType
{

    GLOBAL_GRANT, PLAYER_TRANSFER, PLAYER_GIFT, MANUAL_ADJUSTMENT;

    /** fromString is a convenience function used to convert strings into their MessageType equivalents.
     * If unsuccessful, then the type defaults to Manual Adjustment.
     * @param string The string to convert.
     * @return The resulting MessageType object
     */
    public static PlayerMessage$PlayerMessageType fromString(String string)
    {
        final PlayerMessage$PlayerMessageType[] values = values();
        if (string != null)
        {
            for (PlayerMessage$PlayerMessageType messageType : values)
            {
                // Both sides are lower-cased with Locale.US, so "player_gift" and "PLAYER_GIFT"
                // both match.
                if (messageType.toString().toLowerCase(Locale.US).equals(string.toLowerCase(Locale.US)))
                    return messageType;
            }
        }
        // Null or unrecognised text falls back to MANUAL_ADJUSTMENT instead of failing.
        return MANUAL_ADJUSTMENT;
    }
}
