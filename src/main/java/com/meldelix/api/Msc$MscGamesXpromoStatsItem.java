/*
 * Pairs a total count with today's count, both set by the constructor.
 */
package com.meldelix.api;

public class Msc$MscGamesXpromoStatsItem
{
    public int total;
    public int today;

    public Msc$MscGamesXpromoStatsItem(final int total, final int today)
    {
        this.total = total;
        this.today = today;
    }
}
