/*
 * Holds version, wait time and promo items by key; the constructor sets only msc.
 */
package com.meldelix.api;

import java.util.Map;

public class Msc$MscGamesXpromo
{
    final Msc msc;
    public int version;
    public int waitTime;
    public Map<String, Msc$MscGamesXpromoItem> games;

    public Msc$MscGamesXpromo(final Msc msc)
    {
        this.msc = msc;
    }
}
