/*
 * Holds one promo's asset and install links and its play links; the constructor sets only msc.
 */
package com.meldelix.api;

import java.util.List;

public class Msc$MscGamesXpromoItem
{
    public String assetFull;
    public String assetSquare;
    public String installUrl;
    public List<String> playUrl;

    final Msc msc;

    public Msc$MscGamesXpromoItem(final Msc msc)
    {
        this.msc = msc;
    }
}
