/*
 * Maps each AdCreativeType ordinal to a case number from 1 to 5 so that code switching on the enum
 * can index this array. Any slot not filled here keeps the default 0.
 */
package com.meldelix.sdk.mobileads;


import com.meldelix.sdk.zap.model.LineItem;
/**
 * Lookup table from each creative type's ordinal to a small case number, filled once when the
 * class loads.
 */
class IncentivizedControllerAdCreativeTypeSwitchMap
{
    /**
     * The array is sized by values().length, so every ordinal has a slot. For example, the slot at
     * Video's ordinal is set to 2.
     */
    static final int[] $SwitchMap$com$meldelix$sdk$zap$model$LineItem$AdCreativeType = new int[LineItem.AdCreativeType.values().length];
    
    static {
        // Each entry sits in its own try so a constant absent at runtime leaves only that slot at
        // 0 and the others still load.
        try {
            $SwitchMap$com$meldelix$sdk$zap$model$LineItem$AdCreativeType[LineItem.AdCreativeType.Rich.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$sdk$zap$model$LineItem$AdCreativeType[LineItem.AdCreativeType.Video.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$sdk$zap$model$LineItem$AdCreativeType[LineItem.AdCreativeType.OfferWall.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$sdk$zap$model$LineItem$AdCreativeType[LineItem.AdCreativeType.Image.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meldelix$sdk$zap$model$LineItem$AdCreativeType[LineItem.AdCreativeType.ThirdParty.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
    }
}
